package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.drawable.Drawable;

import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.AngebotssucheRequest;
import de.talnolor.pojos.AngebotssucheResponse;
import de.talnolor.pojos.BuchungRequest;
import de.talnolor.pojos.BuchungResponse;
import de.talnolor.pojos.CloudTicketData;
import de.talnolor.pojos.CreditCardType;
import de.talnolor.pojos.IdentityCardType;

/**
 * Configuration for a booking provider.
 */

public class ProviderConfig
{

  private String label;
  private boolean cancellable;
  private boolean offlineAllowed;
  private boolean searchEnabled;
  private boolean bookingEnabled;
  private boolean ticketsOnly;
  /**
   * maxDays and maxPassengers are stored without any range check.
   */
  private int maxDays;
  private int maxPassengers;

  private IdentityCardType[] identityCardTypes;
  private IdentityCardType[] fallbackIdentityCardTypes;
  private CreditCardType[] creditCardTypes;

  private int stornoUrlRes;
  private int ticketTitleRes;
  private int iconRes;
  private int colorRes;

  private ProductIconResolver productIconResolver;

  private Class<? extends AngebotssucheRequest> searchRequestClass;
  private Class<? extends AngebotssucheResponse> searchResponseClass;
  private Class<? extends BuchungRequest> bookingRequestClass;
  private Class<? extends BuchungResponse> bookingResponseClass;

  /**
   * The context is kept for resource lookups on every getter call.
   */
  private Context context;

  /**
   * This is the registry key and is also compared with ticket vendor codes in syncTickets. Both
   * uses read the current value.
   */
  public static String dbVendorCode = "bahn.de";
  public static String hvvVendorCode = "HVV";

  /**
   * Creates a new config object.
   */
  public ProviderConfig(Context context, String label, boolean cancellable, boolean offlineAllowed, int maxDays, int maxPassengers, IdentityCardType[] identityCardTypes, IdentityCardType[] fallbackIdentityCardTypes, CreditCardType[] creditCardTypes, int stornoUrlRes,
      int ticketTitleRes, int iconRes, int colorRes, ProductIconResolver productIconResolver, boolean searchEnabled, boolean bookingEnabled,
      Class<? extends AngebotssucheRequest> searchRequestClass, Class<? extends AngebotssucheResponse> searchResponseClass,
      boolean ticketsOnly, Class<? extends BuchungRequest> bookingRequestClass, Class<? extends BuchungResponse> bookingResponseClass)
  {
    this.context = context;

    this.label = label;
    this.cancellable = cancellable;
    this.offlineAllowed = offlineAllowed;
    this.maxDays = maxDays;
    this.maxPassengers = maxPassengers;

    this.identityCardTypes = identityCardTypes;
    this.fallbackIdentityCardTypes = fallbackIdentityCardTypes; 
    this.creditCardTypes = creditCardTypes;

    this.stornoUrlRes = stornoUrlRes;
    this.ticketTitleRes = ticketTitleRes;
    this.iconRes = iconRes;
    this.colorRes = colorRes;
    this.productIconResolver = productIconResolver;

    this.searchEnabled = searchEnabled;
    this.bookingEnabled = bookingEnabled;
    this.searchRequestClass = searchRequestClass;
    this.searchResponseClass = searchResponseClass;
    this.ticketsOnly = ticketsOnly;
    this.bookingRequestClass = bookingRequestClass;
    this.bookingResponseClass = bookingResponseClass;
  }

  /**
   * Returns the vendor code.
   */
  public String getLabel()
  {
    return label;
  }

  /**
   * Checks if tickets offered by the vendor can be cancelled.
   */
  public boolean isCancellable()
  {
    return cancellable;
  }

  /**
   * Checks if tickets offered by the vendor may be used offline.
   */
  public boolean isOfflineAllowed()
  {
    return offlineAllowed;
  }

  /**
   * Checks if the booking vendor can handle search requests.
   */
  public boolean isSearchEnabled()
  {
    return searchEnabled;
  }

  /**
   * Checks if the booking vendor can handle booking requests.
   */
  public boolean isBookingEnabled()
  {
    return bookingEnabled;
  }

