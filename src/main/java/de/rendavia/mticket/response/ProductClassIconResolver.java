/*
 * Picks a drawable resource for a ticket's product icon from its journey sections. It prefers the
 * classification of the journey with the smallest numeric product class. Sections of the cloud
 * ticket are read when they exist, and otherwise the payment info of the booking data is scanned
 * by index. The registry hands one instance to every ProviderConfig, whose getProductIcon calls
 * it.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;

import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.CloudTicketData;

import org.json.JSONObject;

/**
 * Determines a product icon for a ticket.
 */

class ProductClassIconResolver implements ProductIconResolver
{
  // Data members.

  final BookingProviderRegistry registry;

  // Public members.

  /**
   * Sets a registry reference.
   */

  ProductClassIconResolver(BookingProviderRegistry registry)
  {
    this.registry = registry;
  }

  /**
   * Calculates an estimated product icon from either cloud ticket or booking data. The icon for the lowest product class number is chosen.
   */

  @Override
  public int resolveProductIcon(CloudTicketData ticketData, BookingData bookingData)
  {
    // First non-empty classification of any journey, used when no numeric product class wins.
    String productClass = null;
    String topClass = null;
    // MAX_VALUE marks that no numeric product class has been parsed yet.
    int topClassWeight = Integer.MAX_VALUE;

    // Ticket sections take precedence; a ticket with an empty, non-null section list never falls
    // through to the booking data.
    if (ticketData != null && ticketData.getConSections() != null)
    {
      for (JSONObject section : ticketData.getConSections())
        if ("JOURNEY".equals(section.optString("type", "")))
        {
          // Captured before parsing, so a journey with a non-numeric product class can still
          // supply this fallback.
          productClass = TextUtils.isEmpty(productClass) ? section.optString("classification", "") : productClass;
          String productClassString = section.optString("productClass", "");

          if (!TextUtils.isEmpty(productClassString))
          {
            int productClassInt;

            try 
            { 
              productClassInt = Integer.parseInt(productClassString);
            }

            catch (Exception ex) { continue; }

            // Strict comparison: for classes "4" (classification A) then "1" (classification B), B
            // wins; on equal values the earlier journey stays.
            if (productClassInt < topClassWeight)
            {
              try
              {
                topClassWeight = productClassInt;
                topClass = section.optString("classification", "");
              }

              catch (Exception ex) {}
            }
          }
        }
    }

    else if (bookingData != null && bookingData.getPaymentInfo() != null)
    {
      int startIdx = bookingData.getStatus();

      // Indices run from getStatus() up to and including getTravelerLimit(); nothing is scanned if
      // the start exceeds the limit.
      for (int i = startIdx; i <= bookingData.getTravelerLimit(); i++)
      {
        if ("JOURNEY".equals(bookingData.getPaymentInfo().getSeventhText(i)))
        {
          productClass = TextUtils.isEmpty(productClass) ? bookingData.getPaymentInfo().getEighthText(i) : productClass;
          String productClassString = bookingData.getPaymentInfo().getFourthName(i);

          if (!TextUtils.isEmpty(productClassString))
          {
            int productClassInt;

            try 
            { 
              productClassInt = Integer.parseInt(productClassString);
            }

            catch (Exception ex) { continue; }

            if (productClassInt < topClassWeight)
            {
              try
              {
                topClassWeight = productClassInt;
                topClass = bookingData.getPaymentInfo().getEighthText(i);
              }

              catch (Exception ex) {}
            }
          }
        }
      }
    }
    
    // The winning classification is used only if non-empty; otherwise the first classification,
    // and finally the train icon.
    if (topClassWeight < Integer.MAX_VALUE && !TextUtils.isEmpty(topClass))
      return TalnolorUtils.getProductIconRes(TalnolorUtils.mapProductClass(topClass), false, false, false);
    else if (!TextUtils.isEmpty(productClass))
      return TalnolorUtils.getProductIconRes(TalnolorUtils.mapProductClass(productClass), false, false, false);
    else
      return R.drawable.haf_prod_train;
  }
}
