/*
 * Shows a list of SchoolPost items as cards with title, message, optional photo, like and comment
 * counts, and a comment box that opens and closes. onCreateViewHolder inflates each row and sets
 * the highlight colour, and onBindViewHolder fills the row and attaches click handlers. Each
 * handler reads the row position back from its view's tag, may change that post, and reports to
 * the LoadListener set through setClickListener. It reports either the post itself or a NamedValue
 * whose key names the action. The mutable moments list is shared by binding, the handlers,
 * addMoments and clearMoments.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SchoolPost
import com.britera.sucworld.utils.AppUtils

/**
 * When moments is null the list shows no rows and addMoments does nothing.
 */
class MomentsAdapter(val context: Context, private var moments: MutableList<SchoolPost>?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val commentsLabel: String = context.getString(R.string.comments)
    private val commentLabel: String = context.getString(R.string.comment)
    /**
     * Starts as white and is replaced in onCreateViewHolder, so every bind, which follows
     * creation, sees the yellow value.
     */
    private var likedColor: Int = Color.WHITE
    /**
     * Stays null until setClickListener is called, and until then every click is dropped silently.
     */
    private var clickListener: LoadListener? = null

    fun setClickListener(interfaceClickListener: LoadListener) {
        clickListener = interfaceClickListener
    }


    override fun getItemCount(): Int {
        return moments?.size ?: 0
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as MomentsViewHolder
        // Safe to force here because a bind only happens when getItemCount is above zero, which
        // needs a non-null list.
        val moment = moments!![position]
        holder.titleView?.text = moment.title
        holder.messageView?.text = moment.message

        if(moment.pinned) {
            holder.likeTextView?.setTextColor(likedColor)
        } else {
            holder.likeTextView?.setTextColor(Color.WHITE)
        }

        val likeCount = moment.likesCount
        val commentCount = moment.commentsCount

        // Hides the whole counts row only when both counts are zero. With 3 likes and 0 comments
        // the row shows "3", and the comment count turns INVISIBLE so it keeps its space.
        if(likeCount == 0  &&  commentCount == 0) {
            holder.likedCommentedLayout?.visibility = View.GONE
        } else {
            holder.likedCommentedLayout?.visibility = View.VISIBLE

            if(likeCount != 0) {
                holder.likedLayout?.visibility = View.VISIBLE
                holder.likedCountView?.text = likeCount.toString()
            } else {
                holder.likedLayout?.visibility = View.INVISIBLE
            }

            if(commentCount != 0) {

                holder.commentedCountView?.visibility = View.VISIBLE

                // A count of 1 gives "1 " plus the singular label, and 5 gives "5 " plus the
                // plural label.
                val commentDispStr = commentCount.toString() + " " + (if(commentCount == 1) commentLabel else commentsLabel)
                holder.commentedCountView?.text = commentDispStr
            } else {
                holder.commentedCountView?.visibility = View.INVISIBLE
            }

        }
        // The position goes into the tag so the handler finds the post this view was last bound
        // to. A recycled holder overwrites the tag on its next bind.
        holder.likeLayout?.tag = position
        // A tap here clears the comment text, sets the flag to false, readMarker to 0 and pinned
        // to true, then hands the post itself to the listener.
        holder.likeLayout?.setOnClickListener{
            val index = it.tag  as Int
            val post = moments!![index]
            post.comments = ""
            post.setFlag(false)
            post.readMarker = 0
            post.pinned = true
            clickListener?.onResult(post)
        }

        holder.commentedCountView?.tag = position
        // A tap on the comment count sends a NamedValue with key "messageID" and the post's
        // messageId.
        holder.commentedCountView?.setOnClickListener{
            val index = it.tag  as Int
            val post = moments!![index]
            val namedValue = NamedValue()
            namedValue.key = "messageID"
            namedValue.value = post.messageId
            clickListener?.onResult(namedValue)
        }

        // The post's liked field decides whether the comment box is open, so the box state
        // survives recycling.
        holder.commentsLayout?.visibility = if(moment.liked) View.VISIBLE else View.GONE
        holder.commentsCountLayout?.tag = position
        // Toggles liked and the comment box locally and sets readMarker to 1. The listener is not
        // called.
        holder.commentsCountLayout?.setOnClickListener{
            val index = it.tag  as Int
            val post = moments!![index]

            post.readMarker = 1
            post.liked = !post.liked
            if(post.liked) {
                // Leaves the handler early if this row has no comment box.
                holder.commentsLayout?:return@setOnClickListener
                holder.commentsLayout?.visibility = View.VISIBLE
            } else {
                holder.commentsLayout?:return@setOnClickListener
                holder.commentsLayout?.visibility = View.GONE
            }
        }

        holder.commentSubmitLayout?.tag = position
        // Submitting does nothing when the trimmed text is empty. Otherwise it stores the text,
        // sets the flag to true and notifies the listener while liked is still true, then sets
        // liked to false and closes the box.
        holder.commentSubmitLayout?.setOnClickListener{
            //hide keyboard
            AppUtils.hideKeyboard(context, holder.commentSubmitLayout)
            val index = it.tag  as Int
            val field = holder.commentEditText
            val str = field?.text.toString()
            val content = str.trim()
            if(!TextUtils.isEmpty(content)) {
                val post = moments!![index]
                post.comments = content
                post.setFlag(true)
                clickListener?.onResult(post)
                post.liked = false
                holder.commentsLayout?:return@setOnClickListener
                holder.commentsLayout?.visibility = View.GONE
            }
        }

        val urlStr = moment.photo
        if(!TextUtils.isEmpty(urlStr)) {
            holder.imageLayout?.visibility = View.VISIBLE

            // Caches on disk but skips the memory cache. Both callbacks return false, so Glide
            // still puts the image into the target itself.
            Glide.with(context).load(urlStr).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true))
                    .listener(object : RequestListener<Drawable> {

                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            // A failed load hides the image area rather than showing an empty
                            // frame.
                            holder.imageLayout?.visibility = View.GONE
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            holder.imageLayout?.visibility = View.VISIBLE
                            return false
                        }

                    }).into(holder.imageView!!)
        } else {
            // Clears any image left on a recycled view before hiding the area.
            holder.imageView?.let { Glide.with(context).clear(it) }
            holder.imageLayout?.visibility = View.GONE
        }

        holder.imageLayout?.tag = position
        // A tap on the image sends a NamedValue with key "expand_image" and the post's photo URL.
        holder.imageLayout?.setOnClickListener{
            val index = it.tag  as Int
            val post = moments!![index]

            val namedValue = NamedValue()
            namedValue.key = "expand_image"
            namedValue.value = post.photo
            clickListener?.onResult(namedValue)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val v = inflater.inflate(R.layout.instant_messenger_moments_list_items, parent, false)
        // On API 23 and later the colour comes from the resource, and on older versions from the
        // fixed hex string. It is recomputed on every holder creation.
        likedColor = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.getColor(R.color.yellow) else Color.parseColor("#FFFF00")

        return MomentsViewHolder(v)
    }

    fun addMoments(postList: List<SchoolPost>?) {

        val list = moments ?: return
        val newPosts = postList ?: return
        // New rows start at the old size. With 10 existing posts and 5 added, positions 10 to 14
        // are reported as inserted.
        val startPosition = list.size
        list.addAll(newPosts)
        notifyItemRangeInserted(startPosition, newPosts.size)
    }

    /**
     * Empties the shared list in place, so later binds and handlers see no posts.
     */
    fun clearMoments() {
        moments?.clear()
    }

    /**
     * Looks each view up once per holder. All of them are nullable, and bind reaches them through
     * safe calls, except imageView, which bind forces when the post has a photo.
     */
    internal inner class MomentsViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        val titleView: TextView?
        val messageView: TextView?
        val imageView: ImageView?
        val likedLayout: RelativeLayout?
        val likedCountView: TextView?
        val commentedCountView: TextView?
        val likedCommentedLayout: LinearLayout?
        val likeLayout: RelativeLayout?
        val commentsCountLayout: RelativeLayout?
        val commentSubmitLayout: LinearLayout?
        val commentsLayout: LinearLayout?
        val commentEditText: EditText?
        val imageLayout: LinearLayout?
        val likeTextView: TextView?

        init {
            titleView = itemView.findViewById(ViewIds.title_field)
            messageView = itemView.findViewById(ViewIds.message_field)
            imageView = itemView.findViewById(ViewIds.moments_image_field)
            likedLayout = itemView.findViewById(ViewIds.liked_layout_field)
            likedCountView = itemView.findViewById(ViewIds.liked_count_field)
            commentedCountView = itemView.findViewById(ViewIds.commented_count_field)
            likedCommentedLayout = itemView.findViewById(ViewIds.liked_commented_layout_field)
            likeLayout = itemView.findViewById(ViewIds.like_layout_field)
            commentsLayout = itemView.findViewById(ViewIds.comments_layout_field)
            commentsCountLayout = itemView.findViewById(ViewIds.comments_count_layout_field)
            likeTextView = itemView.findViewById(ViewIds.like_text_field)

            commentSubmitLayout = itemView.findViewById(ViewIds.comments_submitted_layout_btn_field)
            commentEditText = itemView.findViewById(ViewIds.comments_field)
            imageLayout = itemView.findViewById(ViewIds.moments_image_layout_field)
        }
    }
}
