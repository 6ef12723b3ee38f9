// Stand-in for com.zaltetro.smack (a renamed Smack 3.x, not served by any registry): a thin layer over
// org.igniterealtime.smack:smack:3.2.1. Unlike Smack's own class, subclasses write the extension's
// content into the protected buffer "element", and toXML() wraps it in the element name and namespace.
package com.zaltetro.smack.packet;

public class DefaultPacketExtension extends org.jivesoftware.smack.packet.DefaultPacketExtension {

    protected final StringBuilder element = new StringBuilder();

    public DefaultPacketExtension(String elementName, String namespace) {
        super(elementName, namespace);
    }

    @Override
    public String toXML() {
        return "<" + getElementName() + " xmlns=\"" + getNamespace() + "\">" + element + "</" + getElementName() + ">";
    }
}
