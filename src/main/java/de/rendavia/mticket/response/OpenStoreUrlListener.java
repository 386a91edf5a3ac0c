package de.rendavia.mticket.response;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Opens the bundle's "storeUrl" entry for viewing, then hides the tapped link.
 */
final class OpenStoreUrlListener implements View.OnClickListener {
    final View linkView;
    final Bundle params;
    final TalnolorContext screen;

    OpenStoreUrlListener(Bundle bundle, TalnolorContext screenContext, View view) {
        this.params = bundle;
        this.screen = screenContext;
        this.linkView = view;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // A missing "storeUrl" entry fails here, so nothing opens and the link stays visible.
        intent.setData(Uri.parse(this.params.getString("storeUrl")));
        // setFlags replaces any flags set earlier.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.screen.getApp().startActivity(intent);
        // This runs only after startActivity returns, so a failed launch leaves the link shown.
        this.linkView.setVisibility(View.GONE);
    }
}
