package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Stand-in for the push library's broadcast receiver: hands each push broadcast on to the app's
 * service that extends C2DMBaseReceiver and takes the broadcast's action.
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(service, 0);
        if (!found.isEmpty()) {
            context.startService(service.setClassName(context, found.get(0).serviceInfo.name));
        }
    }
}
