package de.rendavia.mticket.response;

import java.util.LinkedList;
import java.util.List;

/**
 * Basic store access to ticket identifiers.
 */

class TicketIdList
{
  // Data members.

  final CloudTicketStore store;

  /**
   * The key names a record in the static ticketStore. Both id lists of a CloudTicketStore share
   * that store.
   */
  private String key;

  // Public members.

  /**
   * Sets references for a future set of ticket identifiers.
   */

  public TicketIdList(CloudTicketStore store, String key)
  {
    this.store = store;
    this.key = key;
  }

  /**
   * Returns a list of ticket identifiers.
   */

  public List<String> getIds()
  {
    List<String> result = null;
    String idlist = null;

    // A missing store or value gives an empty list. The result is never null.
    if (CloudTicketStore.ticketStore != null && (idlist = CloudTicketStore.ticketStore.getString(key)) != null)
      result = store.parseIdentifiers(idlist);

    return (result != null ? result : new LinkedList<String>());
  }

  /**
   * Adds a ticket identifier.
   */

  public void addId(String id)
  {
    List<String> idlist = getIds();

    // Null and duplicate ids are ignored, and nothing is written then.
    if (id != null && !idlist.contains(id))
    {
      idlist.add(id);
      saveIds(idlist);
    }
  }

  /**
   * Removes a ticket identifier.
   */

  public void removeId(String id)
  {
    List<String> idlist = getIds();

    if (id != null && idlist.contains(id))
    {
      // remove(Object) drops only the first occurrence. addId keeps ids unique.
      idlist.remove(id);
      saveIds(idlist);
    }
  }

  /**
   * Removes all ticket identifiers.
   */

  public void clearIds()
  {
    saveIds(new LinkedList<String>());
  }

  /**
   * Saves value to underlying record store.
   */
  private void saveIds(List<String> idlist)
  {
    if (CloudTicketStore.ticketStore != null)
    {
      String values = store.serializeIdentifiers(idlist);
      // If serialization fails, the previously stored value is kept.
      if (values != null) CloudTicketStore.ticketStore.putString(key, values);
    }
  }
}
