/*
 * Receives the result of the calendar export started by LoginWaitTask and ignores it.
 */
package de.rendavia.mticket.response;

class LoginResultCallback implements IntValueListener {
    final LoginWaitTask owner;

    LoginResultCallback(LoginWaitTask owner) {
        this.owner = owner;
    }

    @Override
    public void onValue(int result) {
    }
}
