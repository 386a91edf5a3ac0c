package de.rendavia.mticket.response;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Generic list type for cloud ticket identifier data.
 */

class IdentifierListType extends TypeToken<ArrayList<String>>
{
  // Data members.

  final CloudTicketStore store;

  // Public members.

  /**
   * Sets a store context reference.
   */

  IdentifierListType(CloudTicketStore store)
  {
    // The generic superclass gives Gson the ArrayList of String type.
    super();
    this.store = store;
  }
}
