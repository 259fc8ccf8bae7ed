/*
 * Holds static helpers shared across the app: fixed option lists for pickers, month and year
 * lookups, photo and video file creation in external storage, bitmap decoding and scaling, a
 * web-service response parser, type-switched filters over model lists, permission and settings
 * shortcuts, and a loading dialog. Most methods stand alone and build a new result on every call.
 * The only shared state is currentActivity, which showLoadingDialog sets and dismissLoadingDialog
 * reads, so a dismiss acts on the activity from the most recent show. getCurrentMonthIndex and
 * getCurrentYearIndex search the lists built by getMonthItems and getYears. Filtering comes in two
 * forms: list filters (filterByInt, filterByString, filterByDouble) and Guava Predicate factories
 * backed by the matches*Key checks.
 */
package com.britera.sucworld.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.britera.sucworld.R;
import com.britera.sucworld.models.AbsentClass;
import com.britera.sucworld.models.AcademicYear;
import com.britera.sucworld.models.ActivityInfo;
import com.britera.sucworld.models.ClassAttendance;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.ExaminationDetails;
import com.britera.sucworld.models.ExamType;
import com.britera.sucworld.models.FeesModule;
import com.britera.sucworld.models.IdNamePair;
import com.britera.sucworld.models.IssueItem;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.ProductItem;
import com.britera.sucworld.models.StringPair2;
import com.britera.sucworld.models.SubjectItem;
import com.britera.sucworld.models.SubjectMarks;
import com.britera.sucworld.models.SubjectMarks2;
import com.britera.sucworld.models.VideoItem;
import com.britera.sucworld.models.VideoLesson;
import com.britera.sucworld.views.customui.ColorPalette;
import com.britera.sucworld.views.customui.dialogs.LoadingDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AppUtils contains most of the Android
 * Functionality whic can be reused in the project repeatedly.
 */
public class AppUtils {

