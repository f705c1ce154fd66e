package com.uc4.api;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.w3c.dom.Element;

/**
 * An object which holds the configuration of a Perf_Issue object.
 */
public class PerformanceIssue
{
  private String name;
  private Calendar time;
  private String msgInsert;
  private String quitComment;

  /**
   * Formats in the JVM default zone, so toString repeats the input's wall-clock time rather than
   * the calendar's UTC fields.
   */
  private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  /**
   * Constructs a configuration object for a Perf_Issue object.
   *
   * @param e A Perf_Issue node containing the configuration of the object
   */
  public PerformanceIssue(Element e)
  {
    name = e.getAttribute("name");
    // Timestamp.valueOf reads "yyyy-mm-dd hh:mm:ss[.f...]" in the JVM default time zone. A missing
    // attribute gives "" and an IllegalArgumentException.
    Timestamp ts = Timestamp.valueOf(e.getAttribute("timestamp"));
    // The calendar shows the parsed instant with UTC fields; it does not read the text as UTC.
    time = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    time.setTimeInMillis(ts.getTime());
    msgInsert = e.getAttribute("msgInsert");
    quitComment = e.getAttribute("quitComment");
  }

  /**
   * getter for name
   * @return  the name
   */
  public String getName()
  {
    return name;
  }

  /**
   * getter for time
   * @return  the time
   */
  public Calendar getTime()
  {
    return time;
  }

  /**
   * getter for msgInsert
   * @return  the msgInsert
   */
  public String getMsgInsert()
  {
    return msgInsert;
  }

  /**
   * getter for quitComment
   * @return  the quitComment
   */
  public String getQuitComment()
  {
    return quitComment;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("PerformanceIssue [name=");
    builder.append(name);
    builder.append(", time=");
    builder.append(sdf.format(time.getTime()));
    builder.append(", msgInsert=");
    builder.append(msgInsert);
    builder.append(", quitComment=");
    builder.append(quitComment);
    builder.append("]");
    return builder.toString();
  }

}
