/*
 * Click handler that opens the bundle's mobileUrl in a new task with a VIEW intent and then hides
 * the link view it was built with.
 */
package de.rendavia.mticket.response;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

final class OpenMobileUrlListener implements View.OnClickListener {
    final Bundle params;
    final View linkView;
    final TalnolorContext screen;

    OpenMobileUrlListener(Bundle bundle, TalnolorContext screenContext, View view) {
        this.params = bundle;
        this.screen = screenContext;
        this.linkView = view;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // Bundle.getString gives null for a missing mobileUrl key, and Uri.parse then throws
        // NullPointerException before any activity starts.
        intent.setData(Uri.parse(this.params.getString("mobileUrl")));
        // setFlags replaces earlier flags instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.screen.getApp().startActivity(intent);
        // Reached only if startActivity did not throw.
        this.linkView.setVisibility(View.GONE);
    }
}
