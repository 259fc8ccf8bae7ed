package com.britera.sucworld.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.support.v4.app.JobIntentService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Plays the platform's part for the app's services under Robolectric, which records a start but
 * runs nothing: creates the service that the app started (or scheduled, or enqueued work for) and
 * hands it the intent or job the way Android would, on the test's thread, then lets the requests
 * to the server stand-in be answered ({@link AppDriver#settle()}).
 */
public final class ServiceDriver {

    private static final List<JobWorkItem> enqueuedWork = new ArrayList<>();

    private ServiceDriver() {
    }

    /** Runs the service that the app started last with startService; null when it started none. */
    public static Service runNextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return intent == null ? null : run(intent);
    }

    /** Creates the service the intent names and gives it the intent (onHandleIntent, onHandleWork or onStartCommand). */
    public static Service run(Intent intent) {
        Service service = create(intent.getComponent().getClassName(), intent);
        AppDriver.settle(); // watches the app's request queue from here on
        if (service instanceof IntentService) {
            invoke(service, "onHandleIntent", intent);
        } else if (service instanceof JobIntentService) {
            invoke(service, "onHandleWork", intent);
        } else {
            service.onStartCommand(intent, 0, 1);
        }
        AppDriver.settle();
        return service;
    }

    /** The jobs the app has scheduled with JobScheduler. */
    public static List<JobInfo> scheduledJobs() {
        Context app = RuntimeEnvironment.getApplication();
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    /** Runs a scheduled job: creates its JobService and calls onStartJob with the job's id and extras. */
    public static JobService runJob(JobInfo job) {
        JobService service = (JobService) create(job.getService().getClassName(), null);
        AppDriver.settle();
        service.onStartJob(parameters(job.getId(), job.getExtras()));
        AppDriver.settle();
        return service;
    }

    /**
     * Runs the work the app enqueued last for a JobIntentService. Needs
     * {@code @Config(shadows = ServiceDriver.WorkCapturingJobScheduler.class)}, which keeps the work
     * that Robolectric's JobScheduler drops.
     */
    public static Service runEnqueuedWork() {
        if (enqueuedWork.isEmpty()) {
            return null;
        }
        return run(enqueuedWork.remove(enqueuedWork.size() - 1).getIntent());
    }

    public static int enqueuedWorkCount() {
        return enqueuedWork.size();
    }

    private static Service create(String className, Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(className);
            return Robolectric.buildService(type, intent).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void invoke(Service service, String name, Intent intent) {
        try {
            Method method = service.getClass().getDeclaredMethod(name, Intent.class);
            method.setAccessible(true);
            method.invoke(service, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** JobParameters has no public constructor: fill the hidden one with the job id and extras. */
    private static JobParameters parameters(int jobId, PersistableBundle extras) {
        Constructor<?> constructor = null;
        for (Constructor<?> candidate : JobParameters.class.getConstructors()) {
            if (constructor == null || candidate.getParameterCount() > constructor.getParameterCount()) {
                constructor = candidate;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : jobId;
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = extras;
            }
        }
        try {
            return (JobParameters) constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric's JobScheduler, keeping the work items that JobIntentService enqueues. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkCapturingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            enqueuedWork.add(work);
            return super.enqueue(job, work);
        }

        @Resetter
        public static void forgetWork() {
            enqueuedWork.clear();
        }
    }
}
