package de.rendavia.mticket.model;

import de.rendavia.mticket.response.GsonProvider;

/**
 * This class is the super type for all model classes. Its string form is the model serialized to json.
 */
public class BaseModel {

    /**
     * transforms this model instance to a json string.
     *
     * @return the model instance as a json string
     */
    @Override
    public String toString() {
        // Passing getClass() serializes the fields of the runtime subclass, not only those of
        // BaseModel.
        return GsonProvider.getGson().toJson(this, getClass());
    }
}
