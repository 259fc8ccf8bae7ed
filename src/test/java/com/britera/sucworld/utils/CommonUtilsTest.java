/*
 * Checks CommonUtils' and DateUtils' parsing of the server's status answers, its date and
 * day-count helpers, and its two-decimal rounding, each by feeding a fixed input and comparing the
 * exact result. The default time zone is pinned to UTC before every test and put back after it, so
 * the millisecond stamps always land on the same calendar day and hour. Rounding is checked under
 * a locale that writes decimals with a comma.
 */
package com.britera.sucworld.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.britera.sucworld.models.NamedValue;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The message expected in place of a value when an answer is empty or an empty array.
     */
    private final String retry = "Please try after some time";
    private TimeZone zone;

    /**
     * The first stamp below is midnight in UTC, so on a machine in a zone west of UTC it would
     * format as the previous day, and the 11:30 PM check would read an earlier hour.
     */
    @Before
    public void utc() {
        // Saved so restore() can put back the machine's own zone; the default zone is JVM-wide
        // state, so leaving UTC set would leak into later tests.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void statusResponseTellsSuccessFromFailure() {
        // STATUS comes back lower-cased as the key ("Success" becomes "success"), VALUE as the
        // value and TOTALCOUNT as the label.
        NamedValue ok = CommonUtils.parseStatusResponse(context,
                "[{\"STATUS\":\"Success\",\"VALUE\":\"saved\",\"TOTALCOUNT\":\"4\"}]");
        assertEquals("success", ok.getKey());
        assertEquals("saved", ok.getValue());
        assertEquals("4", ok.getLabel());

        NamedValue failed = CommonUtils.parseStatusResponse(context, "[{\"STATUS\":\"fail\",\"VALUE\":\"Invalid code\"}]");
        assertEquals("fail", failed.getKey());
        assertEquals("Invalid code", failed.getValue());
    }

    @Test
    public void emptyOrBrokenStatusResponseFailsWithoutThrowing() {
        // An empty string and an empty array both give the retry message without throwing; text
        // that isn't JSON and an entry without STATUS both give the key "fail".
        assertEquals(retry, CommonUtils.parseStatusResponse(context, "").getValue());
        assertEquals(retry, CommonUtils.parseStatusResponse(context, "[]").getValue());
        NamedValue broken = CommonUtils.parseStatusResponse(context, "<html>Server error</html>");
        assertEquals("fail", broken.getKey());
        assertEquals("fail", CommonUtils.parseStatusResponse(context, "[{\"VALUE\":\"x\"}]").getKey());
    }

    @Test
    public void statusResponseObjectReadsObjectOrArray() throws Exception {
        // Unlike parseStatusResponse, this reads lower-case status/value keys, takes either a
        // single object or an array holding one, and keeps a nested object as a JSONObject value.
        NamedValue fromObject = CommonUtils.parseStatusResponseObject(context,
                "{\"status\":\"success\",\"value\":{\"Id\":7}}");
        assertEquals("success", fromObject.getKey());
        assertEquals(7, ((JSONObject) fromObject.getValue()).getInt("Id"));

        NamedValue fromArray = CommonUtils.parseStatusResponseObject(context, "[{\"status\":\"success\",\"value\":\"done\"}]");
        assertEquals("success", fromArray.getKey());
        assertEquals("done", fromArray.getValue());

        NamedValue failed = CommonUtils.parseStatusResponseObject(context, "{\"status\":\"fail\",\"value\":\"No data\"}");
        assertEquals("fail", failed.getKey());
        assertEquals("No data", failed.getValue());
        assertEquals(retry, CommonUtils.parseStatusResponseObject(context, "[]").getValue());
        // Upper-case STATUS/VALUE aren't read here, so even a success status gives "fail".
        assertEquals("fail", CommonUtils.parseStatusResponseObject(context, "{\"STATUS\":\"success\",\"VALUE\":1}").getKey());
    }

    @Test
    public void serverDatesAndDayCounts() {
        // The server sends .NET JSON dates: milliseconds since 1970 inside "/Date(...)/".
        assertEquals("01/03/2020", CommonUtils.formatJsonDateDmy("/Date(1583020800000)/"));
        // The same stamp in three layouts: day/month/year with slashes, day-month-year with
        // dashes, and month/day/year.
        assertEquals("01-03-2020", CommonUtils.formatTimestampDmyDash("/Date(1583020800000)/"));
        assertEquals("03/01/2020", CommonUtils.formatTimestampMdy("/Date(1583020800000)/"));
        assertEquals("15/03/2020", CommonUtils.parseMdyToDmy("03/15/2020"));

        // Both ends are counted: two days apart gives 3 and the same day gives 1, while an end
        // before the start gives 0 rather than a negative count.
        assertEquals(3, CommonUtils.daysBetween("01/03/2020", "03/03/2020"));
        assertEquals(1, CommonUtils.daysBetween("01/03/2020", "01/03/2020"));
        assertEquals(0, CommonUtils.daysBetween("05/03/2020", "01/03/2020"));
    }

    @Test
    public void dateUtilsFormatsServerMillis() {
        assertEquals("01/03/2020", DateUtils.INSTANCE.formatMillisDmy("/Date(1583020800000)/"));
        // 1583105400000 is 84,600,000 ms, or 23.5 hours, after 1583020800000, so in UTC it reads
        // 11:30 PM; the pattern accepts either case and an optional space before PM.
        assertTrue(DateUtils.INSTANCE.formatMillisTime12("/Date(1583105400000)/").matches("(?i)11:30 ?PM"));
    }

    @Test
    public void twoDecimalsAreRoundedOnADeviceWithADecimalComma() {
        Locale locale = Locale.getDefault();
        // Locale.GERMANY writes decimals with a comma; 12.3456 must still round up to exactly
        // 12.35 (delta 0), so the result may not depend on the separator.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(12.35, CommonUtils.roundTwoDecimals(12.3456), 0);
        } finally {
            // Restored in finally so a failing assertion doesn't leave the German locale set for
            // later tests.
            Locale.setDefault(locale);
        }
    }
}
