/*
 * Binds a list of school records to the rows of a RecyclerView. Each row shows a name, a strength
 * count, up to two phone numbers and four status circles coloured by integer status codes. The
 * list may hold any objects, but only SchoolInfo entries are drawn; nulls and other types produce
 * a blanked row. Each tap on a status circle or call icon becomes a NamedValue with a fixed key
 * and goes to the optional LoadListener, so the adapter never changes the data or dials by itself.
 * Colours are resolved once from the Context at construction and reused on every bind.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SchoolInfo
import com.britera.sucworld.views.customui.CustomCircleView

/**
 * The adapter keeps the list reference it is given, so the row count and contents follow that
 * list. A null list gives zero rows, and a null listener makes every tap a no-op.
 */
class SchoolStatusAdapter(context: Context, private val items: List<Any>?, private val listener: LoadListener?) : RecyclerView.Adapter<SchoolStatusAdapter.StatusViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Colours are looked up once here rather than on each bind. Across the circles, activeColor
     * marks any status other than 1 or the listed codes, and inactiveColor marks code 1, which
     * also disables the circle.
     */
    private val activeColor: Int = ContextCompat.getColor(context, R.color.red)
    private val inactiveColor: Int = ContextCompat.getColor(context, R.color.color5)
    private val orangeColor: Int = ContextCompat.getColor(context, R.color.orange)
    private val pinkColor: Int = ContextCompat.getColor(context, R.color.trs_pink)
    private val violetColor: Int = ContextCompat.getColor(context, R.color.violet)
    /**
     * fourthColor is the colour for code 2 in both the call and the sale-progress circles.
     */
    private val fourthColor: Int = ContextCompat.getColor(context, R.color.color4)

    /**
     * A null list counts as empty, so onBindViewHolder is never asked for a row of a missing list.
     */
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(viewHolder: StatusViewHolder, position: Int) {
        val item = items?.get(position)
        // Entries that are not SchoolInfo fall through to the else branch, which blanks the row
        // instead of drawing stale data.
        if (item != null && item is SchoolInfo) {
            viewHolder.schoolNameView?.text = item.schoolName
            viewHolder.strengthView?.text = item.strength.toString()

            val mobileNoOne = item.mobileNo

            viewHolder.mobileNoOneView?.text = mobileNoOne
            // An empty first number leaves the first call icon disabled, so it does not take taps
            // that would dial an empty string.
            if (!TextUtils.isEmpty(mobileNoOne)) {
                viewHolder.mobileNoOneView?.text = mobileNoOne
                viewHolder.callIconOneView?.isEnabled = true
            } else {
                viewHolder.mobileNoOneView?.text = ""
                viewHolder.callIconOneView?.isEnabled = false
            }

            val mobileNoTwo = item.mobileNo2

            // The numbers are stored as view tags so that the dial handlers below read the number
            // of the row currently shown, not one captured at an earlier bind.
            viewHolder.callIconOneView?.tag = mobileNoOne
            viewHolder.callIconTwoView?.tag = mobileNoTwo
            // The second number is shown only when it is non-empty and not already contained in
            // the first. For example, a first number of "12345" and a second of "345" hide the
            // second line, while "678" would show it.
            val isContains = mobileNoOne.contains(mobileNoTwo)
            if (!TextUtils.isEmpty(mobileNoTwo) && !isContains) {
                viewHolder.mobileNoTwoView?.text = mobileNoTwo
                viewHolder.mobileNoTwoLayout?.visibility = View.VISIBLE
                viewHolder.mobileNoTwoLayout?.isEnabled = true
            } else {
                viewHolder.mobileNoTwoView?.text = ""
                // INVISIBLE rather than GONE keeps the space of the second-number layout, so rows
                // with and without a second number take the same room.
                viewHolder.mobileNoTwoLayout?.visibility = View.INVISIBLE
                viewHolder.mobileNoTwoLayout?.isEnabled = false
            }

            // A courier status of 1 greys out and disables the circle. Any other value shows it in
            // the active colour and leaves it tappable.
            if (item.courierStatus == 1) {
                viewHolder.courierStatusView?.isEnabled = false
                viewHolder.courierStatusView?.setCircleFillColor(inactiveColor)
            } else {
                viewHolder.courierStatusView?.isEnabled = true
                viewHolder.courierStatusView?.setCircleFillColor(activeColor)
                viewHolder.callStatusView?.setCircleStrokeColor(activeColor)
            }

            if (item.whatsAppStatus == 1) {
                viewHolder.whatsAppStatusView?.isEnabled = false
                viewHolder.whatsAppStatusView?.setCircleFillColor(inactiveColor)
                viewHolder.callStatusView?.setCircleStrokeColor(inactiveColor)
            } else {
                viewHolder.whatsAppStatusView?.isEnabled = true
                viewHolder.whatsAppStatusView?.setCircleFillColor(activeColor)
                viewHolder.callStatusView?.setCircleStrokeColor(activeColor)
            }

            // Call status maps 1 to grey and disabled, and 2, 3 and 4 to fourthColor, orange and
            // pink. Any other value gets the active colour. Every branch sets fill and stroke, so
            // this block decides the final stroke of callStatusView, whatever the courier and
            // WhatsApp blocks set before.
            when (item.callStatus) {
                1 -> {
                    viewHolder.callStatusView?.isEnabled = false
                    viewHolder.callStatusView?.setCircleFillColor(inactiveColor)
                    viewHolder.callStatusView?.setCircleStrokeColor(inactiveColor)
                }
                2 -> {
                    viewHolder.callStatusView?.isEnabled = true
                    viewHolder.callStatusView?.setCircleFillColor(fourthColor)
                    viewHolder.callStatusView?.setCircleStrokeColor(fourthColor)
                }
                3 -> {
                    viewHolder.callStatusView?.isEnabled = true
                    viewHolder.callStatusView?.setCircleFillColor(orangeColor)
                    viewHolder.callStatusView?.setCircleStrokeColor(orangeColor)
                }
                4 -> {
                    viewHolder.callStatusView?.isEnabled = true
                    viewHolder.callStatusView?.setCircleFillColor(pinkColor)
                    viewHolder.callStatusView?.setCircleStrokeColor(pinkColor)
                }
                else -> {
                    viewHolder.callStatusView?.isEnabled = true
                    viewHolder.callStatusView?.setCircleFillColor(activeColor)
                    viewHolder.callStatusView?.setCircleStrokeColor(activeColor)
                }
            }

            // Sale progress follows the same scheme as call status, with an extra code 5 in
            // violet. For example, 5 gives an enabled violet circle, while 0 or 6 fall to the
            // active colour.
            when (item.saleProgressStatus) {
                1 -> {
                    viewHolder.inProcessStatusView?.isEnabled = false
                    viewHolder.inProcessStatusView?.setCircleFillColor(inactiveColor)
                    viewHolder.inProcessStatusView?.setCircleStrokeColor(inactiveColor)
                }
                2 -> {
                    viewHolder.inProcessStatusView?.isEnabled = true
                    viewHolder.inProcessStatusView?.setCircleFillColor(fourthColor)
                    viewHolder.inProcessStatusView?.setCircleStrokeColor(fourthColor)
                }
                3 -> {
                    viewHolder.inProcessStatusView?.isEnabled = true
                    viewHolder.inProcessStatusView?.setCircleFillColor(orangeColor)
                    viewHolder.inProcessStatusView?.setCircleStrokeColor(orangeColor)
                }
                4 -> {
                    viewHolder.inProcessStatusView?.isEnabled = true
                    viewHolder.inProcessStatusView?.setCircleFillColor(pinkColor)
                    viewHolder.inProcessStatusView?.setCircleStrokeColor(pinkColor)
                }
                5 -> {
                    viewHolder.inProcessStatusView?.isEnabled = true
                    viewHolder.inProcessStatusView?.setCircleFillColor(violetColor)
                    viewHolder.inProcessStatusView?.setCircleStrokeColor(violetColor)
                }
                else -> {
                    viewHolder.inProcessStatusView?.isEnabled = true
                    viewHolder.inProcessStatusView?.setCircleFillColor(activeColor)
                    viewHolder.inProcessStatusView?.setCircleStrokeColor(activeColor)
                }
            }
        } else {
            // A recycled row keeps the previous school's texts and number, so they are cleared and
            // nothing can be dialled from this row.
            viewHolder.schoolNameView?.text = ""
            viewHolder.strengthView?.text = ""
            viewHolder.mobileNoOneView?.text = ""
            viewHolder.callIconOneView?.isEnabled = false
            viewHolder.mobileNoTwoLayout?.visibility = View.INVISIBLE
        }
        // The click handlers read the row's item from the view tag rather than capturing it. A
        // recycled holder therefore reports the item it currently shows. A tag that is not a
        // SchoolInfo reports nothing.
        viewHolder.courierStatusView?.tag = item
        // setOnClickListener replaces the handler from the previous bind, so a recycled holder
        // carries one handler per view rather than piling them up.
        viewHolder.courierStatusView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                val tag = p0.tag as? SchoolInfo ?: return
                // The key tells the listener which of the four circles was tapped. The value is
                // the whole SchoolInfo, so the listener has the full record to act on.
                val m = NamedValue()
                m.key = "CourierStatus"
                m.value = tag
                listener?.onResult(m)
            }

        })
        viewHolder.whatsAppStatusView?.tag = item
        viewHolder.whatsAppStatusView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                val tag = p0.tag as? SchoolInfo ?: return
                val m = NamedValue()
                m.key = "WhatsAppStatus"
                m.value = tag
                listener?.onResult(m)
            }

        })
        viewHolder.callStatusView?.tag = item
        viewHolder.callStatusView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                val tag = p0.tag as? SchoolInfo ?: return
                val m = NamedValue()
                m.key = "CallStatus"
                m.value = tag
                listener?.onResult(m)
            }

        })
        viewHolder.inProcessStatusView?.tag = item
        viewHolder.inProcessStatusView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                val tag = p0.tag as? SchoolInfo ?: return
                val m = NamedValue()
                m.key = "InProcessStatus"
                m.value = tag
                listener?.onResult(m)
            }

        })
        // The first icon sends whatever string tag was last set on it, which is the first number
        // of the bound SchoolInfo. On a blanked row the tag is not cleared, but the icon is
        // disabled above.
        viewHolder.callIconOneView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                val tag = p0.tag as String
                val m = NamedValue()
                m.key = "DialNumber"
                m.value = tag
                listener?.onResult(m)
            }
        })

        // Both dial icons use the same DialNumber key, so the listener receives only the number
        // and cannot tell which icon sent it.
        viewHolder.callIconTwoView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                val tag = p0.tag as String
                val m = NamedValue()
                m.key = "DialNumber"
                m.value = tag
                listener?.onResult(m)
            }

        })
    }

    /**
     * Every row uses one layout, and viewType is ignored, so the adapter has a single view type.
     * Passing the parent with attachToRoot false gives the row the parent's layout params and
     * leaves attaching to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusViewHolder {
        val view = inflater.inflate(R.layout.dt_organization_status_list_items_view, parent, false)
        return StatusViewHolder(view)
    }

    /**
     * Looks up each child view once per holder so that binds do not search the view tree again.
     * Every field is nullable, and each use in onBindViewHolder goes through a safe call, so a
     * layout without one of these views just skips that part of the row.
     */
    inner class StatusViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val schoolNameView: TextView? = view.findViewById(ViewIds.school_name_field) as TextView?
        val strengthView: TextView? = view.findViewById(ViewIds.strength_field) as TextView?
        val courierStatusView: CustomCircleView? = view.findViewById(ViewIds.courier_status_field) as CustomCircleView?
        val whatsAppStatusView: CustomCircleView? = view.findViewById(ViewIds.whats_app_status_field) as CustomCircleView?
        val callStatusView: CustomCircleView? = view.findViewById(ViewIds.call_status_field) as CustomCircleView?
        val inProcessStatusView: CustomCircleView? = view.findViewById(ViewIds.in_process_status_field) as CustomCircleView?
        val mobileNoOneView: TextView? = view.findViewById(ViewIds.mobile_no_one_field) as TextView?
        val mobileNoTwoView: TextView? = view.findViewById(ViewIds.mobile_no_two_field) as TextView?
        val mobileNoTwoLayout: RelativeLayout? = view.findViewById(ViewIds.mobile_no_two_layout_field) as RelativeLayout?
        val callIconOneView: ImageView? = view.findViewById(ViewIds.call_icon_one_field) as ImageView?
        val callIconTwoView: ImageView? = view.findViewById(ViewIds.call_icon_two_field) as ImageView?
    }
}
