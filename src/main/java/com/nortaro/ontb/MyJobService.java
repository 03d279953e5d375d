package com.nortaro.ontb;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * FirebaseJobDispatcher job that uses JobService.
 * This job will exit as soon as it logs a message.
 */
public class MyJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d("MyJobService", "Performing long running task in scheduled job");

        // false tells the dispatcher no work is still running, so the job ends here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false means the job is not rescheduled when stopped.
        return false;
    }
}
