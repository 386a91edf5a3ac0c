/*
 * Runs one blocking HTTP request at a time on a worker thread and either returns the whole
 * response body or feeds it into an XmlStreamParser. execute stores the request in fields, starts
 * a thread on run() and waits on the object's monitor until run sets finished or cancel sets
 * cancelled. request decides which query parameters stay in the URL and which go into a POST body,
 * follows redirects and hands over to readResponse. The result and error fields are written by the
 * worker and read by execute only after the wait. cancel can run from another thread while execute
 * waits and then closes the open streams and connection.
 */
package de.rendavia.mticket.response;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

public final class TalnolorHttpClient implements Runnable {
    private HttpURLConnection connection = null;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    private Exception error = null;
    private byte[] result = null;
    /**
     * Only ever set to true, so after one cancel every later execute throws the cancel exception
     * immediately.
     */
    private boolean cancelled = false;
    private boolean finished = false;
    /**
     * When true, the full URL, query included, is requested unchanged and no POST body is sent.
     */
    private boolean filterQuery = false;
    private String requestUrl;
    private Hashtable requestHeaders;
    private TalnolorContext config;
    /**
     * When non-null, the response is fed into this parser instead of being collected, and execute
     * returns null on success.
     */
    private XmlStreamParser streamSink;

    public TalnolorHttpClient(TalnolorContext config) {
        super();
        this.config = config;
    }


    public byte[] fetch(String url) throws RequestException {
        return this.fetchWithParams(url, null);
    }

    public void fetchStreaming(String url, Hashtable headers, XmlStreamParser parser) throws RequestException {
        this.fetchToStream(url, headers, parser);
    }

    public byte[] fetchWithParams(String url, Hashtable headers) throws RequestException {
        return this.fetchToStream(url, headers, null);
    }

    /**
     * Every public fetch variant ends here with filterQuery false; only a direct execute call can
     * set it.
     */
    public byte[] fetchToStream(String url, Hashtable headers, XmlStreamParser parser) throws RequestException {
        return this.execute(url, headers, parser, false);
    }

    public synchronized byte[] execute(String url, Hashtable headers, XmlStreamParser parser, boolean filterQuery) throws
            RequestException {
        byte[] data = null;
        // The network check comes first, so an offline client reports code 18 even if it was also
        // cancelled.
        if(!TalnolorUtils.isNetworkConnected(this.config)) {
            throw new RequestException(18, "offline", url);
        }
        else if(this.cancelled) {
            throw new RequestException(8, "cancel", url);
        }
        else {
            Log.d("Talnolor Log", url);
            this.filterQuery = filterQuery;
            this.requestUrl = url;
            this.requestHeaders = headers;
            this.streamSink = parser;
            // An earlier request's failure is not this one's.
            this.error = null;
            this.finished = false;
            // Each call starts a fresh worker thread. The request fields are set before start(),
            // which makes them visible to that thread.
            new Thread(this).start();

            // Waits until the worker finishes or the request is cancelled. An interrupt is
            // remembered and restored afterwards. The checks below decide the outcome.
            boolean interrupted = false;
            while(!this.finished && !this.cancelled) {
                try {
                    // wait() releases the monitor, which lets cancel() and the worker's
                    // synchronized notify block run while the caller blocks here.
                    this.wait();
                }
                catch(InterruptedException e) {
                    interrupted = true;
                }
            }
            if(interrupted) {
                Thread.currentThread().interrupt();
            }

            if(this.cancelled) {
                throw new RequestException(8, "cancel", url);
            }

            if(this.error != null) {
                // A RequestException or IllegalArgumentException is not rethrown; the caller gets
                // null, or for a streamed answer a RequestException. Any other error is thrown as an
                // IllegalArgumentException.
                if(!(this.error instanceof RequestException) && !(this.error instanceof IllegalArgumentException)) {
                    String message = this.error.getMessage();
                    if(message == null) {
                        message = this.error.toString();
                    }

                    throw new IllegalArgumentException("error:" + message);
                }
                // A streamed answer that failed fails its fetch, which closes the parser's pipe (JsonFetchTask).
                if(parser != null) {
                    throw this.error instanceof RequestException ? (RequestException) this.error : new RequestException(7, this.error, url);
                }
                data = null;
            }
            else if(this.result != null) {
                data = this.result;
                // Cleared after handing it out so the next request cannot return these bytes
                // again.
                this.result = null;
            }
            else if(this.streamSink == null) {
                // Reached when the worker neither failed nor produced bytes without a parser. For
                // a streamed request that combination is the normal success case and returns null.
                throw new RequestException(15, "unknown state", url);
            }
            else {
                this.streamSink = null;
            }

            return data;
        }
    }

