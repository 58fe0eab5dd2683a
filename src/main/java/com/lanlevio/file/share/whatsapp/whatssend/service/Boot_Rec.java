/*
 * Starts the Background service when a broadcast arrives, but only if both the "boot" and
 * "enabled" settings are on.
 */
package com.lanlevio.file.share.whatsapp.whatssend.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Boot_Rec extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences(
				"settings", Context.MODE_PRIVATE);
		// A missing key counts as true, so before any setting is saved the service starts.
		boolean boot = settings.getBoolean("boot", true);
		boolean enabled = settings.getBoolean("enabled",true);
		Tools.giveContext(context);
		if (boot && enabled)
			context.startService(new Intent(context, Background.class));

	}

}
