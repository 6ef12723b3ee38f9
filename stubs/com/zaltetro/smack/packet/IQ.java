// Stand-in for com.zaltetro.smack (a renamed Smack 3.x, not served by any registry): a thin layer over
// org.igniterealtime.smack:smack:3.2.1. Unlike Smack's own IQ, toXML() also writes the packet's
// extensions (after the child element, before </iq>), since the app's IQs carry their payload there.
package com.zaltetro.smack.packet;

public abstract class IQ extends org.jivesoftware.smack.packet.IQ {

    public IQ() {
        super();
    }

    @Override
    public String toXML() {
        String xml = super.toXML();
        int end = xml.lastIndexOf("</iq>");
        if (end < 0) {
            return xml;
        }
        return xml.substring(0, end) + getExtensionsXML() + xml.substring(end);
    }
}
