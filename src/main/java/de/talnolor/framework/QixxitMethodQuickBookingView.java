/*
 * Shows the payment or identification method chosen for a booking as a compact row that can switch
 * into an editing state listing stored entries. bind must run first: it stores the context, method
 * type, booking data and callbacks in fields, settles a starting selection, inflates the layout,
 * wires one shared click listener to the buttons, loads the card list and shows the summary state.
 * The selection lives in storedData, and applyStoredData mirrors it into the BookingData and
 * reports it to the selection listener. Static accessors hand private state and actions to classes
 * that hold only a reference to the view.
 */
package de.talnolor.framework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.rendavia.mticket.response.BookingData;
import de.rendavia.mticket.response.BookingUtils;
import de.rendavia.mticket.response.CloudSyncManager;
import de.rendavia.mticket.response.DataAdapter;
import de.rendavia.mticket.response.DateTimeUtil;
import de.rendavia.mticket.response.TalnolorUtils;
import de.rendavia.mticket.response.PaymentType;
import de.rendavia.mticket.response.ProviderConfig;
import de.rendavia.mticket.response.QixxitToast;
import de.rendavia.mticket.response.QuickBookingCallback;
import de.rendavia.mticket.response.QuickBookingClickListener;
import de.rendavia.mticket.response.BaseScreenFragment;
import de.rendavia.mticket.response.TalnolorContext;
import de.rendavia.mticket.response.StoredDataCallback;
import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.StoredData;
import de.talnolor.ui.view.CustomListView;

import java.util.Locale;

public class QixxitMethodQuickBookingView extends LinearLayout {

    private TalnolorContext bookingContext;
    private PaymentType methodType;
    /**
     * When false the view is read-only: updateEditing hides every control and the list, and
     * applyStoredData leaves booking number and arrival untouched for empty selections.
     */
    private boolean enabled;
    /**
     * Current selection; null when nothing is selected or the adapter found no stored entries.
     */
    private StoredData storedData;
    private StoredDataCallback selectionListener;
    private BaseScreenFragment paymentCallback;
    /**
     * Read and written throughout, since updateEditing dereferences it unconditionally; bind must
     * receive a non-null value.
     */
    private BookingData paymentMethod;
    private ProviderConfig routeInfo;

    private CustomListView cardList;
    private PayOrIdentCardView newCardView;
    private View editButton, newMethodButton, collapseButton;

    public QixxitMethodQuickBookingView(Context context) {
        super(context);
    }

    public QixxitMethodQuickBookingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QixxitMethodQuickBookingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bind(TalnolorContext bookingContext, PaymentType methodType, boolean enabled, BookingData paymentMethod, StoredData paymentToken,
                     StoredDataCallback selectionListener, BaseScreenFragment presForPay, ProviderConfig routeInformation) {
        this.bookingContext = bookingContext;
        this.methodType = methodType;
        this.enabled = enabled;
        this.paymentMethod = paymentMethod;
        // A passed-in entry is kept as given: applyStoredData is then not called, so bind neither
        // rewrites the booking data nor notifies the listener.
        this.storedData = paymentToken;
        this.selectionListener = selectionListener;
        this.paymentCallback = presForPay;
        this.routeInfo = routeInformation;

        setOrientation(VERTICAL);

        // fall back to a stored payment method if there is no preselected one
        if (enabled && paymentToken == null) {
            paymentToken = CloudSyncManager.getInstance(bookingContext).findStoredData(methodType, routeInformation);
            if (paymentToken == null) {
                paymentToken = new StoredData();
                BookingUtils.transferCardData(paymentMethod, paymentToken, true);
            }
            applyStoredData(paymentToken);
        }

        inflate(bookingContext.getContext(), R.layout.haf_method_quick_booking, this);

        // set PAY or ID
        TextView title = (TextView)findViewById(R.id.method_quick_booking_title);
        // Only PAY replaces the title; other types keep the layout's text.
        if (title != null && methodType == PaymentType.PAY) {
            title.setText(R.string.haf_booking_overview_payment_method);
        }

        // One listener, built with this view, serves the edit, collapse and new-method buttons.
        QuickBookingClickListener clickListener = new QuickBookingClickListener(this, null);

        // set up edit button
        editButton = findViewById(R.id.method_quick_booking_method_edit);
        if (editButton != null) {
            editButton.setOnClickListener(clickListener);
        }

        // set up card list
        cardList = (CustomListView)findViewById(R.id.method_quick_booking_card_list);
        // Needs cardList assigned and storedData settled; may reset the selection to null when no
        // stored entries exist.
        loadCards();

        // set up collapse button
        collapseButton = findViewById(R.id.method_quick_booking_collapse_btn);
        if(collapseButton != null) {
            collapseButton.setOnClickListener(clickListener);
        }

        // set up new method button
        newMethodButton = findViewById(R.id.method_quick_booking_method_new);
        if (newMethodButton != null) {
            if (methodType == PaymentType.PAY) {
                ((ImageButton)newMethodButton).setImageResource(R.drawable.haf_add_payment);
            }
            newMethodButton.setOnClickListener(clickListener);
        }

        // init new card view
        newCardView = (PayOrIdentCardView)findViewById(R.id.method_quick_new_card_item);

        // Starts collapsed, which also fills method title and number.
        updateEditing(false);
    }

