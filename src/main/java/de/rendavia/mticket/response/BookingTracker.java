/*
 * Bundles the static helpers that run when a booking action is chosen: analytics calls through the
 * screen's trackEvent and trackScreen, and the chain that opens a booking. openBooking routes a
 * logged-in in-app booking through a BookingWaitScreen whose completion runs
 * LoginThenBookingRunnable, which calls openBookingOrFallback; otherwise openBookingOrFallback
 * runs directly. That method tries an in-app booking screen, a phone number, an external app url,
 * an inline store-link panel and finally the mobile web url, stopping at the first success. The
 * options come from keys of the clicked action's Bundle.
 */
package de.rendavia.mticket.response;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.CreditCardType;
import de.talnolor.pojos.Traveler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookingTracker {

    /**
     * Minute-resolution timestamp prefix for purchase ids, twelve digits: four for the year, then
     * two each for month, day, hour and minute.
     */
    private static final SimpleDateFormat bookingIdFormat = new SimpleDateFormat("yyyyMMddHHmm");

    /**
     * Sends one tracking event per call, named by the bundle's event string; a bundle without
     * isBooking counts as a booking because the default is true.
     */
    public static void trackBooking(final BaseScreenFragment currentScreen, final Bundle bookingSummary) {
        // without an actual booking only the event is tracked
        if (!bookingSummary.getBoolean("isBooking", true)) {
            currentScreen.trackEvent(bookingSummary.getString("event"), "QIXXIT_DE_DE_AD_Buchung_DetailansichtBuchung", //NON-NLS
                    "QIXXIT_DE_DE_AD_Buchung", null);
        }
        else {
            // track an actual booking with the best shot at a unique booking id
            Date now = new Date(System.currentTimeMillis());
            // The suffix is 900000 * r + 100000 truncated, so r = 0 gives 100000 and r just below
            // 1 gives 999999; the id is thus 12 timestamp digits plus 6 random digits.
            String purchaseId = bookingIdFormat.format(now) + (int) (900000.0 * Math.random() + 100000.0);
            // The &&products and m. prefixed keys go to the tracker unchanged, and price is sent
            // as the bundle's string without reformatting.
            HashMap<String, Object> productsMap = new HashMap<>();
            productsMap.put("&&products", bookingSummary.getString("products"));
            productsMap.put("m.purchase", 1);
            productsMap.put("m.purchaseid", purchaseId);
            productsMap.put("booking", "booking");
            productsMap.put("revenue", bookingSummary.getString("price"));
            currentScreen.trackEvent(bookingSummary.getString("event"), "QIXXIT_DE_DE_AD_Buchung_DetailansichtBuchung",
                    "QIXXIT_DE_DE_AD_Buchung", productsMap);
        }
    }

    /**
     * Builds a map of booking conditions and reports it as a screen view under the German or
     * foreign screen name. With partial false only the provider entry is collected; a null
     * bookingData sends nothing.
     */
    public static void trackBookingData(final BaseScreenFragment responseScreen,
                                        final String germanScreenName,
                                        final String foreignLanguageScreenName,
                                        final BookingData bookingData,
                                        final boolean partial,
                                        final TalnolorContext host) {

        if (bookingData != null) {
            HashMap<String, Object> conditions = new HashMap<>();

            if (bookingData.getBookingDetails() != null) {
                String bookingProvider = bookingData.getBookingDetails().getLabel();
                // One provider label is renamed for tracking; all others are sent as they are.
                if ("bahn.de".equals(bookingProvider)) {
                    bookingProvider = "DieBahn";
                }
                conditions.put("product_booking", bookingProvider);
            }

            if (partial) {
                if (bookingData.getOffer() != null) {
                    // Prices are whole cents, written as units.cents with two cent digits: 1205
                    // becomes 12.05 and 1250 becomes 12.50. The seat reservation price is added
                    // only for a paid booking that has one.
                    int value = bookingData.getOffer().getPrice();

                    if (bookingData.isPaid() && bookingData.getSeatReservation() != null) {
                        value += bookingData.getSeatReservation().getPrice();
                    }

                    // cents always with two digits
                    conditions.put("revenue_booking", (value / 100) + "." + (value % 100 < 10 ? "0" : "") + (value % 100));
                }


                // The value of getEndDate is parsed as a card type and mapped to one of the codes
                // z1 to z5; any other type, or parsing that throws, adds no payment entry.
                if (!TextUtils.isEmpty(bookingData.getEndDate())) {
                    String payment = null;

                    try {
                        CreditCardType creditCard = CreditCardType.fromValue(bookingData.getEndDate());

                        if (creditCard == CreditCardType.AMERICAN_EXPRESS) {
                            payment = "z3";
                        } else if (creditCard == CreditCardType.MASTERCARD) {
                            payment = "z2";
                        } else if (creditCard == CreditCardType.VISA) {
                            payment = "z1";
                        } else if (creditCard == CreditCardType.DINERS_CLUB) {
                            payment = "z4";
                        } else if (creditCard == CreditCardType.JCB) {
                            payment = "z5";
                        }

                        if (!TextUtils.isEmpty(payment)) {
                            conditions.put("payment_booking", payment);
                        }
                    } catch (Exception e) {}
                }
                else if (bookingData.getItemSummary() != null) {
                    // With no card value but an item summary, the fixed code z6 is reported.
                    conditions.put("payment_booking", "z6");
                }

                if (bookingData.getTravelers() != null) {
                    // Index 0 counts travelers aged 18 or more, index 1 the younger ones, and null
                    // entries are skipped. Example: ages 40, 35 and 9 give E2K1.
                    int[] persons = new int[]{0, 0};
                    for (Traveler traveler : bookingData.getTravelers()) {
                        if (traveler != null) {
                            if (traveler.getAge() >= 18) {
                                persons[0]++;
                            }
                            else {
                                persons[1]++;
                            }
                        }
                    }
                    conditions.put("numberpersons_booking", "E" + persons[0] + "K" + persons[1]);
                }

                if (bookingData.getPaymentInfo() != null) {
                    // Status and traveler limit serve as segment indexes into the payment info;
                    // each is used only when below the segment count, otherwise the start or
                    // destination entry is left out.
                    if (bookingData.getStatus() < bookingData.getPaymentInfo().getSegmentCount()) {
                        String location = bookingData.getPaymentInfo().getFirstNote(bookingData.getStatus());
                        conditions.put("start_booking", location);
                    }
                    if (bookingData.getTravelerLimit() < bookingData.getPaymentInfo().getSegmentCount()) {
                        String location = bookingData.getPaymentInfo().getLastNote(bookingData.getTravelerLimit());
                        conditions.put("destination_booking", location);
                    }
                }
            }

            // The screen name depends only on whether the system language code, lower-cased, is
            // de.
            boolean isGerman = "de".equals(LanguageSettings.getSystemLanguage(host).getLanguage().toLowerCase());
            String screenName = !isGerman ? foreignLanguageScreenName : germanScreenName;
            responseScreen.trackScreen(screenName, "QIXXIT_DE_DE_AD_Buchung", conditions);
        }
    }

    /**
     * Sends the event with a one-entry map whose key and value are both the event name, and with
     * no screen identifiers.
     */
    public static void trackEvent(final BaseScreenFragment responseScreen, String eventName) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(eventName, eventName);
        responseScreen.trackEvent(eventName, null, null, data);
    }

    /**
     * Based on the intent bundle of an action click open the booking screen, or external app, or book in dedicated browser window.
     *
     * @param host       application context for services
     * @param responder  the current response screen to apply to further nested screens
     * @param anchorView the view below which the store links are shown
     * @param connection the connection being booked
     * @param bundle     the booking options of the clicked action
     * @param booking    the connection details screen
     */
    public static void openBooking(final TalnolorContext host,
                                   final BaseScreenFragment responder,
                                   final View anchorView,
                                   final Trip connection,
                                   final Bundle bundle,
                                   final View storeLayout,
                                   final ScrollView scrollView,
                                   final ConnectionDetailsFragment booking,
                                   final JourneyRequest filter) {

        // The wait-screen path needs the bundle flag, a logged-in account and a profile with a
        // non-empty user id; otherwise the fallback chain runs at once and can still reach in-app
        // booking itself.
        boolean internalBooking = bundle.containsKey("internalBooking")
                && bundle.getBoolean("internalBooking")
                && CloudAccount.isLoggedIn()
                && CloudAccount.getCurrentProfile() != null
                && !TextUtils.isEmpty(CloudAccount.getCurrentProfile().getUserId());

        if (internalBooking) {
            // The runnable carries every argument so that the same fallback chain resumes once the
            // wait screen completes.
            Runnable onComplete = new LoginThenBookingRunnable(host, responder, anchorView, connection, bundle, storeLayout, scrollView, booking, filter);

            BookingWaitScreen wait = new BookingWaitScreen(host, responder, host.getApp().getResources().getString(R.string.haf_aw_moment));
            wait.setCompletionAction(onComplete);
            host.getApp().pushPageOnCurrentStack(wait, responder, 7);
        }
        else {
            openBookingOrFallback(host, responder, anchorView, connection, bundle, storeLayout, scrollView, booking, filter);
        }

    }

    /**
     * Each step runs only while handled is false, so the first step that succeeds ends the chain.
     * The store step assigns handled inside its condition: with a non-null storeUrl the panel is
     * shown and, because showStoreLink returns true, the web url is not opened; without a storeUrl
     * the mobile url is opened directly.
     */
    static void openBookingOrFallback(final TalnolorContext host,
                                      final BaseScreenFragment responder,
                                      final View anchorView,
                                      final Trip connection,
                                      final Bundle bundle,
                                      final View storeLayout,
                                      final ScrollView scrollView,
                                      final ConnectionDetailsFragment booking,
                                      final JourneyRequest filter) {

        boolean handled = false;

        // try in app booking
        if (bundle.containsKey("internalBooking") && bundle.getBoolean("internalBooking")) {
            // try to open booking based on account information

            String providerLabel = bundle.getString("subline"); //NON-NLS
            BookingProviderRegistry registry = BookingProviderRegistry.getInstance(host);
            // When the registry returns null for the subline label, the chain moves on to the
            // phone step.
            ProviderConfig paymentProvider = registry.getProvider(providerLabel);

            if (paymentProvider != null) {
                // booking via in-app is possible
                BaseScreenFragment bookingScreen = createBookingScreen(host, responder, connection, bundle.getInt("consection"), paymentProvider, booking, filter);
                if (bookingScreen != null) {
                    handled = true;
                    host.getApp().pushPageOnCurrentStack(bookingScreen, responder, 7);
                }
            }
        }

        // try booking by phone
        if (!handled && bundle.containsKey("phoneNumber") && !TextUtils.isEmpty(bundle.getString("phoneNumber"))) {
            // handled takes the dial result, so a dial intent that fails falls through to the next
            // option.
            handled = dialPhone(host, bundle.getString("phoneNumber"));
        }

        // try launching a new application by intents url
        if (!handled && bundle.containsKey("interAppUrl") && bundle.getString("interAppUrl") != null && canOpenUrl(host, bundle.getString("interAppUrl"))) {
            handled = launchUrl(host, bundle.getString("interAppUrl"));
        }

        // show the store and other alternative links near the selected booking option
        if (!handled && (!bundle.containsKey("storeUrl") || bundle.getString("storeUrl") == null || !(handled = showStoreLink(host, bundle, anchorView, storeLayout, scrollView)))) {
            // finally fall back to opening the mobile booking page in the browser
            openWebUrl(host, bundle.getString("mobileUrl"));
        }

    }

    /**
     * Returns an overview screen when online payment is possible for the provider and an options
     * screen otherwise; both branches create a new screen, so the result is never null.
     */
    public static BaseScreenFragment createBookingScreen(final TalnolorContext host,
                                                         final BaseScreenFragment responder,
                                                         final Trip connection,
                                                         final int selectionIndex,
                                                         final ProviderConfig paymentProvider,
                                                         final ConnectionDetailsFragment booking,
                                                         final JourneyRequest filter) {

        BaseScreenFragment screen;

        // check the availability of paying via this payment provider
        if (isOnlinePaymentAvailable(host, paymentProvider)) {
            // create the booking for the selected connection section and payment provider
            BookingData bookingData = BookingUtils.createBooking(host, filter, connection, selectionIndex, paymentProvider);
            // For the provider matching ProviderConfig.hvvVendorCode, hvv comes from
            // BookingUtils.needsBookingAdvice; for any other provider it stays false.
            boolean hvv= false;
            if(paymentProvider.getLabel().equalsIgnoreCase(ProviderConfig.hvvVendorCode)) {
                hvv = BookingUtils.needsBookingAdvice(host, connection, selectionIndex);
            }
            screen = new BookingOverviewScreen(host, responder, bookingData, booking, true, paymentProvider, hvv, false);
        }
        else {
            // otherwise show the booking options
            screen = new BookingOptionsScreen(host, responder, connection, selectionIndex, booking, paymentProvider, filter);
        }

        return screen;

    }

    /**
     * Requires a logged-in profile with a user id, stored PAY data for this provider, and
     * non-empty name, address, phone, email, country and birth date; any missing field leads to
     * the options screen instead.
     */
    private static boolean isOnlinePaymentAvailable(final TalnolorContext host, final ProviderConfig paymentProvider) {
        return CloudAccount.isLoggedIn()
                && CloudAccount.getCurrentProfile() != null
                && !TextUtils.isEmpty(CloudAccount.getCurrentProfile().getUserId())
                && CloudSyncManager.getInstance(host).findStoredData(PaymentType.PAY, paymentProvider) != null
                && !TextUtils.isEmpty(CloudAccount.getCurrentProfile().getForename())
                && !TextUtils.isEmpty(CloudAccount.getCurrentProfile().getSurname())
                && !TextUtils.isEmpty(CloudAccount.getCurrentProfile().getStreet())
                && !TextUtils.isEmpty(CloudAccount.getCurrentProfile().getZipCode())
                && !TextUtils.isEmpty(CloudAccount.getCurrentProfile().getCity())
                && !TextUtils.isEmpty(CloudAccount.getCurrentProfile().getPhone())
                && !TextUtils.isEmpty(CloudAccount.getCurrentProfile().getEmail())
                && !TextUtils.isEmpty(CloudAccount.getCurrentProfile().getCountry())
                && !TextUtils.isEmpty(CloudAccount.getCurrentProfile().getBirthDate());
    }

    /**
     * The url is first resolved as an ACTION_VIEW intent; if no activity matches, it is retried as
     * an installed package name, so either a link or a package id can pass.
     */
    public static boolean canOpenUrl(final TalnolorContext host, final String url) {
        boolean result = false;
        if (url != null) {
            Uri location = Uri.parse(url);
            Intent main = new Intent(Intent.ACTION_VIEW, location);
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> applications = host.getContext().getPackageManager().queryIntentActivities(main, 0);
            result = applications.size() > 0;
            if (!result) {
                try {
                    result = host.getContext().getPackageManager().getApplicationInfo(url, 0) != null;
                }
                catch (PackageManager.NameNotFoundException nnfex) {
                    // continue with result = false when package doesn't exist on device
                }
            }
        }
        return result;
    }

    /**
     * Follows canOpenUrl: the url is started as a view intent and, if that throws, the package of
     * that name is launched; the result is false only when both fail or the package has no launch
     * intent.
     */
    public static boolean launchUrl(final TalnolorContext host, final String url) {
        boolean result = true;
        try {
            Uri location = Uri.parse(url);
            Intent main = new Intent(Intent.ACTION_VIEW, location);
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            host.getApp().startActivity(main);
        }
        catch (Exception ex1) {
            try {
                PackageManager manager = host.getApp().getPackageManager();
                Intent main = manager.getLaunchIntentForPackage(url);
                if (main != null) {
                    host.getApp().startActivity(main);
                }
                else {
                    result = false;
                }
            }
            catch (Exception ex2) {
                // failed to open this application
                result = false;
            }
        }
        return result;
    }

    /**
     * Always returns true; the panel's two click targets open the store url or the mobile url.
     */
    private static boolean showStoreLink(final TalnolorContext host, final Bundle bundle, final View anchorView, final View storeLayout,
                                         final ScrollView scrollView) {

        // position the store layout right below the anchor view
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) storeLayout.getLayoutParams();
        // The top margin equals the anchor's bottom edge: an anchor at top 300 with height 80
        // places the panel at 380.
        layoutParams.setMargins(0, anchorView.getTop() + anchorView.getHeight(), 0, 0);
        storeLayout.requestLayout();

        // Scrolling waits for the next layout pass, when the new margin has taken effect.
        storeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ScrollToAnchorListener(storeLayout, scrollView, anchorView));

        // present a dedicated area for accessing the app store and the booking web page
        storeLayout.setVisibility(View.VISIBLE);
        TextView store = (TextView) storeLayout.findViewById(R.id.conndetails_booking_store);
        // appName defaults to an empty string, so the formatted label never shows null.
        store.setText(String.format(host.getContext().getResources().getString(R.string.haf_booking_app), bundle.getString("appName", "")));
        store.setOnClickListener(new OpenStoreUrlListener(bundle, host, storeLayout));

        View web = storeLayout.findViewById(R.id.conndetails_booking_web);
        web.setOnClickListener(new OpenMobileUrlListener(bundle, host, storeLayout));

        return true;
    }

    /**
     * Opens the dialer with the number filled in rather than placing the call; true once the
     * intent starts without an exception.
     */
    private static boolean dialPhone(final TalnolorContext host, final String number) {
        boolean result = false;
        if (!TextUtils.isEmpty(number)) {
            try {
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse("tel:" + number));
                call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                host.getApp().startActivity(call);
                result = true;
            }
            catch (Exception ex) {
                // ignore failures
            }
        }
        return result;
    }

    /**
     * Returns true when the browser intent starts; any exception while starting it yields false.
     */
    public static boolean openWebUrl(final TalnolorContext host, final String url) {
        boolean result = false;
        try {
            // call the mobile optimized web page in the browser
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
            launchBrowser.setData(Uri.parse(url));
            launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            host.getApp().startActivity(launchBrowser);
            result = true;
        }
        catch (Exception ex) {
            // ignore failures
        }
        return result;
    }

}
