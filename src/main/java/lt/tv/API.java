/*
 * Client for the TV guide web service: it fetches JSON through the activity's NetworkManager and
 * caches guide and content responses on disk through the activity's memory manager, with an expiry
 * taken from the response header's ttl. It turns these responses into Content and ListItem
 * objects. getContentList and getListItems post their work to the activity's task manager, read
 * the cache first and otherwise send a GET with an OS header. Both paths end in parseContentList
 * or parseListItems, which deliver the result on the UI thread, or null for an empty or malformed
 * response. getListItem loads one show's details and sendReminder posts a show id; neither touches
 * the cache. The small getters map JSON nulls to null or -1, and toLocalTime turns server time
 * strings into epoch milliseconds shifted by the device time zone offset.
 */
package lt.tv;

import android.annotation.SuppressLint;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import lt.tv.Items.Badge;
import lt.tv.Items.Content;
import lt.tv.Items.ListItem;
import lt.tv.Network.NetworkManager;
import lt.tv.Network.NetworkRequest;
import lt.tv.Utils.Log;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API client class.
 */
public class API
{
    public static final String API_CHANNELS = "http://tvguide.example/api/channels/";
    /**
     * Used both as the guide request URL and as its disk cache key; each parsed Content gets this
     * prefix plus its id as url, which getListItems later loads.
     */
    private static final String API_GUIDE = "http://tvguide.example/api/guide/";
    public static final String API_PROGRAMME = "http://tvguide.example/api/programme/";
    public static final String API_CHANNELS_CATEGORIES = "http://tvguide.example/api/channels/categories/";
    public static final String API_PACKAGE_CHANNELS = "http://tvguide.example/api/channels/package/";
    public static final String API_CHANNEL_PACKAGE_PROVIDERS = "http://tvguide.example/api/providers";
    public static final String API_PROVIDER_PACKAGES = "http://tvguide.example/api/packages/provider/";
    public static final String API_SHOWS = "http://tvguide.example/api/shows/";
    public static final String API_SHOWS_CATEGORIES = "http://tvguide.example/api/shows/categories/";
    public static final String API_SHOWS_RECOMMENDED = "http://tvguide.example/api/shows/recomended";
    public static final String API_SEND_REMINDER = "http://tvguide.example/api/reminders/";
    public static final String API_AUTHORIZE = "http://tvguide.example/api";
    /**
     * The trailing '?' means addScreenSize joins its own parameter with '&' rather than adding a
     * second '?'.
     */
    public static final String API_CHANNEL_SEARCH = "http://tvguide.example/api/channels?";
    public static final String API_SHOWS_SEARCH = "http://tvguide.example/api/shows?";
    public static final String API_PROGRAMME_BY_ID = "http://tvguide.example/api/programme/";
    public static final String KEY = "key";
    public static final String APP_ID = "app_id";
    
    /**
     * Supplies the task, network and memory managers, the display metrics and runOnUiThread, so
     * nearly every path below dereferences it.
     */
    private MainActivity activity = null;
    
    /**
     * SimpleDateFormat keeps mutable parse state, so its one user here, toLocalTime, is
     * synchronized; with no zone set it parses in the device default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    public API(MainActivity activity)
    {
        this.activity = activity;
    }
    
    public void authorize()
    {
    }

    /**
     * Get local time from date.
     */
    public synchronized long toLocalTime(String time)
    {
        // Stays 0 for null, empty, the literal text "null" or an unparseable string, so callers
        // get epoch zero instead of an exception.
        long localTime = 0;
        if ((time != null) && (time.length() != 0) && (!time.equals("null"))) 
        {
            try 
            {
               // getTime is epoch milliseconds for the string read as device-local wall time.
               long parsedTime = dateFormat.parse(time).getTime();
               // The offset is the one in force at the show time, so daylight saving is followed.
               int utcOffset = TimeZone.getDefault().getOffset(parsedTime);
               // Example: with a +2 hour offset in force at that instant, 7,200,000 ms is added to
               // the parsed value; with a zero offset the value is unchanged.
               localTime = parsedTime + utcOffset;
            } 
            catch (ParseException e) 
            {
                Log.w("Unable to parse data. Error: %s.", e.toString());
            }
        }
        return localTime;
    }
    
