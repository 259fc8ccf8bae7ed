/*
 * Shows a list of Message2 entries as date-header rows and message rows: entries whose isSection()
 * is true become headers showing getDate(), and all others become message rows. Message rows show
 * text for messageTypeId 1 and a photo for type 3. Flagged photos load with no progress bar and no
 * click handling. Unflagged photos with a URL show a progress bar that ImageLoadCallback hides,
 * and a tap reports a NamedValue keyed "expand_image" holding the URL to the listener.
 */
package com.britera.sucworld.views.customui.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.Message2
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.views.customui.ProgressBarCircular

/**
 * This is custom message updates adapter, use to display all details about message
 */
class MessageUpdatesAdapter(private val context: Context, private var items: List<Message2>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type values returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private val headerType = 0
    private val childType = 1
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return if (items != null)
            items!!.size
        else
            0
    }

    /**
     * Called only for positions below getItemCount, which is 0 for a null list, so items is
     * non-null here.
     */
    override fun getItemViewType(position: Int): Int {
        val message = items!![position]
        return if (message.isSection()) headerType else childType
    }

    /**
     * Receives the NamedValue built when an unflagged photo is tapped.
     */
    var listener: LoadListener? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The row kind is derived again from the item, so the cast matches the holder that
        // onCreateViewHolder built for the same view type.
        if (headerType == getItemViewType(position)) {
            val headerHolder = holder as HeaderViewHolder
            val header = items!![position]
            headerHolder.headerView?.text = header.getDate()
        } else {
            val itemHolder = holder as ItemViewHolder
            val message = items!![position]

            // Other messageTypeId values set nothing, so a recycled holder keeps the text, image
            // and visibility from its previous bind.
            if (message.messageTypeId == 1) {
                itemHolder.timeView?.text = DateUtils.formatMillisTime12(message.createdOn)
                itemHolder.messageView?.text = message.text

                itemHolder.imageLayout?.visibility = View.GONE
                itemHolder.messageView?.visibility = View.VISIBLE
            } else if (message.messageTypeId == 3) {
                itemHolder.messageView?.visibility = View.GONE
                itemHolder.imageLayout?.visibility = View.VISIBLE
                itemHolder.timeView?.text = DateUtils.formatMillisTime12(message.createdOn)
                val photoUrl = message.photo
                // Flagged photos get no progress bar and no click listener.
                if (message.isFlagged) {
                    itemHolder.progressBar?.visibility = View.GONE
                    itemHolder.imageView?.setOnClickListener(null)
                    // Clearing the tag and listener stops a holder recycled from an unflagged
                    // photo row from staying tappable.
                    itemHolder.imageView?.tag = null
                    // A messageId of -1 means the photo is read from the local file path in extra.
                    // All other flagged photos load from the URL through Picasso. If decodeFile
                    // fails it returns null, which clears the image.
                    if (message.messageId != -1) {
                        Picasso.get().load(photoUrl).placeholder(R.mipmap.ic_launcher)
                                .into(itemHolder.imageView)
                    } else {
                        val image = BitmapFactory.decodeFile(message.extra)
                        itemHolder.imageView?.setImageBitmap(image)
                    }
                } else {
                    // An empty or null URL leaves the image, progress bar and click listener as an
                    // earlier bind left them.
                    if (!TextUtils.isEmpty(photoUrl)) {
                        // The bar stays visible until ImageLoadCallback hides it on success or on
                        // error.
                        itemHolder.progressBar?.visibility = View.VISIBLE
                        Picasso.get().load(photoUrl).placeholder(R.mipmap.ic_launcher)
                                .into(itemHolder.imageView, ImageLoadCallback(photoUrl, itemHolder))

                        // The URL is stored on the view so the click reads the URL of whichever
                        // message the recycled view currently shows.
                        itemHolder.imageView?.tag = photoUrl
                        itemHolder.imageView?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                val namedValue = NamedValue()
                                namedValue.key = "expand_image"
                                // Always a String here, because the tag is set from a non-empty
                                // photoUrl just before the listener is attached.
                                namedValue.value = view.tag as String

                                listener?.onResult(namedValue)
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Header rows and message rows each inflate their own layout, chosen by the view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        if (viewType == headerType) {
            val view = inflater.inflate(R.layout.instant_messenger_updates_one_header_items, parent, false)
            holder = HeaderViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.instant_messenger_updates_one_child_items, parent, false)
            holder = ItemViewHolder(view)
        }

        return holder
    }

    /**
     * Besides binding, ImageLoadCallback reads progressBar and imageView from this holder after
     * Picasso finishes loading.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val messageView: TextView? = view.findViewById(ViewIds.message_field)
        val timeView: TextView? = view.findViewById(ViewIds.time_field)
        val progressBar: ProgressBarCircular? = view.findViewById(ViewIds.progress_bar_circular_field)
        val imageView: ImageView? = view.findViewById(ViewIds.message_image_field)
        val imageLayout: FrameLayout? = view.findViewById(ViewIds.image_layout_field)

    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerView: TextView? = itemView.findViewById(R.id.date_header_field)
    }
}
