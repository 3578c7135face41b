/*
 * Wraps one shared Apache HTTP client for Android callers and adds a file and bitmap cache,
 * background execution and cookie persistence. Every request goes through executeRequest. It
 * serves a cached copy, falls back to the cache when offline, or downloads the bytes and stores
 * them. The execute overloads run that path on the task pool and post the byte, string or bitmap
 * result to the handler. Cookies are read from the memory manager at construction and written back
 * in onDestroy. onDestroy also shuts the connection pool down, so it belongs at the end of the
 * object's life.
 */
package lt.tv.Network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import lt.tv.Config;
import lt.tv.Interfaces.LifeCycle;
import lt.tv.Memory.MemoryManager;
import lt.tv.Tasks.TaskManager;
import lt.tv.Utils.Log;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings({"SameParameterValue", "unused", "WeakerAccess"})
public class NetworkManager implements LifeCycle {
    @SuppressWarnings("WeakerAccess")
    public static final int             TYPE_IMAGE          = 1;

    // Key prefix for persisted cookies: the i-th cookie is stored under this prefix followed by i,
    // counting from 0 without gaps, and every reader stops at the first missing index.
    public static final String          COOKIE_STORE        = "c0okieSt0r3";
    // Joins a cookie's name, value and domain into one stored string, so path, expiry and other
    // attributes are not kept; a stored string that does not split back into exactly three parts
    // is skipped when loading.
    public static final String          COOKIE_SEPARATOR    = "@@@";

    // Shared by all pool threads; the thread-safe connection manager lets concurrent
    // executeRequest calls each borrow their own connection.
    DefaultHttpClient                   httpClient          = null;
    ClientConnectionManager             connectionManager   = null;
    private TaskManager                 taskManager         = null;
    private MemoryManager               memoryManager       = null;
    private Context                     context             = null;
    // True only when the three-argument constructor built the task and memory managers itself,
    // which makes onDestroy responsible for destroying them.
    private boolean                     implicitManagers    = false;
    private android.os.Handler          handler             = null;

    public NetworkManager(Context context, TaskManager taskManager, MemoryManager memoryManager, final android.os.Handler handler, final Config config) {
        this.context = context;
        this.taskManager = taskManager;
        this.memoryManager = memoryManager;
        this.handler = handler;

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        HttpParams params = new BasicHttpParams();
        // Both connect and read timeouts are Config.CONNECTION_TIMEOUT, so a stalled server fails the request
        // instead of blocking a pool thread indefinitely.
        HttpConnectionParams.setConnectionTimeout(params, Config.CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, Config.CONNECTION_TIMEOUT);

        connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        httpClient = new DefaultHttpClient(connectionManager, params);
        // The user agent is overridden only when a config supplies one; otherwise the library
        // default is sent.
        if (config != null && config.getUserAgent() != null) {
            httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, config.getUserAgent());
        }

