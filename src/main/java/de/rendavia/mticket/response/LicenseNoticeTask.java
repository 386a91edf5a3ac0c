/*
 * Shows the map license text in a message dialog of its own when run. MainMenu.showInfo binds it
 * to the legal-notices link, so it runs while the info dialog is open.
 */
package de.rendavia.mticket.response;

class LicenseNoticeTask implements Runnable
{
    final MainMenu owner;
    final String mapLicenseText;

    LicenseNoticeTask(final MainMenu owner, final String mapLicenseText)
    {
        this.owner = owner;
        this.mapLicenseText = mapLicenseText;
    }

    @Override
    public void run()
    {
        // The page handed to the callback is looked up when the link is followed, not when the
        // info dialog was built.
        final MessageDialog infoLicese = new MessageDialog(this.owner.appContext,
                TalnolorTexts.getText("REQ_INFO"), this.mapLicenseText,
                new RetryCallback(this.owner.appContext,
                        this.owner.appContext.getApp().peekPage(true), null, 9),
                0);
        this.owner.appContext.getApp().pushDialog(infoLicese);
    }
}
