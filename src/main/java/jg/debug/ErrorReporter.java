/*
 * Reports uncaught exceptions once per distinct stack trace. init() installs a handler that runs
 * handleException() and then the handler that was installed before. handleException() turns the
 * throwable and its causes into text and hashes it with SHA-512, then skips sending when a stored
 * ".stacktrace" file holds the same hash. Otherwise it gathers device and app data and sends it
 * with the trace through the form sender. Only a successful send writes the hash to a new file,
 * and init() must run first because the lookups use the stored context.
 */
package jg.debug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.evsazo.android.AndroidBridgeActivity;
import com.evsazo.android.AndroidConfiguration;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Vector;

import jg.JgCanvas;
import jg.Oracle;

public class ErrorReporter {

	private static ErrorReporter instance;
	
	public static ErrorReporter getInstance(){
		if (instance == null){
			instance = new ErrorReporter();
		}
		return instance;
	}
	
    /**
     * Handler that was installed before init(); each crash is passed on to it after reporting, and
     * restore() puts it back.
     */
    Thread.UncaughtExceptionHandler defaultHandler;
    
    public void init(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable exception) {
            	handleException(exception);
            	defaultHandler.uncaughtException(thread, exception);
            }
        });
        mContext = context;
    }

    public void restore(){
    	// Acts only after init(), and clears the context so that a second restore does nothing.
    	if (mContext != null){
    		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    		mContext = null;
    	}
    }
    
	private Context mContext;
    
    /**
     * Entries are handed to the form sender in the order they are added. Screen size and dpi are
     * written as width x height, for example "480x800". Any failure here returns null, which stops
     * the report.
     */
    private Vector getCrashData(String stackTrace) {
    	try{
	    	Context context = mContext;
			PackageInfo pkgInfo =
				context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String appVersion = (pkgInfo!=null)?pkgInfo.versionName:"?";
	    	String dataHex;
			try{
				dataHex = Oracle.getDataPersistence().getIO().exportToBase64();
			}catch (Exception e) {
				// A failed export of saved data still lets the report go out, with "?" in its
				// place.
				dataHex = "?";
				e.printStackTrace();
			}
	    	DisplayMetrics dm = new DisplayMetrics();
			AndroidBridgeActivity act = AndroidConfiguration.getActivity();
			act.getWindowManager().getDefaultDisplay().getMetrics(dm);
			final int
				width = dm.widthPixels,
				height = dm.heightPixels,
				dpix = Math.round(dm.xdpi),
				dpiy = Math.round(dm.ydpi);
	    	
	    	Vector data = new Vector();
	    	data.add(android.os.Build.VERSION.RELEASE);
	    	data.add(android.os.Build.BRAND);
	    	data.add(android.os.Build.DEVICE);
	    	data.add(android.os.Build.MODEL);
	    	data.add(""+width+"x"+height);
	    	data.add(""+dpix+"x"+dpiy);
	    	data.add(""+dm.density);
	    	data.add("appVersion:"+appVersion+" "+stackTrace);
	    	data.add(dataHex);
	    	data.add(act.requestUniqueId());
	    	return data;
    	}catch (Exception e) {
        	System.err.println("Unable to report error due to crash");
        	e.printStackTrace();
        	return null;
		}
    }

	private static byte[] createCrashDigest(String stackTrace)
		throws UnsupportedEncodingException, NoSuchAlgorithmException {

		MessageDigest digest = MessageDigest.getInstance("SHA-512");
		// ISO-8859-1 gives one byte per character, so the string length is also the byte count;
		// characters outside the charset become '?' before hashing.
		byte[] inputBytes = stackTrace.getBytes("iso-8859-1");
		digest.update(inputBytes, 0, stackTrace.length());
		byte[] hashBytes = digest.digest();
		return hashBytes;
	}

	private boolean isErrorReportAlreadySent(byte[] digest) {
		
		String[] files = mContext.getFilesDir().list(new FilenameFilter() {
			public boolean accept(File f, String name) {
				return name.endsWith(".stacktrace");
			}
		});
		boolean error = false;
		if (files != null) {
			for (String fileName : files) {
				try {
					// Compares only the first digest-length bytes (64 for SHA-512); a shorter file
					// throws EOFException, which is caught so the scan moves on to the next file.
					byte[] bytes = new byte[digest.length];
					FileInputStream fin = mContext.openFileInput(fileName);
					DataInputStream din = new DataInputStream(fin);
					try {
						din.readFully(bytes);
					} finally {
						try {
							fin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (Arrays.equals(digest, bytes)) {
						error = true;
						break;
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		return error;
	}

	public static void handleException(Throwable throwable) {
        
		String stackTrace = null;
		if (throwable == null){
			// A null throwable is reported with an empty trace, so all such reports share one
			// digest.
			stackTrace = "";
		}else{
			stackTrace = getStackTraceText(throwable).trim();
		}

        byte[] stackTraceDigest = null;
        try{
        	stackTraceDigest = createCrashDigest(stackTrace);
        	
	        if (getInstance().isErrorReportAlreadySent(stackTraceDigest)){
	        	return;
	        }
        }catch(Throwable t){
        	t.printStackTrace();
        }
        
        Vector data = getInstance().getCrashData(stackTrace);
        
        String formId = JgCanvas.getGoogleErrorReportFormId();
        if (data != null && formId != null){
        	if (GoogleForm.send(data, formId, stackTrace)){
		        // Because the digest is written only after a successful send, a failed send is
		        // tried again on the next crash with the same trace.
		        if (stackTraceDigest != null){
		        	getInstance().writeDigestInFileSystem(stackTraceDigest);
	            }
        	}
        }

	}
	
	private void writeDigestInFileSystem(byte[] stackTraceDigest) {
		// The lookup only checks the ".stacktrace" suffix; the file holds the raw digest bytes.
		String fileName = System.currentTimeMillis()+".stacktrace";
		try{
			FileOutputStream fout = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				fout.write(stackTraceDigest);
			} catch (Throwable e2) {
				e2.printStackTrace();
			}
			fout.close();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
    
	private static String getStackTraceText(Throwable throwable) {
		StringWriter stackTrace = new StringWriter();
		PrintWriter writer = new PrintWriter(stackTrace);
		throwable.printStackTrace(writer);
		// Writes the trace of the throwable and then of each cause in turn into one string.
		Throwable cause = throwable.getCause();
		while (cause != null) {
			cause.printStackTrace(writer);
			cause = cause.getCause();
		}
		String stackTraceText = stackTrace.toString();
		writer.close();
		return stackTraceText;
	}
}
