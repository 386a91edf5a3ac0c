package de.rendavia.mticket.model;

import java.util.HashMap;

/**
 *         This class extends a HashMap and restricts the types of key and value.
 */
public class JsonValueMap extends HashMap<String, Object> {

    /**
     * serialVersionUID to identify compatibility during serialization and deserialization.
     */
    private static final long serialVersionUID = -7210454136650049779L;
}
