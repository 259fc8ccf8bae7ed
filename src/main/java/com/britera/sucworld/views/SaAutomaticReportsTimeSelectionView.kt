/*
 * Lets the user choose a daily time for an alarm that broadcasts to AutoVoiceCallsReceiver, and
 * turns that alarm on or off. automaticTimeCalendar and selectedTime hold the chosen time: the
 * time picker writes both, and a cached string loaded in onCreate restores them and switches the
 * screen to its stop mode. Saving goes through submitSelected and then a success dialog whose
 * result calls scheduleAlarm. scheduleAlarm sets an inexact daily RTC_WAKEUP alarm, caches the
 * time, enables the receiver and finishes. cancelAutomaticReports undoes each of these steps and
 * returns the screen to its submit mode.
 */
package com.britera.sucworld.views

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.broadcastreceivers.AutoVoiceCallsReceiver
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.AppConstants
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.ObjectCache
import com.britera.sucworld.views.customui.BasePermissionActivity
import com.britera.sucworld.views.customui.dialogs.TimePickerDialogFragment
import java.util.Calendar

class SaAutomaticReportsTimeSelectionView : BasePermissionActivity(), LoadListener {

    private val automaticTimeField by lazy { findViewById<TextView>(ViewIds.automaticTimeField) }
    private val automaticTimeLayoutField by lazy { findViewById<View>(ViewIds.automaticTimeLayoutField) }
    private val stopVoiceAlertsBtnField by lazy { findViewById<Button>(ViewIds.stopVoiceAlertsBtnField) }
    private val submitBtnField by lazy { findViewById<Button>(ViewIds.submitBtnField) }

    private var selectedTime: String? = null
    private var alarmManager: AlarmManager? = null
    /**
     * Built once in setupViews and used by both scheduleAlarm and cancelAutomaticReports, so the
     * cancel targets the same alarm that was set.
     */
    private lateinit var alarmIntent: PendingIntent
    private var organizationCode: String? = null

    /**
     * Starts at the current date and time; the picker changes only the hour and minute, so the
     * first trigger falls on the calendar's own day.
     */
    private var automaticTimeCalendar = Calendar.getInstance()

    private fun showTimePicker() {
        val newFragment = TimePickerDialogFragment()

        val args = Bundle()
        // The picker opens at the calendar's hour and minute, which is the cached time when one
        // was restored.
        args.putInt("hour", automaticTimeCalendar.get(Calendar.HOUR_OF_DAY))
        args.putInt("minute", automaticTimeCalendar.get(Calendar.MINUTE))

        newFragment.arguments = args
        newFragment.setTimeSetListener({ _, hourOfDay, minute ->
            automaticTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            automaticTimeCalendar.set(Calendar.MINUTE, minute)

            selectedTime = DateUtils.formatTime12Upper(automaticTimeCalendar)

            automaticTimeField.text = selectedTime

            // The time is saved in scheduleAlarm, once the alarm is set. onCreate treats any cached
            // string as an active schedule.
        })

        newFragment.show(fragmentManager, "Time Picker")
    }

    override fun onOkClicked() {
        finish()
    }

    override fun onPermissionsGranted(requestCode: Int) {
    }

    private fun showPermissionsDialog() {
        if (!isFinishing) {
            DialogUtils.showPermissionsDialog(this)
        }
    }

