/*
 * Prepares the texts for sharing one location and sends them through the share option the user
 * picks. The constructor works out a sender name and a street address, splits that address for the
 * email template, and builds one link with buildLocationUrl for both the short share text and the
 * email body. onClick maps the clicked adapter row back to its label and hands the prepared text
 * to WhatsApp, Hangouts or the mail helper.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;
import android.content.res.Resources;

import de.talnolor.android.qixxit.R;

import java.net.URLEncoder;

/**
 * The Class LocationShareClickListener.
 */
class LocationShareClickListener implements DialogInterface.OnClickListener {

    /**
     * The owning share dialog.
     */
    final ShareDialog shareDialog;

    /**
     * The share text.
     */
    private String shareText;

    /**
     * The email body.
     */
    private String emailBody;

    /**
     * The email subject.
     */
    private String emailSubject;

    /**
     * Instantiates a new location share click listener.
     *
     * @param shareDialog the owning share dialog
     * @param y the y
     * @param x the x
     */
    public LocationShareClickListener(ShareDialog shareDialog, int y, int x) {
        this.shareDialog = shareDialog;
        String userName = " ";
        String emailAdress = null;

        Resources res = shareDialog.host.getContext().getResources();
        String fullAdress = null;
        String addressFormat = null;

        // The default name from resources is used unless a user is logged in and their profile has
        // a non-null name.
        userName = res.getString(R.string.haf_share_location_default_name);

        if (CloudAccount.isLoggedIn() && CloudAccount.getCurrentProfile().getName() != null) {
            userName = CloudAccount.getCurrentProfile().getName();
        }

        // The address lookup receives the constructor argument x first and y second. The same pair
        // reaches buildLocationUrl as y then x, so ZX gets y and ZY gets x.
        fullAdress = TalnolorUtils.getAddressFromLocation(shareDialog.host, x, y);
        // A lookup result equal to the current-position label counts as no address. The link then
        // carries no ZNAME, and both the share text and the email get an empty address.
        if (res.getString(R.string.haf_current_position).equals(fullAdress)) {
            fullAdress = null;
        }

        String[] addressParts = {"", ""};

        if (fullAdress != null) {
            // The address is split at its last comma, so "Market Square 3, Springfield" gives
            // "Market Square 3" and "<br/> Springfield" and the town lands on its own line in the
            // email. Without a comma the whole text goes into the first part and the second stays
            // empty.
            int pos = fullAdress.lastIndexOf(",");
            if (pos == -1) {
                addressParts[0] = fullAdress;
            } else {
                addressParts[0] = fullAdress.substring(0, pos);
                addressParts[1] = "<br/>" + fullAdress.substring(pos + 1);
            }

            addressFormat = res.getString(R.string.haf_share_location_email_adress_format,
                    addressParts[0], addressParts[1]);
        }

        emailAdress = addressFormat;

        // fullAdress may be null here and is then passed to the format as an empty string.
        shareText = res.getString(R.string.haf_share_location, fullAdress != null ? fullAdress : "",
                buildLocationUrl(y, x, fullAdress));

        emailSubject = res.getString(R.string.haf_share_location_email_subject, userName);

        if (emailAdress == null) {
            emailAdress = "";
        }

        emailBody = res.getString(R.string.haf_share_location_email_text, userName, emailAdress,
                buildLocationUrl(y, x, fullAdress));
    }

    /**
     * Builds the location url.
     *
     * @param longitude the longitude
     * @param latitude  the latitude
     * @param location  the location
     * @return the string
     */
    private String buildLocationUrl(int longitude, int latitude, String location) {
        StringBuilder url = new StringBuilder();
        url.append(shareDialog.host.getConfig().getValue("SHARING_URI"));
        url.append("&tpl=location");
        url.append("&ZX=");
        url.append(longitude);
        url.append("&ZY=");
        url.append(latitude);
        url.append("&ZKOORD=1");

        // ZNAME is appended only when an address is known, and it is URL-encoded so commas and
        // spaces survive in the query.
        if (location != null) {
            url.append("&ZNAME=");
            url.append(URLEncoder.encode(location));
        }

        return UrlBuilder.applyLanguage(shareDialog.host, url.toString());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Resources res = shareDialog.host.getContext().getResources();
        // The row's label is compared with the same resource strings that ShareDialog.buildOptions
        // used for its labels. A label that matches none of them does nothing.
        String choice = shareDialog.optionsAdapter.getItem(which).toString();

        if (choice.equals(res.getString(R.string.haf_share_whatsapp))) {
            TalnolorUtils.shareViaWhatsApp(shareDialog.host, shareText);
        } else if (choice.equals(res.getString(R.string.haf_share_hangout))) {
            TalnolorUtils.shareViaHangouts(shareDialog.host, shareText);
        } else if (choice.equals(res.getString(R.string.haf_share_email))) {
            TalnolorUtils.shareByEmail(shareDialog.host, emailSubject, emailBody);
        }
    }
}
