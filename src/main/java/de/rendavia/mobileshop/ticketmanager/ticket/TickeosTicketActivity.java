/*
 * Opens and displays one stored ticket. start uses findMeta to check that the ticket's meta exists
 * for the active backend and has a template, then launches the activity with a TicketReference.
 * onCreate looks the meta up again, loads the ticket row and parses its template, then either
 * shows an error dialog or builds the header above a pager. onResume and onPause bracket a Timer:
 * the resumed flag and a fresh Timer on each resume let scheduleRefresh queue an
 * ActivityUpdateTask only while the activity is in front.
 */
package de.rendavia.mobileshop.ticketmanager.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import de.rendavia.mobileshop.ticketmanager.view.ticket.TicketHeaderView;
import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketReference;
import de.rendavia.mticket.model.ticket.TicketTemplate;
import de.rendavia.mticket.response.ActivityUpdateTask;
import de.rendavia.mticket.response.BackendRegistry;
import de.rendavia.mticket.response.CloseDialogListener;
import de.rendavia.mticket.response.CloseOnClickListener;
import de.rendavia.mticket.response.ResponseErrorDialog;
import de.rendavia.mticket.response.TicketDatabaseHelper;
import de.rendavia.mticket.response.TicketLibrary;
import de.rendavia.mticket.response.TicketMetaDao;
import de.rendavia.mticket.response.TicketNotFoundException;
import de.rendavia.mticket.response.TicketTable;
import de.talnolor.android.qixxit.R;

import java.util.Timer;

/**
 * Shows a stored mobile ticket: its header and its template pages. The view is refreshed every
 * minute and closes once the ticket's display period has ended.
 */
public class TickeosTicketActivity extends Activity {

    /**
     * Intent extra holding the TicketReference that start puts in and onCreate reads back.
     */
    private static final String EXTRA_TICKET = "ticket_identification";

    /**
     * 60 * 1000 = 60000 ms, the delay before each scheduled ActivityUpdateTask runs.
     */
    private static final long REFRESH_MILLIS = 60 * 1000;

    private TicketMeta ticketMeta;
    private TicketTemplate ticketTemplate;
    private TicketHeaderView headerView;
    private TicketPager ticketPager;
    private Timer refreshTimer;
    /**
     * Set in onResume and cleared in onPause; scheduleRefresh checks it so no task is queued on a
     * Timer that onPause has already cancelled.
     */
    private boolean resumed;

    /**
     * Opens the ticket.
     *
     * @throws TicketNotFoundException when the ticket is not stored or has no template yet
     */
    public static void start(Context context, TicketIdentification identification) throws TicketNotFoundException {
        // The check runs before launching, so the caller gets the exception instead of an activity
        // that opens onto an error dialog.
        TicketMeta meta = findMeta(context, identification);
        if (meta == null || !meta.hasTemplate()) {
            throw new TicketNotFoundException(identification.getTicketId());
        }
        Intent intent = new Intent(context, TickeosTicketActivity.class);
        intent.putExtra(EXTRA_TICKET, new TicketReference(identification));
        // An activity started from a context that is not an Activity, such as the application,
        // must go into a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static TicketMeta findMeta(Context context, TicketIdentification identification) {
        TicketMetaDao metaDao = new TicketMetaDao(context, TicketDatabaseHelper.getInstance(context));
        String backendKey = BackendRegistry.getActiveBackend().getBackendKey();
        // Only metas of the identification's host and the active backend's key are searched; the
        // first one with an equal, non-null ticket id is returned, and no match yields null.
        for (TicketMeta meta : metaDao.findByHostAndBackendKey(identification.getHost(), backendKey)) {
            if (meta.getTicketId() != null && meta.getTicketId().equals(identification.getTicketId())) {
                return meta;
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TicketLibrary.init(this);

        TicketReference identification = getIntent().getParcelableExtra(EXTRA_TICKET);
        // The meta is looked up again rather than passed in the intent, so a missing extra or a
        // meta that no longer matches leads to the not-found dialog.
        ticketMeta = identification == null ? null : findMeta(this, identification);
        if (ticketMeta != null) {
            Ticket ticket = new TicketTable(this, TicketDatabaseHelper.getInstance(this))
                    .findTicket(ticketMeta.getHost(), ticketMeta.getTicketId(), ticketMeta.getBackendKey());
            ticketTemplate = ticket == null ? null : ticket.getParsedTemplate();
        }
        // ticketTemplate is only set when ticketMeta was found, so ticketMeta is non-null past
        // this check; returning here leaves ticketPager null, which keeps onResume from starting
        // the timer.
        if (ticketTemplate == null) {
            ResponseErrorDialog.createErrorBuilder(this).setMessage(R.string.message_not_found)
                    .setNeutralButton(R.string.haf_button_ok, new CloseDialogListener(this)).setCancelable(false).show();
            return;
        }
        if (ticketMeta.isDisplayExpired(this)) {
            ResponseErrorDialog.createErrorBuilder(this).setMessage(R.string.message_gone)
                    .setNeutralButton(R.string.haf_button_ok, new CloseOnClickListener(this)).setCancelable(false).show();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        headerView = new TicketHeaderView(this, ticketMeta, ticketTemplate);
        root.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ticketPager = new TicketPager(this);
        // Height 0 with weight 1 lets the pager fill all the height the wrapped header leaves.
        root.addView(ticketPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        ticketPager.bindTicket(this, ticketMeta, ticketTemplate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ticketPager is null when onCreate stopped at a dialog, and then no refresh is scheduled.
        if (ticketPager != null) {
            resumed = true;
            // A cancelled Timer accepts no new tasks, so each resume after onPause needs a new
            // one.
            refreshTimer = new Timer();
            scheduleRefresh();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.onPause();
    }

    /**
     * Schedules the next refresh (ActivityUpdateTask) while the activity is in front.
     */
    public void scheduleRefresh() {
        // Each call queues a single run after REFRESH_MILLIS; nothing is queued while paused.
        if (resumed) {
            refreshTimer.schedule(new ActivityUpdateTask(this), REFRESH_MILLIS);
        }
    }

    /**
     * These accessors return null fields when onCreate returned early at a dialog.
     */
    public static TicketMeta getTicketMeta(TickeosTicketActivity activity) {
        return activity.ticketMeta;
    }

    public static TicketTemplate getTicketTemplate(TickeosTicketActivity activity) {
        return activity.ticketTemplate;
    }

    public static Timer getRefreshTimer(TickeosTicketActivity activity) {
        return activity.refreshTimer;
    }

    public static TicketHeaderView getHeaderView(TickeosTicketActivity activity) {
        return activity.headerView;
    }

    public static TicketPager getTicketPager(TickeosTicketActivity activity) {
        return activity.ticketPager;
    }
}
