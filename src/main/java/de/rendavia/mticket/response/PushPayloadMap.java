/*
 * Holds a push payload id both in a field and under the key "a.push.payloadId".
 */
package de.rendavia.mticket.response;

import java.util.HashMap;

final class PushPayloadMap extends HashMap<String, Object>
{

    final String payloadId;


    PushPayloadMap(String payloadId)
    {
        this.payloadId = payloadId;

        put("a.push.payloadId", payloadId);
    }
}
