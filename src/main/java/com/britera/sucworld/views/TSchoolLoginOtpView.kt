/*
 * Checks an entered one-time code against the code passed in by the launching Intent, and on a
 * match moves on to setting a PIN. onCreate stores the expected code, a unique code and a role id
 * from the extras in fields. The text watcher reads the entry field after each edit and calls
 * checkOtp once the trimmed text is four characters long. A match starts TSchoolLoginSetPinView
 * and forwards all three stored values; a mismatch shows an alert and leaves the screen open.
 */
package com.britera.sucworld.views

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.views.customui.PinEntryEditText

class TSchoolLoginOtpView : AppCompatActivity() {

    /**
     * Stays null when the Intent has no extras, and no entered string equals null, so every check
     * then fails.
     */
    private var organizationOtp: String? = null
    private var uniqueCode: String? = null
    /**
     * -1 means no role; it is both the initial value and the fallback when "role_id" is absent.
     */
    private var roleId = -1

    private fun checkOtp(otp: String) {
        if (organizationOtp == otp) {
            openSetPinView()
        } else {
            DialogUtils.showAlert(this, getString(R.string.incorrect_pin))
        }
    }

    private fun openSetPinView() {
        val intent = Intent(this, TSchoolLoginSetPinView::class.java)
        intent.putExtra("OrganizationOTP", organizationOtp)
        intent.putExtra("UniqueCode", uniqueCode)
        intent.putExtra("role_id", roleId)
        startActivity(intent)
    }

    private fun setupPinWatcher() {
        findViewById<PinEntryEditText>(ViewIds.textOtpEntryField)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val str = s.toString().trim()
                    // The OTP is checked once all four digits are entered
                    if (str.length == 4) {
                        // This runs after every edit that leaves four characters, so deleting and
                        // retyping a digit checks the code again.
                        checkOtp(str)
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_login_otp_view)
        DebugLog.logInfo("Activity", "TSchoolLoginOtpView")
        setupPinWatcher()

        val i = intent
        val b = i.extras
        if (b != null) {
            organizationOtp = b.getString("OrganizationOTP")
            uniqueCode = b.getString("UniqueCode")
            roleId = b.getInt("role_id", -1)
        }
    }
}