  /**
   * Returns the vendor time threshold for ticket booking.
   */
  public int getMaxDays()
  {
    return maxDays;
  }

  /**
   * Returns the vendor limit for traveler count.
   */
  public int getMaxPassengers()
  {
    return maxPassengers;
  }

  /**
   * Returns the allowed identity document types.
   */
  public IdentityCardType[] getIdentityCardTypes()
  {
    // Logged-in users get the full list, and others get the fallback if one is set. Example: the
    // hvvVendorCode config gives CREDIT_CARD and SEPA when logged in, otherwise only CREDIT_CARD.
    return CloudAccount.isLoggedIn() ? identityCardTypes : resolveIdentityCardTypes();
  }

  /** 
   * Returns the fallback document types, or the default ones if none are set.
   */
  private IdentityCardType[] resolveIdentityCardTypes()
  {
    // A null fallback means the same types apply whether logged in or not.
    return fallbackIdentityCardTypes != null ? fallbackIdentityCardTypes : identityCardTypes;
  }

  /**
   * Returns the accepted credit card types.
   */
  public CreditCardType[] getCreditCardTypes()
  {
    return creditCardTypes;
  }

  /**
   * Returns the storno url for the vendor, or null if none is set.
   */
  public String getStornoUrl()
  {
    // Android resource ids are never 0, so 0 marks "no storno url".
    return (stornoUrlRes != 0 ? context.getResources().getString(stornoUrlRes) : null);
  }

  /**
   * Returns a ticket title label.
   */
  public String getTicketTitle()
  {
    // There is no 0 check here, so an invalid id makes Resources throw
    // Resources.NotFoundException. The same holds for the icon and color getters.
    return context.getResources().getString(ticketTitleRes);
  }

  /**
   * Returns a booking vendor icon for template use.
   */
  public Drawable getIcon()
  {
    return context.getResources().getDrawable(iconRes);
  }

  /**
   * Returns a color value for template use.
   */
  public int getColor()
  {
    return context.getResources().getColor(colorRes);
  }

  /**
   * Returns a product icon resource for a ticket; defaults to the train icon.
   **/
  public int getProductIcon(CloudTicketData ticket, BookingData bookingData)
  {
    // Without a resolver, every ticket gets the train icon.
    return (productIconResolver != null ? productIconResolver.resolveProductIcon(ticket, bookingData) : R.drawable.haf_prod_train);
  }

  /**
   * Returns a new booking search request for use with this vendor.
   */
  public AngebotssucheRequest newSearchRequest()
  {
    AngebotssucheRequest instance = null;

    // newInstance needs an accessible no-argument constructor. Any failure, including a null
    // class, returns null, so callers must check the result.
    try
    {
      instance = searchRequestClass.newInstance();
    }

    catch (Exception e)
    {
    }

    return instance;
  }

  /**
   * Returns a new booking search response for use with this vendor.
   */
  public AngebotssucheResponse newSearchResponse()
  {
    AngebotssucheResponse instance = null;

    // Same rule as newSearchRequest: any failure returns null.
    try
    {
      instance = searchResponseClass.newInstance();
    }

    catch (Exception e)
    {
    }

    return instance;
  }

  /**
   * Returns a new booking request for use with this vendor.
   */
  public BuchungRequest newBookingRequest()
  {
    BuchungRequest instance = null;

    // Same rule as newSearchRequest: any failure returns null.
    try
    {
      instance = bookingRequestClass.newInstance();
    }

    catch (Exception e)
    {
    }

    return instance;
  }

  /**
   * Returns a new booking response for use with this vendor.
   */
  public BuchungResponse newBookingResponse()
  {
    BuchungResponse instance = null;

    // Same rule as newSearchRequest: any failure returns null.
    try
    {
      instance = bookingResponseClass.newInstance();
    }

    catch (Exception e)
    {
    }

    return instance;
  }

  /**
   * Returns the tickets-only flag of this vendor.
   */
  public boolean isTicketsOnly()
  {
    return ticketsOnly;
  }
  
}
