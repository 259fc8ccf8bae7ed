/*
 * Lets the user pick a class from a list handed in through the launching Intent and choose between
 * admission number and hall ticket number, then opens SaAdmissionOrHallTicketTwoView with those
 * choices and the organization code and name. onCreate calls initViews before reading the extras,
 * so both spinner listeners exist before the class adapter is assigned. The listeners write the
 * current picks into fields, and submitSelected reads those fields. If no classes arrive, an error
 * dialog is shown and its OK button closes the screen.
 */
package com.britera.sucworld.views

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper

class SaAdmissionOrHallTicketOneView : AppCompatActivity(), LoadListener {


    private var organizationCode: String? = null
    private var organizationName: String? = null
    private var classesList: MutableList<*>? = null
    private var selectedClassName: String? = null

    /**
     * Stays -1 until the class spinner reports a ClassDetails selection.
     */
    private var selectedClassId: Int? = -1


    private var classesAdapter: TextArrayAdapter? = null
    /**
     * Holds the displayed label itself, not a code; the next screen compares it with
     * R.string.admission_no to decide which number to edit.
     */
    private var updateType: String? = null


    private fun initViews() {
        ProgressDialogHelper.companion.createLoadingDialog(this)

        ApiEndpoints.getInstance(this)

        findViewById<Spinner>(ViewIds.selectClassesSpinnerField)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // Items that are not ClassDetails are ignored, so the previous id and name
                    // remain selected.
                    if (classesAdapter?.getItem(position) is ClassDetails) {
                        val info = classesAdapter?.getItem(position) as ClassDetails
                        selectedClassId = info.id
                        selectedClassName = info.className
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }


        // Position 0 is the admission label and position 1 the hall ticket label; only Strings go
        // in, which is what the cast below relies on.
        val optionsList = mutableListOf<Any>()
        val admissionNo = getString(R.string.admission_no)
        optionsList.add(admissionNo)
        val hallNo = getString(R.string.hall_ticket_no)
        optionsList.add(hallNo)
        val adapter = TextArrayAdapter(this, R.layout.custom_spinner_view, optionsList)
        findViewById<Spinner>(ViewIds.selectSpinnerField)?.adapter = adapter
        findViewById<Spinner>(ViewIds.selectSpinnerField)?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {

                    val updateTypeValue = adapter.getItem(position)
                    updateType = updateTypeValue as String

                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }

        // The button takes no extra checks and forwards whatever the selection fields currently
        // hold.
        findViewById<Button>(ViewIds.submitBtnField)?.setOnClickListener { submitSelected() }

    }


    /**
     * Skips the dialog once the activity is finishing; passing this as the listener routes the
     * dialog's OK to onOkClicked.
     */
    private fun showError(message: String) {
        if (!isFinishing)
            DialogUtils.showOkDialog(this, message, this)
    }


    private fun submitSelected() {
        val intent = Intent(this, SaAdmissionOrHallTicketTwoView::class.java)
        // These keys must match the ones SaAdmissionOrHallTicketTwoView reads in its onCreate.
        intent.putExtra("SelectedClassDetails", selectedClassId)
        intent.putExtra("SelectedClassNameDetails", selectedClassName)
        intent.putExtra("OrganizationCode", organizationCode)
        intent.putExtra("OrganizationName", organizationName)
        intent.putExtra("UpdateType", updateType)
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
    }

    /**
     * Reached from the showError dialog, so the "no classes" error closes this screen.
     */
    override fun onOkClicked() {
        finish()
    }

    override fun onResult(data: Any?) {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_admission_or_hall_ticket_one_view)
        DebugLog.logInfo("Activity", "SaAdmissionOrHallTicketOneView")
        initViews()


        val myIntent = intent
        val bundle = myIntent.extras
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode")
            organizationName = bundle.getString("OrganizationName")
            // Expects a Serializable list stored under "ClassesList"; its elements become the
            // class spinner items.
            classesList = bundle.getSerializable("ClassesList") as MutableList<*>
        }

        // A missing or empty list leaves the class spinner without an adapter and shows the error
        // instead.
        if (!classesList.isNullOrEmpty()) {
            classesAdapter =
                TextArrayAdapter(this, R.layout.custom_spinner_view, classesList as MutableList<Any>)
            findViewById<Spinner>(ViewIds.selectClassesSpinnerField)?.adapter = classesAdapter
        } else {
            showError(getString(R.string.no_classes_found))
        }

    }


}
