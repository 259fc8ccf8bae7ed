/*
 * Shows the list passed in the CustomDatesList extra through WorkAnalyticsAdapter in a
 * RecyclerView with a divider between rows. When the list is missing or empty, it shows a
 * not-found dialog instead and closes the screen once that dialog is confirmed.
 */
package com.britera.sucworld.views

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.views.customui.adapters.WorkAnalyticsAdapter
import java.util.Objects

class DtWorkAnalyticsDisplayView : AppCompatActivity() {

    /**
     * Stays null when the intent carries no extras, and that leads to the not-found dialog.
     */
    private var customDates: List<*>? = null
    private fun setupRecyclerView() {
        findViewById<RecyclerView>(ViewIds.customDatesField).setHasFixedSize(false)
        (findViewById<RecyclerView>(ViewIds.customDatesField))?.itemAnimator= DefaultItemAnimator()
        val mDividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        mDividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider))!!)
        findViewById<RecyclerView>(ViewIds.customDatesField).addItemDecoration(mDividerItemDecoration)
    }

    private fun showNotFoundAndFinish() {
        if (!isFinishing) {
            // An anonymous listener is used because this activity does not implement LoadListener,
            // and only OK has any effect.
            DialogUtils.showOkDialog(this, getString(R.string.calls_log_not_found),object : LoadListener {
                override fun onResult(obj: Any?) {

                }
                override fun onOkClicked() {
                    finish()
                }

            } )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dt_work_analytics_display_view)
        DebugLog.logInfo("Activity","DtWorkAnalyticsDisplayView")
        setupRecyclerView()
        val bundle = intent.extras
        if (bundle != null) {
            customDates = bundle.getSerializable("CustomDatesList") as MutableList<*>
        }

        // A list with size 0 is treated the same as a missing one.
        if (customDates != null && customDates!!.size > 0) {
            val adapter = WorkAnalyticsAdapter(this@DtWorkAnalyticsDisplayView, customDates!!)
            (findViewById<RecyclerView>(ViewIds.customDatesField)).adapter = adapter
        } else {
            showNotFoundAndFinish()
        }
    }
}
