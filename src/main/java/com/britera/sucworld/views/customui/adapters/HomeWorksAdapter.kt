/*
 * Binds Notice items into homework rows showing the status, the description, the publish date as
 * day-month-year and an optional attachment image loaded with Picasso. During binding, the image
 * view gets the attachment URL as a tag and the arrow layout gets the row position. Clicking the
 * image sends the URL string to the LoadListener. Clicking the arrow sends a NamedValue keyed
 * "details" that wraps the notice, which lets the receiver tell the two results apart by type.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.Notice
import com.britera.sucworld.utils.DateUtils

internal class HomeWorksAdapter(
        context: Context,
        private var dataList: List<Notice>,
        private val interfaceListener: LoadListener) : RecyclerView.Adapter<HomeWorksAdapter.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Only the reference is replaced and nothing is notified, so the caller has to refresh the
     * RecyclerView itself.
     */
    fun setItems(dataList: List<Notice>) {
        this.dataList = dataList
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val homeWork = dataList[i]
        // The notice status fills the field named subjectName.
        holder.subjectName?.setText(homeWork.getStatus())
        holder.subjectDesc?.setText(homeWork.getDescription())

        val date = DateUtils.formatMillisDmy(homeWork.getPublishDate())
        holder.date?.setText(date)

        val attachmentLink: String = homeWork.getAttachment()

        if (!TextUtils.isEmpty(attachmentLink)) {
            holder.attachedImage?.setVisibility(View.VISIBLE)

            // The launcher icon shows until Picasso finishes loading the URL.
            val requestCreator = Picasso.get().load(attachmentLink)
            requestCreator.placeholder(R.mipmap.ic_launcher)
            requestCreator.into(holder.attachedImage)

            // The URL is stored on the view so the listener reads the link from the latest binding
            // of this recycled row.
            holder.attachedImage?.setTag(attachmentLink)

            holder.attachedImage?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val url = v.tag as String
                    interfaceListener.onResult(url)
                }
            })
        } else {
            // Rows with no attachment hide the image with GONE, so it takes no layout space.
            holder.attachedImage?.setVisibility(View.GONE)
        }

        // the position is kept as tag so the listener can find the item
        holder.rightArrowLayout?.setTag(i)

        holder.rightArrowLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val idx = view.tag as Int
                val notice = dataList[idx]
                // The key "details" marks this result as the open-notice action, with the Notice
                // itself as the value.
                val data = NamedValue()
                data.setKey("details")
                data.setValue(notice)
                interfaceListener.onResult(data)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.home_work_list_items, parent, false)
        return ViewHolder(view)
    }

    /**
     * The views are found once per holder and may be null, and every bind reaches them through
     * safe calls.
     */
    inner class ViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        val subjectName: TextView? = itemView.findViewById(ViewIds.subject_name_field)
        val subjectDesc: TextView? = itemView.findViewById(ViewIds.subject_desc_field)
        val date: TextView? = itemView.findViewById(ViewIds.date_field)
        val attachedImage: ImageView? = itemView.findViewById(ViewIds.attached_image_field)
        val rightArrowLayout: LinearLayout? = itemView.findViewById(ViewIds.right_arrow_layout_field)
    }
}
