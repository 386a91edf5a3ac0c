/*
 * Called after each offers load: decides whether traveller name fields are shown and enables the
 * next button only when the load reported success.
 */
package de.rendavia.mticket.response;

class BookingValidityListener implements OffersLoadingListener {

  final BookingOptionsScreen screen;

  BookingValidityListener(BookingOptionsScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onResult(boolean result) {
    // pass to the traveller view the offer requirements
    if (screen.travellersView != null) {
      // offersView is non-null here because this listener is created only when it exists; names
      // are required by the selected offer or always for the hvvVendorCode product.
      final boolean isNameRequired = (screen.offersView.getSelectedOffer() != null &&
              screen.offersView.getSelectedOffer().requiresUserNames()) ||
              ProviderConfig.hvvVendorCode.equals(screen.product.getLabel());
      screen.travellersView.updateNameVisibility(isNameRequired);
    }
    if (screen.nextButton != null) {
      screen.nextButton.setEnabled(result);
    }
  }
}
