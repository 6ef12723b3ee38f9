// Stand-in for the customer-service (KF) SDK, which no registry serves: written from the app's callers.
package com.zaltetro.lib.service;

import com.zaltetro.lib.xmpp.XmppConnectionChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * XMPP 连接的管理者。替身不连客服服务器，没有 XMPP 连接，所以登记的监听者不会被调用。
 */
public class KFXmppManager {

    private final List<XmppConnectionChangeListener> listeners = new ArrayList<XmppConnectionChangeListener>();

    public void registerConnectionChangeListener(XmppConnectionChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }
}
