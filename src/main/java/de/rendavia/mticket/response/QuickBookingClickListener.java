package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.QixxitMethodQuickBookingView;

/**
 * Click handler for the quick booking view. The edit button enters edit mode, collapse leaves it,
 * and the new button opens the new-card view.
 */
public class QuickBookingClickListener implements View.OnClickListener {

    final QixxitMethodQuickBookingView view;

    private QuickBookingClickListener(QixxitMethodQuickBookingView view) {
        this.view = view;
    }

    public QuickBookingClickListener(QixxitMethodQuickBookingView view,
                                     QuickBookingCallback callback) {
        this(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.method_quick_booking_method_edit) {
            QixxitMethodQuickBookingView.setEditing(view, true);
        } else if (v.getId() == R.id.method_quick_booking_collapse_btn) {
            QixxitMethodQuickBookingView.setEditing(view, false);
        } else if (v.getId() == R.id.method_quick_booking_method_new
                && QixxitMethodQuickBookingView.getNewCardView(this.view) != null) {
            // Each click gets a fresh callback, so the result of this new card goes only to
            // NewBookingCallback.
            NewBookingCallback callback = new NewBookingCallback(this);
            // Binds in NEW mode. The selected card's stored data is passed when a card is
            // selected, otherwise null, along with the selected card itself.
            QixxitMethodQuickBookingView.getNewCardView(this.view).bind(
                    QixxitMethodQuickBookingView.getBookingContext(this.view), CardEditMode.NEW,
                    QixxitMethodQuickBookingView.getMethodType(this.view), null, null,
                    QixxitMethodQuickBookingView.getPaymentMethod(this.view).getSelectedCard() != null ?
                            QixxitMethodQuickBookingView.getPaymentMethod(this.view).getSelectedCard().getStoredData() : null,
                    callback, QixxitMethodQuickBookingView.getPaymentMethod(this.view).getSelectedCard());

            // Shown only after bind, so it appears already filled with the current booking
            // context.
            QixxitMethodQuickBookingView.getNewCardView(this.view).setVisibility(View.VISIBLE);
        }
    }


}
