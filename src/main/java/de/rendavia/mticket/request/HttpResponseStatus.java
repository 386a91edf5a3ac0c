/*
 * Bundles the outcome of a service call so it can be passed along inside a Parcel. The status code
 * and both messages are fixed at construction, while the error dialog and the exception are
 * attached later through setters and travel along when parceled. createFromParcel and
 * writeToParcel must keep the same five-field order, or every field after the first mismatch is
 * read wrong.
 */
package de.rendavia.mticket.request;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.error.ErrorDialogInfo;

/**
 * Status of a ticket service response, handed from the services to their receivers. Codes 0 to 5
 * are local failures (see ExceptionStatusMapper), other codes are HTTP status codes.
 */
public class HttpResponseStatus implements Parcelable {

    public static final Parcelable.Creator<HttpResponseStatus> CREATOR = new Parcelable.Creator<HttpResponseStatus>() {
        @Override
        public HttpResponseStatus createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the int and the two strings are read in
            // write order before the two optional fields.
            HttpResponseStatus status = new HttpResponseStatus(in.readInt(), in.readString(), in.readString());
            // The class loader of ErrorDialogInfo is passed so the parcelable can be recreated; a
            // null dialog is written and read back as null.
            status.errorDialog = in.readParcelable(ErrorDialogInfo.class.getClassLoader());
            // Comes back as a new deserialized instance, not the sender's object; a null exception
            // reads back as null.
            status.exception = (Exception) in.readSerializable();
            return status;
        }

        @Override
        public HttpResponseStatus[] newArray(int size) {
            return new HttpResponseStatus[size];
        }
    };

    private final int statusCode;

    private final String statusCodeMessage;

    private final String serverMessage;

    private ErrorDialogInfo errorDialog;

    private Exception exception;

    public HttpResponseStatus(int statusCode) {
        // Leaves both messages null, so toString prints, for example, "404 null".
        this(statusCode, null, null);
    }

    public HttpResponseStatus(int statusCode, String statusCodeMessage, String serverMessage) {
        this.statusCode = statusCode;
        this.statusCodeMessage = statusCodeMessage;
        this.serverMessage = serverMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @return the reason phrase, e.g. "Not Found"
     */
    public String getStatusCodeMessage() {
        return statusCodeMessage;
    }

    /**
     * @return a message the server sent with the status, or null
     */
    public String getServerMessage() {
        return serverMessage;
    }

    public ErrorDialogInfo getErrorDialog() {
        return errorDialog;
    }

    public void setErrorDialog(ErrorDialogInfo errorDialog) {
        this.errorDialog = errorDialog;
    }

    public boolean hasException() {
        // Only whether an exception is present can be read; no getter returns the exception
        // itself.
        return exception != null;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // same order as CREATOR reads
        out.writeInt(statusCode);
        out.writeString(statusCodeMessage);
        out.writeString(serverMessage);
        out.writeParcelable(errorDialog, flags);
        out.writeSerializable(exception);
    }

    @Override
    public String toString() {
        // Leaves out the server message: code 404 with "Not Found" prints "404 Not Found".
        return statusCode + " " + statusCodeMessage;
    }
}
