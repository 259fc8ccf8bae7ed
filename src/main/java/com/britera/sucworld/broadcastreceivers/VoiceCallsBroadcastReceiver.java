/*
 * Turns a voice-call broadcast into a JobScheduler job for AutomaticReportsService. The message,
 * title and organization code from the extras are copied into a PersistableBundle together with
 * the fixed smsVoiceCallsAction. The job gets a time-based id that isJobPending moves past any id
 * already waiting. Any exception along the way is logged and swallowed, and a broadcast without
 * extras schedules nothing.
 */
package com.britera.sucworld.broadcastreceivers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.britera.sucworld.services.AutomaticReportsService;
import com.britera.sucworld.utils.AppConstants;
import com.britera.sucworld.utils.DebugLog;

import java.util.Calendar;

public final class VoiceCallsBroadcastReceiver extends BroadcastReceiver {

    private String title;
    private String message;
    private String organizationCode;

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logInfo("BroadcastReceiver", "VoiceCallsBroadcastReceiver");
        Bundle extrasRec = intent.getExtras();
        if (extrasRec != null) {
            try {
                // A missing key gives null, and that null is stored in the job extras unchanged.
                message = extrasRec.getString("message");
                title = extrasRec.getString("title");
                organizationCode = extrasRec.getString("OrganizationCode");
                ComponentName serviceComponent = new ComponentName(context, AutomaticReportsService.class);
                PersistableBundle bundle = new PersistableBundle();
                bundle.putString("message", message);
                bundle.putString("title", title);
                bundle.putString("OrganizationCode", organizationCode);
                bundle.putString("AlarmAction", AppConstants.smsVoiceCallsAction);
                Calendar calendar = Calendar.getInstance();
                // This starts from the same 10-second id formula as AutoVoiceCallsReceiver. The id
                // is then moved past any pending job, so an earlier job is not replaced.
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                int newJobId = (int) (calendar.getTimeInMillis() / 10000);
                while (isJobPending(jobScheduler, newJobId)) {
                    newJobId++;
                }
                // The only constraint is a network connection of any type, so the job can run as
                // soon as the device is connected.
                JobInfo jobInfo = new JobInfo.Builder(newJobId, serviceComponent).setExtras(bundle).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
                int resultCode = jobScheduler.schedule(jobInfo);
                boolean success = resultCode == JobScheduler.RESULT_SUCCESS;
                String msg = success ? "Job scheduled!" : "Job not scheduled";
                DebugLog.logInfo("Job", msg);
            } catch (Exception exception) {
                DebugLog.logInfo("VoiceCallsBroadcastReceiver Exception", exception.getMessage());
            }

        }
    }

    /**
     * Scans this app's pending jobs one by one, so the cost grows with their number. The caller's
     * loop stops at the first free id; for example, if ids 170000000 and 170000001 are pending, it
     * ends at 170000002.
     */
    static boolean isJobPending(JobScheduler jobScheduler, int jobId) {
        for (JobInfo pending : jobScheduler.getAllPendingJobs()) {
            if (pending.getId() == jobId) {
                return true;
            }
        }
        return false;
    }
}
