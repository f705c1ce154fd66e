/*
 * Asks the server for the session time zone and turns the reply into a SimpleTimeZone.
 * createRequest sends only a bare getsessiontz task. handleContent runs the inherited handling,
 * reads the zone name from the TZ element, builds TimeZoneAttributes through Helper and derives
 * the zone from them. The raw offset comes from the UTC hours and minutes. DST start and end rules
 * are added only when the savings are non-zero. All three getters return null until handleContent
 * has run.
 */
package com.uc4.communication.requests;

import com.uc4.api.UC4TimezoneName;
import com.uc4.api.objects.ObjectFactory;
import com.uc4.api.objects.TimeZoneAttributes;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

public class GetSessionTZ extends XMLRequest {

	private TimeZoneAttributes attributes;
	private SimpleTimeZone timeZone;
	private UC4TimezoneName name;

	/**
	 * Unit of the int handed to timeConvertToMilliS.
	 */
	private enum timeConvertType {
		DAY,
		HOUR,
		MINUTE,
		SECOND,
		MILLISECOND
	}

	/* (non-Javadoc)
	 * @see com.uc4.communication.requests.XMLRequest#getSrc()
	 */
	@Override
	protected String getSrc() {
		return "prm";
	}

	/* (non-Javadoc)
	 * @see com.uc4.communication.requests.XMLRequest#createRequest(com.uc4.util.XMLDocument, org.w3c.dom.Element, com.uc4.communication.ConnectionAttributes)
	 */
	@Override
	protected void createRequest(XMLDocument doc, Element task, ConnectionAttributes attributes) {
		task.setAttribute("name", "getsessiontz");

	}

	/* (non-Javadoc)
	 * @see com.uc4.communication.requests.XMLRequest#handleContent(com.uc4.util.XMLDocument, com.uc4.communication.ConnectionAttributes)
	 */
	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes attributes) {
		// Inherited handling runs first, before the TZ element is read.
		super.handleContent(doc, attributes);
		final Element tzElement = (Element) doc.getElementsByTagName("TZ").item(0);
		this.name = new UC4TimezoneName(doc.getNodeValue(tzElement, "TzName"));
		this.attributes = new Helper().createTZAttributes(doc);
		getAndCalcSystemTimeZone();
	}

	private void getAndCalcSystemTimeZone() {
		final int DSTYear = attributes.getYear();
		// Savings are given in minutes, the offset in hours plus minutes, e.g. 5 h 30 min gives
		// 18,000,000 + 1,800,000 = 19,800,000 ms, and 60 minutes of savings give 3,600,000 ms.
		final int DSTSavings = timeConvertToMilliS(attributes.getDSTSavings(), timeConvertType.MINUTE);
		final int UTCOffset = (timeConvertToMilliS(attributes.getOffsetUTCHours(), timeConvertType.HOUR))
				+ timeConvertToMilliS(attributes.getOffsetUTCMinutes(), timeConvertType.MINUTE);

		//create time zone with the system time zone ID
		timeZone = new SimpleTimeZone(UTCOffset, "AutomicSystemTime");
		// The rules set below apply from this year on.
		timeZone.setStartYear(DSTYear);

		//only when the system time zone has DST
		if (DSTSavings != 0) {
			final int startMonth = attributes.getStartDST().getMonth() - 1; //current month in java indexed from 0-11instead 1-12
			final int startDay = uc4NDaysToJavaDayOfMonth(attributes.getStartDST().getNDay());
			// A positive day paired with a negated weekday makes SimpleTimeZone take the first
			// such weekday on or after that day, e.g. nDay 2 gives day 8, the second occurrence. A
			// day of -1 paired with a positive weekday means the last occurrence in the month.
			final int startDayOfWeek = uc4WeekdayToJavaWeekday(attributes.getStartDST().getWeekday(), startDay);
			//date hour/minute & to milli second
			final int StartTime = timeConvertToMilliS(attributes.getStartDST().getHour(), timeConvertType.HOUR)
					+ timeConvertToMilliS(attributes.getStartDST().getMinute(), timeConvertType.MINUTE);

			timeZone.setDSTSavings(DSTSavings);
			timeZone.setStartRule(startMonth, startDay, startDayOfWeek, StartTime);

			//get end DST month              
			int endMonth = attributes.getEndDST().getMonth() - 1; // current month in java indexed from 0-11 instead 1-12                
			int endDay = uc4NDaysToJavaDayOfMonth(attributes.getEndDST().getNDay());
			int endDayOfWeek = uc4WeekdayToJavaWeekday(attributes.getEndDST().getWeekday(), endDay);
			//date hour & to milli second
			int EndTime = timeConvertToMilliS(attributes.getEndDST().getHour(), timeConvertType.HOUR)
					+ timeConvertToMilliS(attributes.getEndDST().getMinute(), timeConvertType.MINUTE);

			//set end DST rule
			timeZone.setEndRule(endMonth, endDay, endDayOfWeek, EndTime);
		}
	}

	private static int timeConvertToMilliS(int time, timeConvertType convertType) {
		long timeInMilliSec = 0l;
		switch (convertType) {
			case DAY:
				timeInMilliSec = TimeUnit.DAYS.toMillis(time);
				break;
			case HOUR:
				timeInMilliSec = TimeUnit.HOURS.toMillis(time);
				break;
			case MINUTE:
				timeInMilliSec = TimeUnit.MINUTES.toMillis(time);
				break;
			case SECOND:
				timeInMilliSec = TimeUnit.SECONDS.toMillis(time);
				break;
			case MILLISECOND:
				break;
		}
		return (int) timeInMilliSec;
	}

	/**
	 * Returns the timeZone saved in this request.
	 * @return time zone
	 */
	public TimeZone getTimeZone() {
		return timeZone;
	}

	/**
	 * Returns the time zone ID/ name
	 * @return time zoneID
	 */
	public UC4TimezoneName getName() {
		return name;
	}

	/**
	 * Subclasses ObjectFactory so this request can call its createTimeZoneAttributes on the reply
	 * document.
	 */
	static class Helper extends ObjectFactory {
		TimeZoneAttributes createTZAttributes(XMLDocument doc) {
			return this.createTimeZoneAttributes(doc);
		}
	}

	private static int uc4WeekdayToJavaWeekday(int uc4Weekday, int nWeek) {
		// Maps 0 to 6 onto Java Calendar day numbers 1 to 7, with 7 wrapping to 1. The value is
		// negated unless nWeek is -1, so it pairs with the on-or-after day from
		// uc4NDaysToJavaDayOfMonth.
		int day = uc4Weekday % 7 + 1;
		if (nWeek != -1) {
			day = day * -1;
		}
		return day;
	}

	private static int uc4NDaysToJavaDayOfMonth(final int nDay) {
		// nDay 1 to 4 give days 1, 8, 15 and 22, the earliest date the nth weekday can fall on;
		// anything above 4 becomes -1.
		if (nDay > 4) {
			// "Last" weekday of the month
			return -1;
		} else {
			// First n Day
			return (nDay - 1) * 7 + 1;
		}
	}

	@Override
	protected boolean isAllowedInClientZero() {
		return true;
	}

	public TimeZoneAttributes attributes() {
		return attributes;
	}
}
