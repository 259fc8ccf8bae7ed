/*
 * Shows each WorksheetDetail as a row with its name, an arrow image and two buttons, and each tap
 * forwards the item to LoadListener.onResult inside a NamedValue. The key tells the receiver which
 * control was used: "Details" for the arrow, "DueAssignmentDate" for the date button and
 * "ResultsData" for the results button. setItems swaps the backing list. Bound positions stored as
 * view tags map taps back to items.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.WorksheetDetail

class WorkSheetsAdapter constructor(context: Context, dataList: List<WorksheetDetail>,
                                    private val interfaceListener: LoadListener) : RecyclerView.Adapter<WorkSheetsAdapter.WorkSheetViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Replaced by setItems, and this class sends no change notification when that happens.
     */
    private var items: List<WorksheetDetail> = dataList

    fun setItems(dataList: MutableList<WorksheetDetail>) {
        items = dataList
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: WorkSheetViewHolder, position: Int) {
        val myDetail = items[position]
        holder.nameView?.let {  it.text = myDetail.workSheetName}
        // Storing the position in the tag lets the listener read the item at tap time instead of
        // capturing it. A recycled holder gets a new tag and a new listener on rebind.
        holder.arrowImageView?.tag = position
        holder.arrowImageView?.setOnClickListener { view ->
            val index = view.tag as Int
            val myData = items[index]
            val transfer = NamedValue()
            transfer.key = "Details"
            transfer.value = myData
            interfaceListener.onResult(transfer)
        }
        holder.giveDateButton?.tag = position
        holder.giveDateButton?.setOnClickListener { view ->
            val index = view.tag as Int
            val myData = items[index]
            val transfer = NamedValue()
            transfer.key = "DueAssignmentDate"
            transfer.value = myData
            interfaceListener.onResult(transfer)
        }
        holder.viewResultsButton?.tag = position
        holder.viewResultsButton?.setOnClickListener { view ->
            val index = view.tag as Int
            val myData = items[index]
            val transfer = NamedValue()
            transfer.key = "ResultsData"
            transfer.value = myData
            interfaceListener.onResult(transfer)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkSheetViewHolder {
        val view = inflater.inflate(R.layout.work_sheets_list_items, parent,false)
        return WorkSheetViewHolder(view)
    }

    inner class WorkSheetViewHolder constructor(view: View?) : RecyclerView.ViewHolder(view!!) {

         /**
          * findViewById returns null when an id is absent from the layout, and the safe calls in
          * onBindViewHolder tolerate that.
          */
         val nameView = itemView.findViewById<TextView>(ViewIds.work_sheet_name_field)
         val arrowImageView = itemView.findViewById<ImageView>(ViewIds.right_arrow_image_field)
         val giveDateButton = itemView.findViewById<Button>(ViewIds.give_assignment_date_field)
         val viewResultsButton = itemView.findViewById<Button>(ViewIds.view_results_field)

    }
}
