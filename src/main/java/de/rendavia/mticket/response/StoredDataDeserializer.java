/*
 * Turns a stored card or payment entry from cloud JSON into StoredData for the Gson built in
 * CloudRequestClient. parse checks the shape, finds the type and reads the required top-level
 * fields. It then picks a BaseCardData subclass from the type and lets the Gson context fill that
 * subclass from the nested data object. Each missing required piece raises a JsonParseException,
 * which ends the parse.
 */
package de.rendavia.mticket.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import de.talnolor.pojos.BahnBonusCardData;
import de.talnolor.pojos.BahnCardData;
import de.talnolor.pojos.BaseCardData;
import de.talnolor.pojos.CreditCardData;
import de.talnolor.pojos.CreditCardIdData;
import de.talnolor.pojos.DebitCardData;
import de.talnolor.pojos.DebitCardIdData;
import de.talnolor.pojos.IdCardData;
import de.talnolor.pojos.IdentityCardType;
import de.talnolor.pojos.SEPACardData;
import de.talnolor.pojos.StoredData;

import java.lang.reflect.Type;

class StoredDataDeserializer implements JsonDeserializer<StoredData> {
    final CloudRequestClient owner;

    StoredDataDeserializer(CloudRequestClient owner) {
        this.owner = owner;
    }

    @Override
    public StoredData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        return parse(json, typeOfT, context);
    }

    public StoredData parse(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        StoredData data = new StoredData();

        if (json.isJsonObject() == false) {
            throw new JsonParseException("No object");
        }

        JsonObject o = json.getAsJsonObject();

        JsonElement dataElement = o.get("data");
        // The nested data object is required because it serves both as a fallback for the type and
        // as the source of the card details.
        if (dataElement == null || dataElement.isJsonObject() == false) {
            throw new JsonParseException("data missing");
        }

        JsonElement obj = o.get("idcType");
        if (obj == null) {
            // idcType is looked up on the outer object first, then inside data.
            obj = dataElement.getAsJsonObject().get("idcType");
        }
        // without an idcType the entry is a payment type
        boolean isPayType = false;
        // An entry with no idcType in either place is read as a payment entry, for example
        // {"payType": ..., "data": {...}}.
        if (obj == null) {
            isPayType = true;
        }

        if (obj == null) {
            obj = o.get("payType");
        }
        if (obj == null) {
            obj = dataElement.getAsJsonObject().get("payType");
        }
        if (obj == null) {
            throw new JsonParseException("Type missing");
        }
        // The same IdentityCardType enum serves both kinds of entry, and isPayType decides whether
        // it is stored as the pay type or the identity type.
        IdentityCardType type = IdentityCardType.fromValue(obj.getAsString());
        if (isPayType) {
            data.setPayType(type);
        } else {
            data.setIdcType(type);
        }

        obj = o.get("interVersion");
        if (obj == null) {
            throw new JsonParseException("interVersion missing");
        }
        // A field that is present but not a number fails inside getAsInt with that method's own
        // exception, not with the messages here.
        data.setInterVersion(obj.getAsInt());

        obj = o.get("preferred");
        if (obj == null) {
            throw new JsonParseException("preferred missing");
        }
        data.setPreferred(obj.getAsBoolean());

        obj = o.get("token");
        if (obj == null) {
            throw new JsonParseException("token missing");
        }
        data.setToken(obj.getAsString());

        BaseCardData cardData = null;
        // EC and credit cards map to different classes for payment and identity entries: for
        // example, EC_CARD as a payType gives DebitCardData, and as an idcType gives
        // DebitCardIdData.
        if (type == IdentityCardType.BAHN_CARD) {
            cardData = new BahnCardData();
        } else if (type == IdentityCardType.BAHN_BONUS_CARD) {
            cardData = new BahnBonusCardData();
        } else if (type == IdentityCardType.EC_CARD) {
            if (isPayType) {
                cardData = new DebitCardData();
            } else {
                cardData = new DebitCardIdData();
            }
        } else if (type == IdentityCardType.CREDIT_CARD
                || type == IdentityCardType.OTHER_CREDIT_CARD) {
            if (isPayType) {
                cardData = new CreditCardData();
            } else {
                cardData = new CreditCardIdData();
            }
        } else if (type == IdentityCardType.ID_CARD) {
            cardData = new IdCardData();
        } else if (type == IdentityCardType.SEPA) {
            cardData = new SEPACardData();
        }
        // Deserializing through the context applies the same Gson settings, such as the @Expose
        // filter, to the chosen subclass.
        data.setData(context.deserialize(dataElement, cardData.getClass()));

        return data;
    }
}
