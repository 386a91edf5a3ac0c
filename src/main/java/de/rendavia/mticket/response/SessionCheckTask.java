/*
 * Runs on a worker thread started by checkSessionAsync and validates the stored token through
 * loginByUserToken. On "TRUE" or "WARNING" it refreshes the stored user id, copies a non-empty
 * customer number into the current profile and marks the profile, its tickets and its sync state
 * as registered and synced. Status 101 while still logged in triggers logout. The callback gets
 * the status and, for 1600, the lock wait.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;

final class SessionCheckTask implements Runnable
{
    final LongValueCallback callback;

    SessionCheckTask(LongValueCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        String userToken = CloudAccount.storage.getString("profile.userToken");
        int status = 0;
        long retry = 0;

        // An empty or whitespace-only stored token gives status 201 without a server call, and it
        // does not cause a logout.
        if (userToken == null || userToken.trim().length() == 0)
        {
            status = 201;
        }

        if (status == 0)
        {
            LoginResponse lResp = CloudAccount.api.loginByUserToken(userToken);

            if (lResp.getValidType() != null && (lResp.getValidType().equals("TRUE") || lResp.getValidType().equals("WARNING")))
            {
                CloudAccount.storage.putString("profile.userId." + userToken, lResp.getUserId() + "");

                // getCurrentProfile may read the profile from storage and the server on this
                // thread.
                UserProfile profile = CloudAccount.getCurrentProfile();
                if (!TextUtils.isEmpty(lResp.getCustomerNumber()))
                {
                    profile.setCustomerNumber(lResp.getCustomerNumber());
                }
                profile.setRegistered(true);
                profile.getTicketStore().syncTickets(true);
                profile.setSynced(true);
            }
            status = lResp.getStatus();

            if (status == 1600)
            {
                retry = lResp.getLockedUntil() - lResp.getServerTime();
            }
        }

        // Only 101 ends the session. Other failures leave the token stored.
        if (status == 101 && CloudAccount.isLoggedIn())
        {
            CloudAccount.logout();
        }

        if (callback != null)
        {
            // The third value is always 0, since no tickets are moved here.
            callback.onProgress(status, retry, 0);
        }
    }
}
