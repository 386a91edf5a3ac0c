package de.talnolor.test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.rendavia.mticket.response.RecordStoreCache;
import de.rendavia.mticket.response.RouteTabbedView;
import de.talnolor.android.qixxit.R;
import de.talnolor.framework.TalnolorBaseApp;
import de.talnolor.main.TalnolorApp;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the started app as its user does: taps rows, menu entries and tabs, and reads what a screen shows. */
public final class Screens {

    private Screens() {
    }

    /** A fresh install started; logged in with the current client version it opens on the journey form, else on the welcome page. */
    public static TalnolorApp start(boolean loggedIn) throws Exception {
        CloudReset.reset();
        ActivityController<TalnolorApp> controller = Robolectric.buildActivity(TalnolorApp.class);
        if (loggedIn) {
            RecordStoreCache store = RecordStoreCache.open(controller.get(), "TALNOLOR_CLOUD");
            store.putString("profile.userToken", "token1");
            store.putString("client.version", controller.get().getConfig().getValue("URL_CLOUD_CLIENT_VERSION"));
        }
        TalnolorApp app = controller.setup().get();
        waitFor(() -> TalnolorApp.getCurrentScreen(app) != null);
        return app;
    }

    /** German chosen as a user does: the journey form's menu Language, Deutsch, OK; returns the app started anew (CloudReset forgets the choice). */
    public static TalnolorApp german(TalnolorApp app) throws InterruptedException {
        app.findViewById(R.id.menuitem_planen).performClick();
        top(app, RouteTabbedView.class);
        menu(app, "Language");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(app::isFinishing);
        TalnolorApp german = Robolectric.buildActivity(TalnolorApp.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> TalnolorApp.getCurrentScreen(german) != null);
        return german;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until a page of the type is on top and returns it. */
    public static <T> T top(TalnolorApp app, Class<T> type) throws InterruptedException {
        waitFor(() -> type.isInstance(app.getTopPage()));
        return type.cast(app.getTopPage());
    }

    /** The texts a view shows, each in [], and the pages its web views load, in {}. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append('[').append(((TextView) view).getText()).append(']');
        } else if (view instanceof WebView) {
            out.append('{').append(shadowOf((WebView) view).getLastLoadedUrl()).append('}');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    public static String shown(TalnolorApp app) {
        return texts(TalnolorApp.getCurrentScreen(app).getContentView());
    }

    private static View tappable(View view, String text) {
        if (view.hasOnClickListeners() && texts(view).contains("[" + text + "]")) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = tappable(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Taps the row or button of the current screen that shows the text. */
    public static void tap(TalnolorApp app, String text) {
        View view = tappable(TalnolorApp.getCurrentScreen(app).getContentView(), text);
        assertNotNull(text + " in " + shown(app), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the entry of the top page's options menu. */
    public static void menu(TalnolorApp app, String title) {
        Menu menu = new RoboMenu(app);
        app.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                app.onOptionsItemSelected(menu.getItem(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Taps the tab button with the tag. */
    public static void tab(TalnolorApp app, String tag) {
        for (View button : TalnolorBaseApp.getTabButtons(app)) {
            if (tag.equals(button.getTag())) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tab " + tag);
    }
}
