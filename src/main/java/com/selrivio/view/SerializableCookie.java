/*
 * Wraps an HTTP client cookie so it can pass through Java serialization. Writing stores the
 * cookie's fields one by one; reading rebuilds them into a new BasicClientCookie, which getCookie
 * then prefers over the wrapped cookie.
 */
package com.selrivio.view;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class SerializableCookie implements Serializable {

	private static final long serialVersionUID = 6374381828722046732L;

	/**
	 * Final and transient, so on a deserialized instance this stays null and the rebuilt
	 * clientCookie is the only source.
	 */
	private transient final Cookie cookie;

	private transient BasicClientCookie clientCookie;

	public SerializableCookie(Cookie cookie) {
		this.cookie = cookie;
	}

	public Cookie getCookie() {
		Cookie bestCookie = cookie;
		if (clientCookie != null) {
			bestCookie = clientCookie;
		}
		return bestCookie;
	}

	/**
	 * Fields go out in a fixed order that readObject must mirror exactly, since nothing labels
	 * them in the stream.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		Cookie cookie = getCookie();
		out.writeObject(cookie.getName());
		out.writeObject(cookie.getValue());
		out.writeObject(cookie.getComment());
		out.writeObject(cookie.getDomain());
		out.writeObject(cookie.getExpiryDate());
		out.writeObject(cookie.getPath());
		// Version and secure flag are written as primitives, so they are read back with readInt
		// and readBoolean, not readObject.
		out.writeInt(cookie.getVersion());
		out.writeBoolean(cookie.isSecure());
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Name and value are read first because the BasicClientCookie constructor needs them.
		String name = (String) in.readObject();
		String value = (String) in.readObject();
		clientCookie = new BasicClientCookie(name, value);
		clientCookie.setComment((String) in.readObject());
		clientCookie.setDomain((String) in.readObject());
		clientCookie.setExpiryDate((Date) in.readObject());
		clientCookie.setPath((String) in.readObject());
		clientCookie.setVersion(in.readInt());
		clientCookie.setSecure(in.readBoolean());
	}
}
