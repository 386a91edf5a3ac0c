/*
 * Syncs the overview screen after offers load: names show when the selected offer needs them or
 * the provider is HVV, the offer goes into bookingInfo before the button check, and the total
 * updates only when countChanged.
 */
package de.rendavia.mticket.response;

class OffersUpdateListener implements OffersLoadingListener
{
    final BookingOverviewScreen screen;

    OffersUpdateListener(BookingOverviewScreen boScreen)
    {
        screen = boScreen;
    }


    @Override
    public void onResult(boolean countChanged) {

        if (screen.travellersView != null)
            screen.travellersView.updateNameVisibility(((screen.offersView.getSelectedOffer() != null && screen.offersView.getSelectedOffer().requiresUserNames()) || ProviderConfig.hvvVendorCode.equals(screen.bookingKind.getLabel())));

        screen.offersView.fillBookingRequest(screen.bookingInfo);
        screen.updateBookButton();

        // Update the Total-Price
        if (countChanged)
            screen.updateTotalPrice();

        screen.updatePaymentVisibility();
    }
}