    private byte[] request(String url) throws RequestException {
        String target;
        String query = null;
        int queryStart = url.indexOf(63);
        // With filterQuery set, or when the separator is missing or at index 0, the whole URL is
        // the target and no query becomes a body, so the request stays a GET.
        if(this.filterQuery || queryStart <= 0) {
            target = url;
        }
        else {
            query = url.substring(queryStart + 1);
            target = url.substring(0, queryStart);
        }

        // parameters listed in GETPARAMS stay in the URL, all others are sent as POST body
        if(query != null && !query.startsWith("<")) {
            String getParams = this.config.getConfig().getValue("GETPARAMS");
            if(getParams != null) {
                Vector getParamNames = new Vector();
                String[] names = StringUtils.split(getParams, ",");
                for(int i = 0; i < names.length; ++i) {
                    getParamNames.addElement(names[i].trim());
                }

                // Example: query "a=1&b=2&c" with GETPARAMS "b" gives the URL target?b=2 and the
                // body "a=1&c". A parameter's name is the text before its value separator, or the
                // whole parameter if there is none. Blank parameters are dropped.
                String[] params = StringUtils.split(query, "&");
                StringBuffer postBuffer = new StringBuffer();
                StringBuffer getBuffer = new StringBuffer();
                for(int i = 0; i < params.length; ++i) {
                    String name = params[i];
                    if(name.trim().length() != 0) {
                        int equalsIndex = name.indexOf(61);
                        if(equalsIndex >= 0) {
                            name = name.substring(0, equalsIndex);
                        }

                        if(getParamNames.contains(name)) {
                            getBuffer.append(params[i]).append('&');
                        }
                        else {
                            postBuffer.append(params[i]).append('&');
                        }
                    }
                }

                if(postBuffer.length() > 0) {
                    postBuffer.setLength(postBuffer.length() - 1);
                    query = postBuffer.toString();
                }
                else {
                    // If every parameter was kept in the URL, no body is sent and the request
                    // stays a GET.
                    query = null;
                }

                if(getBuffer.length() > 0) {
                    getBuffer.setLength(getBuffer.length() - 1);
                    target = target + "?" + getBuffer.toString();
                }
            }
        }

        try {
            // Each pass opens a new connection to the current target, sends headers and body, and
            // reads the status. resolveRedirect returns the next target for a redirect, or null to
            // stop, so the same body is sent again to each redirect target.
            while(target != null) {
                this.openConnection(target);
                if(this.cancelled) {
                    throw new RequestException(8, "cancel", url);
                }

                // The User-Agent is replaced only when the config has this key. It is the
                // http.agent system property (or the WebScreen agent if that is unset), a
                // semicolon, then the DbTicketsPage string.
                if(this.config.getConfig().hasKey("DBVERSIONSTRING")) {
                    String userAgent = System.getProperty("http.agent", WebScreen.getUserAgent(this.config))
                            + ";" + DbTicketsPage.buildUserAgent(this.config);
                    this.connection.setRequestProperty("User-Agent", userAgent);
                }

                // Targets containing these host fragments get a Basic Authorization header built
                // from a fixed user:password string.
                if(target.indexOf("api.example/service/app") != -1 || target.indexOf("content.example") != -1)
                {
                    String credentials = new String(StringUtils.encodeBase64("USERNAME:PASSWORD".getBytes()));
                    this.connection.setRequestProperty("Authorization", "Basic " + credentials);
                } else if(target.indexOf("test.example") != -1)
                {
                    String credentials = new String(StringUtils.encodeBase64("USERNAME:PASSWORD".getBytes()));
                    this.connection.setRequestProperty("Authorization", "Basic " + credentials);
                }

                // The body must be written before resolveRedirect, because reading the status code
                // is what sends the request.
                this.outputStream = this.sendBody(query);
                target = this.resolveRedirect();
            }

            return this.readResponse();
        }
        finally {
            // Closes the body stream and disconnects on success, error or cancel alike. The fields
            // are nulled so a later closeResources finds nothing left to close.
            try {
                if(this.outputStream != null) {
                    this.outputStream.close();
                }
            }
            catch(Exception ignored) {
               //ignored
            }

            this.outputStream = null;

            try {
                if(this.connection != null) {
                    this.connection.disconnect();
                }
            }
            catch(Exception ignored) {
                //ignored
            }

            this.connection = null;
        }
    }

