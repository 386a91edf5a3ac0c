package de.rendavia.mticket.response;

import static de.talnolor.test.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import de.talnolor.main.TalnolorApp;
import de.talnolor.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The configured start page in a web view: back steps through its pages, its menu commands run at once. */
@RunWith(RobolectricTestRunner.class)
public class WebViewScreenTest {

    @Test
    public void menuCommandRunsAfterALinkWasFollowed() throws Exception {
        TalnolorApp app = Screens.start(false);
        WebViewScreen page = new WebViewScreen(app, null, "http://localhost:8080/start", null, false);
        app.pushPage(page, null, app.getDefaultPageName(), 12);
        top(app, WebViewScreen.class);
        ShadowWebView web = shadowOf(page.webView);
        web.setCanGoBack(true); // a link on the page was followed

        page.notifyMenuListener(); // back
        assertEquals(1, web.getGoBackInvocations());
        Screens.menu(app, "Settings");
        top(app, SettingsScreen.class);
        assertEquals(1, web.getGoBackInvocations());
    }
}
