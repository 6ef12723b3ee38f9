// Stand-in for com.zaltetro.smack (a renamed Smack 3.x, not served by any registry): a thin layer over
// org.igniterealtime.smack:smack:3.2.1.
package com.zaltetro.smack;

public class AccountManager extends org.jivesoftware.smack.AccountManager {

    public AccountManager(XMPPConnection connection) {
        super(connection);
    }
}
