package de.rendavia.mticket.response;

import android.content.Context;
import android.util.Base64;

import de.rendavia.mticket.request.HttpResponseStatus;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * a server request is the local functional representation of a server call.
 * It possesses all necessary knowledge to make and execute the corresponding HTTP call,
 * and leaves the response as a local business object.
 */
public abstract class ServerRequest<ResponseObject>
{
   protected static final String TAG = ServerRequest.class.getSimpleName();
   private static final Locale ACCEPT_LOCALE = Locale.ENGLISH;

   protected URL url;
   protected HttpURLConnection connection;

   protected ResponseObject result;
   protected boolean parsed = false;

   private Context context;
   private ExceptionStatusMapper response;
   private long requestTimeMillis = 0;
   protected String requestBody;


   public ServerRequest(Context context, URL host)
   {
      this.context = context;
      this.url = host;

      // This system property applies to every HTTP connection in the process, not just this
      // request.
      System.setProperty("http.keepAlive", "false");


      try
      {
         this.connection = (HttpURLConnection) host.openConnection();

         if (connection instanceof HttpsURLConnection)
         {
            HttpsURLConnection sslConnection = (HttpsURLConnection) connection;

            // Only HTTPS connections get the socket factory and hostname verifier from SslHelper.
            sslConnection.setSSLSocketFactory(SslHelper.createSslSocketFactory(context));
            sslConnection.setHostnameVerifier(SslHelper.createHostnameVerifier());
         }

         connection.setUseCaches(false);
         connection.setInstanceFollowRedirects(true);
         connection.setDoInput(true);
         // Sets a 30 s connect timeout and a 60 s read timeout. configureConnection runs
         // afterwards and may override these.
         connection.setConnectTimeout(30000);
         connection.setReadTimeout(60000);

         configureConnection(connection);

         // The port is always written into the Host header. For example, https with no explicit
         // port gives "host:443".
         final int port = host.getPort() == -1 ? host.getDefaultPort() : host.getPort();
         connection.setRequestProperty("Host", host.getHost() + ":" + port);

         // The device language comes first, with English appended as a fallback. A German device
         // sends "de, en"; an English one sends "en".
         String locale = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
         if (!Locale.getDefault().getLanguage().equals(ACCEPT_LOCALE.getLanguage()))
         {
            locale += ", " + ACCEPT_LOCALE.getLanguage().toLowerCase(Locale.ENGLISH);
         }

         connection.setRequestProperty("Accept-Language", locale);
         connection.setRequestProperty("Accept-Charset", "utf-8");
         connection.setRequestProperty("User-Agent", getUserAgent());

      } catch (IOException e) {
         e.printStackTrace();
      }
   }


   protected final void setBasicAuth(String authenticationContent)
   {
      // NO_WRAP keeps line breaks out of the header value. getBytes uses the platform default
      // charset.
      final String auth = Base64.encodeToString(authenticationContent.getBytes(), Base64.NO_WRAP);
      connection.setRequestProperty("Authorization", "Basic " + auth);
   }


   public static String getUserAgent()
   {
      return BackendRegistry.getActiveBackend().getUserAgent();
   }




   /**
    * Execute the call and return the resulting business object {@link #getResult()}.
    *
    * @throws RequestFailedException signals a failure to perform the request
    * @throws IOException        on connection errors
    */
   public ResponseObject execute()
         throws RequestFailedException, HttpStatusException, ResponseFailureException, IOException
   {
      AppLogger.debug(TAG, "URL: " + url.toExternalForm());

      // Prepare headers
      if (this.needsAuthentication())
      {
         ensureAuthenticated();
      }

      prepareRequest();

      ResponseHeaders requestHeaders = new ResponseHeaders(connection.getRequestProperties());

      AppLogger.info(TAG, "Request headers:");
      requestHeaders.logHeaders(TAG);


      // Depending on the request method, write the body to the connection or just connect.
      if (connection.getRequestMethod().equals("POST") && requestBody != null)
      {
         AppLogger.info(TAG, "Request body:");
         AppLogger.verbose(TAG, requestBody);
         OutputStreamWriter out =
               new OutputStreamWriter(connection.getOutputStream(), "utf-8");
         // The timestamp is taken just before sending and is later used to compute the server time
         // offset.
         try
         {
            requestTimeMillis = System.currentTimeMillis();
            out.write(requestBody);
         }
         finally
         {
            out.close();
         }
      }
      else
      {
         requestTimeMillis = System.currentTimeMillis();
         connection.connect();
      }

      // Handle HTTP exceptions streams.
      response = new ExceptionStatusMapper(connection);
      connection.disconnect();

      // A rejected status throws here, so the body is not read and the server time is not updated.
      validateStatus(response.getStatus());

      // Read response body
      readBody(response);

      // Set the received Server Time as the Server Time
      ServerTime.setServerTimeOffset(context, response.getElapsedMillis(requestTimeMillis));

      return getResult();
   }

   /**
    * Parses the response once and returns the resulting business object.
    */
   public ResponseObject getResult()
   {
      // The response is parsed at most once. Before execute() has run this returns null, and the
      // parsed flag stops a null result from being parsed again.
      if (!parsed && response != null)
      {
         result = parseResponse(response);
         parsed = true;
      }
      return result;
   }

   public ExceptionStatusMapper getResponse()
   {
      return response;
   }

   protected final Context getContext()
   {
      return context;
   }


   // *******************************
   // *
   // * outline of template methods
   // *
   // *******************************

   /**
    * Should implement an authentication method.
    *
    * @throws ResponseException if the authentication has failed
    */
   protected abstract void ensureAuthenticated()
         throws ResponseException;

   protected abstract boolean needsAuthentication();

   /**
    * Prepare an HTTP request at {@link #execute()}, e.g. prepare body.
    * Is called after configureConnection and thus can reset all the connection properties
    */
   protected abstract void prepareRequest();

   /**
    * Configure the HTTP connection for the request, e.g. set request format, timeout, ...
    */
   protected abstract void configureConnection(HttpURLConnection connection);

   /**
    * Validate the response call status from values, retrieved from an HttpUrlConnection
    * call, depending on the request.
    *
    * @throws HttpStatusException to signal an unaccepted status
    */
   protected abstract void validateStatus(HttpResponseStatus statusCode)
         throws HttpStatusException;

   /**
    * Read the response body.
    * Should not attempt to parse the response, as the response handling
    * and the response parsing should bear dedicated responsibilities.
    *
    * @throws ResponseFailureException one or more problems occurred when trying to read
    *                                  the response
    */
   protected abstract void readBody(ExceptionStatusMapper response)
         throws ResponseFailureException;

   /**
    * Parse the retrieved response content to a local business object.
    */
   protected abstract ResponseObject parseResponse(ExceptionStatusMapper response);
}
