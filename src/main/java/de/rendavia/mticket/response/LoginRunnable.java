/*
 * Login callback: when run, it pushes the connection details page, then builds a booking screen
 * from the menu's booking data and shows it.
 */
package de.rendavia.mticket.response;

class LoginRunnable implements Runnable {
    final BookingLoginMenu menu;

    LoginRunnable(BookingLoginMenu bookingLoginMenu) {
        this.menu = bookingLoginMenu;
    }

    @Override
    public void run() {
        this.menu.screen.getApp().pushPage(this.menu.options, this.menu.options, "connection", 9);
        // Reads the BookingData at run time, so changes made after the menu was built are used.
        BaseScreenFragment bookingScreen = BookingTracker.createBookingScreen(this.menu.screen, this.menu.options, this.menu.booking.getPaymentInfo(), this.menu.booking.getStatus(), this.menu.booking.getBookingDetails(), this.menu.options, this.menu.booking.getInvoice());
        this.menu.screen.getApp().showPages(bookingScreen, this.menu.options, "connection", 7, true);
    }
}
