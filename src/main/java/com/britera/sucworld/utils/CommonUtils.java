/*
 * Static helpers for an Android app. They convert epoch-millisecond strings and date text to and
 * from Calendar objects in several day-month-year layouts, and parse numbers with a fallback to
 * zero. They also validate typed input, turn bitmaps into JPEG bytes or Base64 text and back, and
 * read a server status reply into a NamedValue. Most timestamp helpers keep only the digits of the
 * input, build a Calendar from them, and hand it to one of the formatter methods further down.
 * Every formatter and parser creates its own SimpleDateFormat, so calls share no state. Failures
 * are logged through DebugLog and usually replaced by the current time, zero or null.
 */
package com.britera.sucworld.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LoginUser;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.OptionItem;
import com.britera.sucworld.models.ResidentDetails;
import com.britera.sucworld.models.RoleInfo;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class CommonUtils {
    /**
     * Formats the time as a two-digit 12-hour clock with the locale's AM/PM marker, e.g. 14:05
     * becomes "02:05 PM" in an English locale. A null calendar throws inside the try, so the
     * method returns null.
     */
    public static String formatTimeOfDay(Calendar calendar) {
        String format = null;
        try {

            SimpleDateFormat form = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            format = form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * True only when the text holds at least one letter and one digit, in either order and
     * anywhere in the string. For example, "ab1" gives true, while "abc" and "123" give false.
     * Null or empty text gives false.
     */
    public static boolean isAlphanumericMixed(String value) {
        if (TextUtils.isEmpty(value))
            return false;

        // Upper-casing first lets the [A-Z] class below also accept lower-case letters.
        value = value.toUpperCase();
        Pattern pattern = Pattern.compile("(([A-Z].*[0-9])|([0-9].*[A-Z]))");
        Matcher matcher = pattern.matcher(value);
        return matcher.find();
    }

    /**
     * Turns a string that carries epoch milliseconds into a Calendar at that instant. Empty input
     * gives a Calendar at the current time.
     */
    public static Calendar calendarFromMillisString(String timeStamp) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(timeStamp))
            return calendar;
        // Every character except 0-9 is stripped, so "(1500000000000)" becomes "1500000000000".
        // Input with no digits at all becomes empty, and Long.parseLong then throws
        // NumberFormatException to the caller. More than 19 digits overflows long and also throws.
        timeStamp = timeStamp.replaceAll("[^0-9]", "");
        long milli = Long.parseLong(timeStamp);
        if (milli < 0) {
            milli = Math.abs(milli);
        }

        calendar.setTime(new Date(milli));
        return calendar;
    }

    /**
     * Reports whether Gson can read the text as a JSON array. The parsed value is discarded; only
     * whether an exception is raised matters. parseStatusResponseObject calls it only after
     * isJsonObject has said no.
     */
    private static boolean isJsonArray(String value) {
        try {
            if (TextUtils.isEmpty(value))
                return false;

            Gson parser = new Gson();
            Object object = parser.fromJson(value, Object[].class);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same digit extraction as calendarFromMillisString, but returns the date as dd-MM-yyyy
     * through formatDateDmyDash. Empty input formats today.
     */
    public static String formatTimestampDmyDash(String timeStamp) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(timeStamp))
            return formatDateDmyDash(calendar);
        timeStamp = timeStamp.replaceAll("[^0-9]", "");
        long milli = Long.parseLong(timeStamp);
        if (milli < 0) {
            milli = Math.abs(milli);
        }
        calendar.setTime(new Date(milli));
        return formatDateDmyDash(calendar);
    }

    /**
     * Reports whether the text parses as a single JSON object, with braces at the top level. The
     * parsed value is discarded.
     */
    private static boolean isJsonObject(String value) {
        try {
            if (TextUtils.isEmpty(value))
                return false;

            Gson parser = new Gson();
            // JsonObject, not Object: Gson reads an array as an Object too, and an array answer would
            // then never reach the array branch of parseStatusResponseObject.
            Object object = parser.fromJson(value, com.google.gson.JsonObject.class);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same digit extraction, output MM/dd/yyyy through formatDateMdySlash. Empty input gives
     * today's date.
     */
    public static String formatTimestampMdy(String timeStamp) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(timeStamp))
            return formatDateMdySlash(calendar);
        timeStamp = timeStamp.replaceAll("[^0-9]", "");
        long milli = Long.parseLong(timeStamp);
        if (milli < 0) {
            milli = Math.abs(milli);
        }
        calendar.setTime(new Date(milli));
        return formatDateMdySlash(calendar);
    }

    /**
     * Accepts exactly ten digits grouped 3-3-4. The first group may sit in parentheses, and one
     * dash or space may separate the groups. "(555) 123-4567", "555-123-4567" and "5551234567"
     * match. A leading country code or an eleventh digit does not, because matches() needs the
     * whole string.
     */
    public static boolean isPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone))
            return false;

        String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * Unlike its sibling timestamp helpers, this one parses inside a try. Digitless or overflowing
     * input is logged and today's date is formatted instead of throwing. Output is dd/MM/yyyy.
     */
    public static String formatJsonDateDmy(String date) {
        Calendar calendar = Calendar.getInstance();
        long milli = 0;
        try {
            if (TextUtils.isEmpty(date))
                return formatDateDmySlash(calendar);
            date = date.replaceAll("[^0-9]", "");
            milli = Long.parseLong(date);
            calendar.setTime(new Date(milli));
        } catch (Exception ex) {
            DebugLog.logDebug("getDateFromJsonDate3", ex.getMessage());
        }

        return formatDateDmySlash(calendar);
    }

    /**
     * Uses Android's Patterns.EMAIL_ADDRESS, and matches() requires the whole text to fit it. Null
     * or empty input gives false without calling the matcher.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target))
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Digit extraction as above, output as a 12-hour "hh:mm a" time through formatTime12h. Empty
     * input gives the current time.
     */
    public static String formatTimestampTime(String timeStamp) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(timeStamp))
            return formatTime12h(calendar);
        timeStamp = timeStamp.replaceAll("[^0-9]", "");
        long milli = Long.parseLong(timeStamp);
        if (milli < 0) {
            milli = Math.abs(milli);
        }
        calendar.setTime(new Date(milli));
        return formatTime12h(calendar);
    }

    /**
     * Counts characters, not digits. "12345 6789" is ten characters long and passes, while null or
     * empty input fails.
     */
    public static boolean isAtLeastTenChars(String value) {
        if (TextUtils.isEmpty(value))
            return false;
        int length = 10;
        return value.length() >= length;
    }

    /**
     * Non-empty input gives "MM/dd/yyyy hh:mm:ss a". Empty input returns only today's date as
     * MM/dd/yyyy, so callers can receive either shape.
     */
    public static String formatTimestampMdyDateTime12h(String timeStamp) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(timeStamp))
            return formatDateMdySlash(calendar);
        timeStamp = timeStamp.replaceAll("[^0-9]", "");
        long milli = Long.parseLong(timeStamp);
        if (milli < 0) {
            milli = Math.abs(milli);
        }
        calendar.setTime(new Date(milli));
        return formatDateTimeMdyHmsAmPm(calendar);
    }

    /**
     * Removes at most one trailing occurrence: "a,," with ',' gives "a,". Null, empty, or text not
     * ending in that character is returned unchanged.
     */
    public static String removeTrailingChar(String inputValue, char trailingChar) {
        if (inputValue != null && inputValue.length() > 0 && inputValue.charAt(inputValue.length() - 1) == trailingChar)
            inputValue = inputValue.substring(0, inputValue.length() - 1);
        return inputValue;
    }

    /**
     * Non-empty input gives a 24-hour "dd/MM/yyyy HH:mm:ss". The empty case returns today as
     * MM/dd/yyyy, with the month first and no time.
     */
    public static String formatTimestampDmyDateTime24h(String timeStamp) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(timeStamp))
            return formatDateMdySlash(calendar);
        timeStamp = timeStamp.replaceAll("[^0-9]", "");
        long milli = Long.parseLong(timeStamp);
        if (milli < 0) {
            milli = Math.abs(milli);
        }
        calendar.setTime(new Date(milli));
        return formatDateTimeDmyHms(calendar);
    }

    /**
     * Looks up a drawable resource by name in the app's own package at runtime, then stretches it
     * to exactly newWidth by newHeight. Aspect ratio is not preserved, and filter false means no
     * bilinear smoothing while scaling.
     */
    public static Bitmap loadScaledDrawable(Context context, String drawableName, int newWidth, int newHeight) {
        Bitmap b = BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()));
        return Bitmap.createScaledBitmap(b, newWidth, newHeight, false);
    }

    /**
     * Non-empty input gives "dd/MM/yyyy hh:mm:ss a"; empty input gives today as MM/dd/yyyy.
     */
    public static String formatTimestampDmyDateTime12h(String timeStamp) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(timeStamp))
            return formatDateMdySlash(calendar);
        timeStamp = timeStamp.replaceAll("[^0-9]", "");
        long milli = Long.parseLong(timeStamp);
        if (milli < 0) {
            milli = Math.abs(milli);
        }
        calendar.setTime(new Date(milli));
        return formatDateTimeDmyHmsAmPm(calendar);
    }

    /**
     * Rounds through text. "#.##" keeps at most two decimals and drops trailing zeros, so 3.14159
     * gives "3.14" and then 3.14, and 2.5 stays 2.5. Locale.US fixes '.' as the decimal separator.
     * In a locale that uses ',' the text would read "3,14" and Double.valueOf would throw.
     */
    public static double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }

    /**
     * Output is "hh:mm a" through formatTimeWithAmPm. Empty input formats the current time.
     */
    public static String formatTimestampTimeOnly(String timeStamp) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(timeStamp))
            return formatTimeWithAmPm(calendar);
        timeStamp = timeStamp.replaceAll("[^0-9]", "");
        long milli = Long.parseLong(timeStamp);
        if (milli < 0) {
            milli = Math.abs(milli);
        }
        calendar.setTime(new Date(milli));
        return formatTimeWithAmPm(calendar);
    }

    /**
     * Returns a one-element array ready for TextView.setFilters to cap input at length characters.
     * setFilters replaces any filters the view already had.
     */
    public static InputFilter[] createLengthFilters(int length) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);
        return filterArray;
    }

    /**
     * Keeps digits and dots, then parses as long. There is no empty check: null throws
     * NullPointerException, and "" or any value with a dot, such as "1.5", makes Long.parseLong
     * throw. Output is MM/dd/yyyy.
     */
    public static String formatMillisStringMdy(String date) {
        Calendar calendar = Calendar.getInstance();
        date = date.replaceAll("[^\\d.]", "");
        long timeStamp = Long.parseLong(date);
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        calendar.setTimeInMillis(timeStamp);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Malformed Base64 or null input throws inside the try and yields null. Well-formed Base64
     * that is not an image also gives null, because BitmapFactory returns null for bytes it cannot
     * decode.
     */
    public static Bitmap decodeBase64Bitmap(String image) {
        try {
            byte[] decode = Base64.decode(image, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decode, 0, decode.length);

        } catch (Exception ex) {
            DebugLog.logDebug("", ex.getMessage());
            return null;
        }

    }

    /**
     * Same as formatMillisStringMdy, including the exceptions on empty or dotted input, but the
     * output is dd/MM/yyyy.
     */
    public static String formatMillisStringDmy(String date) {
        Calendar calendar = Calendar.getInstance();
        date = date.replaceAll("[^\\d.]", "");
        long timeStamp = Long.parseLong(date);
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        calendar.setTimeInMillis(timeStamp);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Counts calendar days between two dd/MM/yyyy strings, counting both ends. For 01/03/2020 to
     * 03/03/2020 the difference is 2 days, so the result is 3; equal dates give 1. An empty or
     * unparseable argument becomes the current time through parseDmySlashToCalendar rather than
     * failing.
     */
    public static int daysBetween(String dateStart, String dateStop) {

        Calendar startTime = parseDmySlashToCalendar(dateStart);
        Calendar endTime = parseDmySlashToCalendar(dateStop);

        int days = 0;
        try {
            long diff = endTime.getTime().getTime() - startTime.getTime().getTime();
            // TimeUnit.convert truncates toward zero, so any part of a day that is left over is
            // dropped before the inclusive +1.
            days = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            days += 1; // including both dates
        } catch (Exception e) {
            return 0;
        }
        // A stop date one day before the start gives -1 + 1 = 0. Earlier stop dates go negative
        // and are clamped here to 0.
        if (days < 0)
            days = 0;
        return days;
    }

    /**
     * Returns boxed 0.0 for null, empty or unparseable text. Double.parseDouble accepts forms such
     * as " 1e3 ", which gives 1000.0.
     */
    public static Double parseDoubleOrZero(String value) {
        Double result = 0.0;
        if (TextUtils.isEmpty(value))
            return result;
        try {
            result = Double.parseDouble(value);
            return result;
        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }
        return result;
    }

    /**
     * Parses day-month-year with a 24-hour time. Only ParseException is caught: text that does not
     * fit gives the current time, while other exceptions reach the caller.
     */
    public static Calendar parseDmyDateTime(String dateValue) {
        Date date;
        Calendar calendar;// 10-06-2017 08:04:11
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing: day 32 of January becomes 1 February.
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyy HH:mm:ss", Locale.getDefault());

        try {
            date = formatter.parse(dateValue);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        } catch (ParseException e) {
            calendar = Calendar.getInstance();
            DebugLog.logDebug("", e.getMessage());
        }

        return calendar;
    }

    /**
     * The "a" field must match the AM/PM strings of the default locale. On devices whose locale
     * uses other markers, "AM" does not parse and the current time is returned.
     */
    public static Calendar parseMdyDateTimeAmPm(String dateValue) {
        Date date;
        Calendar calendar; // 06/12/2017 08:04:11 AM
        DateFormat formatter = new SimpleDateFormat("MM/dd/yyy hh:mm:ss a", Locale.getDefault());

        try {
            date = formatter.parse(dateValue);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        } catch (ParseException e) {
            calendar = Calendar.getInstance();
            DebugLog.logDebug("", e.getMessage());
        }

        return calendar;
    }

    /**
     * Two-digit year: 5 June 2017 becomes "05/06/17". A null calendar is logged and gives null.
     */
    public static String formatDateDmyShortYear(Calendar calendar) {
        String format = null;
        try {

            SimpleDateFormat form = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
            format = form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * Float counterpart of parseDoubleOrZero, returning 0F for null, empty or unparseable text.
     */
    public static Float parseFloatOrZero(String value) {
        Float result = 0F;
        if (TextUtils.isEmpty(value))
            return result;
        try {
            result = Float.parseFloat(value);
            return result;
        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }
        return result;
    }

    /**
     * Empty value gives null even when a label is given. Both strings are read as HTML, so any '<'
     * or '&' in them is treated as markup, not shown as text.
     */
    public static Spanned boldHtml(String value, String labelValue) {
        if (TextUtils.isEmpty(value))
            return null;

        String htmlText = "<b>" + value + "</b>" + labelValue;
        return Html.fromHtml(htmlText);
    }

    /**
     * Empty input falls back to the default profile drawable, loaded through the application
     * singleton's Resources, so it does not need a Context argument. Non-empty input is
     * Base64-decoded without a try: malformed text throws to the caller, unlike
     * decodeBase64Bitmap.
     */
    public static Bitmap decodeProfileBitmap(String base64Image) {
        Bitmap bitmap;
        if (TextUtils.isEmpty(base64Image)) {

            Resources res = com.britera.sucworld.SucApplicationController.getInstance().getResources();
            bitmap = BitmapFactory.decodeResource(res, R.drawable.default_profile_icon);
        } else {

            byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }

        return bitmap;
    }

    /**
     * Null bytes give null, and so do bytes BitmapFactory cannot decode.
     */
    public static Bitmap decodeBitmapBytes(byte[] photoBytes) {
        Bitmap bitmap = null;
        if (photoBytes != null)
            bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
        return bitmap;
    }

    /**
     * Keeps only digits, so "Rs. 1,250" gives 1250 and "-5" gives 5 because the sign is dropped.
     * Digit strings above Integer.MAX_VALUE overflow, throw, are logged and give 0.
     */
    public static Integer parseDigitsInt(String value) {
        Integer result = 0;
        if (TextUtils.isEmpty(value))
            return result;

        value = value.replaceAll("[^0-9]", "");
        if (TextUtils.isEmpty(value))
            return result;

        value = value.trim();
        try {
            result = Integer.parseInt(value);
            return result;
        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }
        return result;
    }

    /**
     * Negative numbers and unparseable text both give 0; "7" gives 7. Unlike parseDigitsInt, no
     * characters are stripped, so "1,000" gives 0.
     */
    public static Integer parseNonNegativeInt(String value) {
        Integer result = 0;
        if (TextUtils.isEmpty(value))
            return result;
        try {
            int parsValue = Integer.parseInt(value);
            if (parsValue < 0)
                return result;
            result = Integer.parseInt(value);
            return result;
        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }
        return result;
    }

    /**
     * Integer.parseInt does not trim and rejects decimals, so " 7" and "12.5" both give 0. Null or
     * empty input also gives 0.
     */
    public static Integer parseIntOrZero(String value) {
        Integer result = 0;
        if (TextUtils.isEmpty(value))
            return result;
        try {
            result = Integer.parseInt(value);
            return result;
        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }
        return result;
    }

    /**
     * Quality 100 keeps the most detail. JPEG has no alpha channel, so transparent areas are lost,
     * and the whole encoded image is held in memory.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Quality 70 trades some detail for smaller output than bitmapToJpegBytes.
     */
    public static byte[] bitmapToCompressedJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
    }

    /**
     * Tries three layouts in order and keeps the first that parses. SimpleDateFormat.parse only
     * needs a prefix to match: "2020-05-17 10:00" is read by the first pattern. "17/05/2020" fails
     * the first at the '/' and is read by the second. "2020" falls through to the third, giving 1
     * January 2020. If none parse, the Calendar keeps the current time, and the result is
     * MM/dd/yyyy.
     */
    public static String parseAnyDateAsMdy(String dateTimeStamp) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(dateTimeStamp))
            return formatDateMdySlash(calendar);
        // The labelled block lets a successful parse leave both the loop and the block in one
        // step.
        dynamic:
        {
            String[] formateSets = new String[]{"yyyy-MM-dd",
                    "dd/MM/yyyy", "yyyy"};
            int setNo = 0;
            SimpleDateFormat dateFormat;
            while (setNo < formateSets.length) {
                // Built without a Locale argument, so the default locale applies to parsing.
                dateFormat = new SimpleDateFormat(formateSets[setNo]);
                try {
                    calendar.setTime(dateFormat.parse(dateTimeStamp));
                    break dynamic;
                } catch (ParseException pe) {
                    setNo++;
                }
            }
        }
        return formatDateMdySlash(calendar);
    }

    /**
     * Reads a reply shaped as a JSON array whose first element carries STATUS and VALUE. The
     * result starts as key "fail" with the localized try-again message, so an empty or empty-array
     * reply returns that default.
     */
    public static NamedValue parseStatusResponse(Context context, String responseText) {
        NamedValue result = new NamedValue();
        result.setKey("fail");
        result.setValue(context.getString(R.string.please_try_after_some_time));
        try {
            if (TextUtils.isEmpty(responseText))
                return result;

            // Text that is not a JSON array throws JSONException here. The catch then puts its
            // message in the value while the key stays "fail".
            JSONArray array = new JSONArray(responseText);
            if (array.length() > 0) {
                JSONObject object = array.getJSONObject(0);
                // getString throws when STATUS or VALUE is absent, which again routes to the catch
                // with the exception message as the value.
                String status = object.getString("STATUS");
                if (TextUtils.isEmpty(status))
                    result.setKey("fail");
                else {
                    String value = object.getString("VALUE");
                    // The status comparison ignores case. On success the key becomes "success" and
                    // any TOTALCOUNT is stored in the label. Otherwise the key stays "fail" and
                    // the server's VALUE replaces the default message.
                    if (status.equalsIgnoreCase("success")) {
                        result.setValue(value);
                        result.setKey("success");
                        if (object.has("TOTALCOUNT"))
                            result.setLabel(object.getString("TOTALCOUNT"));
                    } else
                        result.setValue(value);
                }

            }

        } catch (Exception e) {
            result.setValue(e.getMessage());
        }

        return result;
    }

    /**
     * Same three-pattern search as parseAnyDateAsMdy, but each failed pattern is logged and the
     * output is dd/MM/yyyy.
     */
    public static String parseAnyDateAsDmy(String dateTimeStamp) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(dateTimeStamp))
            return formatDateDmySlash(calendar);
        dynamic:
        {
            String[] formateSets = new String[]{"yyyy-MM-dd",
                    "dd/MM/yyyy", "yyyy"};
            int setNo = 0;
            SimpleDateFormat dateFormat;
            while (setNo < formateSets.length) {
                dateFormat = new SimpleDateFormat(formateSets[setNo]);
                try {
                    calendar.setTime(dateFormat.parse(dateTimeStamp));
                    break dynamic;
                } catch (ParseException pe) {
                    DebugLog.logDebug("aadhar exception", pe.getMessage());
                    setNo++;
                }
            }
        }
        return formatDateDmySlash(calendar);
    }

    /**
     * Variant of parseStatusResponse that accepts either a bare object or an array, reads
     * lower-case "status" and "value" keys, and ignores TOTALCOUNT. It starts from the same "fail"
     * default.
     */
    public static NamedValue parseStatusResponseObject(Context context, String responseText) {
        NamedValue result = new NamedValue();
        result.setKey("fail");
        result.setValue(context.getString(R.string.please_try_after_some_time));
        try {
            if (TextUtils.isEmpty(responseText))
                return result;

            // the response may be a single object or an array whose first element holds the status
            JSONObject object = null;
            // Text that is neither an object nor an array, such as plain words, leaves object
            // null, so the default result is returned.
            if (isJsonObject(responseText))
                object = new JSONObject(responseText);
            else if (isJsonArray(responseText)) {
                JSONArray array = new JSONArray(responseText);
                if (array.length() > 0) {
                    object = array.getJSONObject(0);
                }
            }
            if (object != null) {
                String status = object.getString("STATUS".toLowerCase());
                if (!TextUtils.isEmpty(status)) {
                    // The value is kept as whatever org.json holds, such as a string, number,
                    // JSONObject or JSONArray, so callers may receive a nested structure rather
                    // than text.
                    Object value = object.get("VALUE".toLowerCase());
                    if (status.equalsIgnoreCase("success")) {
                        result.setValue(value);
                        result.setKey("success");
                    } else
                        result.setValue(value);
                }

            }

        } catch (Exception e) {
            result.setValue(e.getMessage());
        }

        return result;
    }

    /**
     * Swaps month-first for day-first: "06/12/2017" gives "12/06/2017". Empty or unparseable input
     * gives today as dd/MM/yyyy.
     */
    public static String parseMdyToDmy(String date) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(date))
            return formatDateDmySlash(calendar);
        try {
            DateFormat mdyFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            calendar.setTime(mdyFormat.parse(date));
        } catch (ParseException e) {
            DebugLog.logDebug("", e.getMessage());
        }
        return formatDateDmySlash(calendar);
    }

    /**
     * Returns 0 for null, empty or unparseable text, with no stripping: "12 " and "1.0" both give
     * 0.
     */
    public static long parseLongOrZero(String value) {
        if (TextUtils.isEmpty(value))
            return 0;
        try {
            return Long.parseLong(value);
        } catch (Exception ex) {
            DebugLog.logDebug("", ex.getMessage());
        }
        return 0;
    }

    /**
     * True only when every character is an ASCII digit 0-9. "-5", "1.0" and " 1" give false, and
     * so do null and empty text.
     */
    public static boolean isNumeric(String value) {
        if (TextUtils.isEmpty(value))
            return false;
        Pattern pattern = Pattern.compile(".*[^0-9].*");
        Matcher matcher = pattern.matcher(value);
        return !matcher.matches();
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" and returns the date part as dd/MM/yyyy. A parse failure returns
     * today in dd/MM/yyyy. Empty input instead returns today as MM/dd/yyyy, with the month first.
     */
    public static String convertDateTimeToDmy(String dateTagVal) {

        Calendar calendar = Calendar.getInstance();
        String tiemRep = "";

        Date date;
        if (TextUtils.isEmpty(dateTagVal)) {
            tiemRep = formatDateMdySlash(calendar);
        } else {

            SimpleDateFormat sdfrmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            try {
                date = sdfrmt.parse(dateTagVal);
                calendar.setTime(date);
                tiemRep = formatDateDmySlashChecked(calendar);
            } catch (ParseException e) {
                tiemRep = formatDateDmySlashChecked(calendar);
                DebugLog.logDebug("", e.getMessage());
            }
        }

        return tiemRep;
    }

    /**
     * Builds a folder named after the app's package at the root of shared external storage. The
     * mkdirs result is not checked, so callers get the path whether or not the folder exists
     * afterwards.
     */
    public static String getAppExternalDir(Activity activity) {
        File file = new File(Environment.getExternalStorageDirectory(),
                activity.getPackageName());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Builds nine report menu entries that share one code. Each entry's type holds a request name
     * and its position holds a drawable resource id. The list order is the insertion order below.
     */
    public static List<OptionItem> buildReportItems() {
        String code = "TSchoolReportsElectricityView";

        List<OptionItem> items = new ArrayList<>();

        OptionItem item = new OptionItem();
        item.setCode(code);
        item.setName("Electricity");
        item.setValue("Electricity Report");
        item.setType("GetElectricity");
        item.setPosition(R.drawable.electricity);
        items.add(item);

        item = new OptionItem();
        item.setCode(code);
        item.setName("Drinking Water");
        item.setValue("Drinking Water Report");
        item.setType("GetDrinkingWaterCount");
        item.setPosition(R.drawable.drinking_water);
        items.add(item);

        item = new OptionItem();
        item.setCode(code);
        item.setName("Compound Wall");
        item.setValue("Boundary Wall Report");
        item.setType("GetBoundaryWall");
        item.setPosition(R.drawable.coumpound_wall);
        items.add(item);

        item = new OptionItem();
        item.setCode(code);
        item.setName("Building Condition");
        item.setValue("Building Status Report");
        item.setType("GetBuildingStatusCount");
        item.setPosition(R.drawable.building);
        items.add(item);

        item = new OptionItem();
        item.setCode(code);
        item.setName("Building Roof Type");
        item.setValue("Building Roof Status Report");
        item.setType("GetBuildingRoofCount");
        item.setPosition(R.drawable.roof_type);
        items.add(item);

        item = new OptionItem();
        item.setCode(code);
        item.setName("Under Construction");
        item.setValue("Under Construction Report");
        item.setType("GetBuildingIncompleteBuildingCount");
        item.setPosition(R.drawable.under_construction);
        items.add(item);

        item = new OptionItem();
        item.setCode(code);
        item.setName("Mission Bhagiratha");
        item.setValue("Mission Bhagiratha Report");
        item.setType("GetMissionBhagirathaAvailable");
        item.setPosition(R.drawable.mission_bhagiratha);
        items.add(item);

        // This entry's value and type are both empty strings, so code that branches on type sees
        // "" for it.
        item = new OptionItem();
        item.setCode(code);
        item.setValue("");
        item.setName("Toilets");
        item.setValue("");
        item.setType("");
        item.setPosition(R.drawable.toilets);
        items.add(item);

        item = new OptionItem();
        item.setCode(code);
        item.setName("Land Ownership");
        item.setValue("Land Ownership Report");
        item.setType("GetLandOwnershipCount");
        item.setPosition(R.drawable.land_owner_ship);
        items.add(item);

        return items;
    }

    /**
     * Wraps a Date in a Calendar at the same instant, in the default time zone and locale.
     */
    public static Calendar calendarFromDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * "2017-06-12" gives "06-12-2017". Only ParseException is caught, and text that does not parse
     * gives null rather than today.
     */
    public static String convertYmdToMdyDash(String dateTagVal) {

        SimpleDateFormat baseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date;
        try {
            date = baseFormat.parse(dateTagVal);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            return formatDateMdyDash(calendar);

        } catch (ParseException e) {
            DebugLog.logDebug("", e.getMessage());
        }
        return null;
    }

    /**
     * Deletes a file and reports whether it is gone, choosing the method by API level.
     */
    public static boolean deleteMediaFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 26) {
            // Delete the file directly
            try {
                // Files.delete throws when the file is missing or cannot be removed. That is
                // logged and reported as false.
                Files.delete(Paths.get(file.getPath()));
                return true;
            } catch (Exception e) {
                Log.d("Exception e ", e.getMessage());
            }
            return false;
        } else {
            // uri for query
            Uri uri = MediaStore.Files.getContentUri("external");
            // the file which you want to delete
            String where = MediaStore.MediaColumns.DATA + "=?";
            // the path to the file which you want to delete
            String[] selectionArgs = new String[]{file.getAbsolutePath()};
            // get the corresponding content Resolver
            ContentResolver contentResolver = context.getContentResolver();
            // This branch removes the media store row whose DATA column equals the absolute path.
            // Success is judged only by whether the file still exists afterwards.
            contentResolver.delete(uri, where, selectionArgs);
            // retry if the delete did not work on the first attempt
            if (file.exists()) {
                contentResolver.delete(uri, where, selectionArgs);
            }
            return !file.exists();
        }
    }

    /**
     * Year-first with dashes, e.g. 12 June 2017 gives "2017-06-12". A null calendar gives null.
     */
    public static String formatDateYmdDash(Calendar calendar) {
        String format = null;
        try {

            SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            format = form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * The label is read as HTML, so markup inside it is parsed, not shown literally.
     */
    public static Spanned underlinedHtml(String label) {
        return Html.fromHtml("<u>" + label + "</u>");
    }

    /**
     * Unlike the other formatters, this one returns null from inside the catch; the result is the
     * same null.
     */
    public static String formatDateMdyDash(Calendar calendar) {
        try {

            SimpleDateFormat form = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
            return form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
            return null;
        }

    }

    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
        // we are using this flag to give a consistent behaviour
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Returns the role id of the LoginUser cached under "cache_login_information". A missing cache
     * entry or an object of another type gives null.
     */
    public static String getCachedLoginInfo(Context context) {
        Object cache = ObjectCache.loadObject("cache_login_information", context);
        if (cache == null)
            return null;
        else if (cache instanceof LoginUser) {
            return ((LoginUser) cache).getRoleId();
        }
        return null;
    }

    /**
     * Joins the non-empty address parts with ", " in a fixed order, from house through to state.
     * The pincode is then appended unconditionally: with only district "X" set, the text is "X, "
     * followed by the pincode. With no other parts, the result starts with ", ".
     */
    public static String formatResidentAddress(ResidentDetails request) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(request.getHouse()))
            builder.append(request.getHouse());
        if (!TextUtils.isEmpty(request.getStreet())) {
            if (!TextUtils.isEmpty(builder))
                builder.append(", ");
            builder.append(request.getStreet());
        }

        if (!TextUtils.isEmpty(request.getLandmark())) {
            if (!TextUtils.isEmpty(builder))
                builder.append(", ");
            builder.append(request.getLandmark());
        }

        if (!TextUtils.isEmpty(request.getVillageTownCity())) {
            if (!TextUtils.isEmpty(builder))
                builder.append(", ");
            builder.append(request.getVillageTownCity());
        }

        if (!TextUtils.isEmpty(request.getPostOffice())) {
            if (!TextUtils.isEmpty(builder))
                builder.append(", ");
            builder.append(request.getPostOffice());
        }

        if (!TextUtils.isEmpty(request.getSubDistrict())) {
            if (!TextUtils.isEmpty(builder))
                builder.append(", ");
            builder.append(request.getSubDistrict());
        }

        if (!TextUtils.isEmpty(request.getDistrict())) {
            if (!TextUtils.isEmpty(builder))
                builder.append(", ");
            builder.append(request.getDistrict());
        }

        if (!TextUtils.isEmpty(request.getState())) {
            if (!TextUtils.isEmpty(builder))
                builder.append(", ");
            builder.append(request.getState());
        }

        builder.append(", ");
        builder.append(request.getPincode());

        return builder.toString();
    }

    /**
     * Builds 29 role entries, each starting with second argument 0 and status "Pending". The list
     * follows insertion order, not id order: ids 0-11, then 13-16, then 18-28, then 17 and 12
     * last. The final boolean is true for some entries and false for others.
     */
    public static List<RoleInfo> buildUserRoles() {
        List<RoleInfo> roles = new ArrayList<>();
        RoleInfo role = new RoleInfo(0, 0, "Super Admin", "Pending", false);
        roles.add(role);

        role = new RoleInfo(1, 0, "Sales Executive", "Pending", false);
        roles.add(role);

        role = new RoleInfo(2, 0, "Sales Manager", "Pending", false);
        roles.add(role);

        role = new RoleInfo(3, 0, "School", "Pending", false);
        roles.add(role);

        role = new RoleInfo(4, 0, "Parent", "Pending", false);
        roles.add(role);

        role = new RoleInfo(5, 0, "Human Resource", "Pending", false);
        roles.add(role);

        role = new RoleInfo(6, 0, "Technical Support", "Pending", false);
        roles.add(role);

        role = new RoleInfo(7, 0, "Customer Care", "Pending", false);
        roles.add(role);

        role = new RoleInfo(8, 0, "Data Processing", "Pending", false);
        roles.add(role);

        role = new RoleInfo(9, 0, "Administration", "Pending", false);
        roles.add(role);

        role = new RoleInfo(10, 0, "Financial", "Pending", false);
        roles.add(role);

        role = new RoleInfo(11, 0, "Production", "Pending", false);
        roles.add(role);

        role = new RoleInfo(13, 0, "Mentor", "Pending", false);
        roles.add(role);

        role = new RoleInfo(14, 0, "Teacher", "Pending", false);
        roles.add(role);

        role = new RoleInfo(15, 0, "Driver", "Pending", false);
        roles.add(role);

        role = new RoleInfo(16, 0, "Accounts Clearance", "Pending", true);
        roles.add(role);

        role = new RoleInfo(18, 0, "Photo Quality Improvement", "Pending", true);
        roles.add(role);

        role = new RoleInfo(19, 0, "Ready To Print Copy Making", "Pending", true);
        roles.add(role);

        role = new RoleInfo(20, 0, "Student Unique Card Making", "Pending", true);
        roles.add(role);

        role = new RoleInfo(21, 0, "Inward", "Pending", false);
        roles.add(role);

        role = new RoleInfo(22, 0, "Embossing", "Pending", true);
        roles.add(role);

        role = new RoleInfo(23, 0, "Student Unique Card Quality Check", "Pending", true);
        roles.add(role);

        role = new RoleInfo(24, 0, "Lanyard Making", "Pending", true);
        roles.add(role);

        role = new RoleInfo(25, 0, "Name Printing on Lanyard", "Pending", true);
        roles.add(role);

        role = new RoleInfo(26, 0, "Outward QC", "Pending", false);
        roles.add(role);

        role = new RoleInfo(27, 0, "Lanyard Quality Check", "Pending", true);
        roles.add(role);

        role = new RoleInfo(28, 0, "Final Account Clearance", "Pending", true);
        roles.add(role);

        role = new RoleInfo(17, 0, "Packing and Dispatch", "Pending", true);
        roles.add(role);

        role = new RoleInfo(12, 0, "Delivery", "Pending", true);
        roles.add(role);

        return roles;
    }

    /**
     * Reverse-geocodes a coordinate pair into one line of text. It returns "" when either
     * coordinate is null or no address can be found.
     */
    public static String getAddressFromCoordinates(Context context, Object lat, Object lng) {
        String address = "";
        if (lat == null || lng == null)
            return address;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        double latValue = 0, lngValue = 0;

        // Only String and Double are read. Any other type, such as Float or Integer, leaves the
        // coordinate at 0. A non-numeric String throws NumberFormatException here, outside the
        // try, to the caller.
        if (lat instanceof String)
            latValue = Double.parseDouble((String) lat);
        else if (lat instanceof Double)
            latValue = (Double) lat;

        if (lng instanceof String)
            lngValue = Double.parseDouble((String) lng);
        else if (lng instanceof Double)
            lngValue = (Double) lng;

        try {
            // At most one result is requested. An empty list makes get(0) throw, and the catch
            // then leaves address at "". Geocoder I/O errors are handled the same way.
            List<Address> addresses = geocoder.getFromLocation(latValue, lngValue, 1);
            address = addresses.get(0).getAddressLine(0);
            String cityName = addresses.get(0).getLocality();
            String stateName = addresses.get(0).getAdminArea();
            String countryName = addresses.get(0).getCountryName();
            String postalCode = addresses.get(0).getPostalCode();

            if (TextUtils.isEmpty(address))
                address = "";

            // Locality, admin area, country and postal code are appended after the address line
            // whether or not that line already contains them.
            if (!TextUtils.isEmpty(cityName))
                address += ", " + cityName;

            if (!TextUtils.isEmpty(stateName))
                address += ", " + stateName;

            if (!TextUtils.isEmpty(countryName))
                address += ", " + countryName;

            if (!TextUtils.isEmpty(postalCode))
                address += ", " + postalCode;


        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        DebugLog.logInfo("Current Address", address);
        return address;

    }

    /**
     * Same "dd/MM/yyyy" output as formatDateDmySlash; a null calendar is logged and gives null.
     */
    public static String formatDateDmySlashChecked(Calendar calendar) {
        String format = null;
        try {
            SimpleDateFormat form = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            format = form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * Null gives "". Otherwise the bitmap is encoded as quality-100 JPEG, and Base64.DEFAULT wraps
     * the text with line breaks, so callers that need one unbroken line must remove them.
     */
    public static String encodeBitmapBase64(Bitmap photoBitmap) {
        String base64Photo = "";
        if (photoBitmap == null)
            return base64Photo;

        byte[] photoBytes = CommonUtils.bitmapToJpegBytes(photoBitmap);
        base64Photo = Base64.encodeToString(photoBytes, Base64.DEFAULT);
        return base64Photo;
    }

    /**
     * Same "yyyy-MM-dd" output as formatDateYmdDash.
     */
    public static String formatDateYmdWithDashes(Calendar calendar) {
        String format = null;
        try {
            SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            format = form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;

    }

    /**
     * Null gives "". The Base64.DEFAULT output carries line breaks, as in encodeBitmapBase64.
     */
    public static String encodeBytesBase64(byte[] photoBytes) {
        String base64Photo = "";
        if (photoBytes == null)
            return base64Photo;

        base64Photo = Base64.encodeToString(photoBytes, Base64.DEFAULT);
        return base64Photo;
    }

    /**
     * The pattern pairs a 24-hour HH with an AM/PM marker, so 14:05 on 12 June 2017 gives
     * "2017-06-12 14:05 PM".
     */
    public static String formatDateTimeYmdHmAmPm(Calendar calendar) {
        String format = null;
        try {
            SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm a", Locale.getDefault());
            format = form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * Same as calendarFromMillisString but without the absolute-value step. Digitless input still
     * throws NumberFormatException.
     */
    public static Calendar calendarFromDigitMillis(String timeStamp) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(timeStamp))
            return calendar;
        timeStamp = timeStamp.replaceAll("[^0-9]", "");
        long milli = Long.parseLong(timeStamp);
        calendar.setTime(new Date(milli));
        return calendar;
    }

    /**
     * Same "hh:mm a" output as formatTime12h.
     */
    public static String formatTimeWithAmPm(Calendar calendar) {
        String format = null;
        try {
            SimpleDateFormat form = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            format = form.format(calendar.getTime());
        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }
        return format;
    }

    /**
     * Year-first 24-hour timestamp, e.g. "2017-06-12 08:04:11". A null calendar gives null.
     */
    public static String formatDateTimeYmdHms(Calendar calendar) {
        String format = null;
        try {
            SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            format = form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * A null date throws inside format and is caught, so today's date is returned instead of null.
     */
    public static String formatDateMdySafe(Date tempdate) {
        SimpleDateFormat form = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        try {
            return form.format(tempdate);

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
            return form.format(Calendar.getInstance().getTime());
        }

    }

    /**
     * Day-first 24-hour timestamp with slashes, e.g. "12/06/2017 08:04:11".
     */
    public static String formatDateTimeDmyHms(Calendar calendar) {
        String format = null;
        try {
            SimpleDateFormat form = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
            format = form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * Reads "yyyy-MM-dd". A parse failure falls back to the current time; other exceptions are not
     * caught.
     */
    public static Calendar parseYmdToCalendar(String dateTagVal) {
        SimpleDateFormat baseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date;
        try {
            date = baseFormat.parse(dateTagVal);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return Calendar.getInstance();
    }

    /**
     * Day-first 12-hour timestamp, e.g. 14:05:00 gives "... 02:05:00 PM" in an English locale.
     */
    public static String formatDateTimeDmyHmsAmPm(Calendar calendar) {
        String format = null;
        try {
            SimpleDateFormat form = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.getDefault());
            format = form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * Reads "dd-MM-yyyy"; empty or unparseable text gives the current time.
     */
    public static Calendar parseDmyDashToCalendar(String dateTagVal) {

        if (TextUtils.isEmpty(dateTagVal))
            return Calendar.getInstance();
        SimpleDateFormat baseFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Date date;
        try {
            date = baseFormat.parse(dateTagVal);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return Calendar.getInstance();
    }

    /**
     * "06-12-2017 08:04:11" gives "12/06/2017", so the time part is dropped. A parse failure
     * formats today.
     */
    public static String parseMdyDashDateTimeToDmy(String dateTimeStamp) {
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(dateTimeStamp))
            return formatDateDmySlash(calendar);

        try {
            String DATEFORMAT = "MM-dd-yyyy HH:mm:ss";
            DateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, Locale.getDefault());
            calendar.setTime(dateFormat.parse(dateTimeStamp));

        } catch (ParseException ex) {
            DebugLog.logDebug("", ex.getMessage());
        }

        return formatDateDmySlash(calendar);
    }

    /**
     * The text is parsed in the device's default time zone, and the instant is then placed in a
     * GMT calendar, so field reads report GMT values. On a device at UTC+5:30, "7/21/2015 3:05:53
     * AM" is 21:35:53 UTC on 20 July. get(HOUR_OF_DAY) then gives 21 and get(DAY_OF_MONTH) gives
     * 20.
     */
    public static Calendar parseUtcMdyDateTime(String dateValue) {// 7/21/2015 3:05:53 AM
        Date date;
        if (TextUtils.isEmpty(dateValue))
            return Calendar.getInstance();

        SimpleDateFormat parseDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.getDefault());
        try {
            date = parseDateFormat.parse(dateValue);

            TimeZone timeZone = TimeZone.getTimeZone("GMT");
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTime(date);

            return calendar;
        } catch (ParseException e) {
            DebugLog.logDebug("", e.getMessage());

        }
        return Calendar.getInstance();
    }

    /**
     * Day-month-year with dashes, e.g. "12-06-2017". A null calendar gives null.
     */
    public static String formatDateDmyDash(Calendar calendar) {
        String format = null;
        try {
            SimpleDateFormat form = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            format = form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * Strict four-digit-year variant of parseDmyDateTime. Empty or unparseable text gives the
     * current time.
     */
    public static Calendar parseDmyDateTimeCal(String date) {
        //06-12-2017 08:04:11
        if (TextUtils.isEmpty(date))
            return Calendar.getInstance();

        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        try {
            Date tempdate = formatter.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(tempdate);

            return calendar;

        } catch (ParseException e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return Calendar.getInstance();
    }

    /**
     * Dashed counterpart of formatDateTimeDmyHms, e.g. "12-06-2017 08:04:11".
     */
    public static String formatDateTimeDmyHmsPlain(Calendar calendar) {
        String format = null;
        try {
            SimpleDateFormat form = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            format = form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * Used by daysBetween. Leniency lets "31/02/2020" parse as 2 March 2020 instead of failing.
     */
    public static Calendar parseDmySlashToCalendar(String dateTagVal) {

        if (TextUtils.isEmpty(dateTagVal))
            return Calendar.getInstance();

        SimpleDateFormat baseFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date date;
        try {
            date = baseFormat.parse(dateTagVal);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return Calendar.getInstance();
    }

    /**
     * Many of the timestamp helpers above fall back on this formatter for empty input.
     */
    public static String formatDateMdySlash(Calendar calendar) {
        String format = null;
        try {
            SimpleDateFormat form = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            format = form.format(calendar.getTime());
        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * Reads "MM/dd/yyyy"; empty or unparseable text gives the current time.
     */
    public static Calendar parseMdySlashToCalendar(String dateTagVal) {
        if (TextUtils.isEmpty(dateTagVal))
            return Calendar.getInstance();

        SimpleDateFormat baseFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        Date date;
        try {
            date = baseFormat.parse(dateTagVal);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return Calendar.getInstance();
    }

    /**
     * Used as the output step by the day-first converters above.
     */
    public static String formatDateDmySlash(Calendar calendar) {
        String format = null;
        try {
            SimpleDateFormat form = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            format = form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * ("a", "b") gives "a b". An empty prevValue returns paramValue as is, even when it is null,
     * and a null paramValue after a non-empty prevValue gives "a null".
     */
    public static String joinWithSpace(String prevValue, String paramValue) {
        if (!TextUtils.isEmpty(prevValue)) {
            prevValue = String.format("%s %s", prevValue, paramValue);
        } else
            prevValue = paramValue;
        return prevValue;

    }

    /**
     * Same "hh:mm a" output as formatTimeWithAmPm.
     */
    public static String formatTime12h(Calendar calendar) {
        String format = null;
        try {

            SimpleDateFormat form_12 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            format = form_12.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * The new value goes in front: ("b", "a") gives "a.b". Repeated calls therefore build a dotted
     * name from the last part backwards.
     */
    public static String joinWithDot(String prevValue, String paramValue) {
        if (!TextUtils.isEmpty(prevValue)) {
            prevValue = String.format("%s.%s", paramValue, prevValue);
        } else
            prevValue = paramValue;
        return prevValue;
    }

    /**
     * Month-first 24-hour timestamp; formatDateTimeMdyHmsAlt produces the same text.
     */
    public static String formatDateTimeMdyHms(Calendar calendar) {
        String format = null;
        try {
            SimpleDateFormat form = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
            format = form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * Only text longer than ten characters is handled. "INV0000001234" keeps "0000001234", which
     * gives 1234 and then "1234", so leading zeros are lost. A non-numeric tail gives "0", and ten
     * characters or fewer gives null.
     */
    public static String lastTenDigitsAsString(String invNo) {
        if (TextUtils.isEmpty(invNo))
            return null;
        if (invNo.length() > 10) {
            long code = parseLongOrZero(invNo.substring(invNo.length() - 10));
            return String.valueOf(code);
        }

        return null;
    }

    /**
     * Month-first 12-hour timestamp, e.g. "06/12/2017 02:05:00 PM" in an English locale.
     */
    public static String formatDateTimeMdyHmsAmPm(Calendar calendar) {
        String format = null;
        try {
            SimpleDateFormat form = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.getDefault());
            format = form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * Argument order does not matter because the difference is made absolute. Integer division
     * truncates, so 119,999 ms gives 1 minute.
     */
    public static long minutesBetween(long startInterval, long endInterval) {
        long diff = Math.abs(startInterval - endInterval);
        long minutes = diff / (60 * 1000);
        return minutes;
    }

    /**
     * Same "MM/dd/yyyy HH:mm:ss" output as formatDateTimeMdyHms.
     */
    public static String formatDateTimeMdyHmsAlt(Calendar calendar) {
        String format = null;
        try {
            SimpleDateFormat form = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
            format = form.format(calendar.getTime());

        } catch (Exception e) {
            DebugLog.logDebug("", e.getMessage());
        }

        return format;
    }

    /**
     * Keeps digits only and returns them as a long; empty input gives 0. Non-empty text with no
     * digits, or more than 19 digits, throws NumberFormatException to the caller.
     */
    public static long parseAbsoluteLong(String timeStamp) {
        if (TextUtils.isEmpty(timeStamp))
            return 0;
        timeStamp = timeStamp.replaceAll("[^0-9]", "");
        long milli = Long.parseLong(timeStamp);
        if (milli < 0) {
            milli = Math.abs(milli);
        }
        return milli;
    }

    /**
     * Whether code appears in staffId as a whole token, not next to a letter or digit: "T1" is in
     * "T1" and "T1,T2" but not in "T12". An empty code matches nothing.
     */
    public static boolean containsCode(String staffId, String code) {
        // A null code or staffId throws NullPointerException rather than returning false.
        if (code.isEmpty())
            return false;
        int from = 0;
        int idx;
        // Each occurrence is checked in turn until one has no letter or digit on either side.
        while ((idx = staffId.indexOf(code, from)) >= 0) {
            int end = idx + code.length();
            boolean startOk = idx == 0 || !Character.isLetterOrDigit(staffId.charAt(idx - 1));
            boolean endOk = end == staffId.length() || !Character.isLetterOrDigit(staffId.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            // Resuming one character past the rejected hit lets later hits be found. For "T1" in
            // "T12,T1", index 0 is rejected because '2' follows. The search then finds index 4,
            // which has ',' before it and the end after, and returns true.
            from = idx + 1;
        }
        return false;
    }
}
