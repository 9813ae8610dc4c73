package javax.microedition.io;

import java.net.MalformedURLException;

/**
 * Opens HTTP connections only, through Apache HttpClient.
 */
public class Connector {

	public static final int READ = 1;

	public static final int WRITE = 2;

	public static final int READ_WRITE = 3;

	/**
	 * The mode and the timeouts flag are not used: every connection can be read and written.
	 */
	public static HttpConnection open(String url, int mode, boolean timeouts) throws MalformedURLException {
		return new HttpConnectionImplUsingHttpClient(url);
	}
}
