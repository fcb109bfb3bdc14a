/*
 * Responds to any broadcast by running the InternetDetect connectivity check and ignoring its
 * result.
 */
package com.draranor.westernroad.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkQeueRecieverAPI21 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new InternetDetect(context).isConnectingToInternet();
	}
}
