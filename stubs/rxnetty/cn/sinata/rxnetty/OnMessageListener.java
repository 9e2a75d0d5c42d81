// Replacement written from the app's call sites.
package cn.sinata.rxnetty;

public interface OnMessageListener {
    void onMessageReceived(String message);
}
