/*
 * Keeps one lazily created registry that maps vendor code strings to ProviderConfig objects,
 * filled once with two fixed entries, one for each vendor code constant of ProviderConfig.
 * getInstance builds the registry on its first call from the given context, and later calls ignore
 * their argument. getProvider looks up a config by code. Both configs share one
 * ProductClassIconResolver that holds a back reference to this registry.
 */
package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.CreditCardType;
import de.talnolor.pojos.DBAngebotssucheRequest;
import de.talnolor.pojos.DBAngebotssucheResponse;
import de.talnolor.pojos.DBBuchungRequest;
import de.talnolor.pojos.DBBuchungResponse;
import de.talnolor.pojos.HVVAngebotssucheRequest;
import de.talnolor.pojos.HVVAngebotssucheResponse;
import de.talnolor.pojos.HVVBuchungRequest;
import de.talnolor.pojos.HVVBuchungResponse;
import de.talnolor.pojos.IdentityCardType;

import java.util.Hashtable;

/**
 * Stores available booking vendors with their respective configurations.
 */

public class BookingProviderRegistry
{
  /**
   * Set on the first getInstance call and returned unchanged afterwards.
   */
  private static BookingProviderRegistry instance;

  /**
   * Keyed by the vendor code strings that are also passed as each config's label.
   */
  private Hashtable<String, ProviderConfig> providers;
  private ProductIconResolver iconResolver;

  /**
   * Creates a new vendor provider.
   */
  private BookingProviderRegistry(TalnolorContext contextProvider)
  {
    providers = new Hashtable<String, ProviderConfig>();
    // Created before the entries because both configs receive this same resolver.
    iconResolver = new ProductClassIconResolver(this);

    // DB entry: cancellable, usable offline, 15 days, 5 passengers, credit card only with no
    // fallback types, a storno URL resource, and the tickets-only flag set.
    providers.put(ProviderConfig.dbVendorCode, new ProviderConfig(contextProvider.getContext(), ProviderConfig.dbVendorCode, true, true, 15, 5, new IdentityCardType[] { IdentityCardType.CREDIT_CARD }, null, null, R.string.haf_booking_db_storno_url,
        R.string.haf_booking_db_ticket, R.drawable.haf_ic_db, R.color.haf_booking_db_ticket_color, iconResolver, true, true, DBAngebotssucheRequest.class, DBAngebotssucheResponse.class, true, DBBuchungRequest.class,
        DBBuchungResponse.class));

    // HVV entry: allows 1 passenger and credit card or SEPA, falling back to credit card when not
    // logged in. It accepts Mastercard and Visa, disables search, and has storno resource 0, so
    // getStornoUrl returns null.
    providers.put(ProviderConfig.hvvVendorCode, new ProviderConfig(contextProvider.getContext(), ProviderConfig.hvvVendorCode, false, false, 15, 1, new IdentityCardType[] { IdentityCardType.CREDIT_CARD, IdentityCardType.SEPA }, new IdentityCardType[] { IdentityCardType.CREDIT_CARD }, new CreditCardType[] { CreditCardType.MASTERCARD, CreditCardType.VISA },
        0, R.string.haf_booking_hvv_ticket, R.drawable.haf_ic_hvv, R.color.haf_booking_hvv_ticket_color, iconResolver, false, true, HVVAngebotssucheRequest.class, HVVAngebotssucheResponse.class, false, HVVBuchungRequest.class,
        HVVBuchungResponse.class));
  }

  /**
   * Returns the singleton instance.
   */
  public static BookingProviderRegistry getInstance(TalnolorContext contextProvider)
  {
    // The context is only read here, when the registry is first built.
    if (instance == null)
      instance = new BookingProviderRegistry(contextProvider);

    return instance;
  }

  /**
   * Returns a booking vendor match for a certain vendor code.
   */
  public ProviderConfig getProvider(String vendorCode)
  {
    // Hashtable.get throws on a null key, so null is checked first; an unknown code also yields
    // null.
    return vendorCode != null ? providers.get(vendorCode) : null;
  }
}
