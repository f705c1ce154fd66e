// Stands in for the AE API, which cannot be had here.
package com.uc4.api.objects;

/** A time zone as the engine describes it: offset from UTC, DST savings and the DST rules. */
public class TimeZoneAttributes {
	int year;
	int dstSavings;
	int offsetUTCHours;
	int offsetUTCMinutes;
	TimeChangeRule startDST;
	TimeChangeRule endDST;

	public int getYear() {
		return year;
	}

	public int getDSTSavings() {
		return dstSavings;
	}

	public int getOffsetUTCHours() {
		return offsetUTCHours;
	}

	public int getOffsetUTCMinutes() {
		return offsetUTCMinutes;
	}

	public TimeChangeRule getStartDST() {
		return startDST;
	}

	public TimeChangeRule getEndDST() {
		return endDST;
	}

	/** The nDay-th weekday (0 Sunday to 6 Saturday; nDay 5 for the last) of month at hour:minute. */
	public static class TimeChangeRule {
		int month;
		int nDay;
		int weekday;
		int hour;
		int minute;

		public int getMonth() {
			return month;
		}

		public int getNDay() {
			return nDay;
		}

		public int getWeekday() {
			return weekday;
		}

		public int getHour() {
			return hour;
		}

		public int getMinute() {
			return minute;
		}
	}
}
