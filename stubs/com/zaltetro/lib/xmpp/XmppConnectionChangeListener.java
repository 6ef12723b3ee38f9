// Stand-in for the customer-service (KF) SDK, which no registry serves: written from the app's callers.
package com.zaltetro.lib.xmpp;

import com.zaltetro.smack.XMPPConnection;

/**
 * 连接变化时得到新的 XMPP 连接。
 */
public interface XmppConnectionChangeListener {

    void newConnection(XMPPConnection connection);
}
