/*
 * Builds LogMessage records for four ticket events and stores them. Each factory sets a message
 * code and a German text, adds the event's parameters, and calls addDeviceParams last. log saves
 * any such message through a single LogMessageDao. That writer is created on the first call with
 * that caller's context and then kept in a static field.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import de.rendavia.mticket.model.KeyValueParam;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.ticket.TicketTemplate;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TicketLogMessages {

    private static LogMessageDao writer;

    public static LogMessage createDownloadConfirmMessage(final String host,
            final TicketTemplate ticketTemplate) {
        final LogMessage message = new LogMessage();
        // Of the factories here, only this one sets a host.
        message.setHost(host);
        message.setMessageCode("ticket_download_confirm");
        // getPurchaseId fills both the text and the ticket_id parameter.
        message.setMessage("Ticket " + ticketTemplate.getPurchaseId()
                + " wurde erfolgreich heruntergeladen.");
        message.addParam(new KeyValueParam("ticket_id", ticketTemplate.getPurchaseId()));
        message.addDeviceParams();
        return message;
    }

    /**
     * Keeps the backend's server host, unlike the download confirmation.
     */
    public static LogMessage createDisplayFailureMessage(final String ticketId,
            final String failureMessage) {
        final LogMessage message = new LogMessage();
        message.setMessageCode("ticket_display_failure");
        message.setMessage(failureMessage);
        message.addParam(new KeyValueParam("ticket_id", ticketId));
        message.addDeviceParams();
        return message;
    }

    public static LogMessage createCertificateExpiredMessage(final X509Certificate certificate) {
        final LogMessage message = new LogMessage();
        // The formatter uses Locale.US and the default time zone. A new one is made per call
        // because SimpleDateFormat is not thread-safe.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        message.setMessageCode("ticket_certificate_expired");
        message.setMessage("Zertifikat ist abgelaufen");
        message.addParam(new KeyValueParam("certificate_identifier", certificate
                .getSubjectX500Principal().getName()));
        message.addParam(new KeyValueParam("expired_date", dateFormat.format(certificate
                .getNotAfter())));
        message.addDeviceParams();
        return message;
    }

    public static LogMessage createSignatureFailureMessage(final String errorDescription,
            final String ticketId, final X509Certificate certificate, final String data,
            final String signature) {
        final LogMessage message = new LogMessage();
        message.setMessageCode("ticket_signature_failure");
        // errorDescription is appended to a fixed German prefix.
        message.setMessage("Signaturprüfung ist fehlgeschlagen: " + errorDescription);
        message.addParam(new KeyValueParam("ticket_id", ticketId));
        // With no certificate the identifier is the literal text "null", so the parameter is
        // always present.
        if (certificate != null) {
            message.addParam(new KeyValueParam("certificate_identifier", certificate
                    .getSubjectX500Principal().getName()));
        } else {
            message.addParam(new KeyValueParam("certificate_identifier", "null"));
        }
        // The raw data and signature go into the message as given.
        message.addParam(new KeyValueParam("data", data));
        message.addParam(new KeyValueParam("signature", signature));
        message.addDeviceParams();
        return message;
    }

    public static void log(final Context context, LogMessage logMessage) {
        // Later calls reuse this writer even when they pass a different context.
        if (writer == null) {
            writer = new LogMessageDao(context, TicketDatabaseHelper.getInstance(context));
        }
        writer.save(logMessage);
    }
}
