/*
 * Job that restarts both messaging services when a user id is stored. It returns false, so the job
 * counts as finished at once.
 */
package com.galdarix.staff.client.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.galdarix.staff.client.app.SharePreferenceUtil;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class Maintaining extends JobService {
	
	/**
	 * Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
	 */
	public static final int INTERVAL = 30 * 60 * 1000;
	SharePreferenceUtil kv = null;

	@Override
	public void onCreate() {
		super.onCreate();
		kv = SharePreferenceUtil.getInstance(this);
	}
	
	@Override
	public boolean onStartJob(JobParameters params) {
		if (kv.getId() > 0) {
			startService(new Intent(this, GetMsgService.class));
			startService(new Intent(this, SendMsgService.class));
		}
        return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		
		return false;
	}

}
