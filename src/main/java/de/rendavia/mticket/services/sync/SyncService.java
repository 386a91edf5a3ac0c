/*
 * Base for sync services that keep a "last sync" server timestamp in preferences under the key
 * passed to the constructor. By default, handling an intent only stores the current server time
 * under that key. Subclasses use isFirstSync and getLastSyncDate to tell a first run from a later
 * one. On an exception, the HTTP status of whichever request got a response is added to the result
 * bundle before the base class handles the error.
 */
package de.rendavia.mticket.services.sync;

import android.content.Intent;
import android.os.Bundle;

import de.rendavia.android.libesp.MobileShopPrefKey;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.response.PreferenceStore;
import de.rendavia.mticket.response.ServerRequest;
import de.rendavia.mticket.response.ServerTime;
import de.rendavia.mticket.services.BaseHttpService;

import java.util.Calendar;

public abstract class SyncService extends BaseHttpService {

    private MobileShopPrefKey mPrefKey;

    protected ServerRequest<?> mSyncRequest;
    protected ServerRequest<?> mDownloadRequest;

    public SyncService(String name, MobileShopPrefKey prefKey) {
        super(name);
        mPrefKey = prefKey;
    }

    @Override
    protected void handleIntent(Intent intent) {
        updateLastSyncDateOnSharedPrefs(ServerTime.getServerCalendar(getApplicationContext()));
    }

    protected boolean isFirstSync() {
        // A missing preference reads as -1, so any run before the first stored timestamp counts as
        // the first sync.
        return getLastSyncDate() < 0;
    }

    protected long getLastSyncDate() {
        return PreferenceStore.getLong(getApplicationContext(), mPrefKey, -1);
    }

    protected void updateLastSyncDateOnSharedPrefs(Calendar calendar) {
        // Stores epoch milliseconds, so later reads through getLastSyncDate compare against the
        // server clock and not the device clock.
        PreferenceStore.setLong(getApplicationContext(), mPrefKey, calendar.getTimeInMillis());
    }

    @Override
    public Bundle doInCaseofException(Exception e, Bundle bundle) {
        HttpResponseStatus responseStatus = null;
        if (mSyncRequest != null && mSyncRequest.getResponse() != null) {
            responseStatus = mSyncRequest.getResponse().getStatus();
        }
        // The download request is checked second, so when both requests have a response its status
        // replaces the sync request's status.
        if (mDownloadRequest != null && mDownloadRequest.getResponse() != null) {
            responseStatus = mDownloadRequest.getResponse().getStatus();
        }
        if (responseStatus != null) {
            bundle.putParcelable("http_response_status", responseStatus);
        }
        return super.doInCaseofException(e, bundle);
    }

}
