package com.norvoria.sara.datetime;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Utility class for transforming between AWI <code>DateTime</code> to Joda <code>DateTime</code>.
 */
public class DateTimeUtils {

    /**
     * Joda formatters are immutable and thread-safe, so one shared instance serves all calls. This
     * pattern prints local fields only, with no offset.
     */
    private static DateTimeFormatter isoWithoutTimeZone = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Converts Automic API DateTime to Joda DateTime. Returns null if DateTime is empty.<br>
     * The second argument defines into which {@link DateTimeZone} the datetime will be converted.
     * @param  uc4Datetime AE {@link com.uc4.api.DateTime}
     * @param  timeZone    {@link DateTimeZone}, which will be used by Joda
     * @return Joda's DateTime.
     */
    public static DateTime uc4ToJoda(com.uc4.api.DateTime uc4Datetime, DateTimeZone timeZone) {
        // An empty AE value maps to null rather than a default date. A null argument throws
        // NullPointerException.
        if (!uc4Datetime.isEmpty()) {
            // The fields are read as wall-clock time in timeZone. A time inside that zone's
            // daylight-saving gap makes Joda throw, as do out-of-range fields.
            return new DateTime(uc4Datetime.getYear(), uc4Datetime.getMonth(), uc4Datetime.getDay(),
                uc4Datetime.getHour(), uc4Datetime.getMinute(), uc4Datetime.getSecond(), timeZone);
        } else {
            return null;
        }
    }

    /**
     * Converts Automic API DateTime to Joda LocalDateTime. Returns null if DateTime is empty.
     * @param  uc4Datetime AE {@link com.uc4.api.DateTime}
     * @return Joda's LocalDateTime.
     */
    public static LocalDateTime uc4ToJodaLodalDateTime(com.uc4.api.DateTime uc4Datetime) {
        if (!uc4Datetime.isEmpty()) {
            // A LocalDateTime has no zone, so no gap check applies. Seconds are the finest field,
            // so millis are 0.
            return new LocalDateTime(uc4Datetime.getYear(), uc4Datetime.getMonth(), uc4Datetime.getDay(),
                uc4Datetime.getHour(), uc4Datetime.getMinute(), uc4Datetime.getSecond());
        } else {
            return null;
        }
    }

    /**
     * Converts Automic API DateTime to Joda LocalDate. Returns null if DateTime is empty.
     * @param  uc4Datetime AE {@link com.uc4.api.DateTime}
     * @return Joda's LocalDate.
     */
    public static LocalDate uc4ToJodaLocalDate(com.uc4.api.DateTime uc4Datetime) {
        if (!uc4Datetime.isEmpty()) {
            return new LocalDate(uc4Datetime.getYear(), uc4Datetime.getMonth(), uc4Datetime.getDay());
        } else {
            return null;
        }
    }

    /**
     * Transforms a DateTime to an ISO String (yyyy-MM-dd'T'HH:mm:ssZZ)
     * @param  jodaDatetime Joda's DateTime
     * @return The ISO String
     */
    public static String toIsoDateTime(DateTime jodaDatetime) {
        // Millis are omitted, and the offset is printed as "+01:00" or as "Z" for UTC.
        DateTimeFormatter fmt = ISODateTimeFormat.dateTimeNoMillis();
        return fmt.print(jodaDatetime);
    }

    /**
     * Converts Automic API DateTime to ISO String (yyyy-MM-dd'T'HH:mm:ss.SSSZZ).
     * The second argument defines into which {@link DateTimeZone} the datetime will be converted.
     * @param  uc4Datetime AE {@link com.uc4.api.DateTime}
     * @param  timeZone    {@link DateTimeZone}, which will be used by Joda
     * @return The ISO String or the empty string, if the DateTime is empty.
     */
    public static String toIsoDateTime(com.uc4.api.DateTime uc4Datetime, DateTimeZone timeZone) {

        DateTime joda = uc4ToJoda(uc4Datetime, timeZone);

        // An empty input yields "" instead of null.
        if (joda == null) {
            return "";
        }

        // This format includes millis, which are always ".000" because the AE value carries only
        // seconds.
        DateTimeFormatter fmt = ISODateTimeFormat.dateTime();
        return fmt.print(joda);
    }

    /**
     * Transforms a DateTime to an ISO String (yyyy-MM-dd)
     * @param  jodaDate Joda's DateTime
     * @return The ISO String
     */
    public static String toIsoDate(DateTime jodaDate) {
        // The date is taken in the DateTime's own zone, so the same instant can print as different
        // days in different zones.
        DateTimeFormatter fmt = ISODateTimeFormat.date();
        return fmt.print(jodaDate);
    }

    /**
     * Converts Automic API DateTime to ISO String (yyyy-MM-dd).
     * @param  uc4Datetime AE {@link com.uc4.api.DateTime}
     * @return The ISO String or the empty string, if the DateTime is empty.
     */
    public static String toIsoDate(com.uc4.api.DateTime uc4Datetime) {

        LocalDate joda = uc4ToJodaLocalDate(uc4Datetime);

        if (joda == null) {
            return "";
        }

        DateTimeFormatter fmt = ISODateTimeFormat.date();
        return fmt.print(joda);
    }

    /**
     * Transforms a DateTime to an ISO String (yyyy-MM-dd'T'HH:mm:ss)
     * @param  jodaDateTime
     * @return The ISO String
     */
    public static String toIsoDateTimeWithoutTimeZone(DateTime jodaDateTime) {
        // The offset is dropped and only the local fields of the DateTime's own zone are printed.
        return isoWithoutTimeZone.print(jodaDateTime);
    }

    /**
     * Transforms a LocalDateTime to an ISO String (yyyy-MM-dd'T'HH:mm:ss)
     * @param  jodaLocalDateTime
     * @return The ISO String
     */
    public static String toIsoDateTimeWithoutTimeZone(LocalDateTime jodaLocalDateTime) {
        return isoWithoutTimeZone.print(jodaLocalDateTime);
    }

    /**
     * Converts Automic API DateTime to ISO String (yyyy-MM-dd'T'HH:mm:ss).
     * @param  uc4DateTime AE {@link com.uc4.api.DateTime}
     * @return The ISO String or the empty string, if the DateTime is empty.
     */
    public static String toIsoDateTimeWithoutTimeZone(com.uc4.api.DateTime uc4DateTime) {
        // An empty AE DateTime gives "", as toIsoDateTime and toIsoDate do.
        LocalDateTime joda = uc4ToJodaLodalDateTime(uc4DateTime);
        return joda == null ? "" : isoWithoutTimeZone.print(joda);
    }

}
