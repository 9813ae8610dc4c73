/*
 * Keeps an in-memory cookie store with three levels of keys. The host key is "S" for secure or "H"
 * for plain, followed by the host. Under it come paths ending in "/", and under each path the
 * cookie names. Set-Cookie headers read from a connection are parsed into this store and saved to
 * persistence slot -6. Each outgoing request gets one cookie header built from the best-matching
 * host and path table. Every public entry point first checks isCookieEnabled, which returns false
 * here, so those calls do nothing.
 */
package jg.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

import jg.Oracle;
import jg.platform.DataPersistence;
import jg.util.ArrayList;
import jg.util.text.StringHelper;

public class CookieManager {
	private static boolean dirty;
	private static final Hashtable cookieStore = new Hashtable(0);
	private static boolean loadedFromRms = false;

	/**
	 * Tries the most specific table first, in this order: secure subdomain, secure bare domain,
	 * plain subdomain, plain bare domain. It stops at the first hit, so pairs from different
	 * tables are never combined.
	 */
	public static void writeCookiesToRequestHeader(URLParser url, ArrayList headerProperties) {
		if (isCookieEnabled()) {
			Hashtable map = null;
			StringBuffer buffer = new StringBuffer();
			// Try secure first for secure connections:
			if (url.isSecure()) {
				map = findCookieTable(buffer, true, url.getSubdomain(), url.getDomain(), url.getPath());
				if (map == null) {
					map = findCookieTable(buffer, true, null, url.getDomain(), url.getPath());
				}
			}
			// Always try normal cookies too:
			if (map == null) {
				map = findCookieTable(buffer, false, url.getSubdomain(), url.getDomain(), url.getPath());
				if (map == null) {
					map = findCookieTable(buffer, false, null, url.getDomain(), url.getPath());
				}
			}

			if (map != null) {
				// The earlier buffer served as scratch for lookup keys, so a fresh one collects
				// the name=value pairs, joined by semicolons.
				buffer = new StringBuffer();

				Enumeration e = map.keys();
		        while (e.hasMoreElements()) {
		        	if (buffer.length() > 0) {
		        		buffer.append(";");
		        	}

		        	String key = (String) e.nextElement();
		        	String value = (String) map.get(key);
		        	if (value == "") {
			        	buffer.append(key);
		        	} else {
			        	buffer.append(key).append("=").append(value);
		        	}
		        }

		        // Set the cookie header:
		        HttpTransaction.addHeaderProperty(headerProperties, "cookie", buffer.toString(), true);
			}
		}
	}

	/**
	 * Builds the host key in temp, then picks the stored path that is the longest prefix of the
	 * request path. For request path "/a/b/c" with tables "/" and "/a/", "/a/" wins. Returns null
	 * when the host key or any matching path is absent.
	 */
	private static Hashtable findCookieTable(StringBuffer temp, boolean secure, String subdomain, String domain, String path) {
		Hashtable result = null;
		temp.setLength(0);
		if (secure) {
			temp.append("S");
		} else {
			temp.append("H");
		}
		if (subdomain != null) {
			temp.append(subdomain);
		}
		temp.append(domain);

		Hashtable map = (Hashtable) cookieStore.get(temp.toString());
		if (map != null) {
			// Check all paths we have:
			Enumeration e = map.keys();
			String bestPath = null;
	        while (e.hasMoreElements()) {
	        	String p = (String) e.nextElement();
	        	if (path.startsWith(p)) {
	        		// Check if best
	        		if (bestPath == null || bestPath.length() < p.length()) {
	        			bestPath = p;
	        		}
	        	}
	        }

	        if (bestPath != null) {
				result = (Hashtable) map.get(bestPath);
	        }
		}

		return result;
	}

	public static void readCookiesFromConnection(URLParser url, HttpConnection c) throws IOException {
	    if (isCookieEnabled()) {
	        // Get cookies section
	        int errorCount = 0;
	        // Header indices are scanned until three consecutive null keys, so a single gap in the
	        // numbering does not end the scan.
	        for (int i = 0; errorCount < 3; i++) {
		        String s = c.getHeaderFieldKey(i);
		        if (s == null) {
		        	errorCount++;
		        } else {
		        	errorCount = 0;
	            	if (StringHelper.equalsIgnoreCase(s, "set-cookie")) {
	            		String value = c.getHeaderField(i);
						registerNewCookie(url, value);
	            	}
		        }
	        }

	        // Save cookies to the rms:
	        saveToRms();
	    }
	}

	/**
	 * Splits a Set-Cookie value on ";" and each part on "=". Names are trimmed and lower-cased,
	 * values are trimmed, and a part without "=" gets an empty value. For "id=7; Path=/x" the
	 * table holds id to 7 and path to /x.
	 */
	private static void registerNewCookie(URLParser url, String cookieValue) {
	    String[] cookieParts = StringHelper.split(cookieValue, ";");
	    Hashtable cookie = new Hashtable(1);
	    for (int i = 0; i < cookieParts.length; i++) {
	    	String[] cookiePartParts = StringHelper.split(cookieParts[i], "=");
	        String key = cookiePartParts[0].trim().toLowerCase();
	        String value = cookiePartParts.length == 1 ? "" : cookiePartParts[1].trim();

	        cookie.put(key, value);
	    }
	    registerNewCookie(url, cookie);
	}

