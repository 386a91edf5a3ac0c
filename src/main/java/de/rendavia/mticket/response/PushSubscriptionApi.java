/*
 * Static client for a push server. Each call builds a URL from two configured values, appends a
 * query string, fetches it with the given client and reads a JSON reply whose resultCode must be
 * OK. Failures throw PushServerException codes: -4 when push is disabled, -3 when no push mail is
 * stored, -1 on a connection or request failure and -2 on a bad or unsuccessful reply.
 * getSubscriptionDetails reports request failures as -2 instead. registerPushToken returns a
 * boolean and skips the push and mail checks.
 */
package de.rendavia.mticket.response;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSubscriptionApi
{
  public static int saveSubscription(TalnolorContext provider, TalnolorHttpClient impl, String data)
    throws PushServerException
  {
    if (!TalnolorUtils.isPushEnabled(provider)) {
      throw new PushServerException(-4);
    }

    // With no push mail stored, the configured default is written to settings, yet this call still
    // fails with -3; only a later call can go on.
    if (PushSettings.getPushMail(provider.getContext()).equals("")) {
      PushSettings.setPushMail(provider.getContext(), provider.getConfig().getValue("PUSH_MAIL"));
      throw new PushServerException(-3);
    }

    UrlBuilder ub = new UrlBuilder(provider.getConfig().getValue("URL_PUSH_SERVER"), provider.getConfig().getValue("URL_PUSH_SAVE"));
    // data is appended unchanged after the question mark.
    String url = ub.toUrl() + "?" + data;

    byte[] rsp = null;
    JSONObject j = null;
    try
    {
      if (!TalnolorUtils.isNetworkConnected(provider)) {
        throw new PushServerException(-1);
      }
      Hashtable<String, String> headers = new Hashtable<String, String>();
      rsp = impl.fetchWithParams(url, headers);
      j = new JSONObject(StringUtils.decodeString(rsp));

      if (!j.getString("resultCode").equals("OK")) {
        throw new PushServerException(-2, j);
      }
      // A missing or non-integer subscriptionId raises JSONException, which leads to -2 carrying
      // the parsed reply.
      return j.getInt("subscriptionId");
    } catch (RequestException rex) {
      throw new PushServerException(-1);
    } catch (JSONException je) {
      // j is still null when the reply text was not valid JSON, so the exception then carries no
      // reply.
      throw new PushServerException(-2, j);
    }
  }

  /**
   * Sends the id and the stored user id as a JSON object in the query and returns the reply's
   * subscriptionId field.
   */
  public static int deleteSubscription(TalnolorContext provider, TalnolorHttpClient impl, int id) throws PushServerException
  {
    if (!TalnolorUtils.isPushEnabled(provider)) {
      throw new PushServerException(-4);
    }
    if (PushSettings.getPushMail(provider.getContext()).equals("")) {
      throw new PushServerException(-3);
    }
    JSONObject j_sub = new JSONObject();
    try {
      j_sub.put("subscriptionId", id);
      j_sub.put("userId", PushSettings.getUserId(provider.getContext()));
    } catch (JSONException e) {
      throw new PushServerException(-2);
    }

    UrlBuilder ub = new UrlBuilder(provider.getConfig().getValue("URL_PUSH_SERVER"), provider.getConfig().getValue("URL_PUSH_DELETE"));
    // The JSON text is appended as it is, with no URL encoding here.
    String url = ub.toUrl() + "?" + j_sub.toString();

    byte[] rsp = null;
    JSONObject j = null;
    try
    {
      Hashtable<String, String> headers = new Hashtable<String, String>();
      rsp = impl.fetchWithParams(url, headers);
      j = new JSONObject(StringUtils.decodeString(rsp));

      if (!j.getString("resultCode").equals("OK")) {
        throw new PushServerException(-2, j);
      }
      return j.getInt("subscriptionId");
    } catch (RequestException rex) {
      throw new PushServerException(-1);
    } catch (JSONException je) {
      throw new PushServerException(-2, j);
    }
  }

  public static JSONObject getSubscriptionDetails(TalnolorContext provider, RequestHolder http, String subscriptionId) throws PushServerException
  {
    if (!TalnolorUtils.isPushEnabled(provider)) {
      throw new PushServerException(-4);
    }
    if (PushSettings.getPushMail(provider.getContext()).equals("")) {
      throw new PushServerException(-3);
    }
    JSONObject j_sub = new JSONObject();
    try {
      // An empty id leaves subscriptionId out, so only the user id is sent.
      if (subscriptionId.length() != 0) {
        j_sub.put("subscriptionId", subscriptionId);
      }
      j_sub.put("userId", PushSettings.getUserId(provider.getContext()));
    } catch (JSONException e) {
      e.printStackTrace();
      throw new PushServerException(-2);
    }

    UrlBuilder ub = new UrlBuilder(provider.getConfig().getValue("URL_PUSH_SERVER"), provider.getConfig().getValue("URL_PUSH_DETAIL"));
    String url = ub.toUrl() + "?" + j_sub.toString();

    byte[] rsp = null;
    try {
      Hashtable<String, String> headers = new Hashtable<String, String>();
      rsp = http.getRequest().fetchWithParams(url, headers);
    }
    catch (RequestException rex) {
      // Unlike the other calls, a request failure here gives -2 rather than -1.
      throw new PushServerException(-2); }
    try {
      JSONObject j = new JSONObject(StringUtils.decodeString(rsp));

      if (!j.getString("resultCode").equals("OK")) {
        // Only an explicit ERROR result attaches the reply to the exception; any other non-OK code
        // gives a bare -2.
        if (j.getString("resultCode").equals("ERROR"))
          throw new PushServerException(-2, j);
        throw new PushServerException(-2);
      }
      return j;
    } catch (JSONException je) {
    }
    // Reached when the reply is not valid JSON or has no resultCode.
    throw new PushServerException(-2);
  }

  /**
   * Sends the device token and package name under notifications.channels.PUSH_ANDROID with the
   * stored user id. It returns false on a JSON build error, a request failure or an unparsable
   * reply.
   */
  public static boolean registerPushToken(TalnolorContext provider, TalnolorHttpClient impl, String token)
  {
    JSONObject jSub;
    try
    {
      JSONObject settings = new JSONObject();
      settings.put("registrationId", token);
      settings.put("packageName", provider.getContext().getPackageName());

      JSONObject channel = new JSONObject();
      channel.put("PUSH_ANDROID", settings);

      JSONObject channels = new JSONObject();
      channels.put("channels", channel);

      jSub = new JSONObject();
      jSub.put("userId", PushSettings.getUserId(provider.getContext()));
      jSub.put("notifications", channels);
    } catch (JSONException ex) {
      return false;
    }
    UrlBuilder uBuilder = new UrlBuilder(provider.getConfig().getValue("URL_PUSH_SERVER"), provider.getConfig().getValue("URL_PUSH_TOKEN"));
    String url = uBuilder.toUrl() + "?" + jSub.toString();

    byte[] rsp = null;
    try
    {
      Hashtable<String, String> headers = new Hashtable<String, String>();
      rsp = impl.fetchWithParams(url, headers);
      // a parseable JSON answer counts as success
      new JSONObject(StringUtils.decodeString(rsp));

      return true;
    } catch (RequestException rex) {
      return false;
    } catch (JSONException je) {
    }
    return false;
  }
}
