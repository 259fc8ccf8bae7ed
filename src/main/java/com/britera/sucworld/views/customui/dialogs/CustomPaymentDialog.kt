/*
 * Shows a payment choice dialog and reports what the user picked to a LoadListener. A host builds
 * it with create(), which puts the total and the optional fee list into the fragment arguments,
 * and sets the listener with setListener. onCreateDialog reads those arguments back and then wires
 * the views, so the total label and fee spinner are filled from them. Taps on the two check icons
 * toggle useOthersAmount, the spinner updates selectedFee, and the pay button runs submitSelected.
 * That method reports either the chosen fee or a plain amount, then closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.FeeModule
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter

import java.io.Serializable
import java.util.HashMap

class CustomPaymentDialog : DialogFragment() {

    companion object {

        /**
         * Packs the inputs under the same keys that onCreateDialog later reads, so a key changed
         * in one place must change in both. The fee list must be Serializable for the cast and
         * bundle storage to work. A null list is allowed and leaves the fee section hidden.
         */
        fun create(totalAmount: Double, feesDetails: List<FeeModule?>?): CustomPaymentDialog {
            val fragment = CustomPaymentDialog()
            val bundle = Bundle()
            bundle.putDouble("Total Amount", totalAmount)
            bundle.putSerializable("FeesDetails", feesDetails as Serializable?)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var totalAmount = 0.0
    private var feesDetails: List<FeeModule?>? = null
    private var othersAmountField: EditText? = null
    /**
     * Starts false, so the full total is paid unless the user taps the "others" option.
     */
    private var useOthersAmount = false
    /**
     * Stays null when there are no fees, which makes submitSelected report a bare Double instead
     * of a NamedValue.
     */
    private var selectedFee: FeeModule? = null

    private var viewCache: HashMap<Any, Any>? = null
    private var listener: LoadListener? = null

    private fun dismissIfShowing() {
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private fun setupViews(view: View) {
        othersAmountField = view.findViewById<View>(ViewIds.others_amount_field) as EditText
        val totalAmountDueField = view.findViewById<View>(ViewIds.total_amount_due_field) as TextView
        // For a total of 500.0 this shows the currency string, a space, then "500.0", because the
        // Double is concatenated without formatting.
        val amountTxt = getString(R.string.rupees_currency) + " " + totalAmount
        totalAmountDueField.text = amountTxt
        val totalAmountRadioBtnField = view.findViewById<View>(ViewIds.total_amount_radio_btn_field) as ImageView
        val othersAmountRadioBtnField = view.findViewById<View>(ViewIds.others_amount_radio_btn_field) as ImageView

        //FeesDetails Layout
        val feesDetailsSpinnerField = view.findViewById<View>(ViewIds.fees_details_spinner_field) as Spinner
        // The fee layout is only made visible and given an adapter when the list has at least one
        // entry; with a null or empty list the spinner has no adapter and never sets selectedFee.
        if (feesDetails?.size ?: 0 > 0) {
            val feesDetailsLayout = view.findViewById<View>(ViewIds.fees_details_layout_field) as LinearLayout
            feesDetailsLayout.visibility = View.VISIBLE
            val adapter = feesDetails?.let {
                TextArrayAdapter(activity!!, R.layout.custom_spinner_view, it)
            }
            feesDetailsSpinnerField.adapter = adapter
        }

        feesDetailsSpinnerField.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Reads the spinner's current item rather than using the position, and ignores
            // anything that isn't a FeeModule. The spinner's automatic selection of its first
            // entry also reaches here, so a fee is normally chosen even without user input.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, i: Int, id: Long) {
                val selectedObj = feesDetailsSpinnerField.selectedItem
                if (selectedObj is FeeModule) {
                    selectedFee = selectedObj
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        val payAmountBtnField = view.findViewById<View>(ViewIds.pay_amount_btn_field) as Button
        payAmountBtnField.setOnClickListener {
            AppUtils.hideKeyboard(activity, payAmountBtnField)
            submitSelected()
        }
        // The two icons act as a single radio pair: each click sets the flag and swaps the enabled
        // and disabled images so exactly one looks checked.
        totalAmountRadioBtnField.setOnClickListener(View.OnClickListener {
            useOthersAmount = false
            totalAmountRadioBtnField.setImageResource(R.drawable.ic_check_box_enabled_two)
            othersAmountRadioBtnField.setImageResource(R.drawable.ic_check_box_disabled_two)
        })

        othersAmountRadioBtnField.setOnClickListener(View.OnClickListener {
            useOthersAmount = true
            othersAmountRadioBtnField.setImageResource(R.drawable.ic_check_box_enabled_two)
            totalAmountRadioBtnField.setImageResource(R.drawable.ic_check_box_disabled_two)
        })
    }

    private fun submitSelected() {
        // The amount comes from the typed text only when the other option is active. Blank or
        // whitespace-only input sets an error on the field and returns early, leaving the dialog
        // open.
        val amount: Double
        if (useOthersAmount) {
            var otherAmountTxt = othersAmountField?.text.toString()
            otherAmountTxt = otherAmountTxt.trim()
            if (TextUtils.isEmpty(otherAmountTxt)) {
                othersAmountField?.error = getString(R.string.others_amount_cannot_be_empty)
                return
            }
            amount = CommonUtils.parseDoubleOrZero(otherAmountTxt)
        } else {
            amount = totalAmount
        }
        val namedValue = NamedValue()
        namedValue.key = "success"

        // With a fee chosen, that fee's balance is overwritten with the amount before it is sent
        // inside a NamedValue keyed "success". For example, typing 200 sends the fee with balance
        // 200.0. Without a fee, the listener gets the Double alone, such as 500.0 for the full
        // total.
        if (selectedFee != null) {
            namedValue.value = selectedFee
            selectedFee?.balance = amount
            listener?.onResult(namedValue)
        } else {
            listener?.onResult(amount)
        }
        dismissIfShowing()
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    fun setListener(listener: LoadListener?) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity!!, R.style.Theme_Custom_Dialog)
        val view: View = View.inflate(activity, R.layout.custom_payment_view, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        // Back closes the dialog here but returns false, so the default key handling still runs.
        // The key fires on press and release; the isShowing check makes the second call do
        // nothing.
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissIfShowing()
                }
                return false
            }
        })
        DebugLog.logInfo("DialogFragment", "CustomPaymentDialogView")
        // Arguments must be loaded before setupViews, which reads totalAmount and feesDetails
        // right away to fill the label and spinner.
        val bundle = arguments
        if (bundle != null) {
            totalAmount = bundle.getDouble("Total Amount")
            feesDetails = bundle.getSerializable("FeesDetails") as MutableList<FeeModule?>?
        }
        setupViews(view)
        return dialog
    }
}
