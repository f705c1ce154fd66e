package com.norvoria.sara.datetime;

import com.uc4.api.objects.TimeZoneAttributes;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.DateTimeZoneBuilder;

/**
 * Utility class to transform between automic {@link TimeZoneAttributes} and joda {@link DateTimeZone}.
 */
public class Uc4TimeZoneTransformer {

    /**
     * Converts a time zone from the automic system to a joda time zone. Included is the definition of daylight-saving
     * rules.
     * @param  name   The name of the time zone forwarded to joda.
     * @param  source General timezone informations reported by automic.
     * @return        The equivalent joda time zone representation.
     */
    public static DateTimeZone convertToJodaTimeZone(String name, TimeZoneAttributes source) {
        // The offset comes in minutes and is converted to milliseconds: 1 h 30 min gives 90, which
        // is 5,400,000 ms.
        DateTimeZoneBuilder builder = new DateTimeZoneBuilder()
                .setStandardOffset(getUctOffsetInMinutes(source) * 60 * 1000);
        // end of daylight saving time: back to standard time
        addRecurringSavings(builder, "PST", 0, source.getYear(), source.getEndDST());
        // This rule adds the DST savings in ms: 60 min gives 3,600,000. Both rules repeat yearly
        // from source.getYear() up to Integer.MAX_VALUE, and "PST"/"PDT" only name the periods.
        // The nth weekday (nDay 1-4) starts Joda's search at day 1, 8, 15 or 22 and advances to
        // the weekday; the last one (nDay 5) searches back from the month's end. Weekday 0 is
        // Sunday, Joda's 7. The transition time is milliseconds of the day: 02:30 gives 9,000,000.
        addRecurringSavings(builder, "PDT", source.getDSTSavings() * 60 * 1000, source.getYear(),
                source.getStartDST());

        // Passing true makes the given name the zone's ID.
        return builder.toDateTimeZone(name, true);
    }

    /**
     * Adds a daylight saving time rule details to existing builder
     * @param builder        A {@link DateTimeZoneBuilder} to be updated with the time rules
     * @param nameKey        PST/PDT to be given with time zone
     * @param saveMillis     milliseconds to be saved on time zone
     * @param fromYear       Year from which the offset will be taken into account
     * @param timeChangeRule {@link com.uc4.api.objects.TimeZoneAttributes.TimeChangeRule TimeChangeRule} object taken
     *                       from datasource
     */
    private static void addRecurringSavings(DateTimeZoneBuilder builder, String nameKey, int saveMillis, int fromYear,
                                            TimeZoneAttributes.TimeChangeRule timeChangeRule) {
        // 'w' = transition given in wall clock time
        builder.addRecurringSavings(nameKey, saveMillis, fromYear, Integer.MAX_VALUE, 'w',
            timeChangeRule.getMonth(), timeChangeRule.getNDay() > 4 ? -1 : timeChangeRule.getNDay() * 7 - 6,
            timeChangeRule.getWeekday() % 7 == 0 ? 7 : timeChangeRule.getWeekday() % 7, timeChangeRule.getNDay() <= 4,
            (timeChangeRule.getHour() * 60 + timeChangeRule.getMinute()) * 60 * 1000);
    }

    /**
     * Calculates the difference of the time zone referred to UTC in minutes.
     * @param  source   Retrieved {@link TimeZoneAttributes} object containing general timezone information
     * @return          The offset in minutes
     */
    private static int getUctOffsetInMinutes(TimeZoneAttributes source) {
        // Hours and minutes are added as given: 2 h and 30 min give 150.
        return source.getOffsetUTCHours() * 60 + source.getOffsetUTCMinutes();
    }
}
