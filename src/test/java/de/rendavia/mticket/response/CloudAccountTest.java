package de.rendavia.mticket.response;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.main.TalnolorApp;
import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

/**
 * Login, register, session check and logout through CloudService2 against the cloud at URL_CLOUD_HOST.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    static final String CLOUD = "{\"loginResp\":{\"serverTime\":1000,\"lockedUntil\":0,\"userDto\":{\"validType\":\"%s\","
            + "\"userToken\":\"tok1\",\"id\":42,\"username\":\"ann@example.org\",\"customerNumber\":\"C7\",\"lockedUntil\":61000}},"
            + "\"dataSafeLookUpResp\":{\"status\":0,\"dataSafeValue\":\"%%7B%%22firstName%%22%%3A%%22Ann%%22%%7D\"},"
            + "\"dataSafeDepositResp\":{\"status\":0},"
            + "\"registerUserResp\":{\"status\":0,\"userDto\":{\"validType\":\"TRUE\",\"userToken\":\"tok2\",\"id\":43}}}";

    /** Starts the cloud afresh, as on a new start of the app: only what the stores hold on disk is kept. */
    static void restart() throws Exception {
        CloudReset.reset();
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class).get();
        CloudService2.initialize(app, new CachedJsonData(app));
    }

    static JSONObject cloudRequest(LocalServer server, String name) throws Exception {
        for (LocalServer.Request request : server.requests) {
            if (!request.uri.startsWith("/cloud")) {
                continue;
            }
            JSONObject json = new JSONObject(URLDecoder.decode(request.body, "UTF-8").replaceFirst("^cloudInterface=", "").replaceFirst("&gzip=0$", ""));
            if (json.has(name)) {
                return json.getJSONObject(name);
            }
        }
        return null;
    }

    static int login(String user, String password) throws Exception {
        BlockingQueue<Long> result = new ArrayBlockingQueue<>(1);
        CloudService2.loginInBackground(user, password, (status, retry, count) -> result.add(status * 100000L + retry));
        Long value = result.poll(10, TimeUnit.SECONDS);
        return value == null ? -1 : (int) (value / 100000L) * 1000 + (int) (value % 100000L) / 1000;
    }

    @Before
    public void setUp() throws Exception {
        restart();
        if (CloudService2.isLoggedIn()) {
            CloudService2.logout();
        }
    }

    @Test
    public void loginMergesFavouritesAndIsKeptAcrossRestartUntilLogout() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/cloud", String.format(CLOUD, "TRUE"));
            CloudService2.getCurrentProfile().addFavorite("Home", "A=1@O=Home\u00a71\u00a713400000\u00a752500000\u00a7", 0);

            assertEquals(0, login("ann@example.org", "se\"cret"));

            JSONObject login = cloudRequest(server, "loginReq");
            assertEquals("ann@example.org", login.getString("user"));
            assertEquals("se\"cret", login.getString("passwd"));
            byte[] md5 = MessageDigest.getInstance("MD5").digest("local#tok1#personsProfile".getBytes("UTF-8"));
            assertEquals(String.format("%032x", new BigInteger(1, md5)),
                    cloudRequest(server, "dataSafeLookUpReq").getString("authKey").toLowerCase());
            UserProfile profile = CloudService2.getCurrentProfile();
            assertEquals("tok1", profile.getUserToken());
            assertEquals("Ann", profile.getForename());
            assertEquals("Home", profile.getFavorites().get(0).getTitle());

            restart();
            assertTrue(CloudService2.isLoggedIn());
            assertTrue(CloudService2.isClientVersionValid());
            assertEquals("42", CloudService2.getCurrentProfile().getUserId());
            assertEquals("Home", CloudService2.getCurrentProfile().getFavorites().get(0).getTitle());

            BlockingQueue<Integer> session = new ArrayBlockingQueue<>(1);
            CloudService2.checkSessionAsync((status, retry, count) -> session.add(status));
            assertEquals(Integer.valueOf(0), session.poll(10, TimeUnit.SECONDS));
            assertEquals("tok1", cloudRequest(server, "loginByUserTokenReq").getString("userToken"));

            CloudService2.logout();
            restart();
            assertFalse(CloudService2.isLoggedIn());
        }
    }

    @Test
    public void refusedOrLockedLoginStaysLoggedOut() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/cloud", String.format(CLOUD, "FALSE"));
            assertEquals(201000, login("ann@example.org", "wrong"));
            assertEquals(201000, login("ann@example.org", " "));
            assertEquals(1, server.requests.size());

            server.reply("/cloud", String.format(CLOUD, "TEMPORARILY_LOCKED"));
            // locked for 60 s after the server's time
            assertEquals(1600060, login("ann@example.org", "wrong"));
            assertFalse(CloudService2.isLoggedIn());
        }
    }
}
