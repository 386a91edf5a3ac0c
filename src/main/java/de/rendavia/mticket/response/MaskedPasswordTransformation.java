/*
 * Password transformation that shows every character as '*' straight away, by returning a
 * MaskedCharSequence over the typed text.
 */
package de.rendavia.mticket.response;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class MaskedPasswordTransformation extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedCharSequence(source);
    }
}