    override fun onResult(result: Any?) {
        // Only this exact string schedules the alarm; any other result leaves everything
        // unchanged.
        if (result is String && result == "success_message") {
            scheduleAlarm()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_automatic_reports_time_selection_view)

        DebugLog.logInfo("Activity", "SaAutomaticReportsTimeSelectionView")

        organizationCode = intent.extras?.getString("OrganizationCode")

        setupViews()

        // The key is shared with scheduleAlarm and cancelAutomaticReports; a stored null fails the
        // String check below, so a cancelled schedule reads as none.
        val cachedTime = ObjectCache.loadObject("cache_organization_fees_voice_reports", this)

        if (cachedTime is String) {
            selectedTime = cachedTime

            automaticTimeCalendar = DateUtils.parseTime(selectedTime!!)

            val currentCalendar = Calendar.getInstance()

            // Keeps the hour and minute from parseTime but moves the day to today; for example, a
            // cached 7:30 PM becomes today at 19:30.
            automaticTimeCalendar.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR))
            automaticTimeCalendar.set(Calendar.DATE, currentCalendar.get(Calendar.DATE))
            automaticTimeCalendar.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH))

            stopVoiceAlertsBtnField?.visibility = View.VISIBLE
            automaticTimeField.text = selectedTime
            // While a schedule is active, only the stop button is offered.
            submitBtnField?.visibility = View.GONE
        }

        // onPermissionsGranted does nothing, so submitSelected checks the storage permission again
        // at save time.
        requestPermissionsIfNeeded(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), R.string.runtime_permissions_txt, 100)
    }

    private fun setupViews() {
        automaticTimeLayoutField?.setOnClickListener({ showTimePicker() })
        submitBtnField?.setOnClickListener({ submitSelected() })
        stopVoiceAlertsBtnField?.setOnClickListener({ cancelAutomaticReports() })

        alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val alarmReceiver = Intent(this, AutoVoiceCallsReceiver::class.java)

        // organizationCode must already be read, which onCreate's order ensures; the value travels
        // with each broadcast.
        alarmReceiver.putExtra("OrganizationCode", organizationCode)

        alarmReceiver.putExtra("AlarmAction", AppConstants.feesReportAction)

        // Request code 0 and no flags; on a later visit the same Intent matches the existing
        // PendingIntent, which lets a fresh screen cancel an alarm set earlier.
        alarmIntent = PendingIntent.getBroadcast(this, 0, alarmReceiver, 0)
    }

    private fun submitSelected() {
        if (AndroidUtils.hasStoragePermission(this)) {
            // Checked only after the permission, so without the permission the permissions dialog
            // shows even when no time is chosen.
            if (TextUtils.isEmpty(selectedTime)) {
                showError(getString(R.string.automatic_time_error))
                return
            }

            // Nothing is scheduled yet; scheduling waits for the dialog to report back through
            // onResult.
            showSubmitConfirmation(getString(R.string.automatic_time_submitted))
        } else {
            showPermissionsDialog()
        }
    }

    private fun scheduleAlarm() {
        DebugLog.logInfo("Alarm Scheduled Repeatedly ", automaticTimeCalendar.time.toString())

        val automaticTime = automaticTimeCalendar.timeInMillis

        // Repeats roughly once a day
        alarmManager?.setInexactRepeating(AlarmManager.RTC_WAKEUP, automaticTime, AlarmManager.INTERVAL_DAY, alarmIntent)

        ObjectCache.saveObject("cache_organization_fees_voice_reports", this, selectedTime, 1)

        // "Stop voice alerts" switches the alarm's receiver off; scheduling switches it on again.
        packageManager.setComponentEnabledSetting(ComponentName(this, AutoVoiceCallsReceiver::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)

        finish()
    }

    private fun showSubmitConfirmation(message: String) {
        if (!isFinishing) {
            DialogUtils.showSuccessDialog(this, message, this)
        }
    }

    private fun cancelAutomaticReports() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        manager.cancel(0)

        // Cancel the scheduled job
        val scheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler

        scheduler.cancel(AppConstants.counter)

        // Storing null makes the next onCreate start in submit mode.
        ObjectCache.saveObject("cache_organization_fees_voice_reports", this, null, 1)

        alarmManager?.cancel(alarmIntent)

        stopVoiceAlertsBtnField?.visibility = View.GONE

        // Cleared so that submitSelected rejects a save until a new time is picked.
        selectedTime = null

        automaticTimeField.text = ""

        submitBtnField?.visibility = View.VISIBLE

        disableVoiceReceiver()
    }

    private fun disableVoiceReceiver() {
        val receiver = ComponentName(this, AutoVoiceCallsReceiver::class.java)

        val pm = packageManager

        // The disabled state persists across restarts, until scheduleAlarm enables the receiver
        // again.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP)

        DebugLog.logInfo("Broadcast Receiver Killed","")
    }

    private fun showError(message: String) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }
}
