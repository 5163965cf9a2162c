/*
 * Turns a past date into relative resource text, such as a count of minutes or days, or into an
 * absolute date once the age reaches a chosen unit. computeTimeAgo divides the elapsed
 * milliseconds through a chain of thresholds to get a key such as 3 DAY_S. formatTimeAgo then
 * looks up the matching string resource and fills in the count. formatAbsolute formats the date
 * with SimpleDateFormat.
 */
package com.obralix.ringtone.forphone;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeAgo {

    /**
     * Order matches thresholds: dividing by thresholds[i] moves the value to units[i+1]. Index 0
     * starts in milliseconds and never appears in output.
     */
    public static String[] units = {"SECOND", "MINUTE", "HOUR", "DAY", "WEEK",
            "MONTH", "YEAR", "DECADE"};

    //unit index
    public static int unitDay = 3;
    public static int unitWeek = 4;
    public static int unitMonth = 5;
    public static int unitYear = 6;



    private static float msPerMinute = 1 * 60 * 1000;
    private static float secondsPerMinute = 60;

    private static float hoursPerDay = 24;
    private static float daysPerWeek = 7;
    private static float weeksPerMonth = 4.35f;
    private static float monthsPerYear = 12;
    private static float yearsPerDecade = 10;

    private static Float[] thresholds = {
            msPerMinute,
            secondsPerMinute,
            hoursPerDay,
            daysPerWeek,
            weeksPerMonth,
            monthsPerYear,
            yearsPerDecade,
            yearsPerDecade};

    private static String justNowKey = "JUSTNOW";
    private static String space = " ";
    private static String empty = "";
    private static String pluralSuffix = "_S";
    private static String separator = "_";


    private static int indexOfString(String[] array, String key) {
        if(array == null || array.length == 0)
            return -1;
        for(int i=0; i < array.length; i++) {
            if(key.equals(array[i]))
                return i;
        }
        return -1;
    }

    private static String getStringByKey(String key) {
        Context context = MainApplication.getInstance().getApplicationContext();
        // The key must name a string resource in the app package, such as MINUTES or DAY.
        String string = context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
        Logger.logDebug("get string by key "  + key+ ": " + string);
        return string;
    }

    private static String formatTemplate(String template, String[] args){
        if(template != null && args != null) {
            String result = template;
            for(int i = 0 ; i < args.length; i ++){
                result = result.replace("{" + i + "}", args[i]);
            }
            // If the template has no placeholder, the single count is put in front: template X
            // with count 3 gives 3 X.
            if(result.equals(template) && args.length == 1) {
                return args[0] +  space + result;
            }
            return result;
        }
        return template;
    }

    /**
     * Passes maximumUnit 0, so the result is always relative text, never the dd-MMM-yyyy date.
     */
    public static String formatDate(Date date){
        return formatTimeAgo(date, "dd-MMM-yyyy");
    }

    public static String formatTimeAgo(Date date, String defaultFormat) {
        return formatTimeAgo(date, defaultFormat, 0);
    }

    public static String formatTimeAgo(Date date, String defaultFormat, int maximumUnit) {
        String[] timeAgoParts = (computeTimeAgo(date)).split(space);
        if (timeAgoParts[0].equals(justNowKey)) {
            return getStringByKey(justNowKey);
        } else {
            // The plural suffix is stripped to find the unit index, while the resource key only
            // drops the underscore: 3 DAY_S looks up DAYS, and 1 DAY looks up DAY.
            int unitIndex = indexOfString(units, timeAgoParts[1].replace(pluralSuffix, empty));

            // With maximumUnit set to unitWeek, ages of a week or more use formatAbsolute.
            if (maximumUnit == 0 || (unitIndex < maximumUnit)) {
                return formatTemplate(getStringByKey(timeAgoParts[1].replace(separator, empty)), new String[]{timeAgoParts[0]});
            } else {
                return formatAbsolute(date, defaultFormat);
            }
        }
    }

    private static String computeTimeAgo(Date past) {
        long now = GregorianCalendar.getInstance().getTimeInMillis();
        long earlierMillis = past.getTime();
        float diff = now - earlierMillis;
        float quotient = diff;
        int unitIdx = 0;
        // Trace for three days, 259200000 ms: dividing by 60000 gives 4320 minutes, by 60 gives 72
        // hours, by 24 gives 3 days. 3 is below 7, giving 3 DAY_S; the index never passes DECADE.
        while (quotient >= thresholds[unitIdx] && unitIdx < thresholds.length - 1) {
            quotient /= thresholds[unitIdx];
            unitIdx++;
        }
        int intValue = (int) quotient;
        // An age under a minute, or a future date whose difference is negative, gives JUSTNOW.
        return (intValue < 0 || unitIdx < 1) ? justNowKey
                : Integer.toString(intValue) + space + units[unitIdx] + ((intValue > 1) ? pluralSuffix : empty);
    }

    public static String formatAbsolute(Date earlierDate, String defaultFormat){

        return new SimpleDateFormat(defaultFormat).format(earlierDate);
    }
}
