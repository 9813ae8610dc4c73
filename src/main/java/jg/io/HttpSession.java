/*
 * Queues HTTP transactions for one session and runs them on worker threads, at most maxThreads at
 * a time. connect builds a transaction from the current url, request properties and upload data,
 * appends it to the pending list and starts a worker if there is room. Each worker takes
 * transactions through getNextTransaction until the queue is empty and then removes itself from
 * workerThreads. Creating a session also creates the shared HttpManager if none exists yet.
 */
package jg.io;

import jg.util.ArrayList;

public class HttpSession {

    /**
     * Shared by all sessions, so the first session gets id 1 and each later one the next number.
     */
    private static int uid;
    private int maxThreads = 1;
    private volatile ArrayList pendingTransactions = new ArrayList();
    private ArrayList activeTransactions = new ArrayList();
    private volatile ArrayList workerThreads = new ArrayList();
    private volatile ArrayList requestProperties = new ArrayList();
    private volatile int maxRedirects = 10;
    private final int sessionId;
    private int transactionCounter;
    private volatile String url;
    private volatile byte[] uploadData;


    public HttpSession() {
        sessionId = ++uid;
        if (HttpManager.instance == null) {
            HttpManager.instance = new HttpManager();
        }
    }

    public int getSessionId() {
        return sessionId;
    }

    public String toString() {
        return Integer.toString(sessionId);
    }

    public void setRequestProperties(ArrayList requestProperties) {
        this.requestProperties = requestProperties;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUploadContent(byte[] uploadContent) {
        this.uploadData = uploadContent;
    }

    public synchronized HttpTransaction connect(HttpTransaction.Callback callback) {
        CookieManager.initializeFromRms();
        HttpTransaction transaction = new HttpTransaction(this,url,requestProperties,uploadData,callback,++transactionCounter,maxRedirects);
        pendingTransactions.add(transaction);
        // With maxThreads 1, a second connect while a worker is still running only queues its
        // transaction, and the running worker picks it up after the current one.
        if (workerThreads.size() < maxThreads) {
            Thread workerThread = new Thread("PW-HttpTransactionProcessor"){
                public void run() {
                    executePendingTransactions();
                }
            };
            workerThreads.add(workerThread);
            workerThread.start();
        }
        uploadData = null; // The upload data field is single use
        return transaction;
    }

    final void executePendingTransactions() {
        HttpTransaction transaction;
        // Transactions execute outside the session lock, so connect can queue more meanwhile; a
        // null result means this worker has already been removed and the thread ends.
        while ((transaction=getNextTransaction())!= null) {
            transaction.execute();
            activeTransactions.remove(transaction);
        }
    }

    private synchronized HttpTransaction getNextTransaction() {
        HttpTransaction next;
        if (!pendingTransactions.isEmpty()) {
            next = (HttpTransaction) pendingTransactions.get(0);
            // The head of the queue is recorded in activeTransactions before it leaves the pending
            // list and stays there until execute returns.
            activeTransactions.add(next);
            pendingTransactions.remove(0);
        } else {
            next = null;
            // Under the same lock as connect, so a transaction added later starts a new worker.
            workerThreads.remove(Thread.currentThread());
        }
        return next;
    }
}
