package de.rendavia.mticket.response;

/**
 * The Class ShowStartRunnable.
 */
class ShowStartRunnable implements Runnable {

    /**
     * The owning welcome page.
     */
    final WelcomePage page;

    /**
     * Instantiates a new show start runnable.
     *
     * @param page the owning welcome page
     */
    ShowStartRunnable(WelcomePage page) {
        // Posted by WelcomePage.showScreen with a 50 ms delay, and only for a valid client
        // version.
        this.page = page;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Opens the start view without a source or return page, the same as the try-out button.
        this.page.talnolorContext.getApp().pushPageOnCurrentStack((BaseScreenFragment) null, (BaseScreenFragment) null, 12);
    }

}
