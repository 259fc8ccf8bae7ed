/*
 * Shows the SubjectSchedule list handed over by SaGenerateHallTicketOneView in a RecyclerView
 * through HallTicketAdapter. onCreate reads that list from the intent extras, sets the
 * RecyclerView's animator and row dividers, and binds the adapter only when the list has entries.
 */
package com.britera.sucworld.views

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import com.britera.sucworld.R
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.views.customui.adapters.HallTicketAdapter
import com.britera.sucworld.ViewIds
import android.support.v7.widget.RecyclerView

class SaGenerateHallTicketTwoView : AppCompatActivity() {

    private var subjectsAdapter: HallTicketAdapter? = null
    /**
     * Star-typed because getSerializable returns an untyped list. Stays null when the extras or
     * the key are missing.
     */
    private var examSubjects:List<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generate_hall_tickets_two_view)
        DebugLog.logInfo("Activity", "SaGenerateHallTicketTwoView")
        val extras = intent.extras
        if (extras != null) {
            val classId = extras.getInt("SelectedClassDetails")
            val uniqueCode = extras.getString("UniqueCode")
            examSubjects = extras.getSerializable("ExamSubjectsList") as MutableList<*>?
        }
        setupRecyclerView()
        // A null or empty list leaves the RecyclerView without an adapter, so no rows are shown.
        if(examSubjects?.size?:0 >0){
            subjectsAdapter = HallTicketAdapter(this, examSubjects)
            findViewById<RecyclerView>(ViewIds.examSubjectsListField).adapter = subjectsAdapter
        }

    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(ViewIds.examSubjectsListField).setHasFixedSize(false)
        findViewById<RecyclerView>(ViewIds.examSubjectsListField).itemAnimator = DefaultItemAnimator()
        // Draws a line between stacked rows using the app's divider drawable in place of the
        // default one.
        val decoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        val horizontalDivider = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)
        decoration.setDrawable(horizontalDivider!!)
        findViewById<RecyclerView>(ViewIds.examSubjectsListField).addItemDecoration(decoration)
    }
}
