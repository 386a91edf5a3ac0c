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
            // Sets up in NEW mode. The provider's accepted card types are passed when the booking
            // has a provider, otherwise null, along with the provider itself.
            QixxitMethodQuickBookingView.getNewCardView(this.view).setup(
                    QixxitMethodQuickBookingView.getBookingContext(this.view), CardEditMode.NEW,
                    QixxitMethodQuickBookingView.getMethodType(this.view), null, null,
                    QixxitMethodQuickBookingView.getPaymentMethod(this.view).getBookingDetails() != null ?
                            QixxitMethodQuickBookingView.getPaymentMethod(this.view).getBookingDetails().getIdentityCardTypes() : null,
                    callback, QixxitMethodQuickBookingView.getPaymentMethod(this.view).getBookingDetails());

            // Shown only after setup, so it appears already filled with the current booking
            // context.
            QixxitMethodQuickBookingView.getNewCardView(this.view).setVisibility(View.VISIBLE);
        }
    }


}
