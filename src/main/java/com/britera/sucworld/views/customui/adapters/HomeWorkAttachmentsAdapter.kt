/*
 * Binds homework attachment rows in a RecyclerView, where each list item is either a Submission or
 * a Bitmap. A Submission row shows a result label, a comment and an image loaded with Glide, from
 * either a local photo URI or an attachment string. A Bitmap row clears all text and shows the
 * bitmap directly. During binding the image view gets its row position as a tag, which its
 * listeners read later: a click sends that index to the LoadListener, and a long click sends the
 * list item itself.
 */
package com.britera.sucworld.views.customui.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.britera.sucworld.GlideApp
import com.britera.sucworld.GlideRequest
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.Submission

internal class HomeWorkAttachmentsAdapter(
        context: Context,
        private var dataList: List<Any>,
        private val interfaceListener: LoadListener) : RecyclerView.Adapter<HomeWorkAttachmentsAdapter.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val context: Context = context
    /**
     * Both colours are resolved once when the adapter is built, then reused on every bind to
     * colour the result text.
     */
    private val red: Int = ContextCompat.getColor(context, R.color.red)
    private val white: Int = ContextCompat.getColor(context, R.color.white)

    /**
     * Only the list reference is swapped and no notify method is called, so the caller must
     * refresh the view. Until then, the rows on screen and the tag lookups in dataList can refer
     * to different lists.
     */
    fun setItems(dataList: List<Any>) {
        this.dataList = dataList
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val submissionObj = dataList[i]
        if (submissionObj is Submission) {
            val submission = submissionObj as Submission
            val results = submission.getResults()
            // 0 clears the result field; 1 is approved, any other value rejected
            if (results != 0) {
                val status: String
                if (results == 1) {
                    holder.results?.setTextColor(white)
                    status = context.getString(R.string.approved)
                } else {
                    holder.results?.setTextColor(red)
                    status = context.getString(R.string.rejected)
                }
                holder.results?.setText(status)
            } else {
                // Rows are recycled, so a zero result must clear the text or the previous row's
                // Approved/Rejected would stay visible.
                holder.results?.setText(null)
            }

            holder.comments?.setText(submission.getComment())
            // The source of the image depends on two checks. If the upload flag is true and the
            // attachment is empty, the local photo URI is shown with no listener and no progress
            // bar. In every other case the attachment is loaded with the placeholder options and a
            // listener that hides the progress bar.
            val imageAdded = submission.isImageUploaded
            val options = RequestOptions()
            options.placeholder(R.drawable.placeholder)
            options.error(R.drawable.placeholder)

            val glideRequest: GlideRequest<Drawable>
            if (imageAdded) {
                if (TextUtils.isEmpty(submission.getAttachment())) {
                    val uri = submission.getImagePhotoUri()
                    holder.progressBar?.setVisibility(View.GONE)
                    glideRequest = GlideApp.with(context).load(uri)
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                } else {
                    // The bar stays visible until one of the two listener callbacks below hides
                    // it.
                    holder.progressBar?.setVisibility(View.VISIBLE)
                    glideRequest = GlideApp.with(context).load(submission.getAttachment()).apply(options)
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                    holder.progressBar?.setVisibility(View.GONE)
                                    holder.attachmentImage?.setImageResource(R.drawable.placeholder)
                                    // Returning false marks the event as not handled, so Glide
                                    // still goes on to apply the error drawable to the target.
                                    return false
                                }

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    holder.progressBar?.setVisibility(View.GONE)
                                    holder.attachmentImage?.setImageDrawable(resource)
                                    return false
                                }

                            })
                }
            } else {
                val attachment = submission.getAttachment()
                // The progress bar is shown here as well, and the listener hides it on success or
                // failure.
                holder.progressBar?.setVisibility(View.VISIBLE)

                glideRequest = GlideApp.with(context).load(attachment).apply(options)
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                holder.progressBar?.setVisibility(View.GONE)
                                holder.attachmentImage?.setImageResource(R.drawable.placeholder)
                                return false
                            }

                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                holder.progressBar?.setVisibility(View.GONE)
                                holder.attachmentImage?.setImageDrawable(resource)
                                return false
                            }

                        })
            }

            // Each Submission branch assigns glideRequest, so it can be started here. Unlike the
            // other holder fields, this one is force-unwrapped and throws if the layout has no
            // image view.
            glideRequest.into(holder.attachmentImage!!)
        } else if (submissionObj is Bitmap) {
            // Clearing any Glide request on the recycled view stops an earlier Submission load
            // that finishes late from replacing this bitmap.
            holder.attachmentImage?.let { GlideApp.with(context).clear(it) }
            holder.progressBar?.setVisibility(View.GONE)
            holder.results?.setText(null)
            holder.comments?.setText(null)
            holder.attachmentImage?.setImageBitmap(submissionObj)
        }

        // the position is kept as tag so the listeners can find the item
        holder.attachmentImage?.setTag(i)

        // The index comes from the tag rather than from a captured i, so the listener reports
        // whatever position was last bound to this view.
        holder.attachmentImage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val idx = view.tag as Int
                interfaceListener.onResult(idx)
            }
        })

        // The item is looked up in the current dataList at click time. Returning false does not
        // consume the long click, so the view may also deliver a normal click afterwards.
        holder.attachmentImage?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                val idx = view.tag as Int
                val `object` = dataList[idx]
                interfaceListener.onResult(`object`)
                return false
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.home_work_attachments_list_items, parent, false)
        return ViewHolder(view)
    }

    /**
     * All the view fields are nullable, and binding reaches them with safe calls, so a missing
     * view is skipped silently, except at the into call.
     */
    inner class ViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        val attachmentImage: ImageView? = itemView.findViewById(ViewIds.attachment_image_field)
        val results: TextView? = itemView.findViewById(ViewIds.results_field)
        val comments: TextView? = itemView.findViewById(ViewIds.comments_field)
        val progressBar: ProgressBar? = itemView.findViewById(ViewIds.progress_bar)
    }
}