    /**
     * Get string value from JSONObject that may be null.
     */
    public synchronized String getString(JSONObject obj, String name) throws JSONException 
    {
        // isNull is true for both a missing key and an explicit JSON null, so neither case throws
        // here.
        return (obj.isNull(name)) ? null : obj.getString(name);
    }
    
    /**
     * Get int value from JSONObject that may be null.
     */
    public synchronized int getInt(JSONObject obj, String name) throws JSONException 
    {
        // -1 marks a missing or null value; getListItem and sendReminder treat an id of -1 as
        // invalid, so a real -1 cannot be told apart from absence.
        return (obj.isNull(name)) ? -1 : obj.getInt(name);
    }
    
    /**
     * Get float value from JSONObject that may be null.
     */
    public synchronized float getFloat(JSONObject obj, String name) throws JSONException 
    {
        // -1 for missing or null; the double is narrowed to the nearest float.
        return (obj.isNull(name)) ? -1 : (float) obj.getDouble(name);
    }
    
    /**
     * Add screen-size attribute to specified url.
     */
    public synchronized String addScreenSize(String url)
    {
        // Chooses the separator so the parameter extends any existing query: a url without '?'
        // gets '?', one that already has a query gets '&'.
        url += ((url.contains("?")) ? "&" : "?");
        int resolution = activity.getResources().getDisplayMetrics().densityDpi;
        // Only an exact DENSITY_LOW (120 dpi) sends 1; every other density, lower or higher, sends
        // 2.
        url += "screen-size=" + ((resolution == DisplayMetrics.DENSITY_LOW)? "1" : "2"); 
        return url;
    }
    
    /**
     * Content list runnable.
     */
    public static interface MainContentRunnable
    {
        /**
         * Receives the parsed guide contents, or null when loading or parsing failed;
         * parseContentList calls it on the UI thread.
         */
        public void run(ArrayList<Content> contentList);
    }
    
    /**
     * <Content> runnable.
     */
    public static interface ContentRunnable
    {
        /**
         * Receives the filled Content, or null on failure; parseListItems calls it on the UI
         * thread.
         */
        public void run(Content content);
    }
    
    /**
     * <ListItem> runnable.
     */
    public static interface ListItemRunnable
    {
        /**
         * Receives a show detail item or null; getListItem calls it straight from the network
         * callback, not through runOnUiThread.
         */
        public void run(ListItem item);
    }
    
