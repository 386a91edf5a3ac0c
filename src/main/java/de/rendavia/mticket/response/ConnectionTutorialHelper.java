package de.rendavia.mticket.response;

/**
 * Shows the connection search tutorial once: the "tutorial" entry of the first-start store asks
 * for it, and showing it removes the entry.
 */
class ConnectionTutorialHelper {
    private final TalnolorContext context;

    ConnectionTutorialHelper(TalnolorContext context) {
        this.context = context;
    }

    void show() {
        RecordStoreCache.open(context, "firststart").remove("tutorial");
        context.getApp().pushDialog(new MessageDialog(context, TalnolorTexts.getText("CONN_TUTORIAL_TITLE"),
                TalnolorTexts.getText("CONN_TUTORIAL_TEXT"), (IntCompleteListener) null, 0));
    }
}
