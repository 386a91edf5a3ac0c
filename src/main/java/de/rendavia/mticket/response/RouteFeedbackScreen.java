/*
 * Shows a feedback form for one trip and sends it. buildView inflates the form, keeps submit
 * disabled until text is typed, and prefills the mail of a logged-in cloud user. Submit builds a
 * feedback URL from the trip, the search request, the price, the text and the mail through
 * FeedbackRequestBuilder, then fetches it. Back, cancel and a successful send all return to the
 * details screen passed in.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.EditText;

import de.talnolor.android.qixxit.R;

public class RouteFeedbackScreen extends BaseScreenFragment implements View.OnClickListener, ActionListener {
    private View feedbackView;
    /**
     * Package-visible so RouteFeedbackTextWatcher can enable and disable it.
     */
    View submitButton;
    private ConnectionDetailsFragment screen;
    private Trip connection;
    private JourneyRequest searchRequest;
    /**
     * A negative price is left out of the request by addPrice.
     */
    private int price;

    public RouteFeedbackScreen(TalnolorContext context,
                               ConnectionDetailsFragment screen,
                               Trip connection,
                               JourneyRequest thisRequest,
                               int price
    ) {
        super(context);
        this.screen = screen;
        this.connection = connection;
        searchRequest = thisRequest;
        this.price = price;
        addMenuItem(ResponsePage.backCommand);
        // This screen handles its own menu actions in onAction.
        setMenuListener(this);
        setTitle(R.string.haf_menu_details_feedback);
    }

    @Override
    public void prepareContent() {
        buildView();
    }

    private void buildView() {
        feedbackView = talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_route_feedback, null);
        feedbackView.findViewById(R.id.cancel_button).setOnClickListener(this);
        submitButton = feedbackView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        // Stays disabled until RouteFeedbackTextWatcher sees non-empty feedback text.
        submitButton.setEnabled(false);
        ((EditText) feedbackView.findViewById(R.id.feedback_text)).addTextChangedListener(new RouteFeedbackTextWatcher(this));
        setIconResId(R.drawable.haf_action_home_req);

        // Only a logged-in user gets the mail field prefilled; otherwise the field starts empty,
        // and addMail leaves it out.
        if (CloudAccount.isLoggedIn()) {
            ((EditText) feedbackView.findViewById(R.id.feedback_mail))
                    .setText(CloudAccount.getCurrentProfile().getEmail());
        }
    }

    @Override
    public View getContentView() {
        return feedbackView;
    }

    @Override
    public void onAction(ActionItem key, BaseScreenFragment view) {
        if (key == ResponsePage.backCommand) {
            // Back returns to the details screen without refreshing it, the same as cancel.
            talnolorContext.getApp().pushPageOnCurrentStack(screen, null, 9);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            talnolorContext.getApp().pushPageOnCurrentStack(screen, null, 9);
        } else if (v.getId() == R.id.submit_button) {
            // addMail and addText omit an empty mail or text, and the URL is built on the UI
            // thread before the fetch starts.
            String request = new FeedbackRequestBuilder(this).addAgentInfo().addSections(connection).addRoute(searchRequest).addPrice(price).addText(
                    ((EditText) feedbackView.findViewById(R.id.feedback_text)).getText().toString()).addMail(
                    ((EditText) feedbackView.findViewById(R.id.feedback_mail)).getText().toString()).build();

            // The request is fetched on a thread of its own, so the screen is not held while the
            // server answers. A failure is swallowed and the screen stays open. The details screen
            // is marked for refresh only after a successful fetch.
            new Thread(() -> {
                try {
                    new TalnolorHttpClient(talnolorContext).fetch(request);
                    screen.requestRefresh();
                    talnolorContext.getApp().pushPageOnCurrentStack(screen, null, 9);
                } catch (Exception ex) {
                    // ignored
                }
            }).start();
        }
    }

}
