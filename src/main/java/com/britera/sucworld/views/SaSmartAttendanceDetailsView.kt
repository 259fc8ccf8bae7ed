/*
 * Shows a list of smart attendance records, passed in the launching intent under
 * "SmartAttendanceList", in a RecyclerView with a custom divider. The adapter is set only when the
 * list exists and is not empty; otherwise the view stays blank. The divider is added in every
 * case.
 */
package com.britera.sucworld.views

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.views.customui.adapters.SmartAttendanceAdapter

class SaSmartAttendanceDetailsView : AppCompatActivity() {
    /**
     * Null when the extras or the key are missing; a serialized value that is not a list would
     * throw on the cast.
     */
    private var attendanceList: List<*>? = null

    private fun setupDivider() {
        findViewById<RecyclerView>(ViewIds.smartAttendanceListField).apply {
            setHasFixedSize(false)
            val itemDecoration = DividerItemDecoration(this@SaSmartAttendanceDetailsView, DividerItemDecoration.VERTICAL)
            // The !! throws if the divider drawable cannot be loaded.
            val divider = ContextCompat.getDrawable(this@SaSmartAttendanceDetailsView, R.drawable.recycler_decoration_divider)!!
            itemDecoration.setDrawable(divider)
            addItemDecoration(itemDecoration)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_smart_attendance_details_view)
        DebugLog.logInfo("Activity", "SaSmartAttendanceDetailsView")

        val intent = getIntent()
        val extras = intent.extras
        if (extras != null) {
            attendanceList = extras.getSerializable("SmartAttendanceList") as MutableList<*>?
        }

        attendanceList?.let { list ->
            if (list.isNotEmpty()) {
                val adapter = SmartAttendanceAdapter(this, list)
                findViewById<RecyclerView>(ViewIds.smartAttendanceListField).adapter = adapter
            }
        }

        // Runs after the adapter is set, but it does not depend on it, since the decoration
        // applies to whatever items are drawn later.
        setupDivider()
    }
}
