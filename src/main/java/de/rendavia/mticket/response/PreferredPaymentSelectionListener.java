package de.rendavia.mticket.response;

import android.view.View;
import android.widget.AdapterView;

import de.talnolor.pojos.StoredData;

/**
 * Saves the picked card as preferred payment in the background. Compared by token with the
 * current preferred card and with the card selected before, so reselecting either starts no save;
 * non-card items are ignored.
 */
class PreferredPaymentSelectionListener implements AdapterView.OnItemSelectedListener {

	final ProfileScreen owner;

	private String selected;


	/**
	 * Setup the listener.
	 * @param owner The view owner.
	 */
	PreferredPaymentSelectionListener(ProfileScreen owner) {
		this.owner = owner;
	}



	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		Object o = parent.getAdapter().getItem(pos);
		if (o != null && o instanceof StoredData) {
			StoredData currentPreferred = CloudSyncManager.getInstance(owner.talnolorContext).getPreferredPayment(PaymentType.PAY, null);
			StoredData newPreferred = (StoredData) o;
			if (!newPreferred.getToken().equals(selected) && (currentPreferred == null || !newPreferred.getToken().equals(currentPreferred.getToken()))) {
				new SavePaymentTask(owner.talnolorContext, PaymentType.PAY, owner.preferredPaymentSpinner).execute(newPreferred);
			}
			selected = newPreferred.getToken();
		}
	}



	@Override
	public void onNothingSelected(AdapterView<?> parent) { }

}
