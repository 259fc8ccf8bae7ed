/*
 * Shows a searchable list of SchoolInfo rows in a RecyclerView, colors two circle indicators on
 * each row and passes taps to a LoadListener. The constructor's dataList stays the full source,
 * while filteredItems is what getItemCount and onBindViewHolder read and what every click handler
 * indexes into. OrganizationsFilter matches school names against dataList and, when it publishes,
 * puts a new filteredItems list in place and redraws. Each click sends a NamedValue whose key is a
 * string resource naming the action and whose value is the tapped SchoolInfo.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView

import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SchoolInfo
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.views.customui.CustomCircleView

import java.util.ArrayList
import java.util.Locale

class OrganizationsAdapter(
    private  val context:Context,
    private  val dataList:MutableList<SchoolInfo>,
     private  val listener: LoadListener?
) : RecyclerView.Adapter<OrganizationsAdapter.OrganizationViewHolder>(), Filterable {
    private val inflater=LayoutInflater.from(context)
    /**
     * Created on the first getFilter call and reused after that.
     */
    private var filter:Filter?=null
    /**
     * The palette is resolved once at construction, so onBindViewHolder picks among these ints
     * instead of reading resources for each row.
     */
    private val color5= ContextCompat.getColor(context, R.color.color5)
    private val color4= ContextCompat.getColor(context, R.color.color4)
    private val orange= ContextCompat.getColor(context,R.color.orange)
    private val trsPink= ContextCompat.getColor(context,R.color.trs_pink)
    private val violet= ContextCompat.getColor(context,R.color.violet)
    private val brown= ContextCompat.getColor(context,R.color.brown)
    private val yellow= ContextCompat.getColor(context,R.color.yellow)
    /**
     * Despite its name, this reads R.color.scratch_start_gradient; it is the fallback status
     * color.
     */
    private val green= ContextCompat.getColor(context,R.color.scratch_start_gradient)
    private val red= ContextCompat.getColor(context,R.color.red)
    private var filteredItems:MutableList<SchoolInfo> =ArrayList()
    /**
     * filteredItems starts as a copy of dataList, so the first display is unfiltered and later
     * filtering never alters dataList itself.
     */
    init {
        filteredItems.clear()
        filteredItems.addAll(dataList)
    }

   /**
    * Each condition sets its views in both branches, so a recycled row keeps no state from the
    * item it showed before.
    */
   override fun onBindViewHolder(holder: OrganizationViewHolder, position: Int) {
        val info=filteredItems[position]
        holder.schoolNameView?.text=info.schoolName
       val basicInfo=info.basicSchoolInfo
       // A value of 0 shows red and enables the layout, so only then does a tap reach its click
       // listener; any other value shows color5 and disables the layout.
       if(basicInfo==0){
           holder.basicInfoView?.setCircleFillColor(red)
           holder.basicInfoView?.setCircleStrokeColor(red)
           holder.basicInfoLayout?.isEnabled=true
       }else{
           holder.basicInfoView?.setCircleFillColor(color5)
           holder.basicInfoView?.setCircleStrokeColor(color5)
           holder.basicInfoLayout?.isEnabled=false
       }
       // Both date views read actionDate; this one uses the day-month-year format and is cleared
       // and hidden when the date is empty.
       val dateTime=info.actionDate
       if(!TextUtils.isEmpty(dateTime)) {
           holder.dateTimeView?.visibility=View.VISIBLE
           holder.dateTimeView?.text = DateUtils.formatMillisDmyDateTime(dateTime)
       }else{
           holder.dateTimeView?.visibility=View.GONE
           holder.dateTimeView?.text = ""
       }
       // The same actionDate in month-day-year format, hidden when empty.
       val actionDateTime=info.actionDate
       if(!TextUtils.isEmpty(actionDateTime)) {
           holder.actionDateTimeView?.visibility=View.VISIBLE
           holder.actionDateTimeView?.text = DateUtils.formatMillisMdyDateTime(actionDateTime)
       }else{
           holder.actionDateTimeView?.visibility=View.GONE
       }
        // Positions are stored as tags so the handlers below can find the item when tapped; a tag
        // holds the position as of the last bind.
        holder.entryButton?.tag=position
        holder.exitButton?.tag=position
       holder.basicInfoLayout?.tag=position
       holder.statusLayout?.tag=position
        // Each handler reads the tag back, looks the item up in filteredItems and sends a
        // NamedValue; with a null listener the tap does nothing.
        holder.entryButton?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val index=v?.tag as Int
                val schoolItem=filteredItems[index]
                val value=NamedValue()
                value.key=context.getString(R.string.entry)
                value.value=schoolItem
                listener?.onResult(value)
            }
        })

        holder.exitButton?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val index=v?.tag as Int
                val schoolItem=filteredItems[index]
                val value=NamedValue()
                value.key=context.getString(R.string.exit)
                value.value=schoolItem
                listener?.onResult(value)
            }
        })
       holder.basicInfoLayout?.setOnClickListener(object : View.OnClickListener {
           override fun onClick(v: View?) {
               val index = v?.tag as Int
               val schoolItem = filteredItems[index]
               val value = NamedValue()
               value.key = context.getString(R.string.basic_info)
               value.value = schoolItem
               listener?.onResult(value)
           }
       })
       holder.statusLayout?.setOnClickListener(object : View.OnClickListener {
           override fun onClick(v: View?) {
               val index = v?.tag as Int
               val schoolItem = filteredItems[index]
               val value = NamedValue()
               value.key = context.getString(R.string.status)
               value.value = schoolItem
               listener?.onResult(value)
           }
       })
       // Maps actionStatus to the status circle's color: for example 13 gives orange, and any
       // value outside 11 to 17, such as 0, gives green.
       var colorCode=0
       when(info.actionStatus){
           11->{
               colorCode=color5
           }
           12->{
               colorCode=color4
           }
           13->{
               colorCode=orange
           }
           14->{
               colorCode=trsPink
           }
           15->{
               colorCode=violet
           }
           16->{
               colorCode=brown
           }
           17->{
               colorCode=yellow
           }
           else->{
               colorCode=green
           }
       }
       holder.statusView?.setCircleFillColor(colorCode)
       holder.statusView?.setCircleStrokeColor(colorCode)
    }
   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganizationViewHolder {
       val view=inflater.inflate(R.layout.fs_organizations_list_items_view,parent,false)
       return OrganizationViewHolder(view)
    }

    /**
     * Replaces the contents of filteredItems in place without notifying, so the change shows only
     * after a notify call or rebind; the filter still searches the constructor's dataList.
     */
    fun updateFilteredItems(dataList: MutableList<SchoolInfo>){
        filteredItems.clear()
        filteredItems.addAll(dataList)
    }

    override fun getItemCount(): Int {

        return filteredItems.size
    }

    override fun getFilter(): Filter {
        if(filter==null){
            filter=OrganizationsFilter()
        }
        return filter!!
    }


    /**
     * Finds the row's views once per holder; the bind code uses ?. on each, so a missing id leaves
     * that view untouched.
     */
    inner  class OrganizationViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        val schoolNameView=itemView.findViewById<TextView>(ViewIds.school_name_field)
        val entryButton=itemView.findViewById<Button>(ViewIds.entry_field)
        val exitButton=itemView.findViewById<Button>(ViewIds.exit_field)
        val basicInfoLayout=itemView.findViewById<LinearLayout>(ViewIds.basic_info_layout_field)
        val basicInfoView=itemView.findViewById<CustomCircleView>(ViewIds.basic_info_field)
        val statusLayout=itemView.findViewById<LinearLayout>(ViewIds.status_layout_field)
        val statusView=itemView.findViewById<CustomCircleView>(ViewIds.status_field)
        val dateTimeView=itemView.findViewById<TextView>(ViewIds.date_time_field)
        val actionDateTimeView=itemView.findViewById<TextView>(ViewIds.action_date_time_field)
    }

    inner class OrganizationsFilter:Filter(){
        /**
         * Runs on the Filter's worker thread. It does a case-insensitive substring match on
         * schoolName using the default locale, so "high" keeps "Govt High School"; an empty
         * constraint keeps every item, and a null schoolName never matches.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterResults=FilterResults()
            val matchedItems:MutableList<SchoolInfo> =ArrayList()
            if(constraint.isNotEmpty()){
                val searchKey=constraint.toString().toLowerCase(Locale.getDefault())
                for(item in dataList){
                    val schoolName=item.schoolName?.toLowerCase(Locale.getDefault())
                   if(schoolName?.contains(searchKey)==true){
                    matchedItems.add(item)
                   }
                }
            }else{
                matchedItems.addAll(dataList)
            }
            filterResults.count=matchedItems.size
            filterResults.values=matchedItems
            return filterResults
        }

        /**
         * Runs on the main thread. It puts the result list in place of filteredItems rather than
         * copying into it, then redraws all rows.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            filteredItems=results.values as MutableList<SchoolInfo>
            notifyDataSetChanged()
        }
    }
}
