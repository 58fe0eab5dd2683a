/*
 * Reports whether the device has a connected active network, using the system ConnectivityManager
 * reached through the stored context.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectionDetect
{
	private Context context;

	public ConnectionDetect(Context context)
	{
		this.context = context;
	}

	public boolean isConnectingToInternet()
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service counts as offline.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network also counts as offline; an active one must be connected, not just
		// connecting.
		return info != null && info.isConnected();
	}
}
