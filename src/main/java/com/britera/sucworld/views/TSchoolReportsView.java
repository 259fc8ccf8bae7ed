/*
 * Shows a three-column grid of report options and opens a report activity for the option the user
 * taps. The grid's click listener goes through onReportSelected to handleReportSelection. For the
 * Toilets option, a dialog first asks for Boys or Girls and rewrites the option's type and value;
 * every other option launches directly. The target activity is found by the option's code in the
 * views package and receives the option and the user's unique code. Views are fetched through
 * findCachedView, which caches findViewById results for the life of the activity.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.OptionItem;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.SpacingItemDecoration;
import com.britera.sucworld.views.customui.adapters.HomeMenuAdapter2;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class TSchoolReportsView extends android.support.v7.app.AppCompatActivity {
    /**
     * Choices for the Toilets dialog, built at the end of setupReportGrid; their keys Boys and
     * Girls are the strings that the dialog callback compares against.
     */
    private NamedValue boysReport;
    /**
     * Taken from the UniqueCode extra and passed unchanged to every launched report; null when the
     * intent has no extras.
     */
    private String uniqueCode;
    private NamedValue girlsReport;
    /**
     * Keyed by view id and filled lazily by findCachedView.
     */
    private HashMap viewCache;

    /**
     * The class name is built from the activity name, e.g. package "com.britera.sucworld" and "XView"
     * give "com.britera.sucworld.views.XView". That activity must be declared in the manifest, or
     * startActivity throws.
     */
    private final void startReportActivity(OptionItem report) {
        String packageName = getPackageName();
        String activityName = report.getCode();
        // Report activities live in the ".views" package and are resolved by class name
        String className = packageName + ".views." + activityName;
        Intent reportIntent = new Intent();
        reportIntent.setClassName(getPackageName(), className);
        // This putExtra call compiles only because OptionItem is Parcelable or Serializable. On
        // the Toilets path the option arrives here with its type and value already rewritten.
        reportIntent.putExtra("ReportsDetails", report);
        reportIntent.putExtra("UniqueCode", uniqueCode);
        startActivity(reportIntent);
    }

    private final void handleReportSelection(OptionItem report) {
        // Exact, case-sensitive match because the ignoreCase flag is false; an option named
        // toilets in lower case would launch directly.
        if (StringsKt.equals(report.getName(), "Toilets", false)) {
            DialogUtils.showCustomButtonsDialog(this, boysReport, girlsReport, null, new LoadListener() {
                @Override
                public void onOkClicked() {
                    // Not used
                }

                @Override
                public void onResult(Object buttonIndex) {
                    // Results that are not Strings are ignored. The option itself is changed, so
                    // the grid's item keeps the last Boys or Girls type and value until the next
                    // choice overwrites them.
                    if (buttonIndex instanceof String) {
                        if (Intrinsics.areEqual(buttonIndex, "Boys")) {
                            report.setType("GetStatusOfToiletsBoys");
                            report.setValue("Boys Toilet Reports");
                        } else if (Intrinsics.areEqual(buttonIndex, "Girls")) {
                            report.setValue("Girls Toilet Reports");
                            report.setType("GetStatusOfToiletsGirls");
                        } else {
                            // Any other String choice launches nothing.
                            return;
                        }
                        TSchoolReportsView.launchReport(TSchoolReportsView.this, report);
                    }
                }
            });
        } else {
            startReportActivity(report);
        }
    }

    private final void setupReportGrid() {
        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);

        ((RecyclerView) findCachedView(ViewIds.reportsField)).addItemDecoration(new SpacingItemDecoration(10));
        RecyclerView reportsRecycler = (RecyclerView) findCachedView(ViewIds.reportsField);
        Intrinsics.checkNotNullExpressionValue(reportsRecycler, "reportsField");
        reportsRecycler.setLayoutManager(layoutManager);
        RecyclerView reportsRecycler1 = (RecyclerView) findCachedView(ViewIds.reportsField);
        Intrinsics.checkNotNullExpressionValue(reportsRecycler1, "reportsField");
        reportsRecycler1.setItemAnimator(new DefaultItemAnimator());
        ((RecyclerView) findCachedView(ViewIds.reportsField)).setHasFixedSize(false);
        // The click listener below reads this same list by position, so it must match the
        // adapter's row order.
        List reportItems = CommonUtils.buildReportItems();
        Intrinsics.checkNotNullExpressionValue(reportItems, "menuList");
        HomeMenuAdapter2 adapter = new HomeMenuAdapter2(TSchoolReportsView.this, reportItems);
        RecyclerView reportsRecycler2 = (RecyclerView) findCachedView(ViewIds.reportsField);
        Intrinsics.checkNotNullExpressionValue(reportsRecycler2, "reportsField");
        reportsRecycler2.setAdapter(adapter);
        ((RecyclerView) findCachedView(ViewIds.reportsField))
                .addOnItemTouchListener(new RecyclerItemClickListener(TSchoolReportsView.this,
                        (RecyclerView) findCachedView(ViewIds.reportsField),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // position indexes reportItems, so a tap on row n hands item n to
                                // the selection logic.
                                OptionItem selectedMenu = (OptionItem) reportItems.get(position);
                                Intrinsics.checkNotNullExpressionValue(selectedMenu, "selectedMenu");
                                TSchoolReportsView.onReportSelected(TSchoolReportsView.this, selectedMenu);
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {
                                // Not Used
                            }
                        }));
        // Built after the touch listener is added but still inside onCreate, so both choices exist
        // before any tap can reach handleReportSelection.
        String boys = getString(R.string.boys);
        boysReport = new NamedValue("Boys", boys);
        String girls = getString(R.string.girls);
        girlsReport = new NamedValue("Girls", girls);
    }

    /**
     * Static forwarder that takes the activity explicitly, letting the dialog callback reach the
     * private startReportActivity.
     */
    public static final void launchReport(TSchoolReportsView view, OptionItem report) {
        view.startReportActivity(report);
    }

    /**
     * Static forwarder used by the grid's click listener to reach the private
     * handleReportSelection.
     */
    public static final void onReportSelected(TSchoolReportsView view, OptionItem report) {
        view.handleReportSelection(report);
    }

    /**
     * Example: the first call for reportsField runs findViewById and stores the result, and later
     * calls return the stored view. A null result is stored too, but get then returns null again,
     * so every call for a missing id repeats findViewById.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * The layout must be set before setupReportGrid so the grid can be found, and uniqueCode is
     * read before the grid exists so it is in place for any launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tschool_reports_view);
        Intent intent = getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.uniqueCode = extras.getString("UniqueCode");
        }

        DebugLog.logInfo("Activity", "TSchoolReportsView");
        setupReportGrid();
    }
}
