/*
 * Runnable that looks up an account through CloudAccount.api with the stored profile.userToken. It
 * passes the status, account id, name and label to the callback when one is set.
 */
package de.rendavia.mticket.response;

final class UserTokenTask implements Runnable {

    final String accountId;
    final TokenCallback callback;

    UserTokenTask(String accountId, TokenCallback callback) {
        this.accountId = accountId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // If the lookup throws, the callback is skipped and the exception swallowed.
        try {
            NamedResponse userInfo = CloudAccount.api.dataSafeLookUp(
                    CloudAccount.storage.getString("profile.userToken"), accountId);
            if (callback != null) {
                callback.onTokenResult(userInfo.getStatus(), accountId, userInfo.getName(),
                        userInfo.getLabel());
            }
        } catch (Exception ignored) {
        }
    }
}
