/*
 * Lists Worksheet entries with the subject, a labelled deadline and the worksheet name, plus two
 * buttons whose visibility depends on isActive. The deadline label is read from resources once, at
 * construction. setItems swaps the backing list reference. Each bind tags the buttons with the row
 * position. The write button passes the raw Worksheet to LoadListener.onResult, while the results
 * button sends a NamedValue keyed "ViewResults" that carries only the worksheet id.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.Worksheet
import com.britera.sucworld.utils.DateUtils

class ExaminationsAdapter constructor(context: Context, dataList: List<Worksheet>,
                                      private val interfaceListener: LoadListener) : RecyclerView.Adapter<ExaminationsAdapter.ExaminationViewHolder>() {

    private val deadLineLabel = context.getString(R.string.dead_line)
    private val inflater = LayoutInflater.from(context)
    /**
     * Replaced wholesale by setItems. No change notification is sent from there, so rows refresh
     * only when the caller notifies the adapter.
     */
    private var items: List<Worksheet> = dataList

    fun setItems(dataList: MutableList<Worksheet>) {
        items = dataList
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ExaminationViewHolder, position: Int) {
        val detail = items[position]
        holder.subjectNameView?.let {  it.text = detail.subjectName }

        // The label and the formatted deadline are joined with a single space character, giving
        // the label, a space, then the day-month-year text.
        val deadLineText = deadLineLabel + ' ' + DateUtils.formatMillisDmy(detail.deadLine)
        holder.deadLineDateView?.let {  it.text = deadLineText }

        holder.worksheetNameView?.let {  it.text = detail.workSheetName  }
        holder.writeExamButton?.tag = position
        holder.writeExamButton?.setOnClickListener{ view ->
            val index = view.tag as Int
            val myData = items[index]
            interfaceListener.onResult(myData)
        }
        // The two buttons are mutually exclusive: an active worksheet hides the write button and
        // shows the results button, and an inactive one does the reverse.
        val visibility = if (detail.isActive) android.view.View.GONE else android.view.View.VISIBLE
        holder.writeExamButton?.visibility = visibility
        val resultsVisibility = if (detail.isActive) android.view.View.VISIBLE else android.view.View.GONE
        holder.viewResultsButton?.visibility = resultsVisibility
        holder.viewResultsButton?.tag = position
        holder.viewResultsButton?.setOnClickListener { view ->
            val index = view.tag as Int
            val myData = items[index]
            val transfer = NamedValue()
            // Unlike the write button, this sends only workSheetId inside a keyed NamedValue, so
            // the receiver tells the two events apart by payload type and key.
            transfer.key = "ViewResults"
            transfer.value = myData.workSheetId
            interfaceListener.onResult(transfer)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExaminationViewHolder {
        val view = inflater.inflate(R.layout.ps_online_examinations_list_items, parent, false)
        return ExaminationViewHolder(view)
    }


    inner class ExaminationViewHolder constructor(view:View?) : RecyclerView.ViewHolder(view!!) {
        val subjectNameView:TextView? = itemView.findViewById(ViewIds.subject_name_field)
        val deadLineDateView:TextView? = itemView.findViewById(ViewIds.dead_line_date_field)
        val worksheetNameView:TextView? = itemView.findViewById(ViewIds.work_sheet_name_field)
        val writeExamButton:Button? = itemView.findViewById(ViewIds.write_exam_btn_field)
        val viewResultsButton:Button? = itemView.findViewById(ViewIds.view_results_btn_field)
    }
}
