package de.talnolor.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import de.rendavia.mticket.response.AppStarter;
import de.rendavia.mticket.response.BaseScreenFragment;
import de.rendavia.mticket.response.BitmapLoader;
import de.rendavia.mticket.response.RecordStoreCache;
import de.rendavia.mticket.response.StartupTask;
import de.rendavia.mticket.response.SurveyTeaser;
import de.rendavia.mticket.response.TreeNode;
import de.talnolor.framework.AlertManager;
import de.talnolor.framework.TalnolorBaseApp;

import java.util.Stack;

/**
 * The launcher activity. TalnolorBaseApp does the screens, stacks and intents; this class adds the
 * app's own start and the state the screens ask it for.
 */
public class TalnolorApp extends TalnolorBaseApp
{
    private boolean firstStart;
    private volatile boolean busy;
    private volatile boolean surveyActive;
    private HandlerThread backgroundThread;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The title icon of the list headers is needed by the first screen, built in
        // super.onCreate.
        instance = new BitmapLoader(this, "haf_title_logo");
        RecordStoreCache starts = RecordStoreCache.open(this, "firststart");
        firstStart = !starts.contains("started");
        starts.putString("started", "1");
        super.onCreate(savedInstanceState);
        new AppStarter(this).run();
        runOnUiThread(new StartupTask(this));
        new Thread(() -> surveyActive = SurveyTeaser.checkSurvey(this)).start();
    }

    @Override
    public TalnolorApp getApp()
    {
        return this;
    }

    /**
     * The app has no startup steps.
     */
    @Override
    public TreeNode getNavigationModel()
    {
        return null;
    }

    /**
     * The pages get their pause through their fragments; what is left is the survey teaser's
     * pending timers.
     */
    @Override
    public void onPausePages()
    {
        SurveyTeaser.cancelTimers();
    }

    /**
     * The stacks let go of their pages.
     */
    @Override
    public void onDestroyPages()
    {
        for (Stack<BaseScreenFragment> stack : getStacks(this).values())
        {
            stack.clear();
        }
        synchronized (this)
        {
            if (backgroundThread != null)
            {
                backgroundThread.quit();
                backgroundThread = null;
            }
        }
    }

    /**
     * The profile editor's intent comes first; see ProfileEditor.
     */
    @Override
    public boolean handleIntent()
    {
        return handleEditProfileIntent() || super.handleIntent();
    }

    public boolean handleEditProfileIntent()
    {
        return false;
    }

    /**
     * Without the start screen, the startup steps are skipped.
     */
    public void setStartScreenEnabled(boolean enabled)
    {
        startupCheckDisabled = !enabled;
    }

    /**
     * Goes back from the page on top of the current stack to the one below it, or closes the app
     * when there is none; a dialog shown over that lone page is first left for the page, as every
     * other way back leaves it.
     */
    public void goBack()
    {
        Stack<BaseScreenFragment> stack = getStacks(this).get(getCurrentStackName());
        if (stack != null && stack.size() > 1)
        {
            pushPageOnCurrentStack(stack.get(stack.size() - 2), stack.peek(), 9);
        }
        else
        {
            if (stack != null && getCurrentPage() != null)
            {
                pushPageOnCurrentStack(stack.peek(), stack.peek(), 9);
            }
            closeApp();
        }
    }

    /**
     * While the app is busy the progress indicator shows. Callable from any thread.
     */
    public void setBusy(final boolean busy)
    {
        this.busy = busy;
        runOnUiThread(() -> setProgressBarIndeterminateVisibility(this.busy));
    }

    public boolean isBusy()
    {
        return busy;
    }

    /**
     * Runs the task on the app's background thread. That thread has a looper, as a location
     * request made there needs for its updates; tasks run one after the other.
     */
    public void runInBackground(Runnable task)
    {
        synchronized (this)
        {
            if (backgroundThread == null)
            {
                backgroundThread = new HandlerThread("background");
                backgroundThread.start();
            }
            new Handler(backgroundThread.getLooper()).post(task);
        }
    }

    /**
     * Queues the task on the UI thread behind the tasks already queued, also when called there.
     */
    public void post(Runnable task)
    {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * True on the first start of the app after it was installed or reset.
     */
    public boolean isFirstStart()
    {
        return firstStart;
    }

    public boolean isTutorialShown()
    {
        return RecordStoreCache.open(this, "firststart").contains("tutorial");
    }

    /**
     * A survey is due while the server offers one that is not done yet.
     */
    public boolean isSurveyDue()
    {
        return surveyActive && !SurveyTeaser.isSurveyDone();
    }

    public void setSurveyActive(boolean active)
    {
        surveyActive = active;
    }

    /**
     * The rating is due as long as no rating reminder is pending.
     */
    public boolean isRatingDue()
    {
        return !AlertManager.hasAlert(this, "rating");
    }
}