    private void openConnection(String url) throws RequestException {
        try {
            this.connection = (HttpURLConnection)new URL(url).openConnection();
        }
        catch(Exception e) {
            // Any failure to build the URL or open the connection, including a malformed URL,
            // becomes code 1.
            throw new RequestException(1, e, url);
        }
    }

    private OutputStream sendBody(String body) throws RequestException {
        try {
            // Caller headers are set on every connection, redirect targets included. A failure
            // here gives code 11.
            if(this.requestHeaders != null) {
                Enumeration keys = this.requestHeaders.keys();
                while(keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = (String) this.requestHeaders.get(key);
                    this.connection.setRequestProperty(key, value);
                }
            }
        }
        catch(Exception e) {
            throw new RequestException(11, e, this.requestUrl);
        }

        // A body switches the request to POST. Without one the method stays at the connection
        // default and nothing is written.
        if(body != null) {
            try {
                this.connection.setRequestMethod("POST");
                this.connection.setDoInput(true);
                this.connection.setDoOutput(true);
                this.outputStream = this.connection.getOutputStream();

                byte[] bytes;
                // UTF-8 is used only when the caller passed headers. Otherwise StringUtils.toBytes
                // encodes the body.
                if(this.requestHeaders != null) {
                    try {
                        bytes = body.getBytes("UTF-8");
                    }
                    catch(Exception e) {
                        bytes = StringUtils.toBytes(body);
                    }
                }
                else {
                    bytes = StringUtils.toBytes(body);
                }

                this.outputStream.write(bytes);
            }
            catch(Exception e) {
                e.printStackTrace();

                // SSL failures while sending get their own code, 17; every other send failure is
                // code 2.
                if((e instanceof SSLException)) {
                    throw new RequestException(17, e, this.requestUrl);
                }

                throw new RequestException(2, e, this.requestUrl);
            }
        }

        return this.outputStream;
    }

    private String resolveRedirect() throws RequestException {
        String location = null;
        int responseCode;
        try {
            // This call performs the actual exchange, so connect and TLS errors surface here.
            responseCode = this.connection.getResponseCode();
        }
        catch(Exception e) {
            // A failure whose message mentions a certificate is code 17 with a retry count of 8.
            // Other exceptions, and any Throwable, are code 10.
            if(e.getMessage() != null && e.getMessage().indexOf("certificate") != -1) {
                RequestException certificateError = new RequestException(17, e, this.requestUrl);
                certificateError.setRetryCount(8);
                throw certificateError;
            }

            throw new RequestException(10, e, this.requestUrl);
        }
        catch(Throwable e) {
            throw new RequestException(10, e.toString(), this.requestUrl);
        }

        // Only the standard redirect statuses 301, 302, 303 and 307 are followed; any other status
        // ends the loop and its body is read.
        if(responseCode == 301 || responseCode == 303 || responseCode == 307 || responseCode == 302) {
            try {
                location = this.connection.getHeaderField("Location");
                if(location == null) {
                    throw new RequestException(9, "redirect is null", this.requestUrl);
                }

                // A Location starting with '/' is resolved against the current URL, keeping its
                // scheme, host and port.
                if(location.startsWith("/")) {
                    location = new URL(this.connection.getURL(), location).toString();
                }

                // The redirecting connection is closed here because the loop opens a new one for
                // the Location target.
                this.connection.disconnect();
            }
            catch(Exception e) {
                throw new RequestException(9, e, this.requestUrl);
            }
        }

        // Null for a non-redirect status, which ends the loop in request.
        return location;
    }

