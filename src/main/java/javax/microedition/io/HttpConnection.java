/*
 * Declares the HTTP request and response calls on the object that Connector.open returns for a
 * URL: request method and headers, body streams, status code, and response headers by name or
 * index.
 */
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The MIDP HTTP connection, as far as the program uses it.
 */
public interface HttpConnection {

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	void close() throws IOException;

	void setRequestMethod(String method) throws IOException;

	void setRequestProperty(String key, String value) throws IOException;

	int getResponseCode() throws IOException;

	String getHeaderField(String name) throws IOException;

	String getHeaderField(int n) throws IOException;

	/**
	 * Index n matches getHeaderField(n), so the two calls list each header's name with its value.
	 */
	String getHeaderFieldKey(int n) throws IOException;

	int getHeaderFieldInt(String name, int def) throws IOException;

	String getEncoding();

	long getLength();
}
