package com.uc4.api;

import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.w3c.dom.Element;

/**
 * An object which holds the configuration of a Perf_Metric object.
 */
public class PerformanceMetric
{
  private String name;
  private Calendar time;
  private String wpName;
  private String tcpIpAddr;
  private int srvType;
  private int interval;
  private String values;
  private Map<String, Integer> valueMap;

  /**
   * French symbols: the comma is the decimal separator, so "3,7" parses as 3.7.
   */
  private NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
  private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  /**
   * Constructs a configuration object for a Perf_Metric object.
   *
   * @param e A Perf_Metric node containing the configuration of the object
   */
  public PerformanceMetric(Element e)
  {
    name = e.getAttribute("name");
    Timestamp ts = Timestamp.valueOf(e.getAttribute("timestamp"));
    time = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    time.setTimeInMillis(ts.getTime());
    wpName = e.getAttribute("wpName");
    tcpIpAddr = e.getAttribute("tcpIpAddr");
    // Integer.valueOf throws NumberFormatException when srvType or interval is missing or not
    // numeric, so construction fails.
    srvType = Integer.valueOf(e.getAttribute("srvType"));
    interval = Integer.valueOf(e.getAttribute("interval"));
    // Kept as raw text; values() parses it on first use.
    values = e.getTextContent();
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
   * getter for wpName
   * @return  the wpName
   */
  public String getWpName()
  {
    return wpName;
  }

  /**
   * getter for tcpIpAddr
   * @return  the tcpIpAddr
   */
  public String getTcpIpAddr()
  {
    return tcpIpAddr;
  }

  /**
   * getter for srvType
   * @return  the srvType
   */
  public int getSrvType()
  {
    return srvType;
  }

  /**
   * getter for interval
   * @return  the interval
   */
  public int getInterval()
  {
    return interval;
  }

  /**
   * getter for values
   * @return  the values
   */
  public String getValues()
  {
    return values;
  }

  /**
   * Returns the values as a Map
   * @return the values by name
   * @throws ParseException if a value pair is not delimited by '=' or not a number
   */
  public Map<String, Integer> values() throws ParseException
  {
    // Cached after the first successful parse. If parsing throws, valueMap stays null and the next
    // call parses again; toString shows null until then.
    if (valueMap == null)
      valueMap = createMapFromString(getValues());
    return valueMap;
  }

  Map<String, Integer> createMapFromString(String s) throws ParseException
  {
    Map<String, Integer> map = new HashMap<String, Integer>();
    // Example: "cpu=12;mem=3,7" gives {cpu=12, mem=3}. Empty segments are skipped, so "" yields an
    // empty map.
    StringTokenizer st = new StringTokenizer(s, ";");
    while (st.hasMoreTokens())
    {
      // "a=" and "a=1=2" both fail the length check. A repeated name keeps its last value.
      String[] pair = st.nextToken().split("=");
      if (pair.length != 2)
        throw new ParseException("Input should be delimited by '='", 0);
      // parse reads only a leading number, so "12x" gives 12 and "x12" throws. Fractions are
      // truncated toward zero.
      map.put(pair[0], format.parse(pair[1]).intValue());
    }
    return map;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("PerformanceMetric [name=");
    builder.append(name);
    builder.append(", time=");
    builder.append(sdf.format(time.getTime()));
    builder.append(", wpName=");
    builder.append(wpName);
    builder.append(", tcpIpAddr=");
    builder.append(tcpIpAddr);
    builder.append(", srvType=");
    builder.append(srvType);
    builder.append(", interval=");
    builder.append(interval);
    builder.append(", values=");
    builder.append(values);
    builder.append(", valueMap=");
    builder.append(valueMap);
    builder.append("]");
    return builder.toString();
  }

}
