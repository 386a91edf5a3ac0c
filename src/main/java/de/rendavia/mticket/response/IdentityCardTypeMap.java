/*
 * Builds an ordered map from localized label to IdentityCardType, keeping only types found in the
 * allowed array, or in the credit card and SEPA defaults when that array is null. Labels keep
 * insertion order, which is the fixed order of the addType calls, so getLabels and indexOf agree
 * on positions. getType maps a label back and falls back to CREDIT_CARD.
 */
package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.IdentityCardType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IdentityCardTypeMap {
    private IdentityCardType[] allowedTypes;
    private Map<String, IdentityCardType> identifiedTypes = new LinkedHashMap<>();
    private TalnolorContext screen;

    public IdentityCardTypeMap(TalnolorContext screen, IdentityCardType[] allowedTypes) {
        this.screen = screen;
        this.allowedTypes = allowedTypes;
        addType(R.string.haf_payment_identification_method_type_cc, IdentityCardType.CREDIT_CARD);
        addType(R.string.haf_payment_identification_method_type_sepa, IdentityCardType.SEPA);
        addType(R.string.haf_payment_identification_method_type_id, IdentityCardType.ID_CARD);
        addType(R.string.haf_payment_identification_method_type_ec, IdentityCardType.EC_CARD);
        addType(R.string.haf_payment_identification_method_type_bc, IdentityCardType.BAHN_CARD);
        addType(R.string.haf_payment_identification_method_type_bbc, IdentityCardType.BAHN_BONUS_CARD);
    }

    /**
     * Field initializers run before the constructor body wherever they appear, so this array is
     * ready when the constructor's addType calls fall back to it.
     */
    private IdentityCardType[] defaultTypes = {IdentityCardType.CREDIT_CARD, IdentityCardType.SEPA};

    private void addType(int labelId, IdentityCardType cardType) {
        // 0 is not a valid Android resource id, so that type is skipped.
        if (labelId != 0) {
            String label = this.screen.getApp().getResources().getString(labelId);
            // A type listed twice in allowedTypes puts the same entry twice; the LinkedHashMap
            // keeps one entry at the position of the first insertion.
            for (IdentityCardType type : this.allowedTypes != null ? this.allowedTypes : this.defaultTypes) {
                if (type.equals(cardType)) {
                    this.identifiedTypes.put(label, cardType);
                }
            }
        }
    }

    public String[] getLabels() {
        Set<String> labels = this.identifiedTypes.keySet();
        // Example: with allowedTypes null this yields two labels, the credit card label and then
        // the SEPA label.
        return labels.toArray(new String[0]);
    }

    public IdentityCardType getType(String label) {
        IdentityCardType id = null;
        if (label != null) {
            id = this.identifiedTypes.get(label);
        }
        // A null or unknown label returns CREDIT_CARD, even when CREDIT_CARD was filtered out.
        return id == null ? IdentityCardType.CREDIT_CARD : id;
    }

    /**
     * Counts entries in insertion order, matching the getLabels array; a filtered-out or null type
     * gives -1.
     */
    public int indexOf(IdentityCardType type) {
        int index = 0;
        for (IdentityCardType cardType : this.identifiedTypes.values()) {
            if (cardType.equals(type)) {
                return index;
            }
            index++;
        }
        return -1;
    }
}