    private byte[] readResponse() throws RequestException {
        byte[] data;
        try {
            try {
                this.inputStream = this.connection.getInputStream();
            }
            catch(Exception e) {
                // HttpURLConnection throws FileNotFoundException for error statuses such as 404.
                // The error stream is read instead, so the caller receives the server's error body
                // as normal data.
                if((e instanceof FileNotFoundException)) {
                    try {
                        this.inputStream = this.connection.getErrorStream();
                    }
                    catch(Exception ignored) {
                        throw new RequestException(3, e, this.requestUrl);
                    }
                }
                else {
                    throw new RequestException(3, e, this.requestUrl);
                }
            }

            if(this.streamSink == null) {
                int contentLength;
                try {
                    contentLength = this.connection.getContentLength();
                }
                catch(Exception e) {
                    throw new RequestException(4, e, this.requestUrl);
                }

                // The Content-Length header counts compressed bytes, so for a gzip stream the
                // length is ignored and the chunked loop reads the decompressed data.
                if((this.inputStream instanceof GZIPInputStream)) {
                    contentLength = 0;
                }

                // A known length reads into an exact-size array. If the stream ends early (for
                // example, 800 of 1000 bytes), the mismatch becomes code 6.
                if(contentLength > 0) {
                    try {
                        int offset = 0;
                        data = new byte[contentLength];
                        int read;
                        while(offset < contentLength && (read = this.inputStream.read(data, offset, contentLength - offset)) != -1) {
                            offset += read;
                        }

                        if(offset != contentLength) {
                            throw new RequestException(6, "Wrong download length: got " + offset + ", expected " + contentLength, this.requestUrl);
                        }
                    }
                    catch(OutOfMemoryError e) {
                        throw new RequestException(16, e.toString(), this.requestUrl);
                    }
                    catch(Exception e) {
                        throw new RequestException(5, e, this.requestUrl);
                    }
                }
                else {
                    // With no usable length (-1, 0 or gzip), the body is collected in 1024-byte
                    // chunks until end of stream.
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    try {
                        byte[] chunk = new byte[1024];
                        while(true) {
                            int read = this.inputStream.read(chunk);
                            if(read == -1) {
                                break;
                            }

                            buffer.write(chunk, 0, read);
                        }
                        data = buffer.toByteArray();
                        buffer.close();
                    }
                    catch(OutOfMemoryError e) {
                        throw new RequestException(16, e.toString(), this.requestUrl);
                    }
                    catch(Exception e) {
                        throw new RequestException(7, e, this.requestUrl);
                    }
                }

                if(data != null) {
                    int length = data.length;
                }
            }
            else {
                try {
                    int fed = 0;
                    byte[] chunk = new byte[1024];
                    int read;
                    while((read = this.inputStream.read(chunk)) != -1) {
                        for(int i = 0; i < read; ++i) {
                            // Each byte becomes a char from 0 to 255, so multi-byte UTF-8
                            // characters reach the parser one byte at a time.
                            this.streamSink.feed(((char)(chunk[i] & 0xFF)));
                            ++fed;
                        }
                    }
                }
                catch(IllegalArgumentException e) {
                    e.printStackTrace();
                    throw e;
                }
                catch(RuntimeException e) {
                    throw new IllegalArgumentException(e.getMessage());
                }
                catch(OutOfMemoryError e) {
                    e.printStackTrace();
                    throw new RequestException(16, e.toString(), this.requestUrl);
                }
                catch(Exception e) {
                    e.printStackTrace();
                    throw new RequestException(7, e, this.requestUrl);
                }

                data = null;
            }
        }
        finally {
            try {
                if(this.inputStream != null) {
                    this.inputStream.close();
                }
            }
            catch(Exception ignored) {
            }

            this.inputStream = null;
        }

        return data;
    }

    /**
     * Synchronized like execute, but it can still run while execute waits. The thread it starts
     * sees cancelled set and takes the wake-and-close branch of run.
     */
    public synchronized void cancel() {
        this.cancelled = true;
        new Thread(this).start();
    }

    /**
     * Closes whatever the worker has open, which makes a blocked read or write in the worker fail
     * and end its request.
     */
    private void closeResources() {
        try {
            if(this.outputStream != null) {
                this.outputStream.close();
            }
        }
        catch(Exception ignored) {
        }

        this.outputStream = null;

        try {
            if(this.inputStream != null) {
                this.inputStream.close();
            }
        }
        catch(Exception ignored) {
        }

        this.inputStream = null;

        try {
            if(this.connection != null) {
                this.connection.disconnect();
            }
        }
        catch(Exception ignored) {
        }

        this.connection = null;
    }

    @Override
    public void run() {
        // Only the thread started by cancel takes this branch when a cancel precedes the worker's
        // start. It wakes the waiting execute first, then closes the resources.
        if(this.cancelled) {
            synchronized (this) {
                this.notify();
            }
            closeResources();
        }
        else {
            try {
                // Any exception is stored rather than thrown, so execute can turn it into its own
                // outcome after waking.
                this.result = this.request(this.requestUrl);
            }
            catch(Exception e) {
                this.error = e;
            }
            synchronized (this) {
                // finished is set under the same monitor execute waits on, so the notify cannot
                // slip in between the caller's check and its wait.
                this.finished = true;
                this.notify();
            }
        }
    }

    public synchronized boolean isCancelled() {
        return this.cancelled;
    }
}
