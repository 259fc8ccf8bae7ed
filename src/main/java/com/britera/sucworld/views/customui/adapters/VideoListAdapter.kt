/*
 * Binds VideoItem3 records into RecyclerView rows that show a video name and five clickable
 * controls. Each control stores its row position as a tag. On a click it reads the current list at
 * that position and hands the LoadListener a NamedValue whose key is a fixed string naming the
 * action. The value is the video URL for play, the video id for details, and the whole VideoItem3
 * for the other three actions.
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
import com.britera.sucworld.models.VideoItem3

/**
 * context is only used to build the inflater and is not kept as a field.
 */
class VideoListAdapter(context:Context,private var dataList: List<VideoItem3>,private val interfaceListener: LoadListener) : RecyclerView.Adapter<VideoListAdapter.VideoViewHolder>() {
    private val inflater = LayoutInflater.from(context)

    /**
     * Swaps the list read by getItemCount, onBindViewHolder and every click handler; handlers
     * index dataList at click time, so a click resolves its tagged position against whichever list
     * is current then.
     */
    fun updateList(dataList: List<VideoItem3>) {
        this.dataList = dataList
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val videoItem = dataList[position]
        holder.videoName?.text = videoItem.videoName

        // The tag is rewritten on each bind, so a recycled holder's controls point at the row now
        // shown.
        holder.playButton?.tag = position
        holder.playButton?.setOnClickListener {
            val pos = it.tag as Int
            val item = dataList[pos]
            val data = NamedValue()
            data.key = "PlayVideo"
            // Play sends only the URL string rather than the item.
            data.value = item.videoUrl
            interfaceListener.onResult(data)
        }

        holder.assignmentDateButton?.tag = position
        holder.assignmentDateButton?.setOnClickListener {
            val pos = it.tag as Int
            val item = dataList[pos]
            val data = NamedValue()
            data.key = "DueAssignmentDate"
            data.value = item
            interfaceListener.onResult(data)
        }

        holder.detailsButton?.tag = position
        holder.detailsButton?.setOnClickListener {
            val pos = it.tag as Int
            val item = dataList[pos]
            val data = NamedValue()
            data.key = "Details"
            // Details sends only videoId; the receiver gets no name or URL with it.
            data.value = item.videoId
            interfaceListener.onResult(data)
        }

        holder.liveClassesButton?.tag = position
        holder.liveClassesButton?.setOnClickListener {
            val pos = it.tag as Int
            val item = dataList[pos]
            val data = NamedValue()
            data.key = "LiveClasses"
            data.value = item
            interfaceListener.onResult(data)
        }

        holder.questionButton?.tag = position
        holder.questionButton?.setOnClickListener {
            val pos = it.tag as Int
            val item = dataList[pos]
            val data = NamedValue()
            data.key = "QuestionDetails"
            data.value = item
            interfaceListener.onResult(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = inflater.inflate(R.layout.online_classes_video_list_items_view,parent, false)
        return VideoViewHolder(view)
    }

    /**
     * The play and question controls are ImageViews rather than Buttons but get click listeners
     * the same way; any view missing from the layout is null and skipped through ?. during
     * binding.
     */
    inner class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view)
    {
        val videoName : TextView? = view.findViewById(ViewIds.video_name_field)
        val playButton : ImageView? = view.findViewById(ViewIds.play_btn_field)
        val assignmentDateButton : Button? = view.findViewById(ViewIds.give_assignment_date_field)
        val detailsButton : Button? = view.findViewById(ViewIds.view_details_field)
        val liveClassesButton : Button? = view.findViewById(ViewIds.live_classes_btn_field)
        val questionButton : ImageView? = view.findViewById(ViewIds.question_doubt_field)
    }
}