    /**
     * Get contents from guide. You can subscribe on retrieve.
     */
    public void getContentList(final MainContentRunnable runnable)
    {
        // The cache read and any parsing of cached bytes run on the task manager's thread, off the
        // UI thread.
        activity.msGetTaskManager().execute(new Runnable()
        {            
            @Override
            public void run() 
            {
                // Same key parseContentList saves under; a null or empty result counts as a cache
                // miss.
                byte[] bytes = activity.msGetMemoryManager().loadFromFile(API_GUIDE);
                if ((bytes != null) && (bytes.length > 0))
                {
                    try 
                    {
                        // Cached results are delivered after a 500 ms pause; an interrupt only
                        // ends the pause early and parsing still follows.
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e) 
                    {
                    }
                    // fromCache true keeps parseContentList from writing the same bytes back with
                    // a fresh expiry.
                    parseContentList(new String(bytes), runnable, true);
                }
                else
                {
                    // Unlike the content and show requests, the guide URL is not passed through
                    // addScreenSize.
                    NetworkRequest request = new NetworkRequest(API_GUIDE, "GET");
                    request.setHeader("OS", "android");
                    activity.msGetNetworkManager().executeRequest(request, new NetworkManager.ByteRunnable()
                    {
                        public void run(byte[] bytes) 
                        {
                            // A null body becomes a null string, which parseContentList reports to
                            // the callback as null.
                            String s = ((bytes == null) ? null : new String(bytes));
                            parseContentList(s, runnable, false);
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Shared end point for cached and fetched guide data; it runs on whichever thread supplies the
     * bytes and hands every outcome to the UI thread.
     */
    protected void parseContentList(String result, MainContentRunnable runnable, boolean fromCache)
    {
        // Empty input is treated as failure: the callback, if set, gets null and nothing is
        // cached.
        if ((result == null) || (result.length() == 0)) 
        {
            if (runnable != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        runnable.run(null);
                    }                                
                });
            }
            return;
        }
        
        try 
        {
            Log.d("getContentList: %s.", result);

            // Final so the UI-thread runnable below can capture it; it is complete before that
            // runnable is posted.
            final ArrayList<Content> array = new ArrayList<Content>();

            // parse JSON response
            JSONObject obj = new JSONObject(result);
            // A missing header throws JSONException, which ends in the catch below and yields
            // null.
            JSONObject header = obj.getJSONObject("header");
            
            // get TTL
            if (header.has("ttl") && (!fromCache))
            {
                // ttl is in seconds: a ttl of 3600 stores an expiry of now plus 3,600,000 ms. The
                // raw response is cached whole, so a later cache hit is parsed exactly as a fresh
                // fetch would be.
                long ttl = getInt(header, "ttl");
                activity.msGetMemoryManager().saveToFile(API_GUIDE, result.getBytes(), ((ttl * 1000) + System.currentTimeMillis()));
            }
            
            // get data
            JSONArray data = obj.getJSONArray("data");
            // Each entry needs id, title and orderId; one missing field throws and the whole list
            // is reported as null.
            for (int i=0;i<data.length();i++)
            {
                JSONObject content = data.getJSONObject(i);
                int id = content.getInt("id");
                // The url is API_GUIDE followed by the id, for example id 7 gives the guide URL
                // ending in 7; getListItems loads that url and also uses it as the cache key.
                array.add(new Content(id, content.getString("title"), content.getInt("orderId"), API_GUIDE + id));
            }
            
            // run on ui thread
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() 
                {
                    runnable.run(array);
                }
            });
        }
        catch (JSONException e)
        {
            Log.w("Unable to parse JSON. Error: %s.", e.toString());

            // call runnable with null array
            if (runnable != null)
            {
                // Same null signal as an empty response, so callers handle both failures alike.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        runnable.run(null);
                    }                                
                });
            }
        }
    }
    
    /**
     * Get items for specified content. Content must have url for retrieval.
     */
    public void getListItems(final Content content, final ContentRunnable runnable)
    {
        // Delegates with overrideCache false, so a cached copy is preferred.
        getListItems(content, runnable, false);
    }
    
