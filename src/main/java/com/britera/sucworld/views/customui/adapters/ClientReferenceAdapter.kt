/*
 * Binds a list of school registrations to RecyclerView rows, filling text fields and two coloured
 * circles per row. Colours are resolved once when the adapter is built and reused on every bind.
 * Each row has two tappable layouts. Their click handlers read the row index stored as the view's
 * tag during binding, look the registration up again in dataList, and pass a NamedValue to the
 * LoadListener, whose key tells the receiver which action was tapped. Child views missing from the
 * row layout come back null and are skipped.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SchoolRegistration
import com.britera.sucworld.views.customui.CustomCircleView

/**
 * dataList is read by index in both binding and click handling, so its size and order must match
 * what the RecyclerView was told through getItemCount; the adapter only reads it.
 */
class ClientReferenceAdapter(private val context: Context,
                             private val dataList: List<SchoolRegistration>,
                             private val listener: LoadListener) : RecyclerView.Adapter<ClientReferenceAdapter.ItemViewHolder>() {


    /**
     * The colour fields hold resolved colour ints rather than resource ids, so onBindViewHolder
     * can pass them straight to the circle views without another resource lookup per row.
     */
    private val inflater: LayoutInflater
    private val defaultColor: Int
    private val status2Color: Int
    private val status3Color: Int
    private val status4Color: Int
    private val status5Color: Int
    private val status6Color: Int
    private val status7Color: Int
    private val status8Color: Int
    private val fallbackColor: Int

    init {
        this.inflater = LayoutInflater.from(context)
        this.status2Color = ContextCompat.getColor(context, R.color.color4)
        this.status3Color = ContextCompat.getColor(context, R.color.orange)
        this.status4Color = ContextCompat.getColor(context, R.color.trs_pink)
        this.status5Color = ContextCompat.getColor(context, R.color.violet)
        this.status6Color = ContextCompat.getColor(context, R.color.brown)
        this.status7Color = ContextCompat.getColor(context, R.color.yellow)
        this.status8Color = ContextCompat.getColor(context, R.color.red)
        this.defaultColor = ContextCompat.getColor(context, R.color.color5)
        this.fallbackColor = ContextCompat.getColor(context, R.color.scratch_start_gradient)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // attachToRoot is false, so the row gets the parent's layout params without being added to
        // it; the RecyclerView attaches the row itself.
        val viewLayout = this.inflater.inflate(R.layout.client_references_list_items_view, parent, false)
        return ItemViewHolder(viewLayout)
    }

    override fun getItemCount(): Int {
        return this.dataList.size
    }

    /**
     * Runs for every row shown, including recycled holders, so each field, tag and listener is set
     * again here to overwrite what the holder showed for an earlier position.
     */
    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        val schoolRegistration = dataList.get(position)
        if (viewHolder.organizationNameView != null) {
            viewHolder.organizationNameView!!.setText(schoolRegistration.getSchoolName())
        }
        if (viewHolder.authorizedByNameView != null) {
            viewHolder.authorizedByNameView!!.setText(schoolRegistration.getAuthorisedPersonName())
        }
        if (viewHolder.offerCouponCodeButton != null) {
            viewHolder.offerCouponCodeButton!!.setText(schoolRegistration.getOfferCouponCode().toString())
        }
        if (viewHolder.studentCountView != null) {
            // Converting to a String makes setText use its text overload; passing an Int would
            // select the overload that treats the number as a string resource id.
            viewHolder.studentCountView!!.setText(schoolRegistration.getSchoolStrength().toString())
        }

        // Both layouts store the current position as their tag, and the click handlers below read
        // the tag at tap time, so the index they use comes from the most recent bind of this
        // holder.
        viewHolder.pocFieldLayout?.setTag(position)
        viewHolder.orderStatusLayout?.setTag(position)
        viewHolder.pocFieldLayout?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {

                        // Shadows the bind-time position and schoolRegistration with the values
                        // for the row that was tapped.
                        var position = view.tag as Int
                        var schoolRegistration = dataList.get(position)
                        // The "CallStatus" key carries the registration's contact number as its
                        // value; for example, a tap on row 2 sends the contact number from
                        // dataList[2].
                        val namedValue = NamedValue()
                        namedValue.setKey("CallStatus")
                        namedValue.setValue(schoolRegistration.getContactNo())
                        listener.onResult(namedValue)
                    }

                })

        // This status controls both whether the order layout is tappable and the colour of the
        // order circle below.
        val registrationStatus = schoolRegistration.getRegistrationStatus()
        if (viewHolder.orderStatusLayout != null) {
            // Status 1 disables the layout, so the click listener set below is not called; any
            // other status, for example 3, leaves it enabled.
            viewHolder.orderStatusLayout.setEnabled(registrationStatus != 1)

        }
        val isDemoStatus = schoolRegistration.isDemoStatus()
        // The demo layout is enabled only for demo registrations; no click listener is attached to
        // it here.
        if (viewHolder.demoStatusLayout != null) {
            viewHolder.demoStatusLayout.setEnabled(isDemoStatus)
        }
        // The demo circle gets defaultColor when isDemoStatus is true and fallbackColor when the
        // flag is false.
        val demoColor = if (isDemoStatus) defaultColor else fallbackColor
        if (viewHolder.demoStatusView != null) {
            viewHolder.demoStatusView!!.setCircleFillColor(demoColor)
            viewHolder.demoStatusView!!.setCircleStrokeColor(demoColor)
        }
        viewHolder.orderStatusLayout?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        var position = view.tag as Int

                        var schoolRegistration = dataList.get(position)
                        val namedValue = NamedValue()
                        // The key is read from a string resource, so a receiver must compare
                        // against the same resource text; the value is the whole registration
                        // rather than a single field.
                        namedValue.setKey(context.getString(R.string.order_status))
                        namedValue.setValue(schoolRegistration)
                        listener.onResult(namedValue)
                    }

                })
        // Status 1 uses defaultColor, 2 through 8 each use their own status colour, and any other
        // value, for example 0 or 9, falls to fallbackColor; fill and stroke always get the same
        // colour.
        when (registrationStatus) {

            1 -> if (viewHolder.orderStatusView != null) {
                viewHolder.orderStatusView!!.setCircleFillColor(defaultColor)
                viewHolder.orderStatusView!!.setCircleStrokeColor(defaultColor)
            }
            2 -> if (viewHolder.orderStatusView != null) {
                viewHolder.orderStatusView!!.setCircleFillColor(status2Color)
                viewHolder.orderStatusView!!.setCircleStrokeColor(status2Color)
            }
            3 -> if (viewHolder.orderStatusView != null) {
                viewHolder.orderStatusView!!.setCircleFillColor(status3Color)
                viewHolder.orderStatusView!!.setCircleStrokeColor(status3Color)
            }
            4 -> if (viewHolder.orderStatusView != null) {
                viewHolder.orderStatusView!!.setCircleFillColor(status4Color)
                viewHolder.orderStatusView!!.setCircleStrokeColor(status4Color)
            }
            5 -> if (viewHolder.orderStatusView != null) {
                viewHolder.orderStatusView!!.setCircleFillColor(status5Color)
                viewHolder.orderStatusView!!.setCircleStrokeColor(status5Color)
            }
            6 -> if (viewHolder.orderStatusView != null) {
                viewHolder.orderStatusView!!.setCircleFillColor(status6Color)
                viewHolder.orderStatusView!!.setCircleStrokeColor(status6Color)
            }
            7 -> if (viewHolder.orderStatusView != null) {
                viewHolder.orderStatusView!!.setCircleFillColor(status7Color)
                viewHolder.orderStatusView!!.setCircleStrokeColor(status7Color)
            }
            8 -> if (viewHolder.orderStatusView != null) {
                viewHolder.orderStatusView!!.setCircleFillColor(status8Color)
                viewHolder.orderStatusView!!.setCircleStrokeColor(status8Color)
            }
            else -> if (viewHolder.orderStatusView != null) {
                viewHolder.orderStatusView!!.setCircleFillColor(fallbackColor)
                viewHolder.orderStatusView!!.setCircleStrokeColor(fallbackColor)
            }
        }


    }

    /**
     * This is an inner class, so each holder keeps a reference to its adapter; it looks up its
     * child views once, when the holder is created.
     */
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val orderStatusLayout: RelativeLayout?
        internal val orderStatusView: CustomCircleView?
        internal val offerCouponCodeButton: Button?
        internal val pocFieldLayout: RelativeLayout?
        internal val demoStatusLayout: RelativeLayout?
        internal val demoStatusView: CustomCircleView?
        internal val authorizedByNameView: TextView?
        internal val organizationNameView: TextView?
        internal val studentCountView: TextView?

        init {
            // Each lookup is cast to a nullable type, so a row layout without that id leaves the
            // field null and binding skips it; a view of a different type would fail the cast.
            organizationNameView = view.findViewById(ViewIds.organization_name_field) as TextView?
            authorizedByNameView = view.findViewById(ViewIds.authorized_by_name_field) as TextView?
            demoStatusLayout = view.findViewById(ViewIds.demo_status_layout_field) as RelativeLayout?
            demoStatusView = view.findViewById(ViewIds.demo_status_field) as CustomCircleView?
            pocFieldLayout = view.findViewById(ViewIds.poc_field_layout_field) as RelativeLayout?
            offerCouponCodeButton = view.findViewById(ViewIds.offer_coupon_code_field) as Button?
            studentCountView = view.findViewById(ViewIds.student_count_field) as TextView?
            orderStatusView = view.findViewById(ViewIds.order_status_field) as CustomCircleView?
            orderStatusLayout = view.findViewById(ViewIds.order_status_layout_field) as RelativeLayout?
            val studentCountLayout = view.findViewById(ViewIds.student_count_layout_field) as RelativeLayout?

        }


    }
}
