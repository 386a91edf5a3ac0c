package de.rendavia.mticket.response;

import com.google.gson.reflect.TypeToken;

import de.talnolor.pojos.CloudTicketData;

import java.util.ArrayList;

// Type to be parsed by Gson.

/**
 * Generic list type for cloud ticket data.
 */

class CloudTicketListType extends TypeToken<ArrayList<CloudTicketData>>
{
  // Data members.

  final CloudTicketStore store;

  // Public members.

  /**
   * Sets a store context reference.
   */

  CloudTicketListType(CloudTicketStore store)
  {
    // Gson reads the element type, ArrayList of CloudTicketData, from this subclass's generic
    // superclass.
    super();
    this.store = store;
  }
}
