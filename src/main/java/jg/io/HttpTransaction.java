/*
 * Performs one HTTP request on a worker thread through the Java ME Connector and HttpConnection
 * API and keeps the response code, headers and body for the caller. execute runs
 * performConnection, which opens the connection, sends headers and any upload body, reads the
 * status, stores cookies, and repeats while a redirect is followed. The body is then read either
 * to the Content-Length or until the stream ends. Afterwards the transaction is handed to
 * HttpManager, so its callback runs on the thread that polls there, and the streams and connection
 * are closed. A failure anywhere in the exchange leaves responseCode at -1.
 */
package jg.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import jg.util.ArrayList;
import jg.util.text.StringHelper;

public class HttpTransaction {

    private volatile HttpConnection connection;
    private volatile InputStream responseStream;
    private volatile OutputStream requestStream;

    /**
     * Response body; trimmed to the bytes received when the stream ends early, and left null when
     * the exchange fails before the body is read.
     */
    byte[] content;
    private volatile int bytesRead;
    /**
     * -1 means the length is unknown, and the body is then read until the stream ends.
     */
    private volatile int contentLength = -1;
    private volatile int readOffset = -1;

    final HttpSession session;
    int responseCode;
    boolean userCallbackCalled;
    private String url;
    private final ArrayList requestHeaders;
    private final Callback callback;
    private final int transactionId;
    /**
     * Decremented on each followed redirect; at 0, a 3xx response is kept as the final answer.
     */
    private int redirectsLeft;
    private URLParser urlParser;
    private FastInputStream chunkedInput;
    private ByteArrayOutputStream contentBuffer;

    /** Runtime side representation of the headers, even indexes are keys, odd indexes their values */
    ArrayList responseHeaders = new ArrayList();

    private byte[] uploadData;

    HttpTransaction(HttpSession session, String url, ArrayList requestHeaders, byte[] uploadData, Callback callback, int transactionId, int maxRedirects) {
        this.session = session;
        this.url = url;
        // A null header list becomes an empty one, so configureConnection can copy it without
        // checking.
        this.requestHeaders = requestHeaders==null? new ArrayList(0): requestHeaders;
        this.uploadData = uploadData;
        this.callback = callback;
        this.transactionId = transactionId;
        this.redirectsLeft = maxRedirects;
        this.urlParser = new URLParser();
    }

    public int getTransactionId() {
        return transactionId;
    }

    final void execute() {
        performConnection();
        try {
            // Registration is guarded so that a failure there still lets close release the
            // connection.
            HttpManager.instance.addCompletedHttpTransaction(this);
        } catch (Throwable ignored) {
        }
        close();
    }

    private void performConnection() {
        try {
            // Each pass opens a fresh connection, because performRedirects closes the previous one
            // and replaces url with the Location header, and the next pass configures, uploads and
            // reads the status against that new target.
            do {
                establishConnection();
                this.urlParser.setURL(url);
                configureConnection(this.urlParser);
                if (uploadData != null) uploadContent();
                readResponseCode();
                CookieManager.readCookiesFromConnection(this.urlParser,connection);
            } while (performRedirects());
            responseStream = connection.openInputStream();
            readContentLength();
            parseResponseHeaders();
            // With a known length the body goes straight into an exact-size array; with
            // contentLength 20000 and available() reporting 0, the reads ask for 8192, 8192 and
            // then 3616 bytes.
            if (contentLength > 0) {
                content = new byte[contentLength];
                int requestedCount;
                while (bytesRead < contentLength) {
                    requestedCount = getOptimalReadSize();
                    int readNow = responseStream.read(content, bytesRead, requestedCount);
                    if (readNow == -1) {
                        // Connection broke, fill the content array with what we could get
                        byte newContent[] = new byte[bytesRead];
                        System.arraycopy(content,0,newContent,0,bytesRead);
                        content = newContent;
                        break;
                    } else {
                        bytesRead += readNow;
                    }
                }
            } else {
                int readNow;
                bytesRead = 0; // no content length? read until unable to read anymore!
                // Without a length, whole buffers are copied into contentBuffer until -1, and
                // bytesRead is then taken from the collected size.
                chunkedInput = new FastInputStream(responseStream);
                contentBuffer = new ByteArrayOutputStream(8192);
                while ((readNow=chunkedInput.copyToOutputStream(contentBuffer)) != -1) {
                    bytesRead += readNow;
                }
                bytesRead = contentBuffer.size();
                content = contentBuffer.toByteArray();
                // The temporary stream and buffer are released once the body array has been built.
                chunkedInput = null;
                contentBuffer = null;
            }
        } catch (Throwable suppressed) {
            responseCode = -1;
        }
    }

    private boolean performRedirects() throws IOException {
        boolean performedRedirect;
        int responseCode = connection.getResponseCode();
        // Only 3xx codes are followed, and only while redirects remain; each one consumes a
        // redirect and reads the new target from the Location header.
        if (redirectsLeft > 0 && responseCode>=300 && responseCode <= 399) {
            if (responseCode != 300 && responseCode != 301 && responseCode != 305) {
                uploadData = null;
            }
            this.url = connection.getHeaderField("location");
            connection.close();
            connection = null;
            redirectsLeft--;
            performedRedirect = true;
        } else {
            performedRedirect = false;
        }
        return performedRedirect;
    }

