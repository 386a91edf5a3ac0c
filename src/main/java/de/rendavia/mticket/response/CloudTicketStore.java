package de.rendavia.mticket.response;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;

import de.talnolor.pojos.CloudTicketData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Access to the online ticket storage.
 */

public class CloudTicketStore
{
  // Data members.

  private UserProfile accountProvider;

  /**
   * These record local adds and removes not yet settled with the cloud. syncTickets uses them to
   * decide conflicts between the two lists.
   */
  private TicketIdList addedTickets;
  private TicketIdList removedTickets;

  /**
   * The stores are static and shared by all instances. They stay null until setContext gets a
   * non-null provider, and every accessor then does nothing.
   */
  static private RecordStoreCache profileStore;
  static RecordStoreCache ticketStore;

  static private TalnolorContext storeContext;

  // Public members.

  /**
   * Creates a store instance with reference to a certain user account provider.
   */
  public CloudTicketStore(UserProfile accountProvider)
  {
    this.accountProvider = accountProvider;

    addedTickets = new TicketIdList(this, "qixxitticketsadded");
    removedTickets = new TicketIdList(this, "qixxitticketsremoved");
  }

  /**
   * Sets up context and opens underlying stores
   */
  public static void setContext(TalnolorContext contextProvider)
  {
    storeContext = contextProvider;

    if (contextProvider != null)
    {
      // Each store is opened only once. Later calls only replace the context, and a null provider
      // keeps the open stores.
      if (profileStore == null)
        profileStore = RecordStoreCache.open(contextProvider, "TALNOLOR_CLOUD");

      if (ticketStore == null)
        ticketStore = RecordStoreCache.open(contextProvider, "qixxitticketsadded");
    }
  } 


  /**
   * Loads a list of tickets from cloud storage.
   */
  private List<CloudTicketData> loadTickets()
  {
    List<CloudTicketData> ticketList = null;

    try
    {
      String response = CloudAccount.getPreference("tickets");
      // A missing preference yields an empty list. An exception yields null, and syncTickets then
      // stops before changing anything.
      if (response == null) return new ArrayList<CloudTicketData>();
      ticketList = parseTickets(response);
    }

    catch (Exception e) {}

    return ticketList;
  }

  /**
   * Loads the list of bookings from the local user profile store.
   */
  private List<CloudTicketData> loadBookings() 
  { 
    // Bookings are keyed per account id, so each account keeps its own list. A missing store or
    // key gives an empty list.
    String response = (profileStore != null  && profileStore.contains("profile.bookings." + accountProvider.getUserToken())) ? profileStore.getString("profile.bookings." + accountProvider.getUserToken()) : null; 
    return parseTickets(response); 
  } 

  /**
   * Parses plain string into objects. Returns null if parsing fails.
   */
  private List<CloudTicketData> parseTickets(String data)
  {
    // Null input and a null parse result both give an empty list. A parse exception returns null
    // instead.
    List<CloudTicketData> ticketList = new LinkedList<CloudTicketData>();

    if (data != null)
    {
      List<CloudTicketData> parsed = null;

      try
      {
        Type listType = new CloudTicketListType(this).getType();
        parsed = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(JSONObject.class, new JsonObjectAdapter()).disableHtmlEscaping().create().fromJson(data, listType);
        if (parsed != null) return parsed;
      }

      catch (Exception e) { return parsed; }
    }

    return ticketList;
  }

  /**
   * Parses plain string into identifier objects.
   */
  List<String> parseIdentifiers(String data)
  {
    // Unlike parseTickets, any failure here gives an empty list, never null.
    List<String> ticketList = new LinkedList<String>();

    if (data != null)
      try
      {
        Type listType = new IdentifierListType(this).getType();
        List<String> parsed = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(JSONObject.class, new JsonObjectAdapter()).disableHtmlEscaping().create().fromJson(data, listType);
        if (parsed != null) ticketList = parsed;
      }

    catch (Exception e) {}

    return ticketList;
  }

