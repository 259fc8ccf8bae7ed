/*
 * Lists SchoolContact entries in a RecyclerView, showing the school, head master, mandal, school
 * id and mobile number, and reports call taps through a non-null LoadListener. Binding and clicks
 * both read dataList directly, and updateDataList replaces the reference without notifying, so the
 * caller triggers the redraw.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SchoolContact

class SchoolDetailsAdapter(
    context: Context,
    private var dataList: MutableList<SchoolContact>,
    private val interfaceListener: LoadListener
) : RecyclerView.Adapter<SchoolDetailsAdapter.SchoolDetailsViewHolder>() {
    private val inflater=LayoutInflater.from(context)

    fun updateDataList(dataList: MutableList<SchoolContact>){
        this.dataList=dataList
    }

    override fun getItemCount(): Int {

        return dataList.size
    }

    override fun onBindViewHolder(viewHolder: SchoolDetailsViewHolder, position: Int) {
        val item=dataList[position]
        viewHolder.schoolNameView?.text=item.school
        viewHolder.headMasterNameView?.text=item.headMasterName
        // The address field shows the mandal.
        viewHolder.addressView?.text=item.mandal
        viewHolder.diseCodeView?.text=item.schoolId
        // The position tag lets the click handler find the contact when the row is tapped.
        viewHolder.callIconLayout?.tag=position
        val mobile=item.mobileNumber
        // The call area appears only for a non-empty mobile number; otherwise the number text is
        // cleared and the area hidden, so a recycled row never shows a stale number.
        if(!TextUtils.isEmpty(mobile)) {
            viewHolder.callIconLayout?.visibility = View.VISIBLE
            viewHolder.mobileNoView?.text = mobile
        }else{
            viewHolder.mobileNoView?.text = ""
            viewHolder.callIconLayout?.visibility = View.GONE
        }
        // Sends a NamedValue keyed "DialNumber" whose value is the mobile number string, read
        // again from dataList at the tagged position; dialing is left to the listener.
        viewHolder.callIconLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val index = v?.tag as Int
                val clickItem = dataList[index]
                val number = clickItem.mobileNumber
                val value = NamedValue()
                value.key = "DialNumber"
                value.value = number
                interfaceListener.onResult(value)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SchoolDetailsViewHolder {
       val view=inflater.inflate(R.layout.ts_model_schools_head_master_details_list_items_view,parent,false)
        return SchoolDetailsViewHolder(view)
    }

    /**
     * Finds the views once per holder; the bind code uses ?. on each, so a missing id is skipped.
     */
    inner class SchoolDetailsViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
         val schoolNameView=itemView.findViewById<TextView>(ViewIds.model_school_name_field)
        val headMasterNameView=itemView.findViewById<TextView>(ViewIds.head_master_name_field)
        val mobileNoView=itemView.findViewById<TextView>(ViewIds.mobile_no_field)
        val callIconLayout=itemView.findViewById<RelativeLayout>(ViewIds.call_icon_layout_field)
        val addressView=itemView.findViewById<TextView>(ViewIds.address_field)
        val diseCodeView=itemView.findViewById<TextView>(ViewIds.dise_code_field)
    }
}
