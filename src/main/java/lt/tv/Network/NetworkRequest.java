package lt.tv.Network;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * HTTP request of any method for NetworkManager. A cache timeout in ms, when given, makes the
 * answer cacheable until that long from the request's creation.
 */
public class NetworkRequest extends HttpEntityEnclosingRequestBase {
	private String method = null;
	/**
	 * 0 means the answer is not cached.
	 */
	private long validUntil = 0;
	
	public NetworkRequest(String url, String method) {
		this(url, method, 0);
	}
	
	public NetworkRequest(String url, String method, long cacheTimeout) {
		this.method = method;
		// Throws IllegalArgumentException for a malformed url.
		setURI(URI.create(url));
		// A timeout of zero or less leaves validUntil at 0. A timeout of 60000 gives creation time
		// plus one minute.
		if (cacheTimeout > 0)
			validUntil = System.currentTimeMillis() + cacheTimeout;
	}
	
	/**
	 * The entity-enclosing base allows a body with any method. The name is returned as given.
	 */
	@Override
	public String getMethod() {
		return method;
	}
	
	/** Time in ms until which the answer may be served from the cache; 0 when it is not cached. */
	public long getCacheTimeout() {
		return validUntil;
	}
}