        /* Restore all cookies */
        if (httpClient.getCookieStore().getCookies().isEmpty()) {
            //the store is empty... load the saved cookies
            for (int i = 0; ; i++) {
                String rawCookie = memoryManager.getString(COOKIE_STORE + i, null);

                if (rawCookie == null)
                    break;

                Log.d("Loading cookie: %s", rawCookie);
                String[] rawCookieParams = rawCookie.split(COOKIE_SEPARATOR);

                //we decypher them and add it
                if (rawCookieParams.length == 3) {
                    // A stored line of the form name@@@value@@@domain becomes a cookie with those
                    // three fields and no other attributes.
                    BasicClientCookie cookie = new BasicClientCookie(rawCookieParams[0], rawCookieParams[1]);

                    cookie.setDomain(rawCookieParams[2]);
                    Log.d("Adding cookie: %s", rawCookieParams[0] + rawCookieParams[1] + rawCookieParams[2]);
                    httpClient.getCookieStore().addCookie(cookie);
                }
            }
        }
    }

    public NetworkManager(Context context, final android.os.Handler handler, final Config config) {
        // Creates its own task pool sized by Config.THREAD_POOL and its own memory manager; the
        // flag is set after the delegated constructor to mark them as owned, so onDestroy tears
        // them down.
        this(context, new TaskManager(Config.THREAD_POOL), new MemoryManager(context), handler, config);
        implicitManagers = true;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network that is also connected; an absent or
        // still-connecting network counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Clears the in-memory store and the persisted copies, walking indexes from 0 until the first
    // empty one, so the cleared cookies are not reloaded by a later constructor.
    public void clearCookies() {
        httpClient.getCookieStore().clear();
        for (int i = 0; ; i++) {
            String rawCookie = memoryManager.getString(COOKIE_STORE + i, "");

            if (rawCookie.length() == 0)
                break;

            memoryManager.removeString(COOKIE_STORE + i);
        }
    }

    public interface ByteRunnable {
        void run(byte[] bytes);
    }

    public interface StringRunnable {
        void run(String string);
    }

    public interface ImageRunnable {
        void run(Bitmap image);
    }

    /* Synchronous execution */
    public boolean executeRequest(final NetworkRequest request, final ByteRunnable callback) {
        // Runs on the calling thread and, when request and callback are both non-null, calls the
        // callback exactly once; it returns true only when real bytes were delivered, and false
        // when the callback received null.
        boolean result = false;

        if (request == null) {
            Log.w("NetworkRequest object not specified.");
        } else if (callback == null) {
            Log.w("ByteRunnable not specified.");
        } else {
            byte[] output = null;

            // With a positive cache timeout, a cached file for the URI is handed over without
            // touching the network.
            if (request.getCacheTimeout() > 0) {
                output = memoryManager.loadFromFile(request.getURI().toString());

                /* First attempt: Just perform a lookup of the cache file. */

                if (output != null) {
                    callback.run(output);
                    result = true;

                    return result;
                }
            }

            // When offline, the cache is consulted even for requests without a cache timeout, and
            // null is delivered if nothing is found.
            if (!isNetworkAvailable()) {
            /* Second attempt: Perform lookup of cache file. */
                output = memoryManager.loadFromFile(request.getURI().toString());

                if (output != null) {
                    callback.run(output);
                    result = true;
                } else {
                    callback.run(null);
                }
            } else {
            /* Third attempt: Perform a download request and finally store. */
                try {
                    //noinspection ConstantConditions
                    HttpResponse response = httpClient.execute(request);
                    // An error status is a failure, so its body is neither cached nor delivered.
                    if (response.getStatusLine().getStatusCode() >= 300) {
                        throw new Exception("Status " + response.getStatusLine());
                    }
                    InputStream is = response.getEntity().getContent();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    byte[] byteBuffer = new byte[Config.DOWNLOAD_BUFFER_SIZE];

                    // Checks interruption per buffer, so shutdownNow() in TaskManager
                    // aborts long downloads between reads.
                    for (int red; (red = bis.read(byteBuffer)) >= 0; ) {
                        if (Thread.interrupted()) {
                            throw new Exception("Running thread was interrupted.");
                        }

                        // Only the first red bytes of the buffer hold data from this read; the
                        // loop ends when read returns -1 at end of stream.
                        baos.write(byteBuffer, 0, red);
                    }

                    bis.close();

                    output = baos.toByteArray();

                    baos.close();
                    is.close();

                } catch (Exception e) {
                    // Connection errors, error statuses and interruptions all end here and are
                    // reported to the caller as a null callback.
                    Log.w("Unable to process query.\nURL: %s\nError: %s", request.getURI().toString(), e.toString());
                    // Releases the connection to the pool, whatever was left unread.
                    request.abort();
                    callback.run(null);

                    // result is still false here.
                    return result;
                }

                // Bytes reach the file cache only after a complete, successful download, keyed by
                // the full URI string and kept for the request's timeout.
                if (request.getCacheTimeout() > 0) {
                    memoryManager.saveToFile(request.getURI().toString(), output, request.getCacheTimeout());
                }

                callback.run(output);
                result = true;
            }
        }

        return result;
    }

    public void execute(final NetworkRequest request, final ByteRunnable callback) {
        // Runs the synchronous path on a pool thread and posts the result to the handler, so the
        // callback runs on the handler's thread; if the pool rejects the task, TaskManager logs it
        // and the callback is never called.
        taskManager.execute(new Runnable() {
            @Override
            public void run() {
                executeRequest(request, new ByteRunnable() {
                    @Override
                    public void run(final byte[] output) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.run(output);
                            }
                        });
                    }
                });
            }
        });
    }

    /* Asynchronous execution */
    public void execute(final NetworkRequest request, final ImageRunnable callback) {
        // A hit in the decoded bitmap cache is delivered synchronously on the caller's thread, not
        // through the handler, and the pool is skipped entirely.
        if (request.getCacheTimeout() > 0) {
            Bitmap output = memoryManager.loadBitmapFromCache(request.getURI().toString());

            /* First attempt: Just perform a deserialized bitmap cache lookup.
                 * Do not enter the processing anymore - no inPurgeable/dither set. */

            if (output != null) {
                callback.run(output);
                return;
            }
        }

        taskManager.execute(new Runnable() {
            @Override
            public void run() {
                executeRequest(request, new ByteRunnable() {
                    @Override
                    public void run(byte[] output) {
                        // Decoding happens on the pool thread; RGB_565 uses two bytes per pixel
                        // instead of four, and dithering softens the lost colour depth.
                        BitmapFactory.Options opt = new BitmapFactory.Options();

                        opt.inDither = true;
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;

                        // Null bytes, or bytes that BitmapFactory cannot decode, give a null
                        // bitmap.
                        final Bitmap processedOutput = output == null ? null : BitmapFactory.decodeByteArray(output, 0, output.length, opt);

                        // The decoded bitmap is cached, so later calls are answered by the
                        // synchronous lookup at the top of this method.
                        if (request.getCacheTimeout() > 0) {
                            memoryManager.saveBitmapToCache(request.getURI().toString(), processedOutput, request.getCacheTimeout());
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.run(processedOutput);
                            }
                        });
                    }
                });
            }
        });
    }

    public void execute(final NetworkRequest request, final StringRunnable callback) {
        taskManager.execute(new Runnable() {
            @Override
            public void run() {
                executeRequest(request, new ByteRunnable() {
                    @Override
                    public void run(byte[] output) {

                        // Bytes are turned into text with the platform default charset; the
                        // response's declared charset is not consulted.
                        final String outputString = output == null ? null : new String(output);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.run(outputString);
                            }
                        });
                    }
                });
            }
        });
    }

    /* Parent lifecycle */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public final void onStop() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        /* Save all cookies */
        for (int i = 0; ; i++) {
            // Every previously saved key is removed first, from index 0 until the first empty one,
            // so a session that ends with fewer cookies leaves no stale higher indexes behind.
            String rawCookie = memoryManager.getString(COOKIE_STORE + i, "");

            if (rawCookie.length() == 0)
                break;

            //wipe the cookie was seen
            memoryManager.removeString(COOKIE_STORE + i);
        }
        // The current cookies are then written under consecutive indexes from 0; for example,
        // three cookies go to 0, 1 and 2, and the next load stops at 3.
        int cookieNum = 0;
        //make up what cookies we have in the store
        List<Cookie> cookies = httpClient.getCookieStore().getCookies();

        //save all the cookies
        for (Cookie cookie : cookies) {
            String rawCookie = cookie.getName() + COOKIE_SEPARATOR + cookie.getValue() + COOKIE_SEPARATOR + cookie.getDomain();

            Log.d("Saving cookie: %s", rawCookie);
            memoryManager.setString(COOKIE_STORE + cookieNum, rawCookie);
            cookieNum++;
        }
        Log.d("Releasing network adapter.");
        // Closes the pooled connections that all requests share.
        connectionManager.shutdown();

        if (implicitManagers) {
            // Only managers this object created are destroyed; deadline 0 means pending tasks are
            // interrupted almost at once by TaskManager's shutdownNow.
            taskManager.onDestroy(0);
            memoryManager.onDestroy();
        }
    }
}
