/*
 * Mirrors a thread-safe in-memory map of cookies into SharedPreferences. The constructor reloads
 * each key listed in the comma-joined names entry, skips any cookie that fails to decode, then
 * drops expired ones. addCookie, clearExpired and clear are synchronized, and each writes the
 * per-cookie entries and the rewritten names list in one commit. getCookies reads the map without
 * locking and returns a copy.
 */
package com.selrivio.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 持久化的 cookie 库（IxlazaAPP.cstore）：cookie 同时存进 SharedPreferences，应用重启后服务端
 * 会话仍在。loopj 客户端、YlHttpClient 和各处 DefaultHttpClient 上传共用，可多线程调用。
 * 每个 cookie 以 SerializableCookie 序列化后 Base64 保存；同名、同域、同路径的 cookie 后者覆盖前者，
 * 已过期的 cookie 会被删除。
 */
public class PersistentCookieStore implements CookieStore {

	private static final String COOKIE_PREFS = "CookiePrefsFile";
	private static final String COOKIE_NAME_STORE = "names";
	private static final String COOKIE_NAME_PREFIX = "cookie_";

	/**
	 * Keys come from getKey, so there is one entry per name, domain and path; a ConcurrentHashMap
	 * lets getCookies run beside the synchronized writers.
	 */
	private final ConcurrentHashMap<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();
	private final SharedPreferences cookiePrefs;

	public PersistentCookieStore(Context context) {
		cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
		String storedNames = cookiePrefs.getString(COOKIE_NAME_STORE, null);
		if (storedNames != null) {
			// An empty names string yields no keys, so nothing is loaded.
			for (String key : TextUtils.split(storedNames, ",")) {
				String encoded = cookiePrefs.getString(COOKIE_NAME_PREFIX + key, null);
				Cookie cookie = decodeCookie(encoded);
				if (cookie != null) {
					cookies.put(key, cookie);
				}
			}
			// Runs only when names were stored, and writes back only if something had expired.
			clearExpired(new Date());
		}
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		String key = getKey(cookie);
		SharedPreferences.Editor editor = cookiePrefs.edit();
		if (cookie.isExpired(new Date())) {
			// 服务端用过期时间删除 cookie
			cookies.remove(key);
			editor.remove(COOKIE_NAME_PREFIX + key);
		} else {
			cookies.put(key, cookie);
			editor.putString(COOKIE_NAME_PREFIX + key, encodeCookie(cookie));
		}
		// The names list is rebuilt from the map after every change, so the constructor can find
		// each saved cookie on the next start.
		editor.putString(COOKIE_NAME_STORE, TextUtils.join(",", cookies.keySet()));
		editor.commit();
	}

	@Override
	public List<Cookie> getCookies() {
		// A copy is returned so callers can iterate while other threads add or remove cookies.
		return new ArrayList<Cookie>(cookies.values());
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean cleared = false;
		SharedPreferences.Editor editor = cookiePrefs.edit();
		Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Cookie> entry = it.next();
			if (entry.getValue().isExpired(date)) {
				// Removing through the iterator of a ConcurrentHashMap view is allowed and does
				// not break the loop.
				it.remove();
				editor.remove(COOKIE_NAME_PREFIX + entry.getKey());
				cleared = true;
			}
		}
		if (cleared) {
			editor.putString(COOKIE_NAME_STORE, TextUtils.join(",", cookies.keySet()));
			editor.commit();
		}
		return cleared;
	}

	@Override
	public synchronized void clear() {
		SharedPreferences.Editor editor = cookiePrefs.edit();
		for (String key : cookies.keySet()) {
			editor.remove(COOKIE_NAME_PREFIX + key);
		}
		// The names entry is removed as well, so the next start loads nothing.
		editor.remove(COOKIE_NAME_STORE);
		editor.commit();
		cookies.clear();
	}

	private static String getKey(Cookie cookie) {
		// E.g. name sid, domain d and path /p give sid@d/p; the path is appended with no
		// separator.
		return cookie.getName() + "@" + cookie.getDomain() + cookie.getPath();
	}

	private static String encodeCookie(Cookie cookie) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(new SerializableCookie(cookie));
			out.close();
			// NO_WRAP keeps the value on one line; decodeCookie reads it with the same flag.
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure null is stored, so on reload that key yields null and the cookie is
			// skipped.
			return null;
		}
	}

	private static Cookie decodeCookie(String encoded) {
		if (encoded == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(encoded, Base64.NO_WRAP)));
			SerializableCookie sc = (SerializableCookie) in.readObject();
			in.close();
			return sc.getCookie();
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or cast failure loses only that cookie instead of failing construction.
			return null;
		}
	}
}
