package de.rendavia.mticket.response;

/**
 * The Class StartAnimationRunnable.
 */
class StartAnimationRunnable implements Runnable {

    /**
     * The owning welcome page.
     */
    final WelcomePage page;

    /**
     * Instantiates a new start animation runnable.
     *
     * @param page the owning welcome page
     */
    StartAnimationRunnable(WelcomePage page) {
        // Posted on the main looper 500 ms after showScreen, so the animation starts on the UI
        // thread.
        this.page = page;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // This runs even if the page has been left in the meantime.
        this.page.startSplashAnimation();
    }
}