    /**
     * The stream's available() serves as a hint, with 8192 used when it reports 0 or fails, and
     * the size is capped at the bytes still missing, so a read never passes the end of content.
     */
    private int getOptimalReadSize() {
        int availableLength = 0;
        try {
            availableLength = responseStream.available();
        } catch (Exception ignored) {        }
        if (availableLength <= 0) {
            availableLength = 8192;
        }
        availableLength = Math.min(availableLength,contentLength-bytesRead);
        return availableLength;
    }

    /**
     * A non-blank encoding leaves the length at -1, so the body is read to end of stream;
     * otherwise getHeaderFieldInt, a manual parse of the header, and getLength are tried in turn
     * until one gives a value of 0 or more.
     */
    private void readContentLength() throws IOException {
        contentLength = -1;
        try {
            String encoding = connection.getEncoding();
            if (encoding != null && encoding.trim().length() != 0)
                return;
        } catch (Throwable suppressed) {
        }
        try {contentLength = connection.getHeaderFieldInt("Content-Length",-1);} catch (Exception ignored ) {/* failed, retry below */ }
        if (contentLength < 0) {
            String str = connection.getHeaderField("Content-Length");
            if (str != null) {
                try {
                    contentLength = Integer.parseInt(str.trim());
                } catch (Throwable suppressed) {
                    // Nothing we can do
                }
            }
        }
        if (contentLength < 0) {
            try {contentLength = (int)connection.getLength();} catch (Exception ignored) {        }
        }
    }

    /**
     * Scans the first 50 header indexes and stores each key and value as an adjacent pair; an
     * index whose key is null or whose lookup throws is skipped, so a gap does not end the scan.
     */
    private void parseResponseHeaders() {
        responseHeaders.clear();
        for (int index=0; index<50; ++index) {
            try {
                String key = connection.getHeaderFieldKey(index);
                if (key != null) {
                    responseHeaders.add(key);
                    responseHeaders.add(connection.getHeaderField(index));
                }
            } catch (Throwable suppressed) {}
        }
    }

    private void readResponseCode() {
        try {
            responseCode = connection.getResponseCode();
        } catch (Throwable t) {
            t.printStackTrace();
            responseCode = -1;
        }
    }

    /**
     * The whole body is written and its stream closed before readResponseCode asks for the status,
     * and uploadData is then cleared.
     */
    private void uploadContent() throws IOException {
        requestStream = connection.openOutputStream();
        requestStream.write(uploadData);
        requestStream.close();
        uploadData = null;
    }

    private void establishConnection() throws MalformedURLException {
        // Write access is requested only when there is a body to send; the third argument asks
        // Connector.open for timeout exceptions.
        int mode = uploadData == null ? Connector.READ : Connector.READ_WRITE;
        connection = Connector.open(url,mode,true);
    }

    private void configureConnection(URLParser urlParser) throws IOException {
        // Working on a copy means the added Content-Type, Content-Length and cookie headers never
        // enter the list the session passes to every transaction it creates.
        ArrayList headers = new ArrayList(requestHeaders.size());
        for (int index=0; index<requestHeaders.size(); index++) {
            headers.add(requestHeaders.get(index));
        }
        if (uploadData != null) {
            connection.setRequestMethod("POST");
            // Content-Type is added only when the caller set none, while Content-Length always
            // replaces any caller value with the actual body size.
            addHeaderProperty(headers,"Content-Type","application/octet-stream",false);
            addHeaderProperty(headers,"Content-Length",Integer.toString(uploadData.length),true);
        } else {
            connection.setRequestMethod("GET");
        }
        CookieManager.writeCookiesToRequestHeader(urlParser,headers);
        String eKey;
        // Headers are kept as alternating name and value entries, so the loop steps by two.
        for (int index=0; index<headers.size(); index += 2) {
            eKey = (String)headers.get(index);
            String eValue = (String)headers.get(index+1);
            connection.setRequestProperty(eKey,eValue);
        }
    }

    /**
     * Names are trimmed and matched case-insensitively; an existing "content-length" of "5" with
     * overwrite true becomes "12" under its original spelling, and with overwrite false it is left
     * as is. An unmatched name is appended as a new pair.
     */
    static void addHeaderProperty(ArrayList headers, String headerName, String headerValue, boolean overwrite) {
        int index, count;
        String name, value;
        headerName = headerName.trim();
        headerValue = headerValue.trim();
        for (index=0, count=headers.size (); index<count; index+=2) {
            name = (String)headers.get(index);
            if (StringHelper.equalsIgnoreCase(name,headerName)) {
                if (overwrite) {
                    headers.set(index+1,headerValue);
                }
                return;
            }
        }
        headers.add(headerName);
        headers.add(headerValue);
    }

    public synchronized void close() {
        // Each resource is closed in its own try block, so a failure on one does not leave the
        // others open.
        try {
            if (requestStream  != null) {
                requestStream.close();
                requestStream = null;
            }
        } catch (Throwable ignored) {        }
        try {
            if (responseStream != null) {
                responseStream.close();
                responseStream = null;
            }
        } catch (Throwable ignored) {        }
        try {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (Throwable ignored) {        }
    }

    public void callUserCallback() {
        // Invoked by HttpManager on its polling thread; the flag is set even when no callback was
        // supplied.
        userCallbackCalled = true;
        if (this.callback != null) {
            this.callback.onComplete(this);
        }
    }

    public String toString() {
        return "session:"+session.getSessionId() +", transaction:"+getTransactionId();
    }

    public interface Callback {
        void onComplete(HttpTransaction transaction);
    }
}
