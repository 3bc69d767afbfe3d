package com.aviary.android.feather.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Aviary SDK's (not served here) content service start-up: the intent names a
 * service that has no content to fetch, so it stops at once.
 */
public class AviaryIntent {

	public static Intent createCdsInitIntent(Context context, String apiSecret, String billingKey) {
		return new Intent(context, CdsService.class);
	}

	public static class CdsService extends Service {

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}
}
