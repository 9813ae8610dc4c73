/*
 * Adapts the MIDP HttpConnection interface onto Apache HttpClient. The method and request
 * properties are only collected until createRequest() builds the request, which happens on
 * openOutputStream() or on the first response query; later changes are ignored. That first
 * response query (openInputStream, getResponseCode or a header getter) runs performConnection()
 * once. It attaches any buffered POST body, executes the request with a new DefaultHttpClient and
 * keeps the response for all later queries.
 */
package javax.microedition.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import jg.util.ArrayList;
import jg.util.text.StringHelper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpRequest;

public class HttpConnectionImplUsingHttpClient implements HttpConnection {

	private HttpRequest request;
	private HttpResponse response;
	/**
	 * A ByteArrayOutputStream that buffers the body; it is sized when a content length was given
	 * before the request was built.
	 */
	private OutputStream requestBody;
	private InputStream responseStream;
	private PipedInputStream pipedInput;

	private URL url;
	private boolean connected;
	private Header[] responseHeaders;
	/**
	 * Flat list of alternating entries: a lower-cased key at each even index and its value at the
	 * next index.
	 */
	private ArrayList requestProperties = new ArrayList();
	private String method = "GET";
	/**
	 * -1 means no Content-Length was set; the value is only used to size the POST body buffer and
	 * is not sent as a header.
	 */
	private int contentLength = -1;
	/**
	 * Reused by each getHeaderField(String) call to join values.
	 */
	private StringBuffer headerBuffer = new StringBuffer(100);
	private URI uri;

	public HttpConnectionImplUsingHttpClient(final String urlString) throws MalformedURLException {
		url = new URL(urlString);
		try {
			uri = url.toURI();
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.toString());
		}
	}

	@Override
	public InputStream openInputStream() throws IOException {
		performConnection();
		return responseStream;
	}

	@Override
	public OutputStream openOutputStream() {
		createRequest();
		return requestBody;
	}

	@Override
	public void close() {
		closeOutputStream();
		if (responseStream != null) {
			try {
				responseStream.close();
			} catch (Throwable t) {
				/* ignores this */
			}
			responseStream = null;
		}
	}

	private void closeOutputStream() {
		if (requestBody != null) {
			try {
				requestBody.close();
			} catch (Throwable t) {
				/* ignores this */
			}
			requestBody = null;
		}
	}

	private void createRequest() {
		// Builds the request only once; both openOutputStream() and performConnection() come
		// through here.
		if (request == null) {
			if (method.equalsIgnoreCase("GET")) {
				request = new HttpGet(uri);
			} else if (method.equalsIgnoreCase("POST")) {
				HttpPost post = new HttpPost(uri);
				request = post;
				// The length sizes the body buffer. It has to be set before openOutputStream() or
				// the first response query to take effect.
				if (contentLength >= 0) {
					requestBody = new ByteArrayOutputStream(contentLength);
				} else {
					// unknown length: buffer the body with a growing buffer
					requestBody = new ByteArrayOutputStream();
				}
			} else {
				// Methods other than GET and POST get a request with no body attached.
				request = new BasicHttpRequest(method.toUpperCase(), uri.toString());
			}
			setRequestParameters();
		}
	}

	private void performConnection() throws IOException {
		if (!connected) {
			// Set first so that later queries reuse the same response instead of sending the
			// request again.
			connected = true;
			createRequest();
			if (method.equalsIgnoreCase("POST")) {
				HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) request;
				HttpEntity body;
				if (pipedInput != null){
					body = new BasicHttpEntity();
					((BasicHttpEntity)body).setContent(pipedInput);
				}else{
					// For a POST without openOutputStream(), createRequest() has just made an
					// empty buffer, so an empty body is sent.
					body = new ByteArrayEntity(((ByteArrayOutputStream)requestBody).toByteArray());
				}
				enclosingRequest.setEntity(body);
			}
			HttpClient client = new DefaultHttpClient();
			response = client.execute(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), request);
			HttpEntity responseBody = response.getEntity();
			// A response without an entity gets an empty stream, so openInputStream() does not
			// return null after a successful execute.
			responseStream = responseBody != null ? responseBody.getContent() : new ByteArrayInputStream(new byte[0]);
		}
	}

	private void setRequestParameters() {
		int size = requestProperties.size();
		for (int n = 0; n < size; n += 2) {
			String k = (String) requestProperties.get(n);
			String v = (String) requestProperties.get(n + 1);
			request.setHeader(k, v);
		}
	}

	@Override
	public void setRequestMethod(final String method) {
		this.method = method;
	}

	@Override
	public void setRequestProperty(final String key, final String value) {
		// Keys are lower-cased and trimmed, so "Accept " and "accept" replace one stored value
		// instead of adding a second entry.
		String k = key.toLowerCase().trim();
		String v = value.trim();
		if (!k.equalsIgnoreCase("content-length")) {
			int size = requestProperties.size();
			for (int n = 0; n < size; n += 2) {
				String rk = (String) requestProperties.get(n);
				if (StringHelper.equalsIgnoreCase(rk, k)) {
					requestProperties.set(n + 1, v);
					return;
				}
			}
			requestProperties.add(k);
			requestProperties.add(v);
		} else {
			// A value that is not an integer throws NumberFormatException to the caller.
			contentLength = Integer.parseInt(v);
		}
	}

	@Override
	public int getResponseCode() throws IOException {
		performConnection();
		return response.getStatusLine().getStatusCode();
	}

	@Override
	public String getHeaderField(final String key) throws IOException {
		performConnection();
		Header[] headers = response.getHeaders(key);
		String h = null;
		if (headers != null) {
			int len = headers.length;
			if (len > 0) {
				// Several headers with the same name are joined with commas, so values a and b
				// give "a,b"; no match returns null.
				headerBuffer.setLength(0);
				headerBuffer.append(headers[0].getValue());
				for (int n = 1; n < len; n++) {
					headerBuffer.append(",");
					headerBuffer.append(headers[n].getValue());
				}
				h = headerBuffer.toString();
			}
		}
		return h;
	}

	@Override
	public String getHeaderField(final int n) throws IOException {
		performConnection();
		// All headers are fetched once and cached, so getHeaderField(int) and
		// getHeaderFieldKey(int) index the same array.
		if (responseHeaders == null) {
			responseHeaders = response.getAllHeaders();
		}
		// An index past the last header returns null.
		if (n < responseHeaders.length) {
			return responseHeaders[n].getValue();
		} else {
			return null;
		}
	}

	@Override
	public String getHeaderFieldKey(final int n) throws IOException {
		performConnection();
		if (responseHeaders == null) {
			responseHeaders = response.getAllHeaders();
		}
		if (n < responseHeaders.length) {
			return responseHeaders[n].getName();
		} else {
			return null;
		}
	}

	@Override
	public int getHeaderFieldInt(final String key, final int def) throws IOException {
		String h = getHeaderField(key);
		int n = def;
		try {
			// A missing header passes null, which parseInt rejects, so the default comes back just
			// as for a non-numeric value.
			n = Integer.parseInt(h);
		} catch (Exception e) {
		}
		return n;
	}

	@Override
	public String getEncoding() {
		String encoding = null;
		try {
			// Connection failures are swallowed and reported as null.
			encoding = getHeaderField("content-encoding");
		} catch (IOException e) {
		}
		return encoding;
	}

	@Override
	public long getLength() {
		long length = -1;
		try {
			// A missing or non-numeric length, or a failed connection, yields -1.
			length = Long.parseLong(getHeaderField("content-length"));
		} catch (IOException e) {
		} catch (NumberFormatException e) {
		}
		return length;
	}

}
