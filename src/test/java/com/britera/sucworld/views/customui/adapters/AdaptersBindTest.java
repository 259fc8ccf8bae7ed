package com.britera.sucworld.views.customui.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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

    private static final String ADAPTERS = ""
            + " AchievementsAdapter AlbumPagerAdapter AlbumPhotosAdapter AlbumPhotosPagerAdapter "
            + " AppointmentsAdapter CallAnalyticsAdapter CcClientHistoryAdapter ChangeMarksAdapter ChatBotAdapter "
            + " ClassTeacherMappingAdapter ClassUpdatesAdapter ClientInfoHistoryAdapter ClientReferenceAdapter "
            + " ColoredTextAdapter ColoredTextAdapter2 CustomSpinnerAdapter CustomTextAdapter "
            + " CustomizableTextAdapter DeleteConcessionAdapter DeleteFeesStandardizationDetailsAdapter "
            + " DeliveryReportsAdapter DemoYouTubeAdapter DigitalizationStatusAdapter DocumentsAdapter "
            + " DualLayoutTextAdapter ExamMarksAdapter2 ExaminationsAdapter ExecutiveListAdapter "
            + " ExecutiveMoneyTransferAdapter ExecutiveSelectionAdapter ExecutiveStatusReportsAdapter "
            + " ExecutivesDailyStatusAdapter FeedbackSurveyQuestionsAdapter GalleryAlbumAdapter HallTicketAdapter "
            + " HomeMenuAdapter HomeWorkAttachmentsAdapter HomeWorksAdapter InstantCommentsAdapter "
            + " IntegerListAdapter LabelAdapter LeaveApprovalsAdapter LeaveRequestAdapter "
            + " LiveClassesSettingsAdapter MarksAdapter MarksInsertionAdapter MessageUpdatesAdapter "
            + " NewPhotosAdapter NewRegistrationsSmsAdapter OrganizationAdapter OrganizationHeadAdapter "
            + " PaymentDetailsAdapter PettyCashAdapter PettyCashApprovalsAdapter ProcessTrackerAdapter "
            + " ProductListAdapter QuestionsAdapter RankingAdapter RechargeDetailsAdapter RegistrationStatusAdapter "
            + " RegistrationStatusAdapter2 RejectedCardsAdapter SaAttendanceReportsAdapter "
            + " SaDCCertificateProgrammePendingAdapter SaFeesDueSmsStudentDetailsAdapter SaPaymentDetailsAdapter "
            + " SaRewardsAdapter SalesTargetsAdapter SchoolDetailsAdapter SchoolStatusAdapter SchoolStudentsAdapter "
            + " SelectableTextAdapter SmartAttendanceAdapter SpinnerItemAdapter SpinnerTextAdapter "
            + " SpinnerTextAdapter2 StaffAccessAdapter StaffCheckboxAdapter StaffDetailsAdapter "
            + " StudentAbsentsReportAdapter StudentCheckboxAdapter StudentPermissionAdapter StudentSyncAdapter "
            + " SupportTicketAdapter TaskHistoryAdapter TeacherMappingAdapter TextAdapter TextItemAdapter "
            + " TextItemAdapter2 TextItemAdapter3 TextListAdapter TextListAdapter2 TextRecyclerAdapter "
            + " ThumbnailVideoAdapter TodayTasksAdapter TodayTasksAdapter2 ToggleTextListAdapter "
            + " VehicleDetailsAdapter VideoListAdapter VideoListAdapter2 VideoOrTheoryClassesAdapter "
            + " WorkAnalyticsAdapter WorkSheetsAdapter YoutubeThumbnailAdapter ";

    @Test
    public void everyAdapterBindsAnItemIntoItsLayout() throws Exception {
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // the app's own Picasso is in place
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        List<String> failures = new ArrayList<>();
        for (String name : ADAPTERS.trim().split("\\s+")) {
            try {
                bind(activity, Class.forName(getClass().getPackage().getName() + "." + name));
            } catch (Throwable e) {
                Throwable cause = e.getCause() != null && e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                failures.add(name + ": " + cause);
            }
        }
        assertEquals("", String.join("\n", failures));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bind(Activity activity, Class<?> type) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        Type[] params = constructor.getGenericParameterTypes();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            args[i] = argument(activity, params[i]);
        }
        Object adapter = constructor.newInstance(args);
        FrameLayout parent = new FrameLayout(activity);
        if (adapter instanceof RecyclerView.Adapter) {
            RecyclerView.Adapter recycler = (RecyclerView.Adapter) adapter;
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            RecyclerView.ViewHolder holder = recycler.onCreateViewHolder(list, recycler.getItemViewType(0));
            recycler.onBindViewHolder(holder, 0);
        } else if (adapter instanceof Adapter) {
            ((Adapter) adapter).getView(0, null, parent);
        } else {
            ((PagerAdapter) adapter).instantiateItem(parent, 0);
        }
    }

    private static Object argument(Activity activity, Type type) throws Exception {
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (raw.isAssignableFrom(Activity.class) || raw == Context.class) return activity;
        if (raw == LoadListener.class) return new LoadListener() {
            @Override public void onStart2() { }
            @Override public void onResult(Object result) { }
        };
        if (raw == String.class) return "1";
        if (raw == int.class) return 0;
        if (List.class.isAssignableFrom(raw) || raw == Object.class) {
            List<Object> items = new ArrayList<>();
            Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            items.add(element instanceof Class && element != Object.class ? filled((Class<?>) element) : "1");
            return items;
        }
        return null;
    }

    /** An item as the server's JSON would give it, with every plain field set. */
    private static Object filled(Class<?> type) throws Exception {
        Object item = new Gson().fromJson("{}", type);
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                Class<?> f = field.getType();
                Object value = f == String.class ? "1"
                        : f == Integer.class || f == int.class ? (Object) 1
                        : f == Long.class || f == long.class ? (Object) 1L
                        : f == Double.class || f == double.class ? (Object) 1d
                        : f == Float.class || f == float.class ? (Object) 1f
                        : f == Boolean.class || f == boolean.class ? (Object) false
                        : f == Calendar.class ? Calendar.getInstance()
                        : f == Date.class ? new Date()
                        : List.class.isAssignableFrom(f) ? new ArrayList<>() : null;
                if (value != null) field.set(item, value);
            }
        }
        return item;
    }
}
