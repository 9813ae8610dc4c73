/*
 * Default platform facade: the garbage-collect hook does nothing, canvas threads are named
 * "PW-Canvas" and ad visibility is ignored. On a fatal error, debugFatalError builds a Vector of
 * report fields, convertToGoogleFormProperties keys them as numbered form entries plus fixed page
 * fields, getFormUrlEncoded joins the pairs through URLencode, and the body is posted with the
 * canvas's httpPost using a form-urlencoded content type.
 */
package jg.platform.impl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jg.Oracle;
import jg.debug.GoogleForm;
import jg.platform.PlatformFacade;

public abstract class PlatformFacadeImplAbstract implements PlatformFacade {

    protected int counter = 0;

    @Override
    public void executeGarbageCollectAtSafeStackPoint() {
    }

    @Override
    public Thread createCanvasThread(Runnable runnable) {
        return new Thread(runnable, "PW-Canvas");
    }

    @Override
    public void setAdVisible(boolean visible) {
        // DO NOTHING
    }

    @Override
    public void debugFatalError(Throwable paramThrowable) {
        if (paramThrowable != null) {
            paramThrowable.printStackTrace();
        }

        String emailTo = Oracle.getGoogleErrorReportFormId();
        // Without a configured form ID nothing can be sent, so the error is rethrown wrapped in a
        // RuntimeException instead.
        if (emailTo == null) {
            throw new RuntimeException(paramThrowable);
        }
        String industrySeriesSerial;
        try {
            // If the export fails the field becomes "?", so the report is still sent.
            industrySeriesSerial = Oracle.getDataPersistence().getIO().exportToBase64();
        } catch (Exception e) {
            e.printStackTrace();
            industrySeriesSerial = "?";
        }

        // A field's position becomes its entry number: the exported data is entry 8 and the unique
        // ID is entry 9.
        Vector formDatas = new Vector();

        formDatas.add("?");
        formDatas.add("");
        formDatas.add("Universal");
        formDatas.add("Emulator");
        formDatas.add("");
        formDatas.add("?");
        formDatas.add("?");
        formDatas.add("?");
        formDatas.add(industrySeriesSerial);

        formDatas.add(Oracle.getUniqueId());

        sendGoogleForm(emailTo, formDatas);


    }

    public void sendGoogleForm(String formkey, Vector formDatas) {
        sendGoogleForm(formkey, getFormUrlEncoded(convertToGoogleFormProperties(formDatas)));
    }

    private void sendGoogleForm(String formkey, String formUrlEncoded) {
        Vector headerFields = new Vector();
        headerFields.add("content-type");
        headerFields.add("application/x-www-form-urlencoded");

        String url = GoogleForm.getFormUrl() + formkey + "";
        Oracle.getCanvas().httpPost(url, headerFields, formUrlEncoded.getBytes());

    }

    private Hashtable convertToGoogleFormProperties(Vector formDatas) {
        Hashtable h = new Hashtable();

        for (int i = 0; i < formDatas.size(); i++) {
            // Index 0 becomes key "entry.0.single". Values must be Strings, because
            // getFormUrlEncoded casts each one.
            h.put("entry." + i + ".single", formDatas.get(i));
        }

        h.put("pageNumber", "0");
        h.put("backupCache", "");
        h.put("submit", "Envoyer");

        return h;
    }

    private String getFormUrlEncoded(Hashtable properties) {
        StringBuffer ret = new StringBuffer();
        // Hashtable enumeration order is unspecified, so the pairs may be emitted in any order.
        Enumeration keys = properties.keys();
        while (keys.hasMoreElements()) {
            // Puts "&" only between pairs, never at the start or end.
            if (ret.length() != 0) {
                ret.append('&');
            }
            String key = (String) keys.nextElement();
            URLencode(ret, key).append('=');

            String value = (String) properties.get(key);
            URLencode(ret, value);

        }

        return ret.toString();
    }

    private static StringBuffer URLencode(StringBuffer stringBuffer, String s) {
        int length = s.length();
        for (int i = 0; i < length; ) {
            int c = s.charAt(i);
            i++;
            // Only ASCII letters and digits pass through unchanged; every other character becomes
            // "%" plus its lowercase hex code. Example: a space (32) gives "%20", and a tab (9) is
            // zero-padded to "%09".
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                stringBuffer.append((char) c);
            } else {
                stringBuffer.append('%');
                if (c <= 0xF) {
                    stringBuffer.append('0').append(Integer.toHexString(c));
                } else {
                    stringBuffer.append(Integer.toHexString(c));
                }

            }
        }
        return stringBuffer;
    }

}
