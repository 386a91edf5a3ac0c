package de.rendavia.mticket.response;

/**
 * Edit mode for editing and saving credit card data.
 */
public enum CardEditMode {
    NEW,

    EDIT,

    ADD
}
