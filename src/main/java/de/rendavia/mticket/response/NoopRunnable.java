/*
 * Runnable whose run method does nothing; SearchFragment.onLeave posts one to the UI thread.
 */
package de.rendavia.mticket.response;

class NoopRunnable implements Runnable {
    final SearchFragment search;

    NoopRunnable(SearchFragment searchFragment) {
        search = searchFragment;
    }

    public void run() {
    }
}