  /**
   * Stores a bookings string into local storage.
   */

  private void saveBookings(String data) 
  { 
    if (data != null  && profileStore != null) 
      profileStore.putString("profile.bookings." + accountProvider.getUserToken(), data);
    
  } 

  /**
   * Serializes a list of tickets to strings.
   */

  public String serializeTickets(List<CloudTicketData> ticketList)
  {
    // A null list or a serialization failure gives null. saveBookings ignores null, so the stored
    // value is kept.
    String result = null;

    if (ticketList != null)
      try
      {
        result =
            new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeHierarchyAdapter(JSONObject.class, new JsonObjectSerializer()).registerTypeHierarchyAdapter(JSONArray.class, new JsonArrayAdapter()).disableHtmlEscaping().create().toJson(ticketList);
      }

    catch (Exception e) {}

    return result;
  }

  /**
   * Serializes a list of identifiers to string.
   */

  String serializeIdentifiers(List<String> ticketList)
  {
    String result = null;

    if (ticketList != null)
      try
      {
        result =
            new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeHierarchyAdapter(JSONObject.class, new JsonObjectSerializer()).registerTypeHierarchyAdapter(JSONArray.class, new JsonArrayAdapter()).disableHtmlEscaping().create().toJson(ticketList);
      }

    catch (Exception e) {}

    return result;
  }

  /** 
   * Synchonizes the online tickets with the local list. Conflicts are resolved by compromise.
   */

  public boolean syncTickets(boolean background)
  {
    boolean syncRequired = false;

    // The background path returns false at once, so only a foreground call reports whether
    // bookings changed.
    if (background) 
      new Thread(new SyncRunnable(this)).start();

    else
      try
      {
        List<CloudTicketData> cloudTickets = loadTickets();  // get online tickets

        if (cloudTickets == null) return syncRequired;
        List<String> cloudIdentifiers = new LinkedList<String>();

        // Determine identifiers for known cloud tickets.

        for (CloudTicketData ticket: cloudTickets) 
          cloudIdentifiers.add(ticket.getIdentifier());

        // Now fetch local tickets.

        List<CloudTicketData> profileTickets = loadBookings();

        if (profileTickets == null)
          profileTickets = new LinkedList<CloudTicketData>();

        // Determine identifiers for known local tickets.

        List<String> profileIdentifiers = new LinkedList<String>();

        for (CloudTicketData ticket: profileTickets) 
          profileIdentifiers.add(ticket.getIdentifier());

        // Build candidate ticket list from both sources (resolve conflict by compromise).

        List<CloudTicketData> nextTicketList = new LinkedList<CloudTicketData>();

        List<String> addedIds = addedTickets.getIds();
        List<String> removedIds = removedTickets.getIds();

        // 1. Recover tickets that were not confirmed as added.
        // 2. Resolve deleted ticket.

        for (CloudTicketData ticket: profileTickets)
        {
          // A local ticket is kept if the cloud still has it or it was added locally. A local
          // ticket missing from the cloud and not in the added list is dropped.
          if (cloudIdentifiers.contains(ticket.getIdentifier()) || addedIds.contains(ticket.getIdentifier()))
            nextTicketList.add(ticket);
        }

        // 3. Resurrect deleted ticket.
        // 4. Add new ticket.

        for (CloudTicketData ticket: cloudTickets)
        {
          // A cloud ticket not yet known locally is taken unless it was removed locally. Example:
          // local {A,B}, cloud {B,C}, added {A}, removed {} gives {A,B,C}. With removed {C} the
          // result is {A,B}.
          if (!profileIdentifiers.contains(ticket.getIdentifier()) && !removedIds.contains(ticket.getIdentifier()))
            nextTicketList.add(ticket);
        }

        List<String> nextIdentifiers = new LinkedList<String>();

        // Determine identifiers for updated tickets. 

        for (CloudTicketData ticket: nextTicketList) 
          nextIdentifiers.add(ticket.getIdentifier());

        // Save booking list and upload changes.

        String result = serializeTickets(nextTicketList);

        if (result != null) // save locally
        {
          // List equality also compares order, so a reordering alone reports a required sync.
          if (!profileIdentifiers.equals(nextIdentifiers))
            syncRequired = true;

          saveBookings(result);

          boolean cloudupdated = true;

          try
          {
            cloudupdated = CloudAccount.submitRequest("tickets", result) != 0;
          }

          catch (Exception ex)
          {
            cloudupdated = true;
          }

          if (!cloudupdated)
          {
            addedTickets.clearIds();
            removedTickets.clearIds();
          }
        }

        // Fetch additional data for each DB ticket.

        for (CloudTicketData ticket: nextTicketList)
        {
          // An exception from here on ends the sync in the outer catch. The bookings saved above
          // stay in place.
          if (ticket.getVendorCode().equals(ProviderConfig.dbVendorCode))
            BookingUtils.retrieveTickets(storeContext, ticket.getOrderId(), ticket.getTransactionNumber()); 
        }

        BookingUtils.registerHvvTickets(storeContext, nextTicketList);

        // Purge any tickets that were removed from the profile.

        List<CloudTicketData> toPurge = new LinkedList<CloudTicketData>();

        // This compares against the new list, so only images of tickets dropped by this sync are
        // deleted.
        for (CloudTicketData ticket: profileTickets)
        {
          if (!nextIdentifiers.contains(ticket.getIdentifier()))
            toPurge.add(ticket);
        }

        for (CloudTicketData ticket: toPurge)
          BookingUtils.deleteTicketImages(storeContext, ticket);
      }

      catch (Exception e) {}

    return syncRequired;
  }

