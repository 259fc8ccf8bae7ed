/*
 * Checks an entered four-character PIN against the expected PIN from the launching Intent, then
 * opens the next screen for the user. onCreate copies the expected PIN and the context values from
 * the extras into fields. openNextView puts them back into the next Intent, together with the
 * entered text as "Password". The next screen depends on the role id, then the management type: a
 * role id other than -1 or "TS MODEL SCHOOLS" opens TSchoolsHomeView, and anything else opens
 * TSchoolWorksMonitoringSystemView.
 */
package com.britera.sucworld.views

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.views.customui.PinEntryEditText

class TSchoolLoginPinView : AppCompatActivity() {
    private var organizationPin: String? = null
    private var uniqueCode: String? = null
    private var districtName: String? = null
    private var managementType: String? = null
    private var roleId = -1
    /**
     * The -1 start value only survives when there are no extras; onCreate's getInt has no default,
     * so a missing "DistrictCode" becomes 0.
     */
    private var districtCode = -1
    /**
     * Likewise, when extras exist but lack "IsEditable", getBoolean sets this to false.
     */
    private var isEditable = true

    private fun checkPin(pin: String) {
        if (organizationPin == pin) {
            openNextView()
        } else {
            DialogUtils.showAlert(this, getString(R.string.invalid_pin))
        }
    }

    private fun openNextView() {
        // Users with a role, or from TS model schools, go to the schools home screen
        val i = if (roleId != -1) {
            Intent(this, TSchoolsHomeView::class.java)
        } else if (!TextUtils.isEmpty(managementType)) {
            if (managementType == "TS MODEL SCHOOLS") {
                Intent(this, TSchoolsHomeView::class.java)
            } else {
                Intent(this, TSchoolWorksMonitoringSystemView::class.java)
            }
        } else {
            Intent(this, TSchoolWorksMonitoringSystemView::class.java)
        }
        i.putExtra("UniqueCode", uniqueCode)
        i.putExtra("role_id", roleId)
        i.putExtra("DistrictName", districtName)
        i.putExtra("DistrictCode", districtCode)
        i.putExtra("IsEditable", isEditable)
        // The field is read again here; after a match it holds the same trimmed four characters
        // that checkPin received.
        i.putExtra("Password",
                findViewById<PinEntryEditText>(ViewIds.textPinEntryField).text.toString().trim())
        i.putExtra("Management Type", managementType)
        startActivity(i)
    }

    private fun setupPinWatcher() {
        findViewById<PinEntryEditText>(ViewIds.textPinEntryField)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        val str = s.toString().trim()
                        // The PIN is checked once all four digits are entered
                        if (str.length == 4) {
                            checkPin(str)
                        }
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_login_pin_view)
        DebugLog.logInfo("Activity", "TSchoolLoginPinView")
        setupPinWatcher()

        // Without extras every field keeps its start value, and a null organizationPin matches no
        // entered PIN.
        intent.extras?.let { b ->
            organizationPin = b.getString("OrganizationPin")
            uniqueCode = b.getString("UniqueCode")
            roleId = b.getInt("role_id", -1)
            districtName = b.getString("DistrictName")
            districtCode = b.getInt("DistrictCode")
            isEditable = b.getBoolean("IsEditable")
            managementType = b.getString("Management Type")
        }
    }
}