    /**
     * Get items for specified content. Content must have url for retrieval.
     */
    public void getListItems(final Content content, final ContentRunnable runnable, final boolean overrideCache)
    {
        // For null content or a null url the call only logs; the runnable is not called in either
        // case.
        if (content == null)
        {
            Log.w("Specified content is null.");
        }
        else if (content.url == null)
        {
            Log.w("Content url not specified.");
        }
        else
        {
            // The logged url carries the screen-size parameter, while the cache below is keyed by
            // the bare content.url.
            Log.d("Getting data for url: %s", addScreenSize(content.url));
            
            // execute on thread
            activity.msGetTaskManager().execute(new Runnable()
            {
                @Override
                public void run() 
                {
                    // is this url cached?
                    byte[] bytes = activity.msGetMemoryManager().loadFromFile(content.url);
                    // overrideCache ignores the cached bytes although they are still loaded; the
                    // network response then replaces the cache entry for content.url.
                    if ((!overrideCache) && (bytes != null) && (bytes.length > 0))
                    {
                        // Cached data is parsed at once on this task thread, without the pause
                        // getContentList adds.
                        parseListItems(new String(bytes), content, runnable, true);
                    }
                    else
                    {
                        // create new request
                        try 
                        {
                            // Only the request URL gets screen-size; the cache key remains
                            // content.url without it.
                            NetworkRequest request = new NetworkRequest(addScreenSize(content.url), "GET");
                            request.setHeader("OS", "android");
                            activity.msGetNetworkManager().executeRequest(request, new NetworkManager.ByteRunnable()
                            {
                                @Override
                                public void run(byte[] bytes) 
                                {
                                    String s = ((bytes == null) ? null : new String(bytes));
                                    parseListItems(s, content, runnable, false);
                                }                                
                            });
                        }
                        catch (IllegalArgumentException e) 
                        {
                            // Only logged; the runnable is not called when the request cannot be
                            // built or sent.
                            Log.e("could not execute request");
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Fills the given content in place: sets its type, appends to content.items, marks it filled,
     * sorts, then calls back on the UI thread. Items are appended, not replaced, so parsing into
     * an already filled Content adds to its old items.
     */
    public void parseListItems(String result, Content content, ContentRunnable runnable, boolean fromCache)
    {
        // Empty input means failure: the callback, if set, gets null and the content is left
        // untouched.
        if ((result == null) || (result.length() == 0)) 
        {
            if (runnable != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        runnable.run(null);
                    }                                
                });
            }
            return;
        }
        
        // some debug
        android.util.Log.i("debug", "length: " + result.length() + ". from cache: " + fromCache);
                    
        try 
        {
            Log.d("getListItems: %s.", result);

            // parse JSON response
            JSONObject obj = new JSONObject(result);
            JSONObject header = obj.getJSONObject("header");
            // view picks the branch below; an unknown view leaves type and items as they were, yet
            // the content is still marked filled, sorted and passed to the callback.
            String type = header.getString("view");
            
            // get TTL
            if (header.has("ttl") && (!fromCache) && (activity != null))
            {
                long ttl = getInt(header, "ttl");
                // Stored under content.url, the key getListItems reads; ttl is in seconds, as in
                // parseContentList, and only network results reach this line.
                activity.msGetMemoryManager().saveToFile(content.url, result.getBytes(), ((ttl * 1000) + System.currentTimeMillis()));
            }
            
            // get data according to type
            if ("channel-list".equals(type)) // channel list
            {
                // Each channel entry becomes one item holding its current show, the next show, a
                // logo, an order and its own sorted show list.
                content.type = Content.Type.CHANNEL_LIST;
                JSONArray data = obj.getJSONArray("data");
                for (int i=0;i<data.length();i++)
                {
                    JSONObject dataObj = data.getJSONObject(i);
                    
                    // get show-list
                    ArrayList<ListItem> showList = new ArrayList<ListItem>();
                    // shows is optional; a channel without it gets an empty list, not null.
                    if (!dataObj.isNull("shows"))
                    {
                        JSONArray showListArr = dataObj.getJSONArray("shows");
                        for (int j=0;j<showListArr.length();j++)
                        {
                            JSONObject showListObj = showListArr.getJSONObject(j);
                            ArrayList<Badge> badges = new ArrayList<Badge>();
                            
                            if(!showListObj.isNull("badges"))
                            {
                                JSONArray badgeArr = showListObj.getJSONArray("badges");
                                for (int k = 0; k<badgeArr.length(); k++)
                                {
                                    // Each badge needs title and color; either one missing throws
                                    // and fails the whole response.
                                    Badge badge = new Badge(badgeArr.getJSONObject(k).getString("title"), badgeArr.getJSONObject(k).getString("color"));
                                    badges.add(badge);
                                }
                            }
                            
                            // A missing id gives -1 and missing times give 0 through toLocalTime.
                            showList.add(new ListItem(getInt(showListObj, "id"), getString(showListObj, "title"), toLocalTime(getString(showListObj, "start")), toLocalTime(getString(showListObj, "end")), badges));
                        }
                    }
                    
                    // sort show list
                    showList = ListItem.sort(showList);
                    
                    // get show badge items
                    ArrayList<Badge> badgeItems = new ArrayList<Badge>();
                    if(!dataObj.isNull("showBadges"))
                    {
                        JSONArray items = dataObj.getJSONArray("showBadges");
                        for (int j=0;j<items.length();j++)
                        {
                            Badge item = new Badge(items.getJSONObject(j).getString("title"), items.getJSONObject(j).getString("color"));
                            badgeItems.add(item);
                        }
                    }
                    
                    // add item
                    ListItem item = new ListItem(getInt(dataObj, "id"), getString(dataObj, "title"),
                                                 getString(dataObj, "showTitle"), toLocalTime(getString(dataObj, "showStart")), toLocalTime(getString(dataObj, "showEnd")), showList,
                                                 getString(dataObj, "nextShowTitle"), toLocalTime(getString(dataObj, "nextShowStart")),
                                                 getString(dataObj, "logoUrl"), getInt(dataObj, "orderId"));
                    // The show list was sorted before it was attached; the channel items
                    // themselves are sorted with all others after the branch.
                    content.items.add(item);
                }
            }
            else if ("show-list".equals(type)) // show list
            {
                // Set first, but the check after the loop can still change it.
                content.type = Content.Type.SHOW_LIST;
                JSONArray data = obj.getJSONArray("data");
                for (int i=0;i<data.length();i++)
                {
                    JSONObject dataObj = data.getJSONObject(i);
                    
                    // get badge items
                    ArrayList<Badge> badgeItems = new ArrayList<Badge>();
                    // badges and genre are both optional here; absent or null gives an empty list.
                    if (!dataObj.isNull("badges"))
                    {
                        JSONArray items = dataObj.getJSONArray("badges");
                        for (int j=0;j<items.length();j++)
                        {
                            Badge item = new Badge(items.getJSONObject(j).getString("title"), items.getJSONObject(j).getString("color"));
                            badgeItems.add(item);
                        }
                    }
                    
                    // get genre items
                    ArrayList<String> genreItems = new ArrayList<String>();
                    if (!dataObj.isNull("genre"))
                    {
                        JSONArray items = dataObj.getJSONArray("genre");
                        for (int j=0;j<items.length();j++)
                        {
                            // Each genre entry is read as a string.
                            genreItems.add(items.getString(j));
                        }
                    }
                    
                    // add item
                    ListItem item = new ListItem(getInt(dataObj, "id"), getString(dataObj, "title"),
                            toLocalTime(getString(dataObj, "start")), toLocalTime(getString(dataObj, "end")), badgeItems,
                            genreItems, getString(dataObj, "channelIconUrl"), getInt(dataObj, "orderId"), getString(dataObj, "season"), getString(dataObj, "episode"), getString(dataObj, "pg"));
                    content.items.add(item);
                    
                }

                // switch to event list if the content passes the temporary check
                if (Content.eventListTemporaryCheck(content))
                {
                    // Runs only after the loop, when content.items holds every parsed show, and
                    // turns a show list into EVENT_LIST when Content.eventListTemporaryCheck
                    // passes.
                    content.type = Content.Type.EVENT_LIST;
                }
            }
            else if ("event-list".equals(type)) // event list
            {
                // Parsed field for field like show-list, but the type is fixed to EVENT_LIST with
                // no check.
                content.type = Content.Type.EVENT_LIST;
                JSONArray data = obj.getJSONArray("data");
                for (int i=0;i<data.length();i++)
                {
                    JSONObject dataObj = data.getJSONObject(i);
                    
                    // get badge items
                    ArrayList<Badge> badgeItems = new ArrayList<Badge>();
                    if (!dataObj.isNull("badges"))
                    {
                        JSONArray items = dataObj.getJSONArray("badges");
                        for (int j=0;j<items.length();j++)
                        {
                            Badge item = new Badge(items.getJSONObject(j).getString("title"), items.getJSONObject(j).getString("color"));
                            badgeItems.add(item);
                        }
                    }
                    
                    // get genre items
                    ArrayList<String> genreItems = new ArrayList<String>();
                    if (!dataObj.isNull("genre"))
                    {
                        JSONArray items = dataObj.getJSONArray("genre");
                        for (int j=0;j<items.length();j++)
                        {
                            genreItems.add(items.getString(j));
                        }
                    }
                    
                    // add item
                    ListItem item = new ListItem(getInt(dataObj, "id"), getString(dataObj, "title"),
                                                          toLocalTime(getString(dataObj, "start")), toLocalTime(getString(dataObj, "end")), badgeItems, genreItems,
                                                          getString(dataObj, "channelIconUrl"), getInt(dataObj, "orderId"), getString(dataObj, "season"), getString(dataObj, "episode"), getString(dataObj, "pg"));
                    content.items.add(item);

                }
            }
            else if ("show-grid".equals(type)) // grid list
            {
                // Grid items carry a cover and a channel logo in place of badges and genres.
                content.type = Content.Type.SHOW_GRID;
                JSONArray data = obj.getJSONArray("data");
                for (int i=0;i<data.length();i++)
                {
                    JSONObject dataObj = data.getJSONObject(i);
                                       
                    // add item
                    ListItem item = new ListItem(getInt(dataObj, "id"), getString(dataObj, "title"),
                                                          toLocalTime(getString(dataObj, "start")), toLocalTime(getString(dataObj, "end")),
                                                          getString(dataObj, "cover"), getString(dataObj, "channelLogoUrl"),
                                                          getInt(dataObj, "orderId"));
                    content.items.add(item);

                }
            }
            else if ("grouped-list".equals(type)) // grouped list
            {
                // Each entry is a titled group whose children carry only id and title.
                content.type = Content.Type.GROUPED_LIST;
                JSONArray data = obj.getJSONArray("data");
                for (int i=0;i<data.length();i++)
                {
                    JSONObject dataObj = data.getJSONObject(i);
                    
                    // get grouped item
                    ArrayList<ListItem>groupItems = new ArrayList<ListItem>();
                    {
                        // Unlike the optional arrays elsewhere, items is required: a missing items
                        // array throws and fails the whole response, and each child needs id and
                        // title.
                        JSONArray items = dataObj.getJSONArray("items");
                        for (int j=0;j<items.length();j++)
                        {
                            ListItem item = new ListItem(items.getJSONObject(j).getInt("id"), items.getJSONObject(j).getString("title"));
                            groupItems.add(item);
                        }
                    }
                    // get PG
                    String pg = dataObj.optString("pg");
                    // add item
                    ListItem item = new ListItem(getInt(dataObj, "id"), getString(dataObj, "title"), groupItems, getInt(dataObj, "orderId"), pg);
                    content.items.add(item);
                }
            }
            else if ("plain-list".equals(type)) // plain list list
            {
                // Plain items carry an icon url, an order and pg, with no times, badges or genres.
                content.type = Content.Type.PLAIN_LIST;
                JSONArray data = obj.getJSONArray("data");
                for (int i=0;i<data.length();i++)
                {
                    JSONObject dataObj = data.getJSONObject(i);
                    // get PG
                    String pg = dataObj.optString("pg");
                    // pg is read with optString here as well, so a missing one is an empty string.
                    ListItem item = new ListItem(getInt(dataObj, "id"), getString(dataObj, "title"), getString(dataObj, "iconUrl"), getInt(dataObj, "orderId"), pg);
                    content.items.add(item);
                }
            }
            
            // fill content
            content.filled = true;
            // Covers every view type, including items already present before this call; the sorted
            // list ListItem.sort returns takes the place of the old one.
            content.items = ListItem.sort(content.items);
            
            // run on ui thread
            if (runnable != null)
            {
                // Posted only after content is filled and sorted, so the UI thread sees the
                // finished object.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        runnable.run(content);
                    }                                
                });
            }
            
        }
        catch (JSONException e)
        {
            Log.w("Unable to parse JSON. Error: %s.", e.toString());
            
            // call runnable with null content
            if (runnable != null)
            {
                // On a parse error content may already hold the items parsed so far, but the
                // callback gets null.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        runnable.run(null);
                    }                                
                });
            }
        }
    }
    
    /**
     * Get item details. Adds runnable as subscriber.
     */
    public void getListItem(int id, final ListItemRunnable runnable)
    {
        // Built before the id check so the callback below can use it in its log message.
        String url = API_SHOWS + id;
        // -1 is what getInt returns for a missing id; the request is skipped and the runnable is
        // not called.
        if (id == -1)
        {
            Log.w("Specified id is wrong.");
        }
        else
        {
            Log.d("Getting data for url: %s", url);
            
            // create new request
            NetworkRequest request = new NetworkRequest(addScreenSize(url), "GET");
            request.setHeader("OS", "android");
            // Uses execute with a string callback rather than executeRequest, and never reads or
            // writes the disk cache.
            activity.msGetNetworkManager().execute(request, new NetworkManager.StringRunnable()
            {
                @Override
                public void run(String result) 
                {
                    // An empty or null body delivers null to the runnable.
                    if ((result == null) || (result.length() == 0)) 
                    {
                        Log.w("Result is empty for url: %s", url);
                        runnable.run(null);
                        return;
                    }
                    
                    try 
                    {
                        Log.d("getListItem: %s.", result);
                        
                        // parse JSON response
                        JSONObject obj = new JSONObject(result);
                        // All fields sit under data; no header or ttl is read for details.
                        JSONObject data = obj.getJSONObject("data");
                        
                        // get genres
                        ArrayList<String> arrGenres = new ArrayList<String>();
                        if (!data.isNull("genre"))
                        {
                            JSONArray genres = data.getJSONArray("genre");
                            for (int i=0;i<genres.length();i++)
                            {
                                // get(i).toString() accepts any JSON value in genre; a number, for
                                // example, becomes its text.
                                arrGenres.add(genres.get(i).toString());
                            }
                        
                        }
                        
                        // get badge items
                        ArrayList<Badge> badgeItems = new ArrayList<Badge>();
                        if (!data.isNull("badges"))
                        {
                            JSONArray items = data.getJSONArray("badges");
                            for (int j=0;j<items.length();j++)
                            {
                                Badge item = new Badge(items.getJSONObject(j).getString("title"), items.getJSONObject(j).getString("color"));
                                badgeItems.add(item);
                            }
                        }
                        
                        // get related shows
                        ArrayList<ListItem>arrRelatedShows = new ArrayList<ListItem>();
                        // Each related show needs id, title, channelIconUrl and start; one missing
                        // field fails the whole detail and yields null.
                        if (!data.isNull("related-shows"))
                        {
                            JSONArray relatedShows = data.getJSONArray("related-shows");
                            for (int i=0;i<relatedShows.length();i++)
                            {
                                JSONObject show = relatedShows.getJSONObject(i);
                                ListItem item = new ListItem(show.getInt("id"),
                                        show.getString("title"),
                                        show.getString("channelIconUrl"),
                                        toLocalTime(show.getString("start")));
                                arrRelatedShows.add(item);
                            }
                        }
                        
                        // sort related shows
                        arrRelatedShows = ListItem.sort(arrRelatedShows);
                        
                        // add details item
                        ListItem item = new ListItem(getInt(data, "id"),
                                getString(data, "title"),
                                toLocalTime(getString(data, "start")),
                                getInt(data, "episode"),
                                getString(data, "season"),
                                getString(data, "title-original"),
                                getString(data, "year"),
                                getString(data, "country"),
                                getString (data, "type"),
                                arrGenres,
                                getString(data, "actors"),
                                getString(data, "director"),
                                badgeItems,
                                getString(data, "imdb-url"),
                                getFloat(data, "imdb-rating"),
                                getString(data, "wikipedia-url"),
                                getString(data, "show-url"),
                                getString(data, "youtube-url"),
                                getString(data, "photo-url"),
                                getString(data, "description"),
                                getString(data, "channelLogoUrl"),
                                getString(data, "uri"), 
                                arrRelatedShows,       
                                getString(data, "pg"));
                        
                        // The item above reads episode with getInt (-1 when absent) while season
                        // stays a string, and imdb-rating is -1 when absent; the runnable runs on
                        // the network callback's thread.
                        runnable.run(item);
                    }
                    catch (JSONException e)
                    {
                        Log.w("Unable to parse JSON. Error: %s.", e.toString());
                        
                        // call runnable with null item
                        if (runnable != null)
                        {
                            runnable.run(null);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Send reminder to API.
     */
    public void sendReminder(int id)
    {
        // -1 is the getInt value for a missing id, so nothing is sent.
        if (id == -1)
        {
            Log.w("Specified id is wrong.");
        }
        else
        {            
            // create new request
            NetworkRequest request = new NetworkRequest(API_SEND_REMINDER, "POST");
            // The POST goes to the fixed reminders endpoint; only the body names the show.
            request.setHeader("OS", "android");
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            // The id is sent as the form field show-id.
            list.add(new BasicNameValuePair("show-id", String.valueOf(id)));
            try 
            {
                // Config.ENCODING names the charset; if it were unsupported the request would
                // still be sent, with no body.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, Config.ENCODING);
                request.setEntity(entity);
            }
            catch (UnsupportedEncodingException e) 
            {
                Log.e("Unable to add show id as post parameter. Error: %s", e.toString());
            }
            // The reply is only logged; no callback reports whether the reminder succeeded.
            activity.msGetNetworkManager().execute(request, new NetworkManager.StringRunnable()
            {
                @Override
                public void run(String result) 
                {
                    Log.print("Reminder sent: " + result);
                }
            });
        }
    }
}
