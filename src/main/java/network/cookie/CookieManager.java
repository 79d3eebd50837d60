/*
 * Acts as OkHttp's cookie jar: each response merges its cookies into one cached list, and each
 * request gets the cached cookies that are unexpired and match its URL. The list is read from
 * preferences once, on first use, and rewritten there after every response, so both methods share
 * it under the instance lock.
 */
package network.cookie;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import util.DebugLogger;
import util.SharedPreferenceHelper;

/**
 * Keeps the server's cookies and stores them in the preferences, so they survive a restart.
 */
public class CookieManager implements CookieJar {
    private static final String PREF_COOKIES = "pref.cookies";

    private static CookieManager instance;
    /**
     * Null until getCookies first runs; after that it is the only list in memory and also holds
     * session cookies that are never written out.
     */
    private List<Cookie> cookies;

    public static synchronized CookieManager getInstance() {
        if (instance == null) instance = new CookieManager();
        return instance;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        List<Cookie> stored = getCookies();
        for (Cookie cookie : list) {
            // A new cookie with the same name, domain and path replaces the old one.
            removeSame(stored, cookie);
            // An already expired cookie is not added, so a server that sends one just deletes the
            // stored cookie.
            if (cookie.expiresAt() > System.currentTimeMillis()) stored.add(cookie);
        }
        save(stored);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : getCookies()) {
            // Expiry is checked again per request, since a stored cookie may have expired after it
            // was saved.
            if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) result.add(cookie);
        }
        return result;
    }

    private void removeSame(List<Cookie> stored, Cookie cookie) {
        Iterator<Cookie> iterator = stored.iterator();
        while (iterator.hasNext()) {
            Cookie old = iterator.next();
            if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path()))
                iterator.remove();
        }
    }

    private List<Cookie> getCookies() {
        if (cookies == null) {
            cookies = new ArrayList<>();
            String saved = SharedPreferenceHelper.getInstance().getStringPreference(PREF_COOKIES);
            if (!saved.isEmpty()) {
                try {
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)));
                    for (SerializableHttpCookie cookie : (ArrayList<SerializableHttpCookie>) in.readObject())
                        cookies.add(cookie.getCookie());
                } catch (Exception e) {
                    // A failed read is logged and not rethrown; cookies added before the failure
                    // stay in the list.
                    DebugLogger.e("CookieManager", "load error : " + e.getMessage());
                }
            }
        }
        return cookies;
    }

    private void save(List<Cookie> list) {
        ArrayList<SerializableHttpCookie> serializable = new ArrayList<>();
        for (Cookie cookie : list) {
            // Only persistent cookies are written, so session cookies are lost when the process
            // ends.
            if (cookie.persistent()) serializable.add(new SerializableHttpCookie(cookie));
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(serializable);
            out.close();
            SharedPreferenceHelper.getInstance().setSharedPreference(PREF_COOKIES, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            DebugLogger.e("CookieManager", "save error : " + e.getMessage());
        }
    }
}
