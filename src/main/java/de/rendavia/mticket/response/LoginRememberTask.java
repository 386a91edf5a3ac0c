/*
 * Runs on a worker thread started by loginWithRemember, after a local check that username and
 * password are not empty. It then logs in through loginBySocialToken with the remember flag. On
 * "TRUE" or "WARNING" it ends the current session and applies the new login. Any other non-null
 * valid type only clears web view cookies. The callback gets the status, a lock wait for status
 * 1600 and the number of tickets moved.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;

final class LoginRememberTask implements Runnable
{
    final String username;
    final String password;
    final boolean remember;
    final LongValueCallback callback;

    LoginRememberTask(String username, String password, boolean remember, LongValueCallback callback)
    {
        this.username = username;
        this.password = password;
        this.remember = remember;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        int status = 0;
        long retry = 0;
        long count = 0;

        if (TextUtils.isEmpty(username))
        {
            status = 630;
        }
        // The password check runs second, so when both fields are empty the status is 100, not
        // 630. TextUtils.isEmpty treats whitespace-only input as present.
        if (TextUtils.isEmpty(password))
        {
            status = 100;
        }

        if (status == 0)
        {
            LoginResponse lResp = CloudAccount.api.loginBySocialToken(username, password, remember);
            if (lResp.getValidType() != null)
            {
                if (lResp.getValidType().equals("TRUE") || lResp.getValidType().equals("WARNING"))
                {
                    // Logging out first clears the previous token, the cached profile and the
                    // cookies, and notifies listeners, so applyLogin starts from the logged-out
                    // state.
                    CloudAccount.logout();
                    count = CloudAccount.applyLogin(lResp.getUserToken(), lResp.getUserId(), lResp.getUsername(), lResp.getCustomerNumber());
                }
                else
                {
                    CloudAccount.clearCookies(CloudAccount.context.getContext());
                }
            }
            status = lResp.getStatus();

            if (status == 1600)
            {
                // Both values come from the server, so the device clock plays no part. For
                // example, lockedUntil 1000 minus serverTime 400 gives a retry of 600.
                retry = lResp.getLockedUntil() - lResp.getServerTime();
            } else
            {
                retry = 0;
            }
        }

        if (callback != null)
        {
            // Runs on the worker thread. The count is cast to int, and retry is 0 unless the
            // status was 1600.
            callback.onProgress(status, retry, (int) count);
        }
    }
}
