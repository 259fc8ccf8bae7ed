/*
 * Binds StaffClassMapping items to rows that show a class name and a check box image, and flips
 * the item's flags when its row is tapped. The item list may be null, which shows zero rows, and
 * updateItems replaces it without notifying. A tap changes the model object itself and redraws
 * only that row's image, then passes the changed item to the listener set through setLoadListener.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.StaffClassMapping

/**
 * Display staff classes and update the same buy clicking on check box are selecting any one class or more
 */
class StaffAccessAdapter(context: Context,private var items: MutableList<StaffClassMapping>?) : RecyclerView.Adapter<StaffAccessAdapter.StaffAccessViewHolder>() {
    private val inflater=LayoutInflater.from(context)
    /**
     * Optional and set after construction; taps still toggle items when it is null.
     */
    private var listener:LoadListener?=null

    fun setLoadListener(listener:LoadListener?){
        this.listener=listener
    }

    fun updateItems(items: MutableList<StaffClassMapping>?){
        this.items=items
    }

    override fun getItemCount(): Int {

        // A null list counts as empty.
        return  if(items!=null){
            items!!.size
        }else{
            0
        }
    }

    override fun onBindViewHolder(viewHolder: StaffAccessViewHolder, position: Int) {
        val item=if(items!=null){
            items!![position]
        }else{
            null
        }
        viewHolder.nameView?.text=item?.className
         // The check box image follows isChecked on every bind, so a recycled row shows the
         // current item's state.
         if(item!!.isChecked){
             viewHolder.checkableView?.setImageResource(R.drawable.check_box_enabled)
         }else{
             viewHolder.checkableView?.setImageResource(R.drawable.check_box_disabled)
         }
        viewHolder.checkableLayout?.tag=position
        viewHolder.checkableLayout?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val pos=v?.tag as Int
                val selectedItem=items!![pos]
                // isChecked and isStaffMapped both flip on each tap, so whatever relation they had
                // before is kept; the image is set directly here rather than through a rebind.
                selectedItem.isChecked=!selectedItem.isChecked
                if(selectedItem.isChecked){
                    viewHolder.checkableView?.setImageResource(R.drawable.check_box_enabled)
                }else{
                    viewHolder.checkableView?.setImageResource(R.drawable.check_box_disabled)
                }
                selectedItem.isStaffMapped=!selectedItem.isStaffMapped
                // The listener receives the StaffClassMapping itself, already updated.
                listener?.onResult(selectedItem)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StaffAccessViewHolder {

        val view=inflater.inflate(R.layout.staff_access_list_items,parent,false)
        return StaffAccessViewHolder(view)
    }

    inner class StaffAccessViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        val nameView=itemView.findViewById<TextView>(ViewIds.class_name_field)
        val checkableLayout=itemView.findViewById<LinearLayout>(ViewIds.class_checkable_layout_field)
        val checkableView=itemView.findViewById<ImageView>(ViewIds.class_checkable_field)
    }
}
