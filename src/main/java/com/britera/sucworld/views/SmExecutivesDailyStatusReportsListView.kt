/*
 * Shows the report records passed from the verification screen, opens an approval dialog when a
 * row is tapped, and redraws that row when the dialog reports back. onCreate reads UniqueCode and
 * the list extra, prepares the RecyclerView and copies each SchoolPhotoRecord into reportList. It
 * then attaches an adapter over that same list. An empty or missing list finishes the activity at
 * once. The dialog gets reportListener, which finds the returned record in reportList and notifies
 * the adapter for that one position.
 */
package com.britera.sucworld.views

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.SchoolPhotoRecord
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.views.customui.RecyclerItemClickListener
import com.britera.sucworld.views.customui.adapters.ExecutivesDailyStatusAdapter
import com.britera.sucworld.views.customui.dialogs.ExecutiveApprovalDialog

class SmExecutivesDailyStatusReportsListView : AppCompatActivity() {

    private var uniqueCode: String? = null
    /**
     * Raw list from the intent, typed List<*> because it is read back from a Serializable; only
     * its SchoolPhotoRecord items reach reportList.
     */
    private var reports: List<*>? = null
    private var adapter: ExecutivesDailyStatusAdapter? = null
    private val reportList: MutableList<SchoolPhotoRecord> = ArrayList()
    /**
     * indexOf relies on SchoolPhotoRecord equality, so a record returned by the dialog updates a
     * row only if it matches an entry in reportList; otherwise nothing is redrawn.
     */
    private val reportListener: LoadListener = object : LoadListener {
        override fun onOkClicked() {}
        override fun onResult(`object`: Any?) {
            if (`object` is SchoolPhotoRecord) {
                val index = reportList.indexOf(`object`)
                if (index > -1) {
                    when (adapter) {
                        null -> {
                        }
                        else -> adapter?.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    private fun showApprovalDialog(report: SchoolPhotoRecord) {
        // Taps open the dialog only for records with photoVerification 1 and a non-empty
        // schoolPhoto; other rows ignore the tap.
        if (report.photoVerification == 1 && !TextUtils.isEmpty(report.schoolPhoto)) {
            val approvalDialog = ExecutiveApprovalDialog.newInstance(uniqueCode, report)
            approvalDialog.setListener(reportListener)
            if (!isFinishing) {
                approvalDialog.show(supportFragmentManager, "Show Dialog")
            }
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(ViewIds.dailyStatusReportsListField)
        recyclerView.setHasFixedSize(false)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)
        itemDecoration.setDrawable(dividerDrawable!!)
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.addOnItemTouchListener(RecyclerItemClickListener(this, recyclerView, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // reportList is the same list the adapter shows, so the tapped position indexes
                // the right record.
                reportList[position].apply {
                    showApprovalDialog(this)
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {}
        }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sm_executives_daily_status_reports_list_view)
        DebugLog.logInfo("Activity", "SmEntryExitVerificationView")
        val extras = intent.extras
        if (extras != null) {
            uniqueCode = extras.getString("UniqueCode")
            reports = extras.getSerializable("ExecutivesDailyStatusList") as MutableList<*>?
        }
        setupRecyclerView()
        // A null list counts as size 0 and goes to finish below.
        if (reports?.size ?: 0 > 0) {
            reports?.run {
                forEach { item ->
                    if (item is SchoolPhotoRecord) {
                        reportList.add(item)
                    }
                }
            }

            adapter = ExecutivesDailyStatusAdapter(this, reportList)
            val recyclerView = findViewById<RecyclerView>(ViewIds.dailyStatusReportsListField).also { recyclerView ->
                recyclerView.adapter = adapter
            }
        } else {
            finish()
        }
    }
}