    /**
     * Opens the number with ACTION_VIEW on a tel: Uri, which shows it in a dialer instead of
     * placing the call, so no call permission is needed. The number is concatenated as given, so a
     * null argument produces the Uri "tel:null".
     */
    public static void dialPhone(Context mContext, String mobileNumber) {
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + mobileNumber)));
    }

    /**
     * Builds seven pairs in a fixed order. first holds the localized language name from string
     * resources, and second holds the two-letter code, the same form that setLanguage passes to
     * new Locale. A new list is built on every call.
     */
    public static List<Object> getLanguages(Context ctx) {
        List<Object> options = new ArrayList<>();
        StringPair2 stringPair = new StringPair2();
        stringPair.setFirst(ctx.getString(R.string.english_language));
        stringPair.setSecond("en");
        options.add(stringPair);
        StringPair2 stringPair2 = new StringPair2();
        stringPair2.setFirst(ctx.getString(R.string.telugu_language));
        stringPair2.setSecond("te");
        options.add(stringPair2);
        StringPair2 stringPair3 = new StringPair2();
        stringPair3.setFirst(ctx.getString(R.string.hindi_language));
        stringPair3.setSecond("hi");
        options.add(stringPair3);
        StringPair2 stringPair4 = new StringPair2();
        stringPair4.setFirst(ctx.getString(R.string.urdu_language));
        stringPair4.setSecond("ur");
        options.add(stringPair4);
        StringPair2 stringPair5 = new StringPair2();
        stringPair5.setFirst(ctx.getString(R.string.tamil_language));
        stringPair5.setSecond("ta");

        options.add(stringPair5);
        StringPair2 stringPair6 = new StringPair2();
        stringPair6.setFirst(ctx.getString(R.string.kannada_language));
        stringPair6.setSecond("kn");
        options.add(stringPair6);
        StringPair2 stringPair7 = new StringPair2();
        stringPair7.setFirst(ctx.getString(R.string.malayalam_language));
        stringPair7.setSecond("ml");
        options.add(stringPair7);
        return options;
    }

    /**
     * Returns a new two-entry list on each call, so a caller can change it without affecting later
     * results.
     */
    public static List<Object> getInwardOutwardTypes() {
        List<Object> options = new ArrayList<>();
        options.add("Inward");
        options.add("Outward");
        return options;
    }

    /**
     * Returns fixed sample marks for seven subjects. The totals are 50 or 100 per subject, so a
     * percentage must use each item's own total: 36 of 50 is 72%, while 69 of 100 is 69%.
     */
    public static List<SubjectMarks2> getSubjects() {
        List<SubjectMarks2> list = new ArrayList<>();

        SubjectMarks2 subjectMarks = new SubjectMarks2();
        subjectMarks.setSubjects("BIOLOGICAL SCIENCE");
        subjectMarks.setTotalMarks(50);
        subjectMarks.setMarksObtained(36.0);
        list.add(subjectMarks);

        SubjectMarks2 subjectMarks1 = new SubjectMarks2();
        subjectMarks1.setSubjects("ENGLISH");
        subjectMarks1.setTotalMarks(100);
        subjectMarks1.setMarksObtained(69.0);
        list.add(subjectMarks1);

        SubjectMarks2 subjectMarks2 = new SubjectMarks2();
        subjectMarks2.setSubjects("HINDI");
        subjectMarks2.setTotalMarks(100);
        subjectMarks2.setMarksObtained(35.0);
        list.add(subjectMarks2);

        SubjectMarks2 subjectMarks3 = new SubjectMarks2();
        subjectMarks3.setSubjects("MATHS");
        subjectMarks3.setTotalMarks(100);
        subjectMarks3.setMarksObtained(34.0);
        list.add(subjectMarks3);

        SubjectMarks2 subjectMarks4 = new SubjectMarks2();
        subjectMarks4.setSubjects("PHYSICAL SCIENCE");
        subjectMarks4.setTotalMarks(50);
        subjectMarks4.setMarksObtained(45.0);
        list.add(subjectMarks4);

        SubjectMarks2 subjectMarks5 = new SubjectMarks2();
        subjectMarks5.setSubjects("SOCIAL STUDIES");
        subjectMarks5.setTotalMarks(100);
        subjectMarks5.setMarksObtained(76.0);
        list.add(subjectMarks5);

        SubjectMarks2 subjectMarks6 = new SubjectMarks2();
        subjectMarks6.setSubjects("TELUGU");
        subjectMarks6.setTotalMarks(100);
        subjectMarks6.setMarksObtained(78.0);
        list.add(subjectMarks6);
        return list;
    }

    /**
     * Pairs each month name with its zero-based position, which matches Calendar.MONTH numbering,
     * so the first entry gets id 0. An empty resource array gives an empty list.
     */
    public static List<Object> getMonthItems(Context ctx) {
        List<Object> items = new ArrayList<>();
        String[] months = ctx.getResources().getStringArray(R.array.monthly_names_list);
        if (months.length > 0) {
            for (int i = 0; i < months.length; i++) {
                items.add(new IdNamePair(i, months[i]));
            }
        }
        return items;
    }

    /**
     * Looks the name up directly in the array. monthIndex must lie between 0 and the array length
     * minus one, or ArrayIndexOutOfBoundsException is thrown. The numbering is zero-based, as in
     * getMonthItems.
     */
    public static String getMonthName(Context ctx, int monthIndex) {
        String[] months = ctx.getResources().getStringArray(R.array.monthly_names_list);
        return months[monthIndex];
    }

    /**
     * Uses the same names as getMonthItems, but ids start at 1, so the first month has id 1 and
     * the twelfth has id 12. Use this list where the receiver expects calendar-style month numbers
     * rather than Calendar.MONTH values.
     */
    public static List<Object> getMonthsWithNumbers(Context ctx) {
        List<Object> items = new ArrayList<>();
        String[] months = ctx.getResources().getStringArray(R.array.monthly_names_list);
        if (months.length > 0) {
            for (int i = 0; i < months.length; i++) {
                items.add(new IdNamePair(i + 1, months[i]));
            }
        }
        return items;
    }

    /**
     * Reads the zero-based Calendar.MONTH and returns the position of the matching id in
     * getMonthItems. Those ids equal their positions, so the result equals the month value itself:
     * Calendar.MONTH 2 gives index 2. It returns -1 only when the resource array has too few
     * entries.
     */
    public static int getCurrentMonthIndex(Context context) {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        List<Object> months = getMonthItems(context);
        if (!months.isEmpty()) {
            for (int i = 0; i < months.size(); i++) {
                Object object = months.get(i);
                if (object instanceof IdNamePair) {
                    IdNamePair namePair = (IdNamePair) object;
                    if (namePair.getId() == month) return i;
                }
            }
        }
        return -1;
    }

    /**
     * Creates an empty JPEG file with a unique name in the app's external cache directory and
     * returns a content Uri for it through FileProvider, ready to hand to another app.
     * createTempFile adds random characters after the "IMG_<millis>_" prefix, so two calls in the
     * same millisecond still get distinct files. Returns null when external storage is not mounted
     * or when file creation throws IOException.
     */
    public static Uri getPhotoFileUri(Context context) {
        if (AppUtils.isSdCardMounted()) {
            String fileName = "IMG_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + "_";
            File file;
            try {
                file = File.createTempFile(fileName, ".jpg", context.getExternalCacheDir());
                // The authority must match the one declared for the FileProvider, and the cache
                // directory must be covered by its path configuration. Otherwise getUriForFile
                // throws IllegalArgumentException, which the catch below does not handle.
                return FileProvider.getUriForFile(context, "com.britera.sucworld.provider", file);
            } catch (IOException e) {
                DebugLog.logDebug("getPhotoFileUri IOException", e.getMessage());
            }
        }
        return null;
    }

    /**
     * Creates the file the same way as getPhotoFileUri but returns both handles. key holds the
     * absolute file path, for reading the saved image later, and value holds the content Uri, for
     * the app that writes the image.
     */
    public static NamedValue createPhotoFileInfo(Context context) {
        NamedValue namedValue = new NamedValue();
        if (AppUtils.isSdCardMounted()) {
            String fileName = "IMG_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + "_";
            File file;
            try {
                file = File.createTempFile(fileName, ".jpg", context.getExternalCacheDir());
                Uri uri = FileProvider.getUriForFile(context, "com.britera.sucworld.provider", file);
                namedValue.setKey(file.getAbsolutePath());
                namedValue.setValue(uri);
            } catch (IOException e) {
                DebugLog.logDebug("getPhotoFileUri IOException", e.getMessage());
                // The key "fail" marks the failure for callers. When storage is not mounted,
                // neither setter runs, so key and value keep whatever a fresh NamedValue holds.
                namedValue.setKey("fail");
                namedValue.setValue(null);
            }
        }
        return namedValue;
    }

    /**
     * Builds a fixed list of nineteen steps with ids 1 through 19 in list order, each starting
     * with the localized pending status. Each id is its position plus one, so id 8 sits at index
     * 7.
     */
    public static List<ActivityInfo> getTaskList(Context context) {
        List<ActivityInfo> tasks = new ArrayList<>();

        ActivityInfo task1 = new ActivityInfo();
        task1.setActivityId(1);
        task1.setActivityName("ONLINE REGISTRATION");
        task1.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task1);

        ActivityInfo task2 = new ActivityInfo();
        task2.setActivityId(2);
        task2.setActivityName("WELCOME CALL");
        task2.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task2);

        ActivityInfo task3 = new ActivityInfo();
        task3.setActivityId(3);
        task3.setActivityName("1000/-REGISRATION FEES TOWARDS-2016-17");
        task3.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task3);

        ActivityInfo task4 = new ActivityInfo();
        task4.setActivityId(4);
        task4.setActivityName("ALLOTMENT OF 5000 SMS");
        task4.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task4);

        ActivityInfo task5 = new ActivityInfo();
        task5.setActivityId(5);
        task5.setActivityName("SENDER ID CONFIGURATION");
        task5.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task5);

        ActivityInfo task6 = new ActivityInfo();
        task6.setActivityId(6);
        task6.setActivityName("MOBILE APP TRANING");
        task6.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task6);

        ActivityInfo task7 = new ActivityInfo();
        task7.setActivityId(7);
        task7.setActivityName("STUDENTS REGISTRATIONS");
        task7.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task7);

        ActivityInfo task8 = new ActivityInfo();
        task8.setActivityId(8);
        task8.setActivityName("50% ADVANCE PAYMENT FOR STUDENT UNIQUE CARD");
        task8.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task8);

        ActivityInfo task9 = new ActivityInfo();
        task9.setActivityId(9);
        task9.setActivityName("ID CARD LAYOUT DESIGN");
        task9.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task9);

        ActivityInfo task10 = new ActivityInfo();
        task10.setActivityId(10);
        task10.setActivityName("TAG NAME,SIZE AND QUANTITY");
        task10.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task10);

        ActivityInfo task11 = new ActivityInfo();
        task11.setActivityId(11);
        task11.setActivityName("STUDENTS UINQUE CARDS MAKING APPROVAL");
        task11.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task11);

        ActivityInfo task12 = new ActivityInfo();
        task12.setActivityId(12);
        task12.setActivityName("MAKING OF READY TO PRINT COPY");
        task12.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task12);

        ActivityInfo task13 = new ActivityInfo();
        task13.setActivityId(13);
        task13.setActivityName("MAKING OF STUDENT UINQUE CARDS");
        task13.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task13);

        ActivityInfo task14 = new ActivityInfo();
        task14.setActivityId(14);
        task14.setActivityName("MAKING OF TAG AND HOLDER");
        task14.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task14);

        ActivityInfo task15 = new ActivityInfo();
        task15.setActivityId(15);
        task15.setActivityName("QUALITY CHECKING");
        task15.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task15);

        ActivityInfo task16 = new ActivityInfo();
        task16.setActivityId(16);
        task16.setActivityName("FINAL BILLING");
        task16.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task16);

        ActivityInfo task17 = new ActivityInfo();
        task17.setActivityId(17);
        task17.setActivityName("BALANCE AMOUNT PAYMENT");
        task17.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task17);

        ActivityInfo task18 = new ActivityInfo();
        task18.setActivityId(18);
        task18.setActivityName("DISPATCH");
        task18.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task18);

        ActivityInfo task19 = new ActivityInfo();
        task19.setActivityId(19);
        task19.setActivityName("DELIVERY");
        task19.setActivityStatus(context.getString(R.string.pending));
        tasks.add(task19);
        return tasks;
    }

    /**
     * Returns eleven colour names in alphabetical order, as a new list on each call.
     */
    public static List<Object> getColors() {
        List<Object> items = new ArrayList<>();
        items.add("Black");
        items.add("Brown");
        items.add("Dark Blue");
        items.add("Dark Green");
        items.add("Light Blue");
        items.add("Light Green");
        items.add("Maroon");
        items.add("Orange");
        items.add("Purple");
        items.add("Red");
        items.add("Yellow");
        return items;
    }

    /**
     * Wraps the resource array in a new ArrayList because the list from Arrays.asList is
     * fixed-size. Callers can then add or remove entries.
     */
    public static List<Object> getWeekdayNames(Context context) {
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.weekly_names_list)));
    }

    /**
     * Resolves a string resource by its name at run time. getIdentifier returns 0 for an unknown
     * name, and getString(0) then throws Resources.NotFoundException, so pass only names that
     * exist as string resources.
     */
    public static String getStringByName(Context context, String stringName) {
        return context.getString(context.getResources().getIdentifier(stringName,
                "string", context.getPackageName()));
    }

    /**
     * Returns null for null or empty input. Base64.DEFAULT accepts line breaks inside the text.
     * Illegal Base64 makes decode throw IllegalArgumentException, which is caught, and bytes that
     * are not an image make BitmapFactory return null, so every failure ends as a null result.
     */
    public static Bitmap decodeBase64Image(String imgString) {
        String userImage = imgString;
        try {
            if (!TextUtils.isEmpty(userImage)) {
                byte[] imageAsBytes = Base64.decode(userImage, Base64.DEFAULT);

                //convert the byte array to a bitmap
                return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

            }
        } catch (Exception imageDecodeException) {
            imageDecodeException.getMessage();
        }
        return null;
    }

    /**
     * Pairs each designation label (key) with its zero-based position in the resource array
     * (value, a boxed Integer), so the third label gets 2.
     */
    public static List<Object> getParentDesignations(Context context) {
        List<Object> designations = new ArrayList<>();
        String[] listArray = context.getResources().getStringArray(R.array.parent_designations);

        for (int index = 0; index < listArray.length; index++) {
            NamedValue namedValue = new NamedValue();
            namedValue.setKey(listArray[index]);
            namedValue.setValue(index);
            designations.add(namedValue);
        }
        return designations;
    }

    /**
     * Compresses at quality 100 into memory, so the whole encoded image is held in the returned
     * array. bitmap must be non-null and not recycled.
     */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Keeps a photo handed back as a Bitmap: written as a JPEG into a new timestamped file (see
     * AndroidUtils.createTimestampedFile). A failed write is only logged.
     */
    public static void saveCapturedBitmap(Bitmap bitmap) {
        // try-with-resources closes the stream whether or not the write succeeds. Only IOException
        // is caught, so other exceptions reach the caller.
        try (FileOutputStream out = new FileOutputStream(
                AndroidUtils.INSTANCE.createTimestampedFile("captured.jpg"))) {
            out.write(toJpegBytes(bitmap));
        } catch (IOException e) {
            DebugLog.logDebug("saveCapturedBitmap", e.getMessage());
        }
    }

    /**
     * Returns two ProductItem entries whose texts come from string resources. The declared return
     * type is ArrayList rather than List.
     */
    public static ArrayList<Object> getProductList(Context context) {
        ArrayList<Object> items = new ArrayList<>();
        items.add(new ProductItem(context.getString(R.string.p1), context.getString(R.string.mobile_application), false));
        items.add(new ProductItem(context.getString(R.string.p2), context.getString(R.string.student_unique_cards), false));
        return items;
    }

    /**
     * Returns fixed service-type labels as a new list. The "(Under Combo Package)" suffix is plain
     * text; nothing here parses it.
     */
    public static List<Object> getServiceTypes() {
        List<Object> items = new ArrayList<>();
        items.add("Student Unique Cards");
        items.add("SMS");
        items.add("Lanyards");
        items.add("Digital Lanyards(Under Combo Package)");
        items.add("Normal Belts(Under Combo Package)");
        items.add("Digital Belts(Under Combo Package)");
        items.add("Normal Ties(Under Combo Package)");
        items.add("Digital Ties(Under Combo Package)");
        items.add("Bags(Under Combo Package)");
        items.add("Registration Fee");
        items.add("Tracking");
        items.add("Smart Attendance");
        items.add("Bio Metric Attendance");
        items.add("Auto Attendance");
        items.add("Others");
        return items;
    }

    /**
     * Returns four bank labels in a fixed order. They come from string resources, so they follow
     * the app's locale.
     */
    public static List<Object> getBankNames(Context context) {
        List<Object> items = new ArrayList<>();
        items.add(context.getString(R.string.suc_ap_ts_axis_bank));
        items.add(context.getString(R.string.suc_ap_ts_hdfc_bank));
        items.add(context.getString(R.string.suc_india_hdfc_bank));
        items.add(context.getString(R.string.suc_india_andhra_bank));
        return items;
    }

    /**
     * Fits the bitmap inside a 500 by 500 box and keeps its aspect ratio by taking the smaller of
     * the two axis scales. For 2000x1000 the scales are 0.25 and 0.5, so 0.25 gives 500x250.
     * Smaller images are enlarged: 250x100 has scales 2.0 and 5.0 and ends at 500x200. The input
     * is not recycled here, and createScaledBitmap may return the same object when the size
     * already matches.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        float MAX_SIZE = 500;
        int orignalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        float width_scale = MAX_SIZE / orignalWidth;
        float height_scale = MAX_SIZE / originalHeight;
        float scale = Math.min(width_scale, height_scale);
        // Math.round keeps the limiting side at exactly 500 and rounds the other side. For
        // example, 1000x333 scales by 0.5 to 500x167, since 166.5 rounds up.
        int scaledWidth = Math.round(scale * orignalWidth);
        int scaledHeight = Math.round(scale * originalHeight);
        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return bitmap;
    }

    /**
     * Returns the two state names as a new list on each call.
     */
    public static List<Object> getStates() {
        List<Object> objects = new ArrayList<>();
        objects.add("Andhra Pradesh");
        objects.add("Telangana");
        return objects;
    }

    /**
     * Returns the two status labels as a new list on each call.
     */
    public static List<Object> getStatusOptions() {
        List<Object> objects = new ArrayList<>();
        objects.add("Update");
        objects.add("Completed");
        return objects;
    }

    /**
     * Pairs with hideView: VISIBLE brings back a view that hideView removed from the layout.
     */
    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * GONE frees the view's layout space, unlike INVISIBLE, which keeps it.
     */
    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * True only when the state is exactly MEDIA_MOUNTED. MEDIA_MOUNTED_READ_ONLY returns false, so
     * read-only media counts as not writable.
     */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Restores the full opacity, clickability and enabled state that disableView removes.
     */
    public static void enableView(View view) {
        view.setClickable(true);
        view.setEnabled(true);
        view.setAlpha(1.0f);
    }

    /**
     * Half alpha dims the view to show the disabled state; enableView undoes all three settings.
     */
    public static void disableView(View view) {
        view.setClickable(false);
        view.setEnabled(false);
        view.setAlpha(0.5f);
    }

    /**
     * Reads the value under keyName as a string, parses it as a JSON array and inspects only its
     * first object. Success needs STATUS equal to "success" in any letter case and a non-empty
     * VALUE; the key then becomes "success" and the value becomes the VALUE text. For example,
     * keyName "Result" holding [{"STATUS":"Success","VALUE":"Saved"}] gives success with "Saved".
     * Every other outcome keeps the key "fail".
     */
    public static NamedValue parseWebServiceResponse(Context context, String keyName, JSONObject jsonObject) {
        NamedValue namedValue = new NamedValue();
        // Defaults are set first, so every path that does not reach success returns "fail" with
        // the generic error text.
        namedValue.setKey("fail");
        namedValue.setValue(context.getString(R.string.webservice_error_found));
        try {
            String jsonArrayData = jsonObject.getString(keyName);
            if (!TextUtils.isEmpty(jsonArrayData)) {
                JSONArray jsonArray = new JSONArray(jsonArrayData);
                if (jsonArray.length() > 0) {
                    JSONObject serverResult = jsonArray.getJSONObject(0);
                    String resultStatus = serverResult.getString("STATUS");
                    if (!TextUtils.isEmpty(resultStatus) && resultStatus.equalsIgnoreCase("success")) {
                        String message = serverResult.getString("VALUE");
                        if (!TextUtils.isEmpty(message)) {
                            namedValue.setKey("success");
                            namedValue.setValue(message);
                        }
                    }
                }
            }
        } catch (Exception serviceException) {
            // A missing key, malformed JSON or a missing STATUS or VALUE throws JSONException. The
            // key then stays "fail", but the value becomes the exception message instead of the
            // generic text.
            namedValue.setValue(serviceException.getMessage());
        }
        return namedValue;
    }

    /**
     * The view's window token tells the input method which window's keyboard to close. Flags 0
     * adds no HIDE_IMPLICIT_ONLY or HIDE_NOT_ALWAYS condition.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                context.getSystemService(Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Keeps only SubjectMarks items whose marks equal the value exactly, with no tolerance: 35.0
     * matches 35.0 but not 34.999. Items of other types are dropped, and input order is kept.
     */
    public static List<Object> filterByDouble(final List<Object> objects, final double matchCriteria) {
        List<Object> result = new ArrayList<>();
        for (Object object : objects) {
            if (object instanceof SubjectMarks) {
                SubjectMarks thisItem = (SubjectMarks) object;
                if (thisItem.getMarksObtained() == matchCriteria)
                    result.add(thisItem);
            }
        }
        return result;
    }

    /**
     * Wraps the key and flag in a new Guava Predicate object on each call; caseFlag is passed to
     * StringIntPredicate unchanged.
     */
    public static com.google.common.base.Predicate<Object> createStringFilter(final String appKey, final int caseFlag) {
        return new StringIntPredicate(appKey, caseFlag);
    }

    /**
     * Wraps the marks value in a new ThresholdPredicate on each call.
     */
    public static com.google.common.base.Predicate<Object> createDoubleFilter(final double appKey) {
        return new ThresholdPredicate(appKey);
    }

    /**
     * Wraps the integer key in a new IndexPredicate on each call.
     */
    public static com.google.common.base.Predicate<Object> createIntFilter(final int appKey) {
        return new IndexPredicate(appKey);
    }

    // Checks one item against an integer key, by the item's type.
    static boolean matchesIntKey(int key, Object object) {
        if (object instanceof ExamType) {
            return ((ExamType) object).getId().equals(key);
        }
        if (object instanceof SubjectItem) {
            return ((SubjectItem) object).getId().equals(key);
        }
        if (object instanceof FeesModule) {
            return ((FeesModule) object).getId().equals(key);
        }
        if (object instanceof AbsentClass) {
            return ((AbsentClass) object).getClassId().equals(key);
        }
        if (object instanceof ClassAttendance) {
            // ClassAttendance keeps its class id as text, so the key is turned into decimal text:
            // key 7 matches "7" but not "07" or " 7".
            return ((ClassAttendance) object).getClassId().equalsIgnoreCase(String.valueOf(key));
        }
        if (object instanceof ClassDetails) {
            return ((ClassDetails) object).getId().equals(key);
        }
        // Any type not listed above gives false.
        return false;
    }

    // Checks one item against a marks value.
    static boolean matchesDoubleKey(double key, Object object) {
        // Exact equality with no tolerance, so 35.0 matches 35.0 but not 35.0001.
        if (object instanceof SubjectMarks) {
            return ((SubjectMarks) object).getMarksObtained().equals(key);
        }
        return false;
    }

    // Checks one item against a text key; caseStatus picks the field where a type has several.
    static boolean matchesStringKey(String key, int caseStatus, Object object) {
        // Each text field is compared ignoring case; a null field throws NullPointerException
        // instead of giving false.
        if (object instanceof ExamType) {
            return ((ExamType) object).getExamTypeName().equalsIgnoreCase(key);
        }
        if (object instanceof SubjectItem) {
            return ((SubjectItem) object).getSubjectName().equalsIgnoreCase(key);
        }
        if (object instanceof FeesModule) {
            return ((FeesModule) object).getModuleName().equalsIgnoreCase(key);
        }
        if (object instanceof SubjectMarks) {
            SubjectMarks subjectMarks = (SubjectMarks) object;
            // caseStatus 0 compares the subject name; any other value compares the student name.
            if (caseStatus == 0) {
                return subjectMarks.getSubjectName().equalsIgnoreCase(key);
            }
            // An empty student name skips the comparison and reaches the final return false.
            if (!TextUtils.isEmpty(subjectMarks.getStudentName())) {
                return subjectMarks.getStudentName().equalsIgnoreCase(key);
            }
        } else {
            if (object instanceof VideoItem) {
                return ((VideoItem) object).getNameOfVideo().equalsIgnoreCase(key);
            }
            if (object instanceof AbsentClass) {
                // The text key is converted by CommonUtils.parseIntOrZero and then compared with
                // the numeric class id.
                return ((AbsentClass) object).getClassId().equals(CommonUtils.parseIntOrZero(key));
            }
            if (object instanceof IssueItem) {
                return ((IssueItem) object).getIssueTypeName().equalsIgnoreCase(key);
            }
            if (object instanceof VideoLesson) {
                VideoLesson videoLesson = (VideoLesson) object;
                // For VideoLesson, 0 selects the pdf type, 1 the video name and 2 the language.
                // Any other value reaches the final return false.
                if (caseStatus == 0) {
                    return videoLesson.getPdfType().equalsIgnoreCase(key);
                }
                if (caseStatus == 1) {
                    return videoLesson.getVideoName().equalsIgnoreCase(key);
                }
                if (caseStatus == 2) {
                    return videoLesson.getLanguage().equalsIgnoreCase(key);
                }
            } else if (object instanceof IdNamePair) {
                // An IdNamePair with a null name throws NullPointerException here instead of
                // returning false.
                return Objects.requireNonNull(((IdNamePair) object).getName()).equalsIgnoreCase(key);
            }
        }
        return false;
    }

    /**
     * Inflates a fresh header from the PDF header layout with no parent, so the root's layout
     * params do not apply until the view is added to a container. The organization name is then
     * written into it. Each call returns a separate view.
     */
    public static View createHeaderView(Context context, String organizationTitle) {
        View headerLayout = View.inflate(context, R.layout.pdf_add_header_view, null);
        TextView organizationName = headerLayout.findViewById(R.id.organization_name_field);
        organizationName.setText(organizationTitle);
        return headerLayout;
    }

    /**
     * Inflates the same layout without setting the name field, so it shows whatever text the
     * layout defines.
     */
    public static View createDefaultHeaderView(Context context) {
        return View.inflate(context, R.layout.pdf_add_header_view, null);
    }

    /**
     * Returns the three payment modes as a new list on each call.
     */
    public static List<Object> getPaymentModes() {
        List<Object> items = new ArrayList<>();
        items.add("Cash");
        items.add("Cheque");
        items.add("Online Payment");
        return items;
    }

    /**
     * Builds six AcademicYear entries, newest first. Each id joins the label's two two-digit year
     * parts, so every id has four digits and the ids decrease down the list.
     */
    public static List<Object> getFinancialYears() {
        List<Object> years = new ArrayList<>();
        AcademicYear academicYear = new AcademicYear();
        academicYear.setAcademicYear("2021-22");
        academicYear.setAcademicId(2122);
        years.add(academicYear);
        academicYear = new AcademicYear();
        academicYear.setAcademicYear("2020-21");
        academicYear.setAcademicId(2021);
        years.add(academicYear);
        academicYear = new AcademicYear();
        academicYear.setAcademicYear("2019-20");
        academicYear.setAcademicId(1920);
        years.add(academicYear);
        academicYear = new AcademicYear();
        academicYear.setAcademicYear("2018-19");
        academicYear.setAcademicId(1819);
        years.add(academicYear);
        academicYear = new AcademicYear();
        academicYear.setAcademicYear("2017-18");
        academicYear.setAcademicId(1718);
        years.add(academicYear);
        academicYear = new AcademicYear();
        academicYear.setAcademicYear("2016-17");
        academicYear.setAcademicId(1617);
        years.add(academicYear);
        return years;
    }

    /**
     * Handles the same types as matchesIntKey. Ids are compared numerically, except for
     * ClassAttendance, whose id is compared as decimal text, so 12 matches "12" only. Other types
     * are skipped, and input order is kept.
     */
    public static List<Object> filterByInt(final List<Object> objects, final int matchCriteria) {
        List<Object> result = new ArrayList<>();
        // matchFound is overwritten for each matched type before it is read.
        boolean matchFound = false;
        for (Object object : objects) {
            if (object instanceof ExamType) {
                ExamType examType = (ExamType) object;
                matchFound = (examType.getId() == matchCriteria);
                if (matchFound) result.add(examType);
            } else if (object instanceof SubjectItem) {
                SubjectItem subjectItem = (SubjectItem) object;
                matchFound = (subjectItem.getId() == matchCriteria);
                if (matchFound) result.add(subjectItem);
            } else if (object instanceof FeesModule) {
                FeesModule feesModule = (FeesModule) object;
                matchFound = (feesModule.getId() == matchCriteria);
                if (matchFound) result.add(feesModule);
            } else if (object instanceof AbsentClass) {
                AbsentClass absentClass = (AbsentClass) object;
                matchFound = (absentClass.getClassId() == matchCriteria);
                if (matchFound) result.add(absentClass);
            } else if (object instanceof ClassAttendance) {
                ClassAttendance classAttendance = (ClassAttendance) object;
                matchFound = classAttendance.getClassId().equalsIgnoreCase(String.valueOf(matchCriteria));
                if (matchFound) result.add(classAttendance);
            } else if (object instanceof ClassDetails) {
                ClassDetails classDetails = (ClassDetails) object;
                matchFound = (classDetails.getId() == matchCriteria);
                if (matchFound) result.add(classDetails);
            }
        }
        return result;
    }

    /**
     * Keeps every item whose field matches the text without regard to case. The caseStatus values
     * mean the same as in matchesStringKey. Unlike matchesStringKey, IdNamePair is not handled
     * here, so such items are dropped. Items of unlisted types are dropped too.
     */
    @SuppressWarnings("all")
    public static List<Object> filterByString(final List<Object> objects, final String matchCriteria,
                                              final int caseStatus) {
        List<Object> result = new ArrayList<>();
        boolean matchFound = false;
        for (Object object : objects) {
            if (object instanceof ExamType) {
                ExamType examType = (ExamType) object;
                matchFound = examType.getExamTypeName().equalsIgnoreCase(matchCriteria);
                if (matchFound) result.add(examType);
            } else if (object instanceof SubjectItem) {
                SubjectItem subjectItem = (SubjectItem) object;
                matchFound = subjectItem.getSubjectName().equalsIgnoreCase(matchCriteria);
                if (matchFound) result.add(subjectItem);
            } else if (object instanceof FeesModule) {
                FeesModule feesModule = (FeesModule) object;
                matchFound = feesModule.getModuleName().equalsIgnoreCase(matchCriteria);
                if (matchFound) result.add(feesModule);
            } else if (object instanceof SubjectMarks) {
                SubjectMarks subjectMarks = (SubjectMarks) object;
                // caseStatus 0 compares the subject name; any other value compares the student
                // name.
                if (caseStatus == 0) {
                    matchFound = subjectMarks.getSubjectName().equalsIgnoreCase(matchCriteria);
                    if (matchFound) result.add(subjectMarks);
                } else {
                    // Items without a student name are dropped before any comparison.
                    matchFound = !TextUtils.isEmpty(subjectMarks.getStudentName());
                    if (matchFound) {
                        matchFound = subjectMarks.getStudentName().equalsIgnoreCase(matchCriteria);
                        if (matchFound) result.add(subjectMarks);
                    }
                }
            } else if (object instanceof VideoItem) {
                VideoItem videoItem = (VideoItem) object;
                matchFound = videoItem.getNameOfVideo().equalsIgnoreCase(matchCriteria);
                if (matchFound) result.add(videoItem);
            } else if (object instanceof AbsentClass) {
                AbsentClass absentClass = (AbsentClass) object;
                // The text key goes through CommonUtils.parseIntOrZero before it is compared with
                // the numeric class id.
                matchFound = absentClass.getClassId().equals(CommonUtils.parseIntOrZero(matchCriteria));
                if (matchFound) result.add(absentClass);
            } else if (object instanceof IssueItem) {
                IssueItem issueItem = (IssueItem) object;
                matchFound = issueItem.getIssueTypeName().equalsIgnoreCase(matchCriteria);
                if (matchFound) result.add(issueItem);
            } else if (object instanceof VideoLesson) {
                VideoLesson videoLesson = (VideoLesson) object;
                // A caseStatus outside 0 to 2 drops VideoLesson items.
                if (caseStatus == 0) {
                    matchFound = videoLesson.getPdfType().equalsIgnoreCase(matchCriteria);
                    if (matchFound) result.add(videoLesson);
                } else if (caseStatus == 1) {
                    matchFound = videoLesson.getVideoName().equalsIgnoreCase(matchCriteria);
                    if (matchFound) result.add(videoLesson);
                } else if (caseStatus == 2) {
                    matchFound = videoLesson.getLanguage().equalsIgnoreCase(matchCriteria);
                    if (matchFound) result.add(videoLesson);
                }
            }
        }
        return result;
    }

    /**
     * Makes the same MEDIA_MOUNTED check as isExternalStorageWritable. The file helpers in this
     * class use it to decide whether to touch the external cache at all.
     */
    @SuppressWarnings("all")
    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Saves the code to ObjectCache first, so the choice is kept even if the configuration update
     * fails. It then sets the process-wide default Locale and pushes a configuration carrying that
     * locale into this context's resources. Text already on screen keeps its language until the
     * views are reloaded. Any exception is logged at info level and swallowed.
     */
    public static void setLanguage(Context context, String language) {
        try {
            ObjectCache.saveObject("cache_language", context, language, 1);
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        } catch (Exception exception) {
            DebugLog.logInfo("Locale Exception ", exception.getMessage());
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as the application
     * context, start the settings screen. Uri.fromParts builds the package Uri without parsing a
     * string.
     */
    public static void openAppSettingsFromContext(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the
     * recent-apps list once the user leaves it.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    /**
     * Checks only READ_EXTERNAL_STORAGE; write access is not checked here.
     */
    public static boolean hasStoragePermission(Context context) {
        int res = android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * True only when CAMERA has been granted at run time.
     */
    public static boolean hasCameraPermission(Context context) {
        int res = android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * True only when both coarse and fine location are granted; coarse alone gives false.
     */
    public static boolean hasLocationPermission(Context context) {
        int coarseLocation = android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocation = android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        return (coarseLocation == PackageManager.PERMISSION_GRANTED &&
                fineLocation == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns six consecutive years as Integers in ascending order, from five years before the
     * current year up to the current year. If the current year is Y, the list runs Y-5 to Y.
     */
    @SuppressWarnings("all")
    public static List<Object> getYears() {
        ArrayList<Object> yearsArray = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int year = currentYear - 5; year <= currentYear; year++) {
            yearsArray.add(year);
        }
        return yearsArray;
    }

    /**
     * Returns a fixed list of seven assessments in display order, built anew on each call.
     */
    public static List<ExaminationDetails> getAssessments() {
        List<ExaminationDetails> examinationDetailsList = new ArrayList<>();
        ExaminationDetails details = new ExaminationDetails();
        details.setId(1);
        details.setExaminationName("Formative Assessment-1");
        examinationDetailsList.add(details);

        details = new ExaminationDetails();
        details.setId(2);
        details.setExaminationName("Formative Assessment-2");
        examinationDetailsList.add(details);

        details = new ExaminationDetails();
        details.setId(13);
        details.setExaminationName("Formative Assessment-3");
        examinationDetailsList.add(details);

        details = new ExaminationDetails();
        details.setId(4);
        details.setExaminationName("Formative Assessment-4");
        examinationDetailsList.add(details);

        details = new ExaminationDetails();
        details.setId(5);
        details.setExaminationName("Formative Assessment-6");
        examinationDetailsList.add(details);

        details = new ExaminationDetails();
        details.setId(5);
        details.setExaminationName("Summative Assessment-1");
        examinationDetailsList.add(details);

        details = new ExaminationDetails();
        details.setId(5);
        details.setExaminationName("Summative Assessment-2");
        examinationDetailsList.add(details);
        return examinationDetailsList;
    }

    /**
     * getYears puts the current year last, so this returns 5. It gives -1 only if the year changes
     * between the two Calendar reads.
     */
    public static int getCurrentYearIndex() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        List<Object> years = AppUtils.getYears();
        if (!years.isEmpty()) {
            for (int index = 0; index < years.size(); index++) {
                Object obj = years.get(index);
                if (obj instanceof Integer) {
                    int thisYear = (Integer) obj;
                    if (thisYear == currentYear)
                        return index;
                }
            }
        }
        return -1;
    }

    /**
     * Returns silently when either file is null or the source does not exist. An existing
     * destination is deleted first, then the source is copied from position 0 with one
     * transferFrom call. Failures are only logged, so the caller cannot tell whether the copy
     * happened.
     */
    public static void copyFile(File sourceFile, File destinationFile) {
        if (sourceFile == null) return;
        if (destinationFile == null) return;

        FileChannel sourceChannel = null;
        FileChannel destinationChannel = null;

        try {
            if (!sourceFile.exists())
                return;

            if (destinationFile.exists()) {
                destinationFile.delete();
            }

            // Both channels are closed in the finally block; closing a FileChannel from a stream
            // also closes that stream.
            sourceChannel = new FileInputStream(sourceFile).getChannel();
            destinationChannel = new FileOutputStream(destinationFile).getChannel();
            destinationChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
        } catch (Exception e) {
            DebugLog.logDebug("copyFile Exception e", e.getMessage());
        } finally {
            try {
                if (sourceChannel != null) {
                    sourceChannel.close();
                }
                if (destinationChannel != null) {
                    destinationChannel.close();
                }
            } catch (Exception fileCloseException) {
                DebugLog.logDebug("copyFile Exception e", fileCloseException.getMessage());
            }
        }
    }

    /**
     * Returns a File with a fixed name in the external cache and creates it empty only if it is
     * absent, so an existing file keeps its contents. Returns null when storage is not mounted. If
     * createNewFile fails, the failure is logged and the File is still returned.
     */
    public static File createFolderFile(Context context) {
        File folder = null;
        if (AppUtils.isSdCardMounted()) {
            folder = new File(context.getExternalCacheDir(), "suc.jpg");
            if (!folder.exists()) {
                try {
                    folder.createNewFile();
                } catch (IOException ioException) {
                    DebugLog.logDebug("getFolderFilePath IOException", ioException.getMessage());
                }
            }
        }
        return folder;
    }

    /**
     * Unlike createFolderFile, this deletes any earlier file of the same name first, so the caller
     * gets a new empty file. Returns null when storage is not mounted.
     */
    public static File createFileInCache(Context context, String fileName) {
        File file = null;
        if (AppUtils.isSdCardMounted()) {
            file = new File(context.getExternalCacheDir(), fileName);
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException ioException) {
                DebugLog.logDebug("getFolderFilePath IOException", ioException.getMessage());
            }
        }
        return file;
    }

    /**
     * Reads the id from the static ColorPalette.current, so the palette current at call time
     * decides the result.
     */
    public static int getCurrentThemeId() {
        return ColorPalette.current.getThemeId();
    }

    /**
     * applyDimension multiplies dp by the display density, and Math.round rounds the result. For
     * example, 16 dp at density 2.0 gives 32 px, and 10 dp at 1.5 gives 15 px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
        return px;
    }

    public static List<Object> getGrades() {
        List<Object> items = new ArrayList<>();
        items.add("A");
        items.add("B");
        items.add("C");
        items.add("D");
        return items;
    }

    /**
     * Computes the haversine great-circle distance on a sphere of radius 6,371,000 m, with inputs
     * in degrees and the result in whole metres. For two points one degree of latitude apart on
     * the same meridian, dLat is 0.017453 rad, c has the same value, and 6,371,000 × 0.017453 ≈
     * 111,195 m.
     */
    public static long calculateDistance(double latitudeA, double longitudeA, double latitudeB, double longitudeB) {
        final double RADIUS = 6371000; // 6371 Km

        double dLat = Math.toRadians((latitudeB - latitudeA));
        double dLong = Math.toRadians((longitudeB - longitudeA));

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitudeA)) * Math.cos(Math.toRadians(latitudeB)) *
                Math.sin(dLong / 2) * Math.sin(dLong / 2);

        // c is the central angle between the points in radians; multiplying it by the radius gives
        // the arc length.
        double c = 2 * Math.asin(Math.sqrt(a));

        return Math.round(RADIUS * c);
    }

    /**
     * Stores the activity in currentActivity before the null check, so a null argument also clears
     * the activity that dismissLoadingDialog will use. The tag lookup prevents a second dialog
     * from being added. The dialog is not cancelable, so the user cannot close it, and
     * commitAllowingStateLoss avoids an exception after the activity has saved its state.
     */
    public static void showLoadingDialog(Activity activity) {
        currentActivity = activity;
        if (activity == null) return;
        if (currentActivity.isFinishing()) return;
        LoadingDialogFragment activeDialog = (LoadingDialogFragment)
                currentActivity.getFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (activeDialog == null) {
            DialogFragment newDialog = new LoadingDialogFragment();
            newDialog.setCancelable(false);
            // The transaction runs asynchronously, so findFragmentByTag may not see the new
            // fragment until the main thread processes it.
            currentActivity.getFragmentManager().
                    beginTransaction().add(newDialog, "LoadingDialogFragment").
                    commitAllowingStateLoss();
        }
    }

    /**
     * Acts on the activity last passed to showLoadingDialog. Nothing happens when that activity is
     * null or finishing, or when no dialog is found, so extra calls do no harm.
     */
    public static void dismissLoadingDialog() {
        if (currentActivity == null || currentActivity.isFinishing()) return;
        LoadingDialogFragment activeDialog = (LoadingDialogFragment)
                currentActivity.getFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (activeDialog != null)
            currentActivity.getFragmentManager().
                    beginTransaction().remove(activeDialog).commitAllowingStateLoss();
    }

    public static void onUriReceived(Context context, Uri uri) {

    }

    /**
     * Removing focusability, the key listener and the cursor stops typing into the field, and the
     * transparent background makes it look like plain text. Nothing in this class restores the
     * original key listener.
     */
    public static void disableEditText(EditText editText) {
        editText.setFocusable(false);
        editText.setEnabled(false);
        editText.setCursorVisible(false);
        editText.setKeyListener(null);
        editText.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 0 is ConnectionResult.SUCCESS; any other status returns false.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != 0) {
            googleAPI.isUserResolvableError(result);
            return false;
        }
        return true;
    }

    /**
     * Returns a new list holding only ZXing's QR_CODE format.
     */
    public static List<com.google.zxing.BarcodeFormat> getQrFormats() {
        List<com.google.zxing.BarcodeFormat> barcodeTypeList = new ArrayList<>();
        barcodeTypeList.add(com.google.zxing.BarcodeFormat.QR_CODE);
        return barcodeTypeList;
    }

    public static Uri createVideoFileUri() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES).toString());
        if (!mediaStorageDir.exists()) return null;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return Uri.fromFile(new File(mediaStorageDir.getPath() + File.separator + "VID_" +
                timeStamp + ".mp4"));
    }

    /**
     * Builds a new mutable map on each call with a JSON Content-Type that names UTF-8, so callers
     * can add headers without sharing state.
     */
    public static Map<String, String> getJsonHeaders() {
        Map<String, String> headerParameters = new HashMap<>();
        headerParameters.put("Content-Type", "application/json; charset=utf-8");
        return headerParameters;
    }

    /**
     * Holds the last activity passed to showLoadingDialog, shared with dismissLoadingDialog. This
     * static field keeps that activity referenced until the next showLoadingDialog call replaces
     * it.
     */
    private static Activity currentActivity;
}
