/*
 * Worker started by setPreferenceAsync that deposits one value on the server under a key for the
 * current token. The response and any exception are ignored.
 */
package de.rendavia.mticket.response;

final class PreferenceSaveTask implements Runnable
{
    final String value;
    final String key;

    PreferenceSaveTask(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    @Override
    public void run()
    {
        try
        {
            // The token is read when the task runs, not when it was scheduled.
            CloudAccount.api.dataSafeDeposit(CloudAccount.storage.getString("profile.userToken"), key, value);
        } catch (Exception e)
        {
        }
    }
}
