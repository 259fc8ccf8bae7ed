package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.StudentInfo2

/**
 * items can mix String, ClassDetails and StudentInfo2 rows. listType decides how ClassDetails rows
 * are shown. A null items list gives zero rows.
 */
class ClassUpdatesAdapter constructor(
    context: Context,
    private val listType: String?,
    private var items: List<Any>?
) :
    RecyclerView.Adapter<ClassUpdatesAdapter.ClassUpdateViewHolder>() {
    private var clickListener: LoadListener? = null
    private val inflater: LayoutInflater
    private val context: Context

    init {
        inflater = LayoutInflater.from(context)
        this.context = context
    }

    fun setClickListener(interfaceClickListener: LoadListener) {
        this.clickListener = interfaceClickListener
    }

    /**
     * This only swaps the reference; the caller has to notify the adapter.
     */
    fun setItems(items: List<Any>?) {
        this.items = items
    }

    override fun getItemCount(): Int {
        return if (items != null) (items as List<Any>).size else 0
    }

    override fun onBindViewHolder(
        holder: ClassUpdateViewHolder,
        position: Int
    ) {
        val item: Any = (items as List<Any>)[position]
        // String rows show only a title. INVISIBLE hides the students layout but keeps its space.
        if (item is String) {
            holder.studentsLayout?.setVisibility(View.INVISIBLE)
            holder.classNameView?.setText(item as String?)
            holder.unreadCountView?.visibility = View.GONE
        } else if (item is ClassDetails) {
            holder.classNameView?.setText((item as ClassDetails).getClassName())
            // Under listType "3", this branch leaves the students layout as it was and shows no
            // count.
            if ((listType == "3")) {
                holder.unreadCountView?.visibility = View.GONE
            } else {
                if ((listType == "14")) {
                    // Under "14", class IDs 1 and 2 hide the students layout but keep its space.
                    // Every other ID shows it.
                    if ((item as ClassDetails).getClassId() == 1 || (item as ClassDetails).getClassId() == 2) {
                        holder.studentsLayout?.setVisibility(View.INVISIBLE)
                    } else {
                        holder.studentsLayout?.setVisibility(View.VISIBLE)
                    }
                } else {
                    holder.studentsLayout?.setVisibility(View.GONE)
                }
                holder.unreadCountView?.visibility = View.GONE
                val totalCount: Int = (item as ClassDetails).getTotalCount()
                val readCount: Int = (item as ClassDetails).getReadCount()
                // For example, 150 total and 30 read gives 120, which is above 100, so the limit
                // string is used. Exactly 100 shows "100".
                val unreadCount: Int = totalCount - readCount
                if (unreadCount > 100) {
                    holder.unreadCountView?.setText(context.getString(R.string.unread_messages_reached_limit))
                } else {
                    holder.unreadCountView?.setText(unreadCount.toString())
                }
            }
        } else if (item is StudentInfo2) {
            holder.studentsLayout?.setVisibility(View.GONE)
            holder.classNameView?.setText((item as StudentInfo2?)?.getStudentName())
        }
        // The click reads items at click time, so it reports whatever sits at the tagged index
        // then.
        holder.classDetailsLayout?.tag = position
        holder.classDetailsLayout?.setOnClickListener { v: View ->
            val pos = v.tag as Int
            val selItem: Any = (this.items as List<Any>)[pos]
            val namedValue = NamedValue()
            // Row taps are wrapped in a NamedValue with the key "STATUS". Students-layout taps
            // send the raw item instead.
            namedValue.key = "STATUS"
            namedValue.value = selItem
            clickListener?.onResult(namedValue)
        }
        holder.studentsLayout?.tag = position
        holder.studentsLayout?.setOnClickListener { v: View ->
            val pos = v.tag as Int
            val selItem: Any = (this.items as List<Any>)[pos]
            clickListener?.onResult(selItem)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ClassUpdateViewHolder {
        val view: View =
            inflater.inflate(R.layout.instant_messenger_updates_classes_list_items, parent, false)
        return ClassUpdateViewHolder(view)
    }

    inner class ClassUpdateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val classNameView: TextView?
        val studentsLayout: LinearLayout?
        val classDetailsLayout: RelativeLayout?
        val unreadCountView: TextView?

        init {
            classNameView = itemView.findViewById(ViewIds.class_name_field)
            studentsLayout = itemView.findViewById(ViewIds.students_details_layout_field)
            classDetailsLayout = itemView.findViewById(ViewIds.class_details_layout_field)
            unreadCountView = itemView.findViewById(ViewIds.messages_unread_count_field)
        }
    }
}
