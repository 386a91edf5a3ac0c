/*
 * Runs on a worker thread started by loginInBackground and logs in with username and password
 * through loginUser. A "TRUE" or "WARNING" valid type ends the current session and applies the new
 * login. The callback receives the server status, the remaining lock time for status 1600, and the
 * number of tickets moved from the logged-out profile.
 */
package de.rendavia.mticket.response;

final class LoginTask implements Runnable
{
    final String username;
    final String password;
    final LongValueCallback callback;

    LoginTask(String username, String password, LongValueCallback callback)
    {
        this.username = username;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        int status = 0;
        long retry = 0;
        long count = 0;

        // Whitespace-only input counts as blank here and gives status 201 without contacting the
        // server.
        if (username == null || username.trim().length() == 0 || password == null || password.trim().length() == 0)
        {
            status = 201;
        }
        if (status == 0)
        {
            LoginResponse lResp = CloudAccount.api.loginUser(username, password);

            if (lResp.getValidType() != null && (lResp.getValidType().equals("TRUE") || lResp.getValidType().equals("WARNING")))
            {

                // Logging out first leaves no previous token or cached profile for applyLogin to
                // mix in.
                CloudAccount.logout();
                count = CloudAccount.applyLogin(lResp.getUserToken(), lResp.getUserId(), lResp.getUsername(), lResp.getCustomerNumber());
            }
            status = lResp.getStatus();

            if (status == 1600)
            {
                // For example, lockedUntil 1000 with serverTime 400 gives a retry of 600.
                retry = lResp.getLockedUntil() - lResp.getServerTime();
            } else
            {
                retry = 0;
            }
        }

        if (callback != null)
        {
            callback.onProgress(status, retry, (int) count);
        }
    }
}
