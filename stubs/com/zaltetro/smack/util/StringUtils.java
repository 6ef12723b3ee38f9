// Stand-in for com.zaltetro.smack (a renamed Smack 3.x, not served by any registry): a thin layer over
// org.igniterealtime.smack:smack:3.2.1.
package com.zaltetro.smack.util;

public class StringUtils {

    /** "name@host/resource" 的 name 部分；null 得 null */
    public static String parseName(String XMPPAddress) {
        return org.jivesoftware.smack.util.StringUtils.parseName(XMPPAddress);
    }
}
