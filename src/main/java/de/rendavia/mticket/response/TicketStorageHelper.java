/*
 * Persists downloaded tickets and drops their stored templates, keeping the ticket table and the
 * ticket meta records in step. storeTickets stamps each ticket with where it came from, saves the
 * ticket row, then saves its parsed meta with a flag telling whether a template was present, and
 * logs a download confirmation for tickets that carry one. deleteTickets runs the reverse path: it
 * nulls the template columns of the given tickets and saves their meta with the flag cleared. Both
 * methods do nothing when given a null collection.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketTemplate;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

public class TicketStorageHelper
{
   private static final String TAG = TicketStorageHelper.class.getSimpleName();



   private TicketStorageHelper() {}

   /**
    * Each map key is taken as the purchase id of its ticket, and every ticket in one call gets the
    * same host and the active backend's key.
    */
   public static void storeTickets(final Context context, final String host,
                                   final Map<String, Ticket> tickets)
   {
      if (tickets != null)
      {
         final TicketTable ticketTable = new TicketTable(context, TicketDatabaseHelper.getInstance(context));
         final TicketMetaDao ticketMetaDao = new TicketMetaDao(context, TicketDatabaseHelper.getInstance(context));
         // key of the active backend
         final String backendKey = BackendRegistry.getActiveBackend().getBackendKey();

         // Entries are handled one at a time without a transaction, so entries stored before a
         // failure stay saved.
         for (final Map.Entry<String, Ticket> entry : tickets.entrySet())
         {
            try {
                final Ticket t = entry.getValue();
                t.setHost(host);
                t.setPurchaseId(entry.getKey());
                // These three values must be set before saving, because the ticket table's lookups
                // and deletes select rows by host, purchase id and backend key.
                t.setBackendKey(backendKey);

                // Store the ticket data in the ticket table
                ticketTable.save(t);


                // get the Meta information
                final TicketMeta meta = t.getParsedMeta();
                // get the Template information
                final TicketTemplate ticketTemplate = t.getParsedTemplate();
                // Store the fact, that there is a template, in the meta information
                boolean hasTemplate = (ticketTemplate != null);


                if (meta != null) {
                    meta.setHost(host);
                    meta.setBackendKey(backendKey);
                    meta.setHasTemplate(hasTemplate);
                    AppLogger.verbose(TAG, "meta: " + meta.toString());
                    ticketMetaDao.save(meta);
                }


                // The confirmation message is built from the parsed template, so it is only logged
                // when parsing gave one.
                if (hasTemplate) {
                   TicketLogMessages.log(context, TicketLogMessages.createDownloadConfirmMessage(host, ticketTemplate));
                }


            } catch (RuntimeException e) {

                StringWriter errors = new StringWriter();
                PrintWriter pw = new PrintWriter(errors);
                e.printStackTrace(pw);
                pw.flush();

                // The failure is logged against the purchase id with the full stack trace, then
                // rethrown, so the remaining entries are not stored.
                TicketLogMessages.log(context, TicketLogMessages.createDisplayFailureMessage(entry.getKey(), e.getClass().getSimpleName() + " in TicketStorageHelper.storeTickets(). Message: " + e.getMessage() + " StackTrace: " + errors.toString()));
                throw e;
            }
         }
      }
   }

   public static void deleteTickets(final Context context,
                                    final List<TicketMeta> ticketsMeta)
   {
      if (ticketsMeta != null)
      {
         // Template removal runs before the meta update, so the meta records only report no
         // template after the table update has been attempted.
         new TicketTable(context, TicketDatabaseHelper.getInstance(context)).deleteTemplates(ticketsMeta); // delete all Template information for each given Ticket Meta

         // Mark the meta info of those tickets as having no template and save it
         for (TicketMeta ticketMeta : ticketsMeta) {
             AppLogger.verbose(TAG, "Deleting TicketTemplate of TicketId " + ticketMeta.getTicketId());
             ticketMeta.setHasTemplate(false);
         }
         // All the given meta records are saved in one call after their flags are cleared.
         new TicketMetaDao(context, TicketDatabaseHelper.getInstance(context)).saveAll(ticketsMeta);
      }
   }
}
