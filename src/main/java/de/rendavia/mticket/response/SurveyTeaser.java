package de.rendavia.mticket.response;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.talnolor.android.qixxit.R;

import org.json.JSONObject;

/**
 * All state except the view is static, so every instance shares one context, store and timer pair.
 * Each new instance replaces the context.
 */
public class SurveyTeaser {
    static TalnolorContext context;
    static RecordStoreCache preferences = null;
    static Handler showHandler = null;
    static Runnable showRunnable = null;
    private static Handler hideHandler = null;
    private static Runnable hideRunnable = null;

    /** Frame that contains the teaser view (the view might not have been created yet).
     */
    View teaserView;

    /** Creates a new teaser object with the given context.
     *
     * @param context The context where to show it.
     */
    public SurveyTeaser(TalnolorContext context){
        SurveyTeaser.context = context;
        if (preferences == null) {
            preferences = RecordStoreCache.open(context,"qixxit_survey");
        }
        createTeaserView();
    }

    /** Create the teaser view on a bottom screen.
     */
    private void createTeaserView() {
        // Without the activity's content frame no view is created, and showTeaser and hideTeaser
        // then do nothing.
        ViewGroup target = (ViewGroup) context.getApp().findViewById(android.R.id.content);
        if (target == null) {
            return;
        }

        // The view is added hidden, and the timers from scheduleTeaser make it appear.
        teaserView = LayoutInflater.from(context.getContext()).inflate(R.layout.haf_survey_teaser, target, false);
        teaserView.setVisibility(View.GONE);
        target.addView(teaserView);

        View cancel = teaserView.findViewById(R.id.haf_survey_cancel);
        cancel.setOnClickListener(new SurveyTeaserCancelListener(this));

        View yes = teaserView.findViewById(R.id.haf_survey_yes);
        yes.setOnClickListener(new SurveyTeaserYesListener(this));
    }


    /** Checks if a survey is available. Returns true if so.
     *
     * @param context A component for accessing various functions.
     */
    public static boolean checkSurvey(TalnolorContext context) {
        SurveyTeaser.context = context;
        String surveyUrl = context.getConfig().getValue("SURVEY_URI");
        // apply language of service request to url
        surveyUrl = UrlBuilder.applyLanguage(context, surveyUrl );
        if (preferences == null) {
            preferences = RecordStoreCache.open(context,"qixxit_survey");
        }
        try {
            final byte[] responseData = new TalnolorHttpClient(context).fetch(surveyUrl);

            String data = StringUtils.bytesToJsonString(responseData);
            JSONObject root = new JSONObject(data);

            // A missing or false "enabled" flag means no survey.
            if (!root.has("enabled") || !root.optBoolean("enabled",false)) {
                return false;
            }

            // getString throws when "url" is missing, which ends in false through the catch.
            String url = root.getString("url");

            String oldUrl = SurveyTeaser.preferences.getString("qixxit_survey_url");
            // A new URL, or one that differs ignoring case, stores its show and hide delays in
            // seconds (default "20") and resets the done flag.
            if ((oldUrl == null) || ((oldUrl != null) && !oldUrl.equalsIgnoreCase(url))) {
                SurveyTeaser.preferences.putString("qixxit_survey_url", url);
                SurveyTeaser.preferences.putString("qixxit_survey_show", root.optString("show", "20"));
                SurveyTeaser.preferences.putString("qixxit_survey_hide", root.optString("hide", "20"));
                setSurveyDone(false);
                return true;
            }

            // The same URL counts only while that survey is not done.
            return oldUrl != null && !isSurveyDone();
        } catch (Exception e) {
            return false;
        }
    }


    /** Cancels timers that launch the teaser.
     */
    public static void cancelTimers() {
        // Clears both timers so a pending show or hide cannot fire later.
        if (hideHandler != null) {
            hideHandler.removeCallbacks(hideRunnable);
        }
        hideHandler = null;
        hideRunnable = null;

        if (showHandler != null) {
            showHandler.removeCallbacks(showRunnable);
        }
        showHandler = null;
        showRunnable = null;
    }


    /** Gets the URL of the survey.
     * @return The survey URL or null if no survey active.
     */
    public static String getSurveyUrl() {
        return (preferences == null) ? null : preferences.getString("qixxit_survey_url");
    }


    /** Checks if a survey is already done.
     */
    public static boolean isSurveyDone() {
        if (preferences == null) {
            preferences = RecordStoreCache.open(context,"qixxit_survey");
        }
        String done = preferences.getString("qixxit_survey_done");
        // Only "1" means done, and a missing value counts as not done.
        return (done != null && done.equalsIgnoreCase("1"));
    }


    public static void setSurveyDone(boolean done) {
        if (preferences == null) {
            preferences = RecordStoreCache.open(context,"qixxit_survey");
        }
        preferences.putString("qixxit_survey_done", done ? "1" : "0");

        // Only marking the survey done clears the app's survey flag, and this is skipped when no
        // context is set.
        if(done && (context != null)) {
            context.getApp().setSurveyActive(false);
        }
    }


    /** Shows the survey teaser with a slide-in animation.
     */
    final void showTeaser() {
        if (teaserView == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(context.getContext() , R.anim.haf_anim_slide_in);
        teaserView.startAnimation(animation);
        teaserView.setVisibility(View.VISIBLE);
    }


    /** Hides the teaser view.
     */
    final void hideTeaser() {
        if (teaserView == null) {
            return;
        }
        // Visibility is not changed here, and the animation's end goes to the listener.
        Animation animation = AnimationUtils.loadAnimation(context.getContext() , R.anim.haf_anim_slide_in_reverse);

        animation.setAnimationListener(new SurveyTeaserHideAnimationListener(this));

        teaserView.startAnimation(animation);
    }

    /** Schedules the teaser to be shown after the configured delay.
     */
    public void scheduleTeaser() {
        if (preferences == null) {
            preferences = RecordStoreCache.open(context,"qixxit_survey");
        }

        // hideHandler holds the pending show timer, so cancelling keeps two show timers from
        // running at once.
        if (hideHandler != null) {
            cancelTimers();
        }
        // The stored seconds are multiplied by 1000, with a default of 20000 ms. A non-numeric
        // value throws NumberFormatException.
        int ms = (preferences.contains("qixxit_survey_show") && preferences.getString("qixxit_survey_show") != null) ?
                1000 * Integer.valueOf(preferences.getString("qixxit_survey_show")).intValue() : 20000;

        // The main looper makes the show step run on the UI thread.
        hideHandler = new Handler(Looper.getMainLooper());
        hideRunnable = new SurveyTeaserShowRunnable(this);
        hideHandler.postDelayed(hideRunnable , ms);
    }

}
