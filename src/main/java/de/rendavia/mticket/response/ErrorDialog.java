package de.rendavia.mticket.response;

/**
 * Tells that the current position could not be found; closing it returns to the current screen.
 */
class ErrorDialog extends MessageDialog {
    ErrorDialog(TalnolorContext app) {
        super(app, TalnolorTexts.getText("LOCATING_UNKNOWN"), TalnolorTexts.getText("GPS_NOT_POSSIBLE"),
                new RetryCallback(app, app.getApp().getCurrentPage(), null, 9), 0);
    }
}
