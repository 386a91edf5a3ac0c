/*
 * Pushes a stored target screen, with its error target, an optional parameter and a request code,
 * once completion is reported; the completion result itself is ignored.
 */
package de.rendavia.mticket.response;

public class RetryCallback implements IntCompleteListener {
	private TalnolorContext context;

	private BaseScreenFragment successTarget, errorTarget;

	private String parameter;

	private int requestCode;

	private boolean useCached;

	private AbstractDialogHolder pendingRequest;

	public RetryCallback(TalnolorContext context, BaseScreenFragment successTarget,
			BaseScreenFragment errorTarget,
			String parameter, int requestCode) {
		this.context = context;
		this.successTarget = successTarget;
		this.parameter = parameter;
		this.requestCode = requestCode;
		this.errorTarget = errorTarget;
		this.useCached = false;
	}

	/**
	 * Variant without a parameter, which passes null.
	 */
	public RetryCallback(TalnolorContext context, BaseScreenFragment successTarget, BaseScreenFragment errorTarget,
			int requestCode) {
		this(context, successTarget, errorTarget, null, requestCode);
	}

	/**
	 * With useCached false, as the constructor sets it, this pushes successTarget; otherwise it
	 * pushes pendingRequest again.
	 */
	@Override
	public void onComplete(int result) {
		if (useCached) {
			context.getApp().pushDialog(pendingRequest);
		} else {
			context.getApp().pushPage(successTarget, errorTarget, parameter, requestCode);
		}
	}
}
