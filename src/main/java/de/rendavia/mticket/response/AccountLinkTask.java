/*
 * Runs on a worker thread started by linkAccountAsync and registers the username and password with
 * the service, sending along the currently stored token. When remember is set and the message is
 * "TRUE" or "WARNING", it logs in through applyLogin. The response detail is used as the token,
 * the code as the user id and the url as the mail.
 */
package de.rendavia.mticket.response;

final class AccountLinkTask implements Runnable
{
    final String username;
    final boolean remember;
    final StringResultCallback callback;
    final String password;

    AccountLinkTask(String username, String password, boolean iAcceptTAC, StringResultCallback callback)
    {
        this.username = username;
        this.password = password;
        remember = iAcceptTAC;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        DetailedResponse rData = CloudAccount.api.registerUser(username, password, CloudAccount.storage.getString("profile.userToken"));
        // The login happens only when both message and detail are non-null. The callback runs in
        // every case, on this worker thread, and gets the status and the detail, which may be
        // null.
        if (rData.getMessage() != null && rData.getDetail() != null)
        {
            if (remember && (rData.getMessage().equals("TRUE") || rData.getMessage().equals("WARNING")))
            {
                CloudAccount.applyLogin(rData.getDetail(), rData.getCode(), rData.getUrl(), null);
            }
        }
        if (callback != null)
        {
            callback.onMessage(rData.getStatus(), rData.getDetail());
        }
    }
}
