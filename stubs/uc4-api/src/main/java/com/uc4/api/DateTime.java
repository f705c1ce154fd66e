// Stands in for the AE API, which cannot be had here: a date and time as the engine sends it.
package com.uc4.api;

/** Wall-clock fields without a zone; the empty value stands for "no date". */
public class DateTime {
	private final int year;
	private final int month;
	private final int day;
	private final int hour;
	private final int minute;
	private final int second;
	private final boolean empty;

	public DateTime(int year, int month, int day, int hour, int minute, int second) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.empty = false;
	}

	/** "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null or blank gives the empty value. */
	public DateTime(String text) {
		empty = text == null || text.trim().isEmpty();
		if (empty) {
			year = month = day = hour = minute = second = 0;
			return;
		}
		String t = text.trim();
		if (!t.matches("\\d{4}-\\d{2}-\\d{2}([ T]\\d{2}:\\d{2}(:\\d{2})?)?"))
			throw new IllegalArgumentException("Invalid date and time: " + text);
		year = Integer.parseInt(t.substring(0, 4));
		month = Integer.parseInt(t.substring(5, 7));
		day = Integer.parseInt(t.substring(8, 10));
		hour = t.length() > 10 ? Integer.parseInt(t.substring(11, 13)) : 0;
		minute = t.length() > 10 ? Integer.parseInt(t.substring(14, 16)) : 0;
		second = t.length() > 16 ? Integer.parseInt(t.substring(17, 19)) : 0;
	}

	public boolean isEmpty() {
		return empty;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}

	@Override
	public String toString() {
		return empty ? "" : String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
	}
}