    /**
     * Rebuilds the adapter from CloudSyncManager for this type, route and current selection, with
     * a callback bound to this view. Zero stored entries clear the selection through
     * applyStoredData(null), which notifies the listener and, for an enabled PAY view, blanks
     * booking number and arrival. Without a card list in the layout nothing happens.
     */
    private void loadCards() {
        if (cardList != null) {
            QuickBookingCallback cb = new QuickBookingCallback(this);
            DataAdapter adapter = CloudSyncManager.getInstance(bookingContext).createAdapter(methodType, null, cb, true, storedData, new DateTimeUtil(), routeInfo);
            if (adapter.getStoredDataCount() == 0) {
                applyStoredData(null); // no stored methods
            }
            cardList.setAdapter(adapter);
        }
    }

    /**
     * With enabled and editing, the background is tinted and list, collapse and new-method
     * controls show while edit hides; with editing false only edit shows; with enabled false every
     * control stays hidden whatever editing is.
     */
    private void updateEditing(boolean editing) {
        // tint
        if (enabled && editing) {
            setBackgroundResource(R.drawable.haf_lower_background);
        } else {
            setBackground(null);
        }

        // set up card list
        if (cardList != null) {
            cardList.setVisibility(enabled && editing ? View.VISIBLE : View.GONE);
        }

        // set up collapse button
        if (collapseButton != null) {
            collapseButton.setVisibility(enabled && editing ? View.VISIBLE : View.GONE);
        }

        // set up edit button
        if (editButton != null) {
            editButton.setVisibility(enabled && !editing ? View.VISIBLE : View.GONE);
        }

        // set up new method button
        if (newMethodButton != null) {
            newMethodButton.setVisibility(enabled && editing ? View.VISIBLE : View.GONE);
        }

        CloudSyncManager cloudSyncManager = CloudSyncManager.getInstance(bookingContext);
        // The issuer holds the token applyStoredData stored, so a previously applied entry is
        // found again here; an empty issuer skips the lookup.
        StoredData paymentData = TextUtils.isEmpty(paymentMethod.getIssuer())
                ? null : cloudSyncManager.findByToken(paymentMethod.getIssuer());

        // set up method title
        TextView methodTitle = (TextView)findViewById(R.id.method_quick_booking_method_title);
        if (methodTitle != null) {
            methodTitle.setVisibility(editing ? View.GONE : View.VISIBLE);
            // Text is set only for PAY in summary state, by priority: title of the entry found by
            // token, then a fixed resource label when an item summary exists, then the booking
            // number, else empty.
            if (!editing && methodType == PaymentType.PAY) {
                if (paymentData != null) {
                    methodTitle.setText(cloudSyncManager.getTitle(paymentData, false));
                } else if (paymentMethod.getItemSummary() != null) {
                    methodTitle.setText(bookingContext.getContext().getResources()
                            .getString(R.string.haf_payment_identification_method_type_sepa));
                } else {
                    methodTitle.setText(!TextUtils.isEmpty(paymentMethod.getBookingNumber())
                            ? paymentMethod.getBookingNumber() : "");
                }
            }
        }

        // set up card/account number
        TextView methodCardNr = (TextView)findViewById(R.id.method_quick_booking_method_last4nr);
        if (methodCardNr != null) {
            if (editing) {
                methodCardNr.setText("");
            } else if (methodType == PaymentType.PAY) {
                // Same priority for the number: stored entry, item summary note, then arrival.
                // Only the last four characters remain: a value ending in 12345678 shows as (...
                // 5678); four or fewer characters show whole, and null shows nothing.
                String cardNr = paymentData != null ? cloudSyncManager.getNumber(paymentData) : (paymentMethod.getItemSummary() != null
                        ? paymentMethod.getItemSummary().note : paymentMethod.getArrival());
                if (cardNr != null && cardNr.length() > 4) {
                    cardNr = cardNr.substring(cardNr.length() - 4);
                }
                methodCardNr.setText(cardNr != null ? String.format(Locale.getDefault(), "(... %s)", cardNr) : "");
            }
        }


        if (enabled && !editing && newCardView != null) {
            // make sure new card view is collapsed
            newCardView.setVisibility(View.GONE);
        }
    }

