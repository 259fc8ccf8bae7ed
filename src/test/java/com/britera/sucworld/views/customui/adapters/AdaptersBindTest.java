/*
 * Builds every adapter named in ADAPTERS by reflection and binds one item at position 0 into its
 * row. The same step works for list, recycler and pager adapters. bind picks a constructor and
 * fills each parameter through argument, which supplies the activity, a no-op listener, fixed
 * strings, ints and booleans, a one-row cursor, or a one-item list whose item comes from filled.
 * Each adapter's error is collected rather than thrown, so one run reports every adapter that
 * fails.
 */
package com.britera.sucworld.views.customui.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.database.StudentDatabaseHelper;
import com.britera.sucworld.models.AbsentClass;
import com.britera.sucworld.models.IssueItem;
import com.britera.sucworld.models.NamedCode;
import com.britera.sucworld.models.ProductItem;
import com.britera.sucworld.models.VideoItem;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every adapter, given one item with its fields filled, inflates its item layout and binds the
 * item into it (a wrong view type or a missing view under an id the adapter uses fails here).
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersBindTest {

    /**
     * Space-separated simple class names in this package; the test trims and splits them, so extra
     * spaces do no harm.
     */
    private static final String ADAPTERS = ""
            + " AchievementsAdapter AlbumPagerAdapter AlbumPhotosAdapter AlbumPhotosPagerAdapter "
            + " AllParentsMessengerAdapter AnnouncementsAdapter AppointmentsAdapter AttendanceReportAdapter "
            + " BusAndStudentsMappingAdapter CallAnalyticsAdapter CallLogsAdapter CcClientHistoryAdapter "
            + " ChangeMarksAdapter ChatBotAdapter ChatBotAdapter2 ClassCountCursorAdapter "
            + " ClassTeacherMappingAdapter ClassUpdatesAdapter ClientHistoryAdapter ClientInfoHistoryAdapter "
            + " ClientReferenceAdapter ClientsStatusAdapter ColoredTextAdapter ColoredTextAdapter2 "
            + " CustomRecyclerAdapter CustomSpinnerAdapter CustomTextAdapter CustomizableTextAdapter "
            + " DeleteConcessionAdapter DeleteFeesStandardizationDetailsAdapter DeliveryChallanAdapter "
            + " DeliveryReportsAdapter DemoYouTubeAdapter DepartmentTaskUpdateAdapter DigitalizationStatusAdapter "
            + " DocumentsAdapter DoubtsAdapter DoubtsAdapter2 DualLayoutTextAdapter EventListAdapter "
            + " ExamMarksAdapter ExamMarksAdapter2 ExaminationsAdapter ExecutiveListAdapter "
            + " ExecutiveMoneyTransferAdapter ExecutiveSelectionAdapter ExecutiveStatusReportsAdapter "
            + " ExecutivesDailyStatusAdapter FeedbackSurveyQuestionsAdapter FeesCollectionPaidFeesAdapter "
            + " FeesDetailsAdapter FeesReportAdapter FeesReportAdapter2 FranchiseApprovalsAdapter "
            + " GalleryAlbumAdapter HallTicketAdapter HomeMenuAdapter HomeMenuAdapter2 HomeWorkAttachmentsAdapter "
            + " HomeWorkListAdapter HomeWorksAdapter InstantCommentsAdapter IntegerListAdapter LabelAdapter "
            + " LeaveApprovalsAdapter LeaveRequestAdapter LiveClassesLoginAdapter LiveClassesSettingsAdapter "
            + " MarksAdapter MarksInsertionAdapter MessageUpdatesAdapter MomentsAdapter NewPhotosAdapter "
            + " NewRegistrationsSmsAdapter OnlineAssignmentsAdapter OrganizationAdapter OrganizationHeadAdapter "
            + " OrganizationsAdapter PaymentApprovalAdapter PaymentDetailsAdapter PendingOrdersAdapter "
            + " PendingOrdersViewAdapter PettyCashAdapter PettyCashApprovalsAdapter ProcessTrackerAdapter "
            + " ProductListAdapter QuestionsAdapter RankingAdapter RechargeDetailsAdapter RegistrationStatusAdapter "
            + " RegistrationStatusAdapter2 RejectedCardsAdapter ReviewsAdapter SaAnnouncementsAdapter "
            + " SaAttendanceReportsAdapter SaDCCertificateProgrammePendingAdapter SaFeesDueSmsStudentDetailsAdapter "
            + " SaMarksInsertionTwoAdapter SaPaymentDetailsAdapter SaRewardsAdapter SaSmsDeliveryReportsAdapter "
            + " SalesTargetsAdapter ScheduledClassesAdapter SchoolDetailsAdapter SchoolStatusAdapter "
            + " SchoolStudentsAdapter SelectableTextAdapter SelectableTextAdapter2 "
            + " SmExecutiveEntryExitReportsAdapter SmartAttendanceAdapter SmsStudentsSelectionAdapter "
            + " SpinnerItemAdapter SpinnerTextAdapter SpinnerTextAdapter2 StaffAccessAdapter StaffCheckboxAdapter "
            + " StaffDetailsAdapter StudentAbsentsReportAdapter StudentCheckboxAdapter StudentDetailsAdapter "
            + " StudentDetailsAdapter2 StudentPermissionAdapter StudentSelectionAdapter StudentSyncAdapter "
            + " StudentsListAdapter SupportTicketAdapter TaskHistoryAdapter TaskListAdapter TaskManagementAdapter "
            + " TeacherMappingAdapter TextAdapter TextArrayAdapter TextItemAdapter TextItemAdapter2 "
            + " TextItemAdapter3 TextListAdapter TextListAdapter2 TextRecyclerAdapter ThumbnailVideoAdapter "
            + " TimeTablesAdapter ToDoTaskAdapter TodayTasksAdapter TodayTasksAdapter2 ToggleTextListAdapter "
            + " TrackCurriculumAdapter TripHistoryAdapter VehicleDetailsAdapter VideoListAdapter VideoListAdapter2 "
            + " VideoOrTheoryClassesAdapter WorkAnalyticsAdapter WorkSheetsAdapter YoutubeThumbnailAdapter ";

    /** Item types of the adapters whose lists are typed Object. */
    private static final Map<String, Class<?>> ITEMS = new HashMap<>();

    static {
        // For these adapters the item class comes from this map instead of from the list's generic
        // type.
        ITEMS.put("CustomSpinnerAdapter", IssueItem.class);
        ITEMS.put("ExecutiveSelectionAdapter", NamedCode.class);
        ITEMS.put("LabelAdapter", AbsentClass.class);
        ITEMS.put("ProductListAdapter", ProductItem.class);
        ITEMS.put("VideoListAdapter2", VideoItem.class);
        // Uri items are made by argument as a parsed file URI, not by filled.
        ITEMS.put("AlbumPagerAdapter", android.net.Uri.class);
    }

    /** Row layouts of the adapters that are given theirs by the screen. */
    private static final Map<String, Integer> LAYOUTS = new HashMap<>();

    static {
        // These adapters take their row layout as an int parameter; every other adapter's int
        // parameters get 0.
        LAYOUTS.put("TextArrayAdapter", R.layout.custom_spinner_view);
        LAYOUTS.put("ClassCountCursorAdapter", R.layout.student_register_list_items);
    }

    @Test
    public void everyAdapterBindsAnItemIntoItsLayout() throws Exception {
        try {
            // Picasso's singleton can be set only once per process, so a second attempt throws and
            // is ignored.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // the app's own Picasso is in place
        }
        // One real activity serves as the Context for every adapter and as the parent's owner.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme is applied before any layout is inflated, so layouts that use its
        // attributes can inflate.
        activity.setTheme(R.style.AppTheme);
        List<String> failures = new ArrayList<>();
        for (String name : ADAPTERS.trim().split("\\s+")) {
            try {
                // Names resolve against this test's package, which matches the adapters' package.
                bind(activity, Class.forName(getClass().getPackage().getName() + "." + name));
            } catch (Throwable e) {
                // A constructor that throws comes back wrapped by newInstance, so the adapter's
                // own exception is unwrapped for the report.
                Throwable cause = e.getCause() != null && e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                // Only the top stack frame is kept, naming the line that threw.
                failures.add(name + ": " + cause + " at " + cause.getStackTrace()[0]);
            }
        }
        // Comparing the joined failures with "" puts every failing adapter in one assertion
        // message.
        assertEquals("", String.join("\n", failures));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bind(Activity activity, Class<?> type) throws Exception {
        // Non-synthetic constructors are scanned; the first one found is kept unless a public one
        // comes later, and then the last public one wins. If none is found, the null causes an
        // exception that is reported as a failure.
        Constructor<?> constructor = null;
        for (Constructor<?> candidate : type.getDeclaredConstructors()) {
            if (!candidate.isSynthetic() && (constructor == null || Modifier.isPublic(candidate.getModifiers()))) {
                constructor = candidate;
            }
        }
        // Lets non-public constructors be called.
        constructor.setAccessible(true);
        Type[] params = constructor.getGenericParameterTypes();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            // Each parameter is filled from its generic type, so a list parameter gets an item of
            // its declared element type.
            args[i] = argument(activity, params[i], ITEMS.get(type.getSimpleName()), LAYOUTS.getOrDefault(type.getSimpleName(), 0));
        }
        Object adapter = constructor.newInstance(args);
        // Gives this adapter the same "1" that every String argument and field receives.
        if (adapter instanceof HomeWorkListAdapter) {
            ((HomeWorkListAdapter) adapter).setFilter("1");
        }
        FrameLayout parent = new FrameLayout(activity);
        // Recycler adapters create a holder for the view type of position 0 and bind it; plain
        // adapters call getView; all others are treated as pager adapters.
        if (adapter instanceof RecyclerView.Adapter) {
            RecyclerView.Adapter recycler = (RecyclerView.Adapter) adapter;
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            // A LinearLayoutManager is set on the parent list before the holder is created from
            // it.
            RecyclerView.ViewHolder holder = recycler.onCreateViewHolder(list, recycler.getItemViewType(0));
            recycler.onBindViewHolder(holder, 0);
        } else if (adapter instanceof Adapter) {
            ((Adapter) adapter).getView(0, null, parent);
        } else {
            ((PagerAdapter) adapter).instantiateItem(parent, 0);
        }
    }

    /**
     * Picks a value for one constructor parameter by its raw type, trying each case in order; any
     * type with no case gets null.
     */
    private static Object argument(Activity activity, Type type, Class<?> item, int layout) throws Exception {
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        // Any parameter that can take an Activity, such as Context, gets the activity; Object is
        // left out because it is treated as a list below.
        if (raw != Object.class && raw.isAssignableFrom(Activity.class)) return activity;
        if (raw == LoadListener.class) return new LoadListener() {
            @Override public void onOkClicked() { }
            @Override public void onResult(Object result) { }
        };
        // Every String is "1", which the fields set by filled also use.
        if (raw == String.class) return "1";
        // Every int parameter gets the same layout value, 0 when the adapter is not in LAYOUTS.
        if (raw == int.class) return layout;
        // Every boolean parameter gets true.
        if (raw == boolean.class) return true;
        if (raw == Cursor.class) {
            // The cursor has the columns _id, the helper's class name column and count, with one
            // row of values.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", StudentDatabaseHelper.Companion.getClassNameColumn(), "count"});
            cursor.addRow(new Object[]{1, "1", "1"});
            return cursor;
        }
        // A bare Object parameter is handed a list too.
        if (List.class.isAssignableFrom(raw) || raw == Object.class) {
            List<Object> items = new ArrayList<>();
            // A raw List or an Object parameter falls back to Object as its element type.
            Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            // For a wildcard such as ? extends T, the upper bound T is used as the element type.
            if (element instanceof WildcardType) element = ((WildcardType) element).getUpperBounds()[0];
            // An ITEMS entry overrides whatever element type was found.
            if (item != null) element = item;
            // Integer gets 1, Uri a file URI, any other concrete class a filled instance, and
            // Object or a non-class type gets "1".
            items.add(element == Integer.class ? (Object) 1 : element == android.net.Uri.class ? android.net.Uri.parse("file:///1.png") : element instanceof Class && element != Object.class ? filled((Class<?>) element) : "1");
            return items;
        }
        return null;
    }

    /** An item as the server's JSON would give it, with every plain field set. */
    private static Object filled(Class<?> type) throws Exception {
        // The instance comes from Gson parsing an empty object, as it would from a server
        // response; the loop then overwrites the fields it knows.
        Object item = new Gson().fromJson("{}", type);
        // Walks up the superclasses so inherited fields are filled too.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields are skipped, so shared state stays untouched.
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                Class<?> f = field.getType();
                // Strings get "1", numbers 1, booleans false, Calendar and Date the current time,
                // and lists an empty ArrayList; any other type gets null.
                Object value = f == String.class ? "1"
                        : f == Integer.class || f == int.class ? (Object) 1
                        : f == Long.class || f == long.class ? (Object) 1L
                        : f == Double.class || f == double.class ? (Object) 1d
                        : f == Float.class || f == float.class ? (Object) 1f
                        : f == Boolean.class || f == boolean.class ? (Object) false
                        : f == Calendar.class ? Calendar.getInstance()
                        : f == Date.class ? new Date()
                        : List.class.isAssignableFrom(f) ? new ArrayList<>() : null;
                // Fields whose type has no value here keep whatever Gson left in them.
                if (value != null) field.set(item, value);
            }
        }
        return item;
    }
}
