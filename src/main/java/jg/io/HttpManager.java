/*
 * Collects finished HTTP transactions from worker threads and later runs their user callbacks, in
 * completion order, on whichever thread calls callCompletedHttpTransactionUserCallbacks.
 */
package jg.io;

import java.util.Vector;

public class HttpManager {

    public static HttpManager instance;

    /**
     * Volatile, so the polling method can skip locking when nothing has finished; it is tested
     * again under the lock before the queue is drained.
     */
    private volatile boolean hasCompleted;
    private final Vector completedTransactions = new Vector();

    public void addCompletedHttpTransaction(HttpTransaction transaction) {
        synchronized(completedTransactions) {
            hasCompleted = true;
            completedTransactions.addElement(transaction);
        }
    }

    public void callCompletedHttpTransactionUserCallbacks() {
        if (hasCompleted) {
            synchronized(completedTransactions) {
                if (hasCompleted) {
                    hasCompleted = false;
                    // Callbacks run while the lock is held, so a worker adding a transaction waits
                    // until the current callbacks have returned.
                    while (!completedTransactions.isEmpty()) {
                        HttpTransaction completedTransaction = (HttpTransaction) completedTransactions.elementAt(0);
                        completedTransactions.removeElementAt(0);
                        completedTransaction.callUserCallback();
                    }
                }
            }
        }
    }


}
