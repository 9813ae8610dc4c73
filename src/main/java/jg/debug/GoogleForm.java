package jg.debug;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts a crash report to a Google form: value i of the data goes to field "entry.i.single".
 */
public class GoogleForm {

	/**
	 * The form key is appended to this address.
	 */
	public static String formUrl = "http://spreadsheets.google.com/formResponse?formkey=";

	/**
	 * The form's address: the system property jg.googleErrorReportFormUrl when it is set (a form
	 * server on this machine, stubs/formserver), else formUrl.
	 */
	public static String getFormUrl() {
		return System.getProperty("jg.googleErrorReportFormUrl", formUrl);
	}

	/**
	 * Returns true when the form answered with a 2xx or 3xx code. The stack trace is already in
	 * the data and is only logged here.
	 */
	public static boolean send(Vector data, String formId, String stackTrace) {
		HttpConnection connection = null;
		try {
			StringBuffer body = new StringBuffer();
			for (int i = 0; i < data.size(); i++) {
				body.append("entry.").append(i).append(".single=");
				body.append(URLEncoder.encode(String.valueOf(data.get(i)), "UTF-8")).append('&');
			}
			body.append("pageNumber=0&backupCache=&submit=Envoyer");
			byte[] bytes = body.toString().getBytes("UTF-8");

			connection = Connector.open(getFormUrl() + formId, Connector.READ_WRITE, true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", Integer.toString(bytes.length));
			OutputStream out = connection.openOutputStream();
			out.write(bytes);
			out.close();
			int code = connection.getResponseCode();
			System.err.println("Error report sent (" + code + "): " + stackTrace.length() + " chars");
			return code >= 200 && code < 400;
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (Throwable ignored) {
				}
			}
		}
	}
}
