// Stand-in for com.zaltetro.smack (a renamed Smack 3.x, not served by any registry): a thin layer over
// org.igniterealtime.smack:smack:3.2.1.
package com.zaltetro.smack;

public class XMPPConnection extends org.jivesoftware.smack.XMPPConnection {

    public XMPPConnection(ConnectionConfiguration config) {
        super(config);
    }
}
