/*
 * Binds VideoLesson2 entries to rows showing the subject, the video name, a labelled date, a
 * thumbnail, and either a live-entry button or a watched status. The isLiveMode flag, fixed at
 * construction, picks which of the button and the status is shown and which label prefixes the
 * deadline. Strings and colours are resolved once, at construction. Each bind builds a thumbnail
 * URL from the last path segment of the video URL and loads it through GlideApp. Taps on the live
 * button, the thumbnail and the question-mark icon each send a NamedValue to
 * LoadListener.onResult, keyed "details" for the first two and "Question Doubts" for the icon.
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
import android.widget.ImageView
import android.widget.TextView
import com.britera.sucworld.GlideApp
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.VideoLesson2
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.DateUtils

class OnlineAssignmentsAdapter constructor(private val context: Context, private var dataList: List<VideoLesson2>,
                                           private val isLiveMode:Boolean,
                                           private val interfaceListener: LoadListener) : RecyclerView.Adapter<OnlineAssignmentsAdapter.AssignmentViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val lastDateLabel:String = context.getString(R.string.last_date_to_complete)
    private val dateTimeText:String = context.getString(R.string.date_and_time)
    /**
     * During binding the "#$" token is replaced with the id taken from the video URL, giving each
     * row's thumbnail address.
     */
    private val thumbnailUrlTemplate = "http://img.youtube.com/vi/#$/0.jpg"
    /**
     * Pending rows use the red colour and completed rows use white, each paired with its matching
     * status text.
     */
    private val pendingColor:Int = ContextCompat.getColor(context, R.color.red)
    private val completedColor:Int = ContextCompat.getColor(context,R.color.white)
    private val pendingText:String = context.getString(R.string.pending)
    private val completedText:String = context.getString(R.string.completed)

    /**
     * Swaps the list reference only. The adapter is not notified from here.
     */
    fun setDataList(dataList:List<VideoLesson2>) {
        this.dataList = dataList
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: AssignmentViewHolder, position: Int) {
        val myData = dataList[position]
        holder.subjectNameView?.let {  it.text = myData.subjectName}
        holder.videoNameView?.let {  it.text = myData.videoName}
        val lastDateText:String
        // In live mode the status view is hidden, so the watched or pending text set later is
        // still written but not seen. The date prefix switches between the date-and-time label and
        // the last-date label.
        if(isLiveMode) {
            holder.enterLiveButton?.let {it.visibility = View.VISIBLE}
            holder.statusView?.let {  it.visibility = View.GONE}
            lastDateText = dateTimeText
        } else {
            holder.enterLiveButton?.let {it.visibility = View.GONE}
            holder.statusView?.let {  it.visibility = View.VISIBLE}
            lastDateText = lastDateLabel
        }
        // The result reads as the label, then " : ", then the deadline formatted by
        // formatMillisDmyDateTime12.
        val completeText = lastDateText + " : "  + DateUtils.formatMillisDmyDateTime12(myData.deadlineDate)
        holder.lastDateView?.let { it.text = completeText }
        var thumbKey = myData.videoUrl
        // The last path segment of the video URL is used as the thumbnail id
        if(!TextUtils.isEmpty(thumbKey) ) {
            val thumbParts = thumbKey?.split("/")!!
            // For example, "a/b/xyz" splits into three parts and keeps "xyz", while a value with
            // no slash splits into one part and is kept whole. An empty or null URL skips this
            // step and reaches replaceText unchanged.
            thumbKey = if(thumbParts.size > 1) thumbParts[thumbParts.size -1] else thumbParts[0]
        }
        val thumbUrl = AndroidUtils.replaceText(thumbnailUrlTemplate,thumbKey,"#$")
        // The launcher icon is shown as a placeholder while the image loads.
        GlideApp.with(context).load(thumbUrl).placeholder(R.mipmap.ic_launcher).into(holder.thumbView!!)
        if(myData.isWatched){
            holder.statusView?.let {
                it.setText(completedText)
                it.setTextColor(completedColor)
            }
        }else{
            holder.statusView?.let {
                it.setText(pendingText)
                it.setTextColor(pendingColor)
            }
        }
        // The position tag lets each listener fetch the current item by index when tapped.
        // Rebinding replaces both the tag and the listener.
        holder.enterLiveButton?.tag = position
        holder.enterLiveButton?.setOnClickListener { view ->
            val index = view.tag as Int
            val myData = dataList[index]
            val transfer = NamedValue()
            transfer.key = "details"
            transfer.value = myData
            interfaceListener.onResult(transfer)
        }
        holder.questionMarkView?.tag = position
        holder.questionMarkView?.setOnClickListener { view ->
            val index = view.tag as Int
            val myData = dataList[index]
            val transfer = NamedValue()
            transfer.key = "Question Doubts"
            transfer.value = myData
            interfaceListener.onResult(transfer)
        }
        // The thumbnail sends the same "details" event as the live button, so tapping the image
        // acts like tapping the button and still works when the button is hidden.
        holder.thumbView.tag = position
        holder.thumbView.setOnClickListener { view ->
            val index = view.tag as Int
            val myData = dataList[index]
            val transfer = NamedValue()
            transfer.key = "details"
            transfer.value = myData
            interfaceListener.onResult(transfer)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssignmentViewHolder {
        val view = inflater.inflate(R.layout.ps_online_assignments_list_items,parent,false)
        return AssignmentViewHolder(view)
    }

    inner class AssignmentViewHolder constructor(view: View?) : RecyclerView.ViewHolder(view!!) {
        val subjectNameView: TextView? = itemView.findViewById(ViewIds.subject_name_field)
        val videoNameView: TextView? = itemView.findViewById(ViewIds.video_name_field)
        val lastDateView: TextView? = itemView.findViewById(ViewIds.last_date_to_complete_field)
        val thumbView: ImageView? = itemView.findViewById(ViewIds.thumb_image_field)
        val statusView: TextView? = itemView.findViewById(ViewIds.status_field)
        val enterLiveButton: Button? = itemView.findViewById(ViewIds.enter_into_live_classes_btn_field)
        val questionMarkView:ImageView? = itemView.findViewById(ViewIds.question_mark_img_field)
    }
}
