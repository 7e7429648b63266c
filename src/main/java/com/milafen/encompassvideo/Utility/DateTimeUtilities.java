package com.milafen.encompassvideo.Utility;

import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTimeUtilities {

    // ******************************************
    // Class-level members
    // ******************************************
    private static final String LOGGER_TAG = "[DateTimeUtilities]";
    /**
     * This pattern has no offset or zone, so the text shows the wall-clock time in whatever zone
     * the DateTime carries.
     */
    private static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static final String DATETIME_FORMAT_MMDDYYYY = "MM/dd/yyyy";



    // ****************************************************
    // Method: utcDateTimeToLocalDateTime
    //  Summary: Takes in a UTC date time object and returns the local date time object.
    // ****************************************************
    public static DateTime utcDateTimeToLocalDateTime(DateTime utcDateTime) {
        // Create and return local DateTime object.
        return new DateTime(utcDateTime, DateTimeZone.forTimeZone(TimeZone.getDefault()));
    }

    // ****************************************************
    // Method: localDateTimeToUTCDateTime
    //  Summary: Takes in a local date time object and returns the UTC date time object.
    // ****************************************************
    public static DateTime localDateTimeToUTCDateTime(DateTime localDateTime) {
        // Create UTC time zone.
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

        // Create and return UTC DateTime.
        return new DateTime(localDateTime, DateTimeZone.forTimeZone(utcTimeZone));
    }

    // ****************************************************
    // Method: parseDateTimeWireFormat
    //  Summary: Parse the /Date(Milliseconds+Timezone)/ date format.
    // ****************************************************
    public static DateTime parseDateTimeWireFormat(String dateString) {
        // Null, empty or unmatched input returns null. find() also accepts the pattern inside
        // longer text.
        if (dateString != null && !dateString.isEmpty()) {
            // Build our Regex pattern.
            Pattern pattern = Pattern.compile("\\/Date\\((\\d+)([\\+\\-])?(\\d{2})?(\\d{2})?\\)\\/");
            // Only non-negative milliseconds match, so a value such as /Date(-1000)/ yields null.
            Matcher matcher = pattern.matcher(dateString);

            // Check to see if we found a match to our regex.
            if (matcher.find()) {
                long unixNumberResult = 0;
                if (matcher.group(1) != null) {
                    // More than 19 digits overflows a long and throws NumberFormatException, which
                    // is not caught here.
                    unixNumberResult = Long.parseLong(matcher.group(1));
                }

                // Handle the time zone offset.
                int tzOffsetInMins = 0;
                boolean addOrSubtractTime = false;
                // A sign must be followed by all four offset digits; otherwise parseInt receives
                // null and throws NumberFormatException.
                if (matcher.group(2) != null) {
                    // Set add or subtract back.
                    addOrSubtractTime = matcher.group(2).equals("+");

                    // Get the time zone hours and minutes.
                    String groupThreeString = matcher.group(3);
                    String groupFourString = matcher.group(4);

                    // Hours and minutes combine into minutes, so +0130 gives 90.
                    tzOffsetInMins =
                            Integer.parseInt(groupThreeString) * 60 + Integer
                                    .parseInt(groupFourString);
                }

                // Create our new date time object.
                DateTime dateTimeToReturn = new DateTime(unixNumberResult);
                // The offset shifts the instant itself rather than setting a zone, so
                // /Date(0+0130)/ becomes 90 minutes after the epoch, held in the default zone.
                if (tzOffsetInMins > 0) {
                    if (addOrSubtractTime) {
                        dateTimeToReturn = dateTimeToReturn.plusMinutes(tzOffsetInMins);
                    } else {
                        dateTimeToReturn = dateTimeToReturn.minusMinutes(tzOffsetInMins);
                    }
                }

                return dateTimeToReturn;
            }
        }

        // Default return value.
        return null;
    }

    // ****************************************************
    // Method: convertToApiDateFormat
    //  Summary: Converts the DateTime to the format specified by the API
    // ****************************************************
    public static String convertToApiDateFormat(DateTime dateTime) {
        // Null becomes an empty string rather than throwing.
        return dateTime == null ? "" : dateTime.toString(API_DATE_FORMAT);
    }
}
