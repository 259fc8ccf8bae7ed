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
import com.britera.sucworld.utils.DebugLog;

import java.util.Calendar;

public final class AutoVoiceCallsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no extras nothing is scheduled. Null codes or actions are still copied into the job
        // extras.
        Bundle extrasRec = intent.getExtras();
        if (extrasRec != null) {
            String organizationCode = extrasRec.getString("OrganizationCode");
            String alarmAction = extrasRec.getString("AlarmAction");
            ComponentName serviceComponent = new ComponentName(context, AutomaticReportsService.class);
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("OrganizationCode", organizationCode);
            bundle.putString("AlarmAction", alarmAction);
            Calendar calendar = Calendar.getInstance();
            // Milliseconds divided by 10000 gives one id per 10-second window, for example
            // 1700000000000 / 10000 = 170000000, which fits in an int. The id is then moved past
            // any pending job, so a second schedule in the same window does not replace the first.
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            int newJobId = (int) (calendar.getTimeInMillis() / 10000);
            while (VoiceCallsBroadcastReceiver.isJobPending(jobScheduler, newJobId)) {
                newJobId++;
            }
            JobInfo jobInfo = (new JobInfo.Builder(newJobId, serviceComponent)).setExtras(bundle).setRequiresCharging(false).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
            // Any result but RESULT_SUCCESS only changes the log message.
            boolean schedule = jobScheduler.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS;
            String scheduleMsg = schedule ? "Job scheduled!" : "Job not scheduled";
            DebugLog.logInfo("Job", scheduleMsg);
        }
    }
}
