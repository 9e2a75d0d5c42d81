// Replacement written from the app's call sites.
package cn.sinata.rxnetty;

public interface OnConnectListener {
    void onConnected();
}
