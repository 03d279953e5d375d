/*
 * Holds the app package name in a lazily created shared instance, filled asynchronously after
 * setupApplicationIdString starts a background task; getApplicationId returns null until that
 * task's result has been delivered.
 */
package ru.welsavia.channelone.tv1player.util;

import android.content.Context;
import android.os.AsyncTask;

public class ApplicationIdHelper {
	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile ApplicationIdHelper instance = null;
	private String applicationId = null;

	public static ApplicationIdHelper getInstance() {
		if (instance == null) {
			synchronized (ApplicationIdHelper.class) {
				if (instance == null) {
					instance = new ApplicationIdHelper();
				}
			}
		}
		return instance;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setupApplicationIdString(Context ctx) {
		if (applicationId == null) {
			new PackageNameTask(ctx).execute();
		}
	}

	private class PackageNameTask extends AsyncTask<String, Integer, String> {

		private Context context;

		PackageNameTask(Context ctx) {
			context = ctx;
		}

		@Override
		protected String doInBackground(String... f) {
			String appName = "";

			try {
				// Any failure leaves the id as an empty string instead of null.
				appName = context.getPackageName();
			} catch (Exception e) {
			}
			return appName;
		}

		@Override
		protected void onPostExecute(String result) {
			applicationId = result;
		}
	}
}
