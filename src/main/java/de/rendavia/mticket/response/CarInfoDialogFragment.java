/*
 * Holds the car details and the parent screen for a car info popup, and shows them only as a
 * dialog. onCreateView returns null, and onCreateDialog hands the fragment itself to
 * CarInfoDialog, which reads these package-private fields directly.
 */
package de.rendavia.mticket.response;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CarInfoDialogFragment extends BaseScreenFragment {

	/**
	 * Screen that the close button pushes back onto the current stack.
	 */
	BaseScreenFragment parentFragment;

	String address;
	String tankLevel;
	String licensePlate;
	String outerCondition;
	String innerCondition;

	String[] infoLines;

	public CarInfoDialogFragment(TalnolorContext activity, String tankLevel, String licensePlate, String outerCondition, String innerCondition, String address, String[] infoLines, BaseScreenFragment parent) {
		super(activity);
		this.parentFragment = parent;
		this.address = address;
		this.tankLevel = tankLevel;
		this.licensePlate = licensePlate;
		this.outerCondition = outerCondition;
		this.innerCondition = innerCondition;

		this.infoLines = infoLines;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new CarInfoDialog(this, talnolorContext.getContext());
	}

}
