/*
 * Copies the credit card validation code typed in quick booking into bookingInfo through
 * setStartDate on each change, then rechecks the book button. Whitespace is removed first, so "12
 * 3" is stored as "123"; an empty field stores the empty string.
 */
package de.rendavia.mticket.response;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class ValidationCodeWatcher implements TextWatcher
{
    final BookingOverviewScreen screen;

    ValidationCodeWatcher(BookingOverviewScreen boScreen)
    {
        screen = boScreen;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String value = s.toString();
        if (!TextUtils.isEmpty(value))
        {
            value = value.replaceAll("\\s", ""); // Remove WhiteSpaces
        }
        screen.bookingInfo.setStartDate(value);
        screen.updateBookButton();
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Do nothing
    }
}
