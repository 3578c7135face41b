/*
 * Constants shared across the app, such as the form-encoding charset API.sendReminder uses, plus
 * per-instance window flags and a user agent.
 */
package lt.tv;

/**
 * Default configuration class. 
 */
public class Config 
{
    
    /* GENERAL */ 
    
    public static final float DELTA = (float) 1e-10;
    /**
     * Charset API.sendReminder passes when form-encoding the reminder body.
     */
    public static final String ENCODING = "UTF-8";
    public static final int THREAD_PRIORITY = Thread.MIN_PRIORITY;
    public static final String THREAD_PREFIX = "Thread";
    public static final int THREAD_POOL = 7;
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int DOWNLOAD_BUFFER_SIZE = 4096;
    /**
     * Cast applies before the division; the value is computed once, when the class loads.
     */
    public static final int MAX_RAM_CACHE_SIZE = (int) Runtime.getRuntime().maxMemory() / 4;
    
    /* WINDOW */ 
    
    public boolean windowFullScreen = false;
    public boolean windowTitleBar = false;
    public boolean restartOnResume = false;
    private String userAgent = null;
    
    public String getUserAgent()
    {
        return userAgent;
    }
    public void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }
}
