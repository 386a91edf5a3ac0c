/*
 * Builds error dialogs for failed requests. buildStatusDialog takes an HttpResponseStatus and
 * buildMessageDialog takes a fixed string, and both start from a builder with the alert icon, an
 * error title and a neutral OK button. applyStatus maps the status code to a title and a default
 * message. A server message and then a server-defined error dialog may override that text, and the
 * error dialog's actions become up to three buttons.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import de.rendavia.mticket.model.error.DialogActionInfo;
import de.talnolor.android.qixxit.R;
import de.rendavia.mticket.model.error.ErrorDialogInfo;
import de.rendavia.mticket.request.HttpResponseStatus;

import java.util.List;

public class ResponseErrorDialog extends BaseResponseDialog {

	private static final String tag = ResponseErrorDialog.class.getSimpleName();
	// button positions used for one, two or three server-defined actions
	private static final int[][] buttonSlots = { {}, { -3 }, { -3, -1 }, { -2, -3, -1 } };

	public static Builder createErrorBuilder(Context context) {
		return createBuilder(context).setTitle(R.string.title_error).setIcon(android.R.drawable.ic_dialog_alert);
	}

	public static Builder buildStatusDialog(Context context, HttpResponseStatus status) {
		return applyStatus(createErrorBuilder(context), context, status);
	}

	public static Builder buildMessageDialog(Context context, int messageId) {
		return createErrorBuilder(context).setMessage(messageId);
	}

	/**
	 * The title comes only from the code. The message is overridden in rising priority: the
	 * resource default, then a server message with a visible character, then the error dialog's
	 * own message.
	 */
	private static Builder applyStatus(Builder builder, Context context, HttpResponseStatus status) {
		int code = status.getStatusCode();
		final int titleId, messageId;
		AppLogger.verbose(tag, "setupResponseStatus: code=" + code + " message=" + status.getStatusCodeMessage());
		switch (code) {
		case 0:
			titleId = R.string.title_request_error;
			messageId = R.string.message_parse_error;
			break;
		case 1:
			titleId = R.string.title_request_error;
			messageId = R.string.message_incomplete_data;
			break;
		case 2:
			titleId = R.string.title_request_error;
			messageId = R.string.message_device_not_registered;
			break;
		case 3:
			titleId = R.string.title_request_error;
			messageId = R.string.message_connection_failed;
			break;
		case 4:
			titleId = R.string.title_request_error;
			messageId = R.string.message_no_connection;
			// Only the no-connection case adds a Wi-Fi settings button. A server action mapped to
			// the positive slot later replaces it.
			builder.setPositiveButton(R.string.button_wifi_settings, new WifiSettingsListener(context));
			break;
		case 5:
			titleId = R.string.title_request_error;
			messageId = R.string.message_error;
			break;
		case 400:
			titleId = R.string.title_request_error;
			messageId = R.string.message_bad_request;
			break;
		case 401:
			// UNAUTHORIZED
			titleId = R.string.title_unauthorized;
			messageId = R.string.message_unauthorized;
			break;
		case 404:
			titleId = R.string.title_request_error;
			messageId = R.string.message_not_found;
			break;
		case 409:
			titleId = R.string.title_conflict;
			messageId = R.string.message_conflict;
			break;
		case 410:
			titleId = R.string.title_conflict;
			messageId = R.string.message_gone;
			break;
		case 500:
			titleId = R.string.title_server_error;
			messageId = R.string.message_server_error;
			break;
		case 503:
			titleId = R.string.title_service_unavailable;
			messageId = R.string.message_service_unavailable;
			break;
		// Any code not listed, for example 403 or 502, gets the generic unknown-error texts.
		default:
			titleId = R.string.title_unknown_error;
			messageId = R.string.message_unknown_error;
			break;
		}
		CharSequence message = messageId == 0 ? null : context.getText(messageId);
		// TextUtils.isGraphic is false for empty or whitespace-only text, so such server messages
		// keep the resource text.
		if (TextUtils.isGraphic(status.getServerMessage())) {
			message = status.getServerMessage();
		}
		if (status.getErrorDialog() != null) {
			ErrorDialogInfo errorDialog = status.getErrorDialog();
			if (errorDialog.getMessage() != null) {
				message = errorDialog.getMessage();
			}

			addActions(builder, context, errorDialog.getActions());
		}
		// Setting the title last replaces the generic error title that createErrorBuilder set.
		builder.setTitle(titleId);
		builder.setMessage(message);
		return builder;
	}

	private static void addActions(Builder builder, Context context, List<DialogActionInfo> actions) {
		// Picks the button row by action count, capped at the last row. One action gets neutral;
		// two get neutral and positive; three or more get negative, neutral and positive, and any
		// extras are ignored. An empty list selects the empty row and adds no buttons, so the
		// default OK stays.
		int[] slots = buttonSlots[Math.min(actions.size(), buttonSlots.length - 1)];

		int actionIndex = 0;
		for (int setting : slots) {
			// Actions are taken in list order. For two actions, action 0 lands on neutral and
			// replaces the default OK, and action 1 lands on positive.
			DialogActionInfo actionInfo = actions.get(actionIndex);
			addButton(builder, setting, actionInfo.getLabel(), createActionListener(context, actionInfo));
			actionIndex++;
		}
	}

	private static void addButton(Builder builder, int which, CharSequence label, OnClickListener listener) {
		// Slot values are the DialogInterface button constants; any other value is ignored.
		switch (which) {
		case BUTTON_NEUTRAL:
			builder.setNeutralButton(label, listener);
			break;
		case BUTTON_NEGATIVE:
			builder.setNegativeButton(label, listener);
			break;
		case BUTTON_POSITIVE:
			builder.setPositiveButton(label, listener);
			break;
		default:
			break;
		}
	}

	/**
	 * Only type "action" gets a listener, built from the "identifier" string in the action's
	 * content map. "cancel" and unknown types yield null, so their button just dismisses.
	 */
	private static OnClickListener createActionListener(Context context, DialogActionInfo actionInfo) {
		OnClickListener listener = null;
		if ("action".equals(actionInfo.getType())) {
			listener = DialogAction.createAction(context, (String) (actionInfo.getContent().get("identifier")));
		} else if ("cancel".equals(actionInfo.getType())) {

		}
		return listener;
	}

	@Deprecated
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Deprecated path: forces the alert icon, then lets the base class apply the title,
		// message and OK button.
		setIcon(android.R.drawable.ic_dialog_alert);
		super.onCreate(savedInstanceState);
	}
}
