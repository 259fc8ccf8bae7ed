/*
 * Shows call log entries in a RecyclerView, one row per entry with the mobile number, the duration
 * and a 12-hour start time. Each row's play area carries its adapter position as a tag. A tap on
 * it flips that entry's isSelected flag and hands the entry to the LoadListener. The adapter never
 * refreshes rows itself, so any visible change after a tap is up to the listener's side.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.CallLog
import com.britera.sucworld.utils.DateUtils

/**
 * A null list shows no rows, and entries that are not CallLog are not bound.
 */
class CallLogsAdapter(context: Context, private val listener: LoadListener, private val items: List<*>?) : RecyclerView.Adapter<CallLogsAdapter.CallLogViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The views are looked up once per inflated row and reused each time RecyclerView rebinds the
     * holder to another position.
     */
    inner class CallLogViewHolder : RecyclerView.ViewHolder {
        val mobileNoView: TextView?
        val timeView: TextView?
        val durationView: TextView?

        val audioPlayLayout: RelativeLayout?
        constructor(view: View) : super(view) {
            mobileNoView = itemView.findViewById(ViewIds.mobile_no_field)
            durationView = itemView.findViewById(ViewIds.duration_field)
            audioPlayLayout = itemView.findViewById(ViewIds.audio_play_layout_field)
            val playOrPauseIcon: ImageView? = itemView.findViewById(ViewIds.play_or_pause_icon_field)
            timeView = itemView.findViewById(ViewIds.time_field)
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(viewHolder: CallLogViewHolder, position: Int) {
        val item = items?.get(position)
        if (item is CallLog) {
            viewHolder.mobileNoView?.text = item.mobileNo

            viewHolder.durationView?.text = item.duration

            viewHolder.timeView?.text = DateUtils.formatMillisTime12(item.callStartTime)

            // The position is stored on the view rather than captured, so the click handler reads
            // whichever row this recycled view was last bound to.
            viewHolder.audioPlayLayout?.tag = position

            // The handler is replaced on every bind, and toggling isSelected changes the item held
            // in the shared list itself, not a copy made for the row.
            viewHolder.audioPlayLayout?.setOnClickListener(object: View.OnClickListener {
                override fun onClick(it: View?) {
                    val tag = it?.tag as Int
                    val item = items?.get(tag)
                    val callItem = item as CallLog
                    callItem.isSelected = !callItem.isSelected
                    listener.onResult(callItem)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallLogViewHolder {
        // Passing false for attachToRoot lets RecyclerView add the row itself while the parent's
        // layout params still apply.
        val view = inflater.inflate(R.layout.dt_call_analytics_display_calls_list_items_view, parent, false)
        val holder = CallLogViewHolder(view)
        return holder
    }
}
