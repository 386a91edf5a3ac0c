/*
 * Passes each received broadcast first to the Adjust ReferrerReceiver and then to ReferrerHandler,
 * so both handle the same install intent in that order.
 */
package de.talnolor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.ReferrerReceiver;

import de.rendavia.mticket.response.ReferrerHandler;

public class InstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new ReferrerReceiver().onReceive(context, intent);
        ReferrerHandler.handleReferrer(context, intent);
    }

}
