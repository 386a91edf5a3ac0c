/*
 * Shows the welcome screen: a splash view over a layout with try-out, login and register entries,
 * plus a paged benefit guide with a circle indicator. prepareContent builds the layout through
 * inflateLayout, which also sets splashView and registrationPreview. Because showScreen reads
 * splashView, the layout must be prepared first. When the client version is valid, the next page
 * is pushed after 50 ms. Otherwise a logged-in user is logged out, and if the splash is visible it
 * slides away after 500 ms while the registration entries slide in.
 */
package de.rendavia.mticket.response;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import de.rendavia.mobileshop.ticketmanager.view.pageindicator.TickeosCirclePageIndicator;

import de.talnolor.android.qixxit.R;

public class WelcomePage extends BaseScreenFragment implements View.OnClickListener {

    ViewPager pager;
    View splashView;
    private ViewGroup rootView;
    private View registrationPreview;

    public WelcomePage(TalnolorContext context, boolean isStartPage) {
        super(context);

    }

    private void inflateLayout() {
        // The root is created once and cleared on later calls, so getContentView keeps returning
        // the same container with fresh content.
        if (rootView == null) {
            rootView = new LinearLayout(talnolorContext.getApp());
            rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            rootView.removeAllViews();
        }

        // Inflating with rootView as the parent attaches the layout and returns rootView, so the
        // lookups below search the whole screen.
        View v = talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_talnolor_start, rootView);
        splashView = v.findViewById(R.id.bgSplash);
        registrationPreview = v.findViewById(R.id.registration_preview);
        View tryOutPreview = v.findViewById(R.id.tryOutPreview);
        tryOutPreview.setOnClickListener(this);

        View loginPreview = v.findViewById(R.id.loginPreview);
        loginPreview.setOnClickListener(this);

        View registerPreview = v.findViewById(R.id.registerPreview);
        registerPreview.setOnClickListener(this);

        pager = (ViewPager) v.findViewById(R.id.haf_guide_pager);
        pager.setAdapter(new BenefitPagerAdapter(this, talnolorContext));

        TickeosCirclePageIndicator indicator = (TickeosCirclePageIndicator) v.findViewById(R.id.haf_guide_indicator);
        indicator.setViewPager(pager);

    }

    final void startSplashAnimation() {

        Animation slideOutAnimation = AnimationUtils.loadAnimation(talnolorContext.getContext(), R.anim.haf_anim_slide_out);
        slideOutAnimation.setAnimationListener(new SlideOutListener(this));
        Animation slideInAnimation = AnimationUtils.loadAnimation(talnolorContext.getContext(), R.anim.haf_anim_slide_in);
        // The registration preview slides in while the splash slides out. SlideOutListener
        // receives the splash animation's events.
        registrationPreview.startAnimation(slideInAnimation);
        splashView.startAnimation(slideOutAnimation);

    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public void prepareContent() {
        inflateLayout();


    }

    @Override
    public void showScreen() {
        super.showScreen();

        boolean clientVersionIsValid = CloudAccount.isClientVersionValid();

        if (clientVersionIsValid) {
            // valid client version: open the start screen after a short delay
            new Handler().postDelayed(new ShowStartRunnable(this), 50);
        } else {
            // if client version is no longer valid, then do logout
            if (!clientVersionIsValid && CloudAccount.isLoggedIn()) {
                // Logout happens only when the version is invalid and a user is logged in.
                CloudAccount.logout();
            }
        }

        // slide the visible splash screen out after a short delay
        if (!clientVersionIsValid && splashView.getVisibility() == View.VISIBLE) {

            // This handler is bound to the main looper because the runnable animates views. The
            // first handler, created with no argument, uses the looper of the calling thread.
            new Handler(Looper.getMainLooper()).postDelayed(new StartAnimationRunnable(this), 500);
        }

        trackScreen("QIXXIT_DE_DE_AD_Welcome_SplashScreenV2",
                "QIXXIT_DE_DE_AD_Welcome");

    }

    @Override
    public void onClick(View v) {
        // Try-out pushes the same page as ShowStartRunnable. Login and register both open a
        // LoginRegisterScreen, which is in register mode only for registerPreview.
        switch (v.getId()) {
            case R.id.tryOutPreview:
                talnolorContext.getApp().pushPageOnCurrentStack((BaseScreenFragment) null, (BaseScreenFragment) null, 12);
                break;
            case R.id.loginPreview:
            case R.id.registerPreview:
                // show register screen
                LoginRegisterScreen loginRegister = new LoginRegisterScreen(talnolorContext, this);
                loginRegister.setTitleIds(R.string.haf_caption_login, R.string.haf_caption_register);
                loginRegister.setRegisterMode(v.getId() == R.id.registerPreview);
                talnolorContext.getApp().pushPage(loginRegister, null, "register", 12);
                break;
        }
    }

    @Override
    public boolean keepsHistory() {
        return false;
    }

    @Override
    public void onLeave() {
        super.onLeave();

        // The survey teaser is scheduled only when both the survey and the rating are due.
        if (talnolorContext.getApp().isSurveyDue() && talnolorContext.getApp().isRatingDue())
            new SurveyTeaser(talnolorContext).scheduleTeaser();
    }
}
