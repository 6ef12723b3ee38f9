// Stand-in for the customer-service (KF) SDK, which no registry serves: written from the app's callers.
// Logs in to the SDK's XMPP server (KFTools.APP_DOMAIN:APP_PORT) with smack (com.zaltetro.smack).
package com.zaltetro.lib.service;

import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.xmpp.XmppConnectionChangeListener;
import com.zaltetro.smack.ConnectionConfiguration;
import com.zaltetro.smack.XMPPConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * XMPP 连接的管理者：登录客服服务器，把新连接交给登记的监听者。
 */
public class KFXmppManager {

    private final List<XmppConnectionChangeListener> listeners = new ArrayList<XmppConnectionChangeListener>();

    private XMPPConnection connection;

    public void registerConnectionChangeListener(XmppConnectionChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** 断开旧连接，用 username/password 重新登录；返回到达的状态：3 已登录，1 未连上 */
    synchronized int connect(String username, String password) {
        if (connection != null) {
            connection.disconnect();
        }
        ConnectionConfiguration config = new ConnectionConfiguration(KFTools.APP_DOMAIN, KFTools.APP_PORT);
        config.setDebuggerEnabled(KFTools.APP_DEBUG);
        config.setRosterLoadedAtLogin(false);
        connection = new XMPPConnection(config);
        try {
            connection.connect();
            connection.login(username, password);
        } catch (Exception e) {
            KFLog.d(e.toString());
            connection.disconnect();
        }
        synchronized (listeners) {
            for (XmppConnectionChangeListener listener : listeners) {
                listener.newConnection(connection);
            }
        }
        return connection.isAuthenticated() ? KFMainService.STATE_CONNECTED : KFMainService.STATE_DISCONNECTED;
    }
}
