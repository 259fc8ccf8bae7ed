/*
 * Shows a searchable list of students in a RecyclerView, each row with a name button, an id label,
 * an image acting as a checkbox and a permission switch. The full source list sits in dataList,
 * while the rows on screen come from filteredList, which updateData resets and the filter refills
 * with name matches. onBindViewHolder stores each row's position as the tag of its clickable
 * views. The holder's listeners read that tag back to find the student in filteredList and report
 * to the LoadListener. The hide flags only affect rows bound after they are set.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.StudentInfo2
import com.britera.sucworld.utils.CommonUtils
import java.util.ArrayList
import java.util.Locale

class StudentSelectionAdapter constructor(context: Context, dataList: List<StudentInfo2>, studentSelectedListener: LoadListener) :
    RecyclerView.Adapter<StudentSelectionAdapter.StudentViewHolder>(), Filterable {
    /**
     * Source list the filter searches; updateData replaces it.
     */
    private var dataList: List<StudentInfo2>
    /**
     * Rows currently shown, and the list every tag position indexes. It is changed in place and
     * never reassigned, so the holder listeners always read its current contents.
     */
    private val filteredList: MutableList<StudentInfo2>
    private val inflater: LayoutInflater
    private val selectedListener: LoadListener
    /**
     * No method sets these flags back to false.
     */
    private var hideCheckboxes: Boolean = false
    private var hideSwitches: Boolean = false

    init {
        this.dataList = dataList
        selectedListener = studentSelectedListener
        filteredList = ArrayList(dataList)
        inflater = LayoutInflater.from(context)
    }

    fun hideCheckboxes() {
        hideCheckboxes = true
    }

    fun hideSwitches() {
        hideSwitches = true
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): StudentSelectionAdapter.StudentViewHolder {
        val view: View = inflater.inflate(R.layout.sa_sms_students_selection_list_items, parent, false)
        return StudentViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: StudentSelectionAdapter.StudentViewHolder,
        position: Int
    ) {
        // Positions refer to the filtered rows, so after a search position 0 is the first match,
        // not the first student in dataList.
        val studentInfo: StudentInfo2 = filteredList[position]
        val studentFullName: String? = CommonUtils.joinWithDot(
            studentInfo.getStudentInitial(),
            studentInfo.getStudentName()
        )
        holder.nameButton?.setText(studentFullName)
        holder.idView?.setText(studentInfo.getName())
        holder.checkboxView?.tag = position
        // Only a value of exactly 1 gives red text; null or any other value gives white.
        if (studentInfo.getQcRejected() != null && studentInfo.getQcRejected() == 1) {
            holder.nameButton?.setTextColor(Color.RED)
        } else {
            holder.nameButton?.setTextColor(Color.WHITE)
        }
        // Visibility is set in both branches because a recycled row keeps whatever state it had
        // for the student it showed before.
        if (hideCheckboxes) {
            holder.checkboxView?.setVisibility(View.GONE)
        } else {
            holder.checkboxView?.setVisibility(View.VISIBLE)
        }
        if (hideSwitches) {
            holder.permissionSwitch?.setVisibility(View.GONE)
        } else {
            holder.permissionSwitch?.setVisibility(View.VISIBLE)
        }
        // If getChecked throws, the row shows the off image instead of failing the bind.
        try {
            if (studentInfo.getChecked()) {
                holder.checkboxView?.setImageResource(R.drawable.checkbox_on_background)
            } else {
                holder.checkboxView?.setImageResource(R.drawable.checkbox_off_background)
            }
        } catch (e: Exception) {
            holder.checkboxView?.setImageResource(R.drawable.checkbox_off_background)
        }
        holder.permissionSwitch?.tag = position
        // The switch listener acts only while the switch is pressed, so this change made in code
        // is not reported as a user action.
        holder.permissionSwitch?.isChecked = studentInfo.isSelected
        holder.nameButton?.tag = position
    }

    override fun getItemCount(): Int {
        return filteredList.size
    }

    /**
     * Shows the whole new list again and drops any active search. No notify call is made here, so
     * rows redraw only once the adapter is notified.
     */
    fun updateData(dataList: List<StudentInfo2>) {
        this.dataList = dataList
        filteredList.clear()
        filteredList.addAll(dataList) //here reseting the data.
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty constraint keeps every student. The emptiness check runs before trimming,
             * so a constraint of only spaces trims to "", which any non-null name contains. For
             * example, " Ann" becomes "ann" and matches "Joanna", while students with a null name
             * are left out.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                // This local list shadows the adapter's filteredList; publishResults copies it
                // across.
                val filteredList: MutableList<StudentInfo2> = ArrayList()
                if (constraint.isEmpty()) {
                    filteredList.addAll(dataList)
                } else {
                    val filterPattern = constraint.toString().toLowerCase(Locale.getDefault()).trim()
                    for (data: StudentInfo2 in dataList) {
                        val studentName: String? = data.getStudentName()?.toLowerCase(Locale.getDefault())
                        if (studentName != null && studentName.contains(filterPattern)) {
                            filteredList.add(data)
                        }
                    }
                }

                val results = FilterResults()
                results.values = filteredList
                return results
            }

            /**
             * Refills the adapter's own list in place, keeping only StudentInfo2 elements, then
             * redraws every row.
             */
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                filteredList.clear()
                for (data: Any? in results.values as MutableList<*>) {
                    if (data is StudentInfo2) {
                        filteredList.add(data)
                    }
                }
                notifyDataSetChanged()
            }
        }
    }

    inner class StudentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameButton: Button?
        val idView: TextView?
        val checkboxView: ImageView?
        val permissionSwitch: SwitchCompat?

        init {
            nameButton = itemView.findViewById(ViewIds.student_name_field)
            idView = itemView.findViewById(ViewIds.student_id_field)
            checkboxView = itemView.findViewById(ViewIds.select_checkbox_field)
            permissionSwitch = itemView.findViewById(ViewIds.edit_permission_switch_field)
            // A tap on the name sends a NamedValue keyed "details" that carries the student.
            nameButton?.setOnClickListener(
                View.OnClickListener { v: View ->
                    val position = v.tag as Int
                    // The size check skips a tag left over from a longer list that no longer has
                    // that position.
                    if (filteredList.size > position) {
                        val studentInfo: StudentInfo2 = filteredList[position]
                        val namedValue = NamedValue()
                        namedValue.key = "details"
                        namedValue.value = studentInfo
                        selectedListener.onResult(namedValue)
                    }
                }
            )
            // Flips the stored checked state and swaps the image at once without a rebind. The
            // listener receives the student itself, not a NamedValue.
            checkboxView?.setOnClickListener(
                View.OnClickListener { v: View ->
                    val position = v.tag as Int
                    if (filteredList.size > position) {
                        val studentInfo: StudentInfo2 = filteredList[position]
                        val value: Boolean = !studentInfo.getChecked()
                        if (value) {
                            checkboxView?.setImageResource(R.drawable.checkbox_on_background)
                        } else {
                            checkboxView?.setImageResource(R.drawable.checkbox_off_background)
                        }
                        studentInfo.setChecked(value)
                        selectedListener.onResult(studentInfo)
                    }
                }
            )
            permissionSwitch?.setOnCheckedChangeListener(
                CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                    if (buttonView.isPressed) {
                        val position = buttonView.tag as Int
                        val studentInfo: StudentInfo2 = filteredList[position]
                        val namedValue = NamedValue()
                        namedValue.key = if (isChecked) "block_permission" else "un_block_permission"
                        studentInfo.isSelected = isChecked
                        namedValue.value = studentInfo
                        selectedListener.onResult(namedValue)
                    }
                }
            )
        }
    }
}
