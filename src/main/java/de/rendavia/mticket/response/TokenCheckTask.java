/*
 * Runs on a worker thread started by checkTokenAsync and sends the token to the service's password
 * reset. Blank input gives status 201 without a call. The resulting status goes to the callback on
 * this thread.
 */
package de.rendavia.mticket.response;

final class TokenCheckTask implements Runnable
{
    final String token;
    final IntCallback callback;

    TokenCheckTask(String token, IntCallback callback)
    {
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        int status = 0;
        if (token == null || token.trim().length() == 0)
        {
            status = 201;
        }

        if (status == 0)
        {
            status = CloudAccount.api.resetPassword(token).getStatus();
        }

        if (callback != null)
        {
            callback.onSelected(status);
        }
    }
}