	/**
	 * Strips the domain, path, secure, expires and httponly attributes so only cookie pairs stay,
	 * and stores nothing when none remain.
	 */
	private static void registerNewCookie(URLParser url, Hashtable cookie) {
		// Check parts:
		String domain = (String) cookie.remove("domain");
		String path = (String) cookie.remove("path");
		boolean secure = cookie.remove("secure") != null;
		cookie.remove("expires");
		cookie.remove("httponly");

		if (!cookie.isEmpty()) {
			StringBuffer temp = new StringBuffer();
			temp.append(secure ? "S" : "H");
			// A domain attribute replaces the connection's host outright, subdomain included.
			if (domain != null) {
				temp.append(domain);
			} else {
				if (url.getSubdomain() != null) {
					temp.append(url.getSubdomain());
				}
				temp.append(url.getDomain());
			}

			// Download current entry:
			String key = temp.toString();
			Hashtable hostMap = (Hashtable) cookieStore.get(key);
			if (hostMap == null) {
				hostMap = new Hashtable(1);
				cookieStore.put(key, hostMap);
			}

			// Update/Add new cookie:
			temp.setLength(0);
			// Paths are stored starting and ending with "/", so "/x" becomes "/x/", and a missing
			// or relative path becomes "/".
			if (path != null && path.startsWith("/")) {
				temp.append(path);
				if (!path.endsWith("/")) {
					temp.append("/");
				}
			} else {
				temp.append("/");
			}
			key = temp.toString();
			Hashtable map = (Hashtable) hostMap.get(key);
			// An existing table for the same host and path is updated in place, so cookies with
			// other names survive.
			if (map == null) {
				hostMap.put(key, cookie);
			} else {
				// Update values:
				Enumeration e = cookie.keys();
		        while (e.hasMoreElements()) {
		        	key = (String) e.nextElement();
		        	map.put(key, cookie.get(key));
		        }
			}

			dirty = true;
		}
	}

	// --------------------------------------------------------------
	// RMS Save / Load Code
	// --------------------------------------------------------------

	static void saveToRms() {
		initializeFromRms();
		if (dirty) {
			dirty = false;
			DataPersistence platform = Oracle.getDataPersistence();
		    // An empty store deletes slot -6 rather than writing an empty record.
		    if (cookieStore.isEmpty()) {
		    	// No cookies to store, delete it:
		    	platform.deleteSlot(-6);
		    } else {
			    try {
			        ByteArrayOutputStream baos = new ByteArrayOutputStream();
			        DataOutputStream dos = new DataOutputStream(baos);

			        // Write cookies:
					// Host count:
			        dos.writeInt(cookieStore.size());
					// Layout is an int host count, then for each host its UTF key and an int path
					// count. For each path come its UTF path and an int pair count, then each name
					// and value as UTF strings.
					Enumeration eHost = cookieStore.keys();
					while (eHost.hasMoreElements()) {
						String host = (String) eHost.nextElement();
						// Host:
						dos.writeUTF(host);
						// Paths count:
						Hashtable paths = (Hashtable) cookieStore.get(host);
						dos.writeInt(paths.size());
						Enumeration ePaths = paths.keys();
						while (ePaths.hasMoreElements()) {
							String path = (String) ePaths.nextElement();
							// Path:
							dos.writeUTF(path);
							// Values count:
							Hashtable values = (Hashtable) paths.get(path);
							dos.writeInt(values.size());
							Enumeration eValues = values.keys();
							while (eValues.hasMoreElements()) {
								String name = (String) eValues.nextElement();
								dos.writeUTF(name);

								String value = (String) values.get(name);
								dos.writeUTF(value);
							}
						}
					}

			        // Store array in rms:
			        byte[] data = baos.toByteArray();
			        platform.saveSlot(-6, data);
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
		    }
		}
	}

	static void initializeFromRms() {
		// Runs at most once: loadedFromRms is set before reading, so a corrupt slot is not
		// retried, and hosts read before an exception stay in the store.
		if (isCookieEnabled() && !loadedFromRms) {
			loadedFromRms = true;
			dirty = false;
			DataPersistence platform = Oracle.getDataPersistence();
			byte[] data = platform.loadSlot(-6);
			if (data != null) {
				try {
			        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));

			        // Read cookies:
					// Host count:
					int sizeHosts = dis.readInt();
					for (int i = 0; i < sizeHosts; i++) {
						// Host:
						String host = dis.readUTF();
						// Paths count:
						int sizePaths = dis.readInt();
						Hashtable paths = new Hashtable(sizePaths);
						cookieStore.put(host, paths);
						for (int j = 0; j < sizePaths; j++) {
							// Path:
							String path = dis.readUTF();
							// Values count:
							int sizeValues = dis.readInt();
							Hashtable values = new Hashtable(sizeValues);
							paths.put(path, values);
							for (int k = 0; k < sizeValues; k++) {
								// Put value in hashtable:
								values.put(dis.readUTF(), dis.readUTF());
							}
						}
					}
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
			}
		}
	}

	public static boolean isCookieEnabled() {
		return false;
	}
}
