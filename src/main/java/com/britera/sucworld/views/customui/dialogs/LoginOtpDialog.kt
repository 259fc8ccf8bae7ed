/*
 * Asks the user for a one-time password and confirms it against the value passed in at creation.
 * create() stores the expected code and a second code in the arguments. onCreateDialog inflates
 * the layout, wires the continue button and loads expectedOtp. When the button is tapped,
 * submitSelected validates the input and reports "success" through the listener set by
 * setListener, then dismisses the dialog.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText

import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.DialogUtils

import java.util.HashMap

class LoginOtpDialog : DialogFragment() {

    companion object {

        /**
         * The keys written here are the ones onCreateDialog reads back, so both places must stay
         * in step.
         */
        fun create(otpSms: String?, loginUniqueCode: String?): LoginOtpDialog {
            val fragment = LoginOtpDialog()
            val bundle = Bundle()
            bundle.putString("OtpSms", otpSms)
            bundle.putString("UniqueCode", loginUniqueCode)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var otpField: EditText? = null
    private var expectedOtp: String? = null

    private var listener: LoadListener? = null
    private var viewCache: HashMap<Any, Any>? = null

    private fun dismissIfShowing() {
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private fun setupViews(view: View) {
        otpField = view.findViewById<View>(ViewIds.one_time_password_field) as EditText

        val continueBtn = view.findViewById<View>(ViewIds.continue_btn_field) as Button
        continueBtn.setOnClickListener {
            AppUtils.hideKeyboard(activity, continueBtn)
            submitSelected()
        }

    }

    /**
     * Skips the alert while the host activity is finishing, so no dialog is shown over a closing
     * screen.
     */
    private fun showMessage(msg: String) {
        val hostActivity = activity
        if (!hostActivity?.isFinishing!!) {
            DialogUtils.showAlert(activity, msg)
        }
    }

    /**
     * The input is trimmed before checking, so " 4821 " matches an expected "4821". The comparison
     * is exact and case-sensitive. Blank input sets a field error, and a mismatch shows an alert.
     * In both cases the method returns with the dialog still open, and only a match reaches the
     * listener and dismiss.
     */
    private fun submitSelected() {
        var otpTxt = otpField?.text.toString()
        otpTxt = otpTxt.trim()
        if (TextUtils.isEmpty(otpTxt)) {
            otpField?.error = getString(R.string.one_time_password_error)
            return
        }
        if (!expectedOtp.equals(otpTxt)) {
            val msg = getString(R.string.enter_valid_OTP)
            showMessage(msg)
            return
        }
        listener?.onResult("success")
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
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = View.inflate(activity, R.layout.login_sms_otp_view, null)
        dialog.setContentView(view)
        setupViews(view)
        // Loading expectedOtp after setupViews is enough, because it is read only when the
        // continue button is tapped.
        val bundle = arguments
        if (bundle != null) {
            expectedOtp = bundle.getString("OtpSms")
            var loginUniqueCode = bundle.getString("UniqueCode")
        }
        return dialog
    }
}