  /**
   * Adds a ticket to local storage and marks it as added; optionally starts a background synchronization.
   */

  public void addTicket(CloudTicketData newTicket, boolean commit)
  { 
    List<CloudTicketData> ticketList = loadBookings();
    if (ticketList == null) ticketList = new LinkedList<CloudTicketData>();
    // There is no duplicate check, so adding an existing identifier appends a second entry.
    // removeTicket clears all copies.
    ticketList.add(newTicket); 

    // Make persistent and synchronize.

    saveBookings(serializeTickets(ticketList));
    // Marking the ticket as added keeps it through the next sync even if the cloud lacks it.
    addedTickets.addId(newTicket.getIdentifier());
    removedTickets.removeId(newTicket.getIdentifier());

    if (commit) syncTickets(true);
  } 

  /**
   * Removes a ticket from local storage and marks it as removed; optionally starts a background synchronization.
   */

  public void removeTicket(CloudTicketData ticket, boolean commit)
  { 
    List<CloudTicketData> ticketList = loadBookings();
    if (ticketList == null) ticketList = new LinkedList<CloudTicketData>();

    // Remove all entries with identical identifier, as the list may contain duplicates.
    Iterator<CloudTicketData> listIterator = ticketList.iterator();
    while (listIterator.hasNext())
    {
      CloudTicketData ticketToCompare = listIterator.next();
      if (TextUtils.equals(ticket.getIdentifier(),ticketToCompare.getIdentifier()))
        listIterator.remove();
    }

    // Make persistent and synchronize.

    saveBookings(serializeTickets(ticketList));
    addedTickets.removeId(ticket.getIdentifier());
    // Marking the ticket as removed stops the next sync from bringing it back from the cloud.
    removedTickets.addId(ticket.getIdentifier());
    if (commit) syncTickets(true);
  } 

  /**
   * Returns resulting ticket list.
   */
  public List<CloudTicketData> getTickets()
  {
    List<CloudTicketData> ticketList = loadBookings();

    // The result is never null.
    return ticketList != null ? ticketList : new LinkedList<CloudTicketData>();
  }
}
