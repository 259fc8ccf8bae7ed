/*
 * Lets a user replace a four-character password: the current code and password arrive as launch
 * extras, three text fields are checked against them, and the new password is posted to a server
 * endpoint. A tap on the update button hides the keyboard and runs the checks in a fixed order. If
 * all pass, the request body is built and handed to the sender. The sender shows a progress
 * dialog, posts, and reads the reply; on success a dialog leads to the login screen. uniqueCode
 * and password are set once in onCreate and only read afterwards.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap

class TsChangePasswordView: AppCompatActivity() {

    /**
     * Both stay null when the intent carries no extras; then a non-empty old password can never
     * equal password, so validation stops at the old-password check.
     */
    private var uniqueCode: String? = null
    private var password: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ts_change_password_view)
        DebugLog.logInfo("Activity", "TsChangePasswordView")
        val extras = intent.extras
        if (extras != null) {
            uniqueCode = extras.getString("UniqueCode")
            password = extras.getString("Password")
        }
        bindUpdateButton()

    }

    /**
     * bind Click Listeners
     */
    private fun bindUpdateButton() {

        findViewById<Button>(ViewIds.updateBtnField).setOnClickListener {

            AndroidUtils.hideKeyboard(this, findViewById<Button>(ViewIds.updateBtnField))
            triggerPasswordChange()
        }

    }


    /**
     * Start Login Activity
     */
    private fun startLoginActivity() {

        val mIntent = Intent(this, TSchoolLoginScreenView::class.java)
        // If the login activity is already in the task, every activity above it, this one
        // included, is finished and that instance is brought forward.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(mIntent)
    }

    /**
     * Show an alert with the given message unless the activity is finishing
     */
    private fun showAlert(message: String?) {
        // Keeps a dialog from being attached to a closing activity, for example when a network
        // reply arrives after the user has left.
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)

        }
    }

    /**
     * Show Password Updated Success Dialog, opening the Login Screen on confirmation
     */
    private fun showPasswordUpdatedDialog() {

        if (!isFinishing) {
            DialogUtils.showSuccessDialog(this, getString(R.string.password_updated_successfully), object : LoadListener {
                // Only this callback opens the login screen; onOkClicked below does nothing here.
                override fun onResult(result: Any?) {
                    startLoginActivity()
                }

                override fun onOkClicked() {

                }

            })
        }

    }


    /**
     * validate text field before sending request to Server
     */
    private fun triggerPasswordChange() {

        // Values are trimmed, so " 1234 " counts as "1234" and a field of only spaces counts as
        // empty.
        val oldPasswordField: String = findViewById<EditText>(ViewIds.oldPasswordField).text.toString().trim()
        val newPasswordField: String = findViewById<EditText>(ViewIds.newPasswordField).text.toString().trim()
        val confirmPasswordField: String = findViewById<EditText>(ViewIds.confirmPasswordField).text.toString().trim()

        // The first failing check returns; empty fields get an inline field error, while every
        // other failure shows an alert dialog.
        if (oldPasswordField.isEmpty()) {
            findViewById<EditText>(ViewIds.oldPasswordField).error = getString(R.string.password_cannot_be_empty)
            return
        }
        // The old password is checked locally against the extra, not by the server.
        if (oldPasswordField != password) {
            showAlert(getString(R.string.password_error))
            return
        }

        if (newPasswordField.isEmpty()) {
            findViewById<EditText>(ViewIds.newPasswordField).error = getString(R.string.new_password_cannot_be_empty)
            return
        }
        // The length must be exactly four characters, so "123" and "12345" are both rejected.
        if (newPasswordField.length != 4) {
            showAlert(getString(R.string.new_password_error))
            return
        }
        if (confirmPasswordField.isEmpty()) {
            findViewById<EditText>(ViewIds.confirmPasswordField).error =
                getString(R.string.confirm_password_cannot_be_empty)
            return
        }
        // Length is checked before equality, so a confirmation of "12345" reports a length error
        // rather than a mismatch.
        if (confirmPasswordField.length != 4) {
            showAlert(getString(R.string.confirm_password_error))
            return
        }
        if (newPasswordField != confirmPasswordField) {
            showAlert(getString(R.string.new_password_confirmed_password_error))
            return
        } else {

            // Without a connection nothing is built or sent.
            if (NetworkUtils.isNetworkAvailable(this)) {

                try {

                    // The body is an array holding one object with the new password and uniqueCode
                    // as UserName, stored as text under DEOPassword.
                    val requestArray = JSONArray()
                    val requestObject: JSONObject
                    requestObject = JSONObject()
                    requestObject.put("Password", newPasswordField)
                    requestObject.put("UserName", uniqueCode)
                    requestArray.put(requestObject)

                    val hashMap: HashMap<String, String>
                    hashMap = HashMap()
                    hashMap["DEOPassword"] = requestArray.toString()


                    // HashMap.toString gives text like
                    // {DEOPassword=[{"Password":"1234","UserName":"x"}]}. The org.json parser
                    // accepts '=' as a key separator, so DEOPassword ends up holding a nested
                    // array rather than a string. A parse failure is caught below and its message
                    // is shown.
                    val postJsonObject = JSONObject(hashMap.toString())
                    sendPasswordUpdateRequest(postJsonObject)

                } catch (exception: Exception) {
                    showAlert(exception.message)

                }

            } else {

                showAlert(getString(R.string.internet_fail))
            }


        }
    }

    /**
     * Send Change Password Request to Server
     */
    private fun sendPasswordUpdateRequest(requestObject: JSONObject) {

        val api = ApiEndpoints.getInstance(this).deoPasswordUrl
        DebugLog.logInfo("get appointments list request url ", api)
        DebugLog.logInfo("get appointments list request ", requestObject.toString())
        DelegatingNetworkService(
            NetworkServiceImpl.create()
        ).apply {

            // The dialog is shown before the request and dismissed in the finally block, whatever
            // branch handles the reply.
            val progressDialogFragment: Dialog = ProgressDialogHelper.companion.createLoadingDialog(this@TsChangePasswordView)
            progressDialogFragment.show()


            requestPost(
                this@TsChangePasswordView,
                api, requestObject
            ) { responseString ->
                try {
                    // A JSONObject is read as a reply and a String as an error message; any other
                    // type shows no alert, though the dialog is still dismissed.
                    when (responseString) {
                        is JSONObject -> {
                            DebugLog.logInfo("get appointments list response", responseString.toString())
                            // optString returns an empty string when the key is missing; only a
                            // parsed key of "success" shows the success dialog.
                            val status = responseString.optString("DEOPasswordResult")
                            val pair = CommonUtils.parseStatusResponse(this@TsChangePasswordView, status)
                            when (pair.key) {
                                "success" -> {
                                    showPasswordUpdatedDialog()

                                }
                                else -> {
                                    showAlert(getString(R.string.no_information_available))
                                }
                            }
                        }
                        is String -> {
                            DebugLog.logDebug("get appointments list Response error", responseString)
                            showAlert(responseString)
                        }
                    }
                } catch (e: Exception) {
                    DebugLog.logDebug("get appointments list Response Exception", e.message)
                    showAlert(e.message)
                } finally {
                    progressDialogFragment.dismiss()
                }
            }

        }
    }
}
