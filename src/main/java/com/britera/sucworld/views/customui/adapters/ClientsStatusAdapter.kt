/*
 * Shows a list of client organizations as RecyclerView rows that can be filtered by name. The
 * constructor's `clients` list stays fixed and is the source for every filter run, while
 * `filteredItems` holds what is on screen and is what `getItemCount`, `onBindViewHolder` and every
 * click handler index into. Binding colours each row from its due amount, the age of `createdOn`
 * relative to the adapter's creation time, and two status codes from 1 to 8. Clicks tag each view
 * with its row position and report a `NamedValue` (an action key plus either the organization or
 * its code) to the `LoadListener`.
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
import android.widget.Filter
import android.widget.Filterable
import android.widget.RelativeLayout
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.Organization2
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.views.customui.CustomCircleView
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class ClientsStatusAdapter(private val context: Context, private val clients: List<Organization2>, private val listener: LoadListener) : RecyclerView.Adapter<ClientsStatusAdapter.ClientsStatusViewHolder>(), Filterable {
    /**
     * Created on the first `getFilter` call and reused after that.
     */
    private var filter: StatusFilter? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * All colours are resolved once here, so binding only assigns ints. The eight named colours
     * match status codes 1 to 8, and `scratchStartColor` covers any other code.
     */
    private val color5: Int = ContextCompat.getColor(context, R.color.color5)
    private val color4: Int = ContextCompat.getColor(context, R.color.color4)
    private val orangeColor: Int = ContextCompat.getColor(context, R.color.orange)
    private val pinkColor: Int = ContextCompat.getColor(context, R.color.trs_pink)
    private val violetColor: Int = ContextCompat.getColor(context, R.color.violet)
    private val brownColor: Int = ContextCompat.getColor(context, R.color.brown)
    private val yellowColor: Int = ContextCompat.getColor(context, R.color.yellow)
    private val redColor: Int = ContextCompat.getColor(context, R.color.red)
    private val scratchStartColor: Int = ContextCompat.getColor(context, R.color.scratch_start_gradient)
    /**
     * Rows shown on screen. It starts as a copy of `clients`, and each filter run swaps in a new
     * list.
     */
    private var filteredItems: MutableList<Organization2>
    /**
     * Set once in `init`, so every row's age is measured from when the adapter was built, not from
     * when the row is bound.
     */
    private val calendar: Calendar

    /**
     * Rows are recycled, so every branch below sets both of its states: background, visibility and
     * enabled flag. Otherwise a reused row would keep the look of the client it showed before.
     */
    override fun onBindViewHolder(viewHolder: ClientsStatusViewHolder, position: Int) {
        val item = filteredItems[position]
        viewHolder.organizationCodeButton?.text = item.organizationCode
        viewHolder.organizationNameView?.text = item.organizationName
        viewHolder.studentCountView?.text = item.studentCount.toString()
        val dueAmount = item.dueAmount

        // Any positive amount gets a red border. Zero or less gets green.
        if (dueAmount > 0) {
            viewHolder.dueAmountButton?.setBackgroundResource(R.drawable.rectangle_border_red)
        } else {
            viewHolder.dueAmountButton?.setBackgroundResource(R.drawable.rectangle_border_green)
        }
        // If `dueAmount` has a fraction, `toInt` drops it, so 149.9 shows as "149". The colour
        // test above uses the unconverted value, so 0.5 gives a red border with the text "0".
        viewHolder.dueAmountButton?.text = dueAmount.toInt().toString()
        val dateTime = item.createdOn
        // Without a creation time, the date is hidden and the code button is always red.
        if (!TextUtils.isEmpty(dateTime)) {
            viewHolder.dateTimeView?.visibility = View.VISIBLE
            viewHolder.dateTimeView?.text = DateUtils.formatMillisDmyDateTime12(dateTime)
            val referenceDate = calendar.time
            val createdDate = item.createdOnCalendar?.time
            // A day count under 10 gives a green code button. A count of 10 or more gives red.
            val days = DateUtils.daysBetween(referenceDate, createdDate)
            if (days < 10) {
                viewHolder.organizationCodeButton?.setBackgroundResource(R.drawable.rectangle_border_green)
            } else {
                viewHolder.organizationCodeButton?.setBackgroundResource(R.drawable.rectangle_border_red)
            }
        } else {
            viewHolder.dateTimeView?.visibility = View.GONE
            viewHolder.organizationCodeButton?.setBackgroundResource(R.drawable.rectangle_border_red)
        }
        // Each clickable view stores the row position in its tag. The listeners below read it at
        // click time and look the client up in `filteredItems`, so one listener body serves any
        // row the view is bound to.
        viewHolder.renewalStatusLayout?.tag = position
        viewHolder.orderStatusLayout?.tag = position
        viewHolder.pocLayout?.tag = position
        viewHolder.clientHistoryLayout?.tag = position
        viewHolder.studentCountLayout?.tag = position
        viewHolder.organizationCodeButton?.tag = position
        viewHolder.dueAmountLayout?.tag = position
        viewHolder.referencesLayout?.tag = position

        val renewalStatus = item.renewalStatus
        val orderStatus = item.orderStatus
        // A status of exactly 1 disables that layout, so it takes no clicks. Any other value,
        // including 0, leaves it enabled. For example, renewalStatus 1 shows a `color5` circle
        // that cannot be tapped.
        viewHolder.renewalStatusLayout?.isEnabled = renewalStatus != 1
        viewHolder.orderStatusLayout?.isEnabled = orderStatus != 1

        // Renewal status, order status, client history and references send the whole
        // `Organization2` as the value. PoC, student count, organization code and due amount send
        // only `organizationCode`.
        viewHolder.renewalStatusLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val index = view.tag as Int
                val organization = filteredItems[index]
                val namedValue = NamedValue()
                // Resource-string keys depend on the active locale. The literal keys used further
                // down do not.
                namedValue.key = context.getString(R.string.renewal_status)
                namedValue.value = organization
                listener.onResult(namedValue)
            }
        })

        viewHolder.orderStatusLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val index = view.tag as Int
                val organization = filteredItems[index]
                val namedValue = NamedValue()
                namedValue.key = context.getString(R.string.order_status)
                namedValue.value = organization
                listener.onResult(namedValue)
            }
        })

        viewHolder.pocLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val index = view.tag as Int
                val organization = filteredItems[index]
                val namedValue = NamedValue()
                namedValue.key = context.getString(R.string.poc)
                namedValue.value = organization.organizationCode
                listener.onResult(namedValue)
            }
        })

        viewHolder.clientHistoryLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val index = view.tag as Int
                val organization = filteredItems[index]
                val namedValue = NamedValue()
                namedValue.key = context.getString(R.string.client_history)
                namedValue.value = organization
                listener.onResult(namedValue)
            }
        })

        // The key is a fixed literal, so the listener must compare against this exact text.
        viewHolder.studentCountLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val index = view.tag as Int
                val organization = filteredItems[index]
                val namedValue = NamedValue()
                namedValue.key = "StudentsCount"
                namedValue.value = organization.organizationCode
                listener.onResult(namedValue)
            }
        })

        viewHolder.studentCountLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val index = view.tag as Int
                val organization = filteredItems[index]
                val namedValue = NamedValue()
                namedValue.key = "StudentsCount"
                namedValue.value = organization.organizationCode
                listener.onResult(namedValue)
            }
        })

        viewHolder.organizationCodeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val index = view.tag as Int
                val organization = filteredItems[index]
                val namedValue = NamedValue()
                namedValue.key = "OrganizationCode"
                namedValue.value = organization.organizationCode
                listener.onResult(namedValue)
            }
        })

        viewHolder.dueAmountLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val index = view.tag as Int
                val organization = filteredItems[index]
                val namedValue = NamedValue()
                // The key contains a space, unlike the other literal keys.
                namedValue.key = "Due Amount"
                namedValue.value = organization.organizationCode
                listener.onResult(namedValue)
            }
        })

        // The same local is reused for both status circles. Every branch checks for null, so a
        // layout without a circle view is simply skipped. Fill and stroke always get the same
        // colour.
        var circle = viewHolder.renewalStatusCircle
        // For example, renewalStatus 3 colours the circle orange. Codes outside 1 to 8, such as 0
        // or 9, fall through to `scratchStartColor`.
        when (renewalStatus) {
            1 -> {
                if (circle != null) {
                    circle.circleFillColor = color5
                    circle.circleStrokeColor = color5
                }
            }
            2 -> {
                if (circle != null) {
                    circle.circleFillColor = color4
                    circle.circleStrokeColor = color4
                }
            }
            3 -> {
                if (circle != null) {
                    circle.circleFillColor = orangeColor
                    circle.circleStrokeColor = orangeColor
                }
            }
            4 -> {
                if (circle != null) {
                    circle.circleFillColor = pinkColor
                    circle.circleStrokeColor = pinkColor
                }
            }
            5 -> {
                if (circle != null) {
                    circle.circleFillColor = violetColor
                    circle.circleStrokeColor = violetColor
                }
            }
            6 -> {
                if (circle != null) {
                    circle.circleFillColor = brownColor
                    circle.circleStrokeColor = brownColor
                }
            }
            7 -> {
                if (circle != null) {
                    circle.circleFillColor = yellowColor
                    circle.circleStrokeColor = yellowColor
                }
            }
            8 -> {
                if (circle != null) {
                    circle.circleFillColor = redColor
                    circle.circleStrokeColor = redColor
                }
            }
            else -> {
                if (circle != null) {
                    circle.circleFillColor = scratchStartColor
                    circle.circleStrokeColor = scratchStartColor
                }
            }
        }

        circle = viewHolder.orderStatusCircle
        // Same code-to-colour table as the renewal circle, applied to the order status.
        when (orderStatus) {
            1 -> {
                if (circle != null) {
                    circle.circleFillColor = color5
                    circle.circleStrokeColor = color5
                }
            }
            2 -> {
                if (circle != null) {
                    circle.circleFillColor = color4
                    circle.circleStrokeColor = color4
                }
            }
            3 -> {
                if (circle != null) {
                    circle.circleFillColor = orangeColor
                    circle.circleStrokeColor = orangeColor
                }
            }
            4 -> {
                if (circle != null) {
                    circle.circleFillColor = pinkColor
                    circle.circleStrokeColor = pinkColor
                }
            }
            5 -> {
                if (circle != null) {
                    circle.circleFillColor = violetColor
                    circle.circleStrokeColor = violetColor
                }
            }
            6 -> {
                if (circle != null) {
                    circle.circleFillColor = brownColor
                    circle.circleStrokeColor = brownColor
                }
            }
            7 -> {
                if (circle != null) {
                    circle.circleFillColor = yellowColor
                    circle.circleStrokeColor = yellowColor
                }
            }
            8 -> {
                if (circle != null) {
                    circle.circleFillColor = redColor
                    circle.circleStrokeColor = redColor
                }
            }
            else -> {
                if (circle != null) {
                    circle.circleFillColor = scratchStartColor
                    circle.circleStrokeColor = scratchStartColor
                }
            }
        }
        viewHolder.referencesLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val index = view.tag as Int
                val organization = filteredItems[index]
                val namedValue = NamedValue()
                namedValue.key = context.getString(R.string.references)
                namedValue.value = organization
                listener.onResult(namedValue)
            }
        })
    }

    /**
     * The view is inflated against the parent with `attachToRoot` false, because RecyclerView
     * attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClientsStatusViewHolder {
        val view = inflater.inflate(R.layout.cc_clients_status_list_items_view, parent, false)
        return ClientsStatusViewHolder(view)
    }

    /**
     * Replaces the rows in place, inside whichever list `filteredItems` currently points to.
     * `clients` is left unchanged, so the next filter run rebuilds from the constructor's list and
     * drops this data.
     */
    fun updateData(dataList: List<Organization2>) {
        filteredItems.clear()
        filteredItems.addAll(dataList)
    }

    override fun getItemCount(): Int {
        return filteredItems.size
    }

    /**
     * Always returns the same `StatusFilter` instance.
     */
    override fun getFilter(): Filter {
        if (filter == null) {
            filter = StatusFilter()
        }
        return filter!!
    }

    /**
     * Every view is looked up once per holder and typed as nullable. All uses go through `?.` or a
     * null check, so a layout without one of these IDs binds the rest of the row.
     */
    inner class ClientsStatusViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val organizationCodeButton: Button? = view.findViewById(ViewIds.organization_code_field)
        val organizationNameView: TextView? = view.findViewById(ViewIds.organization_name_field)
        val renewalStatusLayout: RelativeLayout? = view.findViewById(ViewIds.renewal_status_layout_field)
        val orderStatusLayout: RelativeLayout? = view.findViewById(ViewIds.order_status_one_layout_field)
        val studentCountView: TextView? = view.findViewById(ViewIds.student_count_field)
        val dueAmountButton: Button? = view.findViewById(ViewIds.due_amount_field)
        val renewalStatusCircle: CustomCircleView? = view.findViewById(ViewIds.renewal_status_field)
        val orderStatusCircle: CustomCircleView? = view.findViewById(ViewIds.order_status_one_field)
        val pocLayout: RelativeLayout? = view.findViewById(ViewIds.poc_field_layout_field)
        val clientHistoryLayout: RelativeLayout? = view.findViewById(ViewIds.client_history_layout_field)
        val studentCountLayout: RelativeLayout? = view.findViewById(ViewIds.student_count_layout_field)
        val dueAmountLayout: RelativeLayout? = view.findViewById(ViewIds.due_amount_layout_field)
        val dateTimeView: TextView? = view.findViewById(ViewIds.date_time_field)
        val referencesLayout: RelativeLayout? = view.findViewById(ViewIds.references_layout_field)
    }

    inner class StatusFilter : Filter() {
        /**
         * `Filter` runs this method off the main thread, and it only reads `clients`.
         * `filteredItems` is changed only in `publishResults`.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val results = FilterResults()
            // An empty constraint matches every client, so the full list is shown again.
            val matches: MutableList<Organization2> = ArrayList()
            if (constraint.isNotEmpty()) {
                // Keep clients whose organization name contains the constraint, ignoring case
                val searchKey = constraint.toString().lowercase(Locale.getDefault())
                for (item in clients) {
                    // A client with a null name never matches, because the chain yields null and
                    // `== true` fails. For example, "sch" matches "High School" but not a client
                    // whose name is null.
                    if (item.organizationName?.lowercase(Locale.getDefault())?.contains(searchKey) == true) {
                        matches.add(item)
                    }
                }
            } else {
                matches.addAll(clients)
            }
            // `count` is kept equal to the list size, so callers that read `count` alone see the
            // same number of rows.
            results.count = matches.size
            results.values = matches
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // The adapter takes over the list built by `performFiltering`, so a later `updateData`
            // call edits that same list.
            filteredItems = results.values as MutableList<Organization2>
            notifyDataSetChanged()
        }
    }

    init {
        // A new `ArrayList` rather than `clients` itself. This keeps `clear` in `updateData` from
        // emptying the list the filter reads from.
        filteredItems = ArrayList()
        filteredItems.clear()
        filteredItems.addAll(clients)
        calendar = Calendar.getInstance()
    }
}
