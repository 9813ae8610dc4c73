/*
 * Callback that receives the object sending a notification.
 */
package unnamed;

public interface Observer {
    void onNotify(Observable source);
}
