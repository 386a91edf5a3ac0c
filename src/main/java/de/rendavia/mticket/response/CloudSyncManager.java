package de.rendavia.mticket.response;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.PayOrIdentCardView;
import de.talnolor.pojos.BaseCardData;
import de.talnolor.pojos.CreditCardData;
import de.talnolor.pojos.CreditCardType;
import de.talnolor.pojos.DebitCardData;
import de.talnolor.pojos.SEPACardData;
import de.talnolor.pojos.StoredData;

import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The payment means the logged-in account keeps in the secure cloud, as loaded through
 * PaymentService, and the lists and spinners that show them. Only PaymentType.PAY has stored data.
 * Reading never goes to the network; loadStored and markChanged do.
 */
public class CloudSyncManager {

    private static CloudSyncManager instance;

    private TalnolorContext context;

    private final Object loadLock = new Object();

    /**
     * The stored payment means of the logged-in account; null until loaded or after a change.
     */
    private volatile List<StoredData> payments;

    private CloudSyncManager(TalnolorContext context) {
        this.context = context;
    }

    public static synchronized CloudSyncManager getInstance(TalnolorContext context) {
        if (instance == null) {
            instance = new CloudSyncManager(context);
        } else if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    // region loading

    /**
     * Loads the stored data when not yet loaded (blocking, network) and returns it. Without a
     * logged-in account, or when the load fails, there is none.
     */
    public Iterator<StoredData> loadStored(PaymentType type) {
        if (type != PaymentType.PAY) {
            return Collections.<StoredData>emptyList().iterator();
        }
        synchronized (loadLock) {
            if (payments == null) {
                payments = readPayments();
            }
            return stored(type).iterator();
        }
    }

    /** The logged-in account's stored payment means, read afresh (blocking, network); null when logged out. */
    private List<StoredData> readPayments() {
        // read from the store, as the profile may be the one being read (readProfile)
        String userToken = CloudAccount.storage.getString("profile.userToken");
        return CloudAccount.isLoggedIn() && userToken != null ? new PaymentService(context).loadStoredData(userToken) : null;
    }

    /**
     * Replaces the loaded data of the type because the account's stored data changed: loads it
     * again when logged in (blocking, network), so that the next reader finds the new state.
     * Readers meanwhile keep the data loaded before, and a load under way is waited for.
     */
    public void markChanged(String user, PaymentType type) {
        if (type == PaymentType.PAY) {
            synchronized (loadLock) {
                payments = readPayments();
            }
        }
    }

    /**
     * Loads the account's data afresh on the calling thread.
     */
    public void startPayment(String userToken, PaymentType type) {
        if (type == PaymentType.PAY) {
            payments = null;
        }
        loadStored(type);
    }

    /**
     * Forgets all loaded data, e.g. after a logout.
     */
    public void syncAll() {
        payments = null;
    }

    private List<StoredData> stored(PaymentType type) {
        List<StoredData> loaded = payments;
        return type == PaymentType.PAY && loaded != null ? loaded : Collections.<StoredData>emptyList();
    }

    // endregion

    // region lookup

    public StoredData findByToken(String token) {
        for (StoredData data : stored(PaymentType.PAY)) {
            if (token != null && token.equals(data.getToken())) {
                return data;
            }
        }
        return null;
    }

    /**
     * The number of stored entries the provider accepts (any, for a null provider).
     */
    public int countStoredData(PaymentType type, ProviderConfig provider) {
        return usable(type, provider).size();
    }

    /**
     * The preferred entry the provider accepts, else the first one it accepts, else null.
     */
    public StoredData findStoredData(PaymentType type, ProviderConfig provider) {
        List<StoredData> usable = usable(type, provider);
        StoredData preferred = getPreferredPayment(type, provider);
        return preferred != null ? preferred : usable.isEmpty() ? null : usable.get(0);
    }

    /**
     * The entry marked preferred, if the provider accepts it.
     */
    public StoredData getPreferredPayment(PaymentType type, ProviderConfig provider) {
        for (StoredData data : usable(type, provider)) {
            if (Boolean.TRUE.equals(data.getPreferred())) {
                return data;
            }
        }
        return null;
    }

    private List<StoredData> usable(PaymentType type, ProviderConfig provider) {
        List<StoredData> result = new LinkedList<>();
        for (StoredData data : stored(type)) {
            if (accepts(provider, data.getData())) {
                result.add(data);
            }
        }
        return result;
    }

    /**
     * A provider takes the credit cards of the types it lists and every other payment means.
     */
    private static boolean accepts(ProviderConfig provider, BaseCardData data) {
        if (provider == null || !(data instanceof CreditCardData) || provider.getCreditCardTypes() == null) {
            return true;
        }
        for (CreditCardType type : provider.getCreditCardTypes()) {
            if (type == ((CreditCardData) data).getType()) {
                return true;
            }
        }
        return false;
    }

    // endregion

    // region texts

    /**
     * The kind of the payment means, such as the card brand, and with number its last four
     * digits.
     */
    public String getTitle(StoredData data, boolean number) {
        BaseCardData card = data.getData();
        String title;
        if (card instanceof CreditCardData && ((CreditCardData) card).getType() != null) {
            title = ((CreditCardData) card).getType().toString();
        } else if (card instanceof SEPACardData) {
            title = text(R.string.haf_payment_identification_method_type_sepa);
        } else if (card instanceof DebitCardData) {
            title = text(R.string.haf_payment_identification_method_type_ec);
        } else {
            title = text(R.string.haf_payment_identification_method_type_cc);
        }
        String digits = getNumber(data);
        if (number && digits != null && digits.length() > 0) {
            title += " (... " + digits.substring(Math.max(0, digits.length() - 4)) + ")";
        }
        return title;
    }

    /**
     * The card number or account number (IBAN) of the payment means, or null.
     */
    public String getNumber(StoredData data) {
        BaseCardData card = data.getData();
        if (card instanceof CreditCardData) {
            return ((CreditCardData) card).getNumber();
        } else if (card instanceof SEPACardData) {
            return ((SEPACardData) card).getSepaIban();
        } else if (card instanceof DebitCardData) {
            return ((DebitCardData) card).getIban() != null ? ((DebitCardData) card).getIban() : ((DebitCardData) card).getAccountNr();
        }
        return null;
    }

    private String text(int resId) {
        return context.getContext().getResources().getString(resId);
    }

    // endregion

    // region views

    /**
     * Lists the stored entries the provider accepts. Selectable rows are radio buttons (the
     * selected entry checked, expired cards disabled) that report a choice through onCardSelected;
     * otherwise each row is a card view for editing or deleting the entry. With no entry the list
     * shows emptyView, if given.
     */
    public DataAdapter createAdapter(PaymentType type, View emptyView, CardActionListener listener, boolean selectable,
                                     StoredData selected, DateTimeUtil now, ProviderConfig provider) {
        return new StoredDataAdapter(this, type, usable(type, provider), emptyView, listener, selectable, selected, now, provider);
    }

    /**
     * A spinner adapter over the stored entries the provider accepts, titled with their last
     * digits.
     */
    public SpinnerAdapter getPaymentAdapter(PaymentType type, ProviderConfig provider) {
        ArrayAdapter<StoredData> adapter = new TitleAdapter(this, usable(type, provider));
        adapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Selects the preferred entry in a spinner built by getPaymentAdapter.
     */
    public void bindSpinner(PaymentType type, Spinner spinner, ProviderConfig provider) {
        StoredData preferred = getPreferredPayment(type, provider);
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; preferred != null && adapter != null && i < adapter.getCount(); i++) {
            if (preferred.getToken().equals(((StoredData) adapter.getItem(i)).getToken())) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * True when the card's expiry month lies before now.
     */
    static boolean isExpired(StoredData data, DateTimeUtil now) {
        if (now == null || !(data.getData() instanceof CreditCardData)) {
            return false;
        }
        CreditCardData card = (CreditCardData) data.getData();
        if (card.getExpiryMonth() == null || card.getExpiryYear() == null) {
            return false;
        }
        int year = card.getExpiryYear() < 100 ? 2000 + card.getExpiryYear() : card.getExpiryYear();
        int current = now.getField(Calendar.YEAR) * 12 + now.getField(Calendar.MONTH) + 1;
        return year * 12 + card.getExpiryMonth() < current;
    }

    // endregion

    /**
     * Spinner adapter that shows each entry by its title.
     */
    private static final class TitleAdapter extends ArrayAdapter<StoredData> {
        private final CloudSyncManager manager;

        TitleAdapter(CloudSyncManager manager, List<StoredData> items) {
            super(manager.context.getContext(), R.layout.haf_simple_spinner_item, items);
            this.manager = manager;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return titled(super.getView(position, convertView, parent), position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return titled(super.getDropDownView(position, convertView, parent), position);
        }

        private View titled(View view, int position) {
            if (view instanceof TextView) {
                ((TextView) view).setText(manager.getTitle(getItem(position), true));
            }
            return view;
        }
    }

    /**
     * The rows of createAdapter.
     */
    private static final class StoredDataAdapter extends DataAdapter {
        private final CloudSyncManager manager;
        private final PaymentType type;
        private final List<StoredData> items;
        private final View emptyView;
        private final CardActionListener listener;
        private final boolean selectable;
        private final DateTimeUtil now;
        private final ProviderConfig provider;
        private StoredData selected;

        StoredDataAdapter(CloudSyncManager manager, PaymentType type, List<StoredData> items, View emptyView,
                          CardActionListener listener, boolean selectable, StoredData selected, DateTimeUtil now,
                          ProviderConfig provider) {
            this.manager = manager;
            this.type = type;
            this.items = items;
            this.emptyView = emptyView;
            this.listener = listener;
            this.selectable = selectable;
            this.selected = selected;
            this.now = now;
            this.provider = provider;
        }

        @Override
        public int getStoredDataCount() {
            return items.size();
        }

        @Override
        public int getCount() {
            return items.isEmpty() && emptyView != null ? 1 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.isEmpty() ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (items.isEmpty()) {
                return emptyView;
            }
            final StoredData data = items.get(position);
            if (!selectable) {
                PayOrIdentCardView cardView = new PayOrIdentCardView(parent.getContext());
                cardView.setup(manager.context, CardEditMode.EDIT, type, null, data,
                        provider != null ? provider.getIdentityCardTypes() : null, listener, provider);
                return cardView;
            }
            RadioButton row = new RadioButton(parent.getContext());
            row.setText(manager.getTitle(data, true));
            row.setEnabled(!isExpired(data, now));
            row.setChecked(selected != null && data.getToken() != null && data.getToken().equals(selected.getToken()));
            row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (checked) {
                        selected = data;
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onCardSelected(data);
                        }
                    }
                }
            });
            return row;
        }
    }
}
