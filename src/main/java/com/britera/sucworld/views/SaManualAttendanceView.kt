/*
 * An Android activity that serves as a menu of attendance screens. onCreate first copies the
 * organization code, role id, unique code and a serialized SchoolProfile2 from the launching
 * intent into fields, then wires five buttons. Each button starts another activity and forwards
 * some of those fields as extras. Because the listeners are attached only after the fields are
 * filled, every click reads the values received at launch, or nulls if no extras came.
 */
package com.britera.sucworld.views

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.models.SchoolProfile2
import com.britera.sucworld.utils.DebugLog

class SaManualAttendanceView : AppCompatActivity() {
    /**
     * Forwarded by several launchers under both the "OrganizationID" and "OrganizationCode" keys,
     * so those two extras always carry the same value.
     */
    private var organizationCode: String? = null
    private var roleId: String? = null
    private var uniqueCode: String? = null
    /**
     * Read from the serialized "OrganizationDetails" extra and used only by the reports and
     * date-selection launchers.
     */
    private var organizationDetails: SchoolProfile2? = null

    private fun openUpdateRollNo() {
        val intent = Intent(this, SaUpdateRollNoView::class.java)
        intent.putExtra("OrganizationID", organizationCode)
        intent.putExtra("OrganizationCode", organizationCode)
        intent.putExtra("UniqueCode", uniqueCode)
        intent.putExtra("role_id", roleId)
        startActivity(intent)
    }

    private fun openAttendanceReports() {
        val intent = Intent(this, SaAttendanceReportsView::class.java)
        intent.putExtra("OrganizationID", organizationCode)
        intent.putExtra("OrganizationCode", organizationCode)
        intent.putExtra("UniqueCode", uniqueCode)
        intent.putExtra("role_id", roleId)
        // When no details were passed, a null name is put under "OrganizationName".
        intent.putExtra("OrganizationName", organizationDetails?.organizationName)
        startActivity(intent)
    }

    private fun openAttendanceSettings() {
        val intent = Intent(this, SaAttendanceSettingsView::class.java)
        intent.putExtra("OrganizationCode", organizationCode)
        startActivity(intent)
    }

    private fun setupButtonListeners() {
        // The button names and target screens differ: the daily-attendance button opens
        // SaAttendanceReportsView, and the attendance-reports button opens the date-selection
        // screen.
        findViewById<Button>(ViewIds.updateRollNoBtnField).setOnClickListener { openUpdateRollNo() }
        findViewById<Button>(ViewIds.dailyAttendanceBtnField).setOnClickListener { openAttendanceReports() }
        findViewById<Button>(ViewIds.monthlyAttendanceBtnField).setOnClickListener { openMonthlyAttendance() }
        findViewById<Button>(ViewIds.attendanceReportsBtnField).setOnClickListener { openReportsDateSelection() }
        findViewById<Button>(ViewIds.attendanceSettingsBtnField).setOnClickListener { openAttendanceSettings() }
    }

    private fun openReportsDateSelection() {
        val intent = Intent(this, SaAttendanceReportsDateSelectionView::class.java)
        intent.putExtra("OrganizationCode", organizationCode)
        // The whole profile is sent as a Serializable under "OrganizationInfo", which is a
        // different key from the "OrganizationDetails" key this activity reads.
        intent.putExtra("OrganizationInfo", organizationDetails)
        startActivity(intent)
    }

    private fun openMonthlyAttendance() {
        val intent = Intent(this, SaMonthlyAttendanceView::class.java)
        intent.putExtra("OrganizationID", organizationCode)
        intent.putExtra("OrganizationCode", organizationCode)
        intent.putExtra("UniqueCode", uniqueCode)
        intent.putExtra("role_id", roleId)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_manual_attendance_view)

        DebugLog.logInfo("Activity", "SaManualAttendanceView")

        // Without extras this block is skipped, all four fields stay null, and the launchers
        // forward nulls.
        intent.extras?.let { params ->
            organizationCode = params.getString("OrganizationCode")
            roleId = params.getString("role_id")
            uniqueCode = params.getString("UniqueCode")
            // A missing key gives null, but a value of another type would throw ClassCastException
            // here.
            organizationDetails = params.getSerializable("OrganizationDetails") as SchoolProfile2?
        }

        setupButtonListeners()
    }
}
