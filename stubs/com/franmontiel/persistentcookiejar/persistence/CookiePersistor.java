// Stand-in for the PersistentCookieJar library (com.franmontiel.persistentcookiejar), which no registry serves: written from this app's callers.
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/** Durable cookie store of a PersistentCookieJar. */
public interface CookiePersistor {
    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