    public StoredData getStoredData() {
        return storedData != null ? storedData : null;
    }

    /**
     * Offline message when no network is connected, otherwise a generic error, both as long
     * toasts.
     */
    private void displayError() {
        if (!TalnolorUtils.isNetworkConnected(bookingContext)) {
            QixxitToast.createToast(bookingContext.getContext(), R.string.haf_booking_error_offline, Toast.LENGTH_LONG).show();
        } else {
            QixxitToast.createToast(bookingContext.getContext(), R.string.haf_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For PAY only, copies the selection into the booking data: a null entry or one without data
     * clears booking number and arrival, but only when enabled; otherwise card data is
     * transferred, the booking number becomes the entry's title and the issuer its token, which
     * updateEditing uses to find the entry again. The listener is notified for every type, null
     * selections included.
     */
    private void applyStoredData(StoredData data) {
        this.storedData = data;

        if (methodType == PaymentType.PAY) {
            if (data == null || data.getData() == null) {
                if (enabled) {
                    paymentMethod.setBookingNumber("");
                    paymentMethod.setArrival("");
                }
            } else {
                BookingUtils.transferCardData(paymentMethod, data, false);
                paymentMethod.setBookingNumber(CloudSyncManager.getInstance(bookingContext).getTitle(data, false));
                paymentMethod.setIssuer(data.getToken());
            }
        }

        if (selectionListener != null) {
            selectionListener.onDataReady(this.storedData, methodType);
        }
    }

    // static accessors
    public static TalnolorContext getBookingContext(QixxitMethodQuickBookingView view) {
        return view.bookingContext;
    }
    public static BaseScreenFragment getPaymentCallback(QixxitMethodQuickBookingView view) {
        return view.paymentCallback;
    }
    public static BookingData getPaymentMethod(QixxitMethodQuickBookingView view) {
        return view.paymentMethod;
    }
    public static PaymentType getMethodType(QixxitMethodQuickBookingView view) {
        return view.methodType;
    }
    public static PayOrIdentCardView getNewCardView(QixxitMethodQuickBookingView view) {
        return view.newCardView;
    }
    public static void reloadCards(QixxitMethodQuickBookingView view) {
        view.loadCards();
    }
    /**
     * Goes through applyStoredData, so booking data and listener are updated too.
     */
    public static void applyStoredDataOf(QixxitMethodQuickBookingView view, StoredData data) {
        view.applyStoredData(data);
    }
    /**
     * True shows the editing state, false the summary state.
     */
    public static void setEditing(QixxitMethodQuickBookingView view, boolean b) {
        view.updateEditing(b);
    }
    public static void showError(QixxitMethodQuickBookingView view) {
        view.displayError();
    }
}
