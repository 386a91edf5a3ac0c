/*
 * Base for dialog-only screens: subclasses supply the Dialog, while the content view is always
 * null.
 */
package de.rendavia.mticket.response;

import android.app.Dialog;
import android.view.View;

public abstract class AbstractDialogHolder extends BaseScreenFragment {

    public AbstractDialogHolder(TalnolorContext ctx) {
        super(ctx);
    }

    @Override public abstract Dialog getDialog();

    @Override public final View getContentView() {
        return null;
    }
}
