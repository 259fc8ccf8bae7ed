/*
 * Shows one row per SummaryData with a label and three counts, and turns a tap on any count into a
 * LoadListener.onResult call. onCreateViewHolder inflates the row layout, and CallViewHolder looks
 * up its four TextViews once. onBindViewHolder then fills those views and wires the click
 * listeners each time a row is bound. A tap writes a marker into the item's fourthCount and sends
 * the item wrapped in a NamedValue keyed by a localized string.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SummaryData

class CallAnalyticsAdapter  constructor(private val context: Context,private val interfaceListener:LoadListener,
                                        private val items:List<SummaryData>): RecyclerView.Adapter<CallAnalyticsAdapter.CallViewHolder>() {

    /**
     * Created once from the constructor context and reused for every row inflation.
     */
    private val inflater:LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CallViewHolder {
        val view = inflater.inflate(R.layout.dt_call_analytics_display_list_items_view,viewGroup,false)
        return CallViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(viewHolder: CallViewHolder, position: Int) {
        val summaryData = items[position]
        // The columns do not follow field order: incoming shows firstCount, outgoing shows
        // thirdCount and missed shows secondCount.
        viewHolder.dateView?.let {  it.text = summaryData.label }
        viewHolder.incomingCallsView?.let {  it.text = summaryData.firstCount.toString()}
        viewHolder.outgoingCallsView?.let {  it.text = summaryData.thirdCount.toString()}
        viewHolder.missedCallsView?.let {  it.text = summaryData.secondCount.toString()}
        // The bound position is stored as a tag so each listener looks up its item at click time.
        // Rebinding a recycled holder overwrites both the tag and the listener.
        viewHolder.incomingCallsView?.tag = position
        viewHolder.outgoingCallsView?.tag = position
        viewHolder.missedCallsView?.tag = position
        viewHolder.incomingCallsView?.setOnClickListener { view ->
            val index = view.tag as Int
            val myData = items[index]
            // This changes the shared item inside items, so the marker stays on it after the
            // event. Missed sets 1, incoming sets 2 and outgoing sets 3, and the receiver can read
            // the value back from the item.
            myData.fourthCount = 2
            val transfer = NamedValue()
            transfer.key = context.getString(R.string.incoming_calls)
            transfer.value = myData
            interfaceListener.onResult(transfer)
        }
        viewHolder.outgoingCallsView?.setOnClickListener { view ->
            val index = view.tag as Int
            val myData = items[index]
            myData.fourthCount = 3
            val transfer = NamedValue()
            transfer.key = context.getString(R.string.out_going_calls)
            transfer.value = myData
            interfaceListener.onResult(transfer)
        }
        viewHolder.missedCallsView?.setOnClickListener { view ->
            val index = view.tag as Int
            val myData = items[index]
            myData.fourthCount = 1
            val transfer = NamedValue()
            transfer.key = context.getString(R.string.missed_calls)
            transfer.value = myData
            interfaceListener.onResult(transfer)
        }

    }

    /**
     * Views are looked up once per holder. An id missing from the layout leaves its field null,
     * and the safe calls in onBindViewHolder then skip that view.
     */
    inner class CallViewHolder constructor(view: View?) : RecyclerView.ViewHolder(view!!) {
        val dateView:TextView? = itemView.findViewById(ViewIds.date_field)
        val incomingCallsView:TextView? = itemView.findViewById(ViewIds.incoming_calls_field)
        val outgoingCallsView:TextView? = itemView.findViewById(ViewIds.out_going_calls_field)
        val missedCallsView:TextView? = itemView.findViewById(ViewIds.missed_calls_field)
    }
}
