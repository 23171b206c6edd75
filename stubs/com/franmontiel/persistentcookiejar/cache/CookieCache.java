// Stand-in for the PersistentCookieJar library (com.franmontiel.persistentcookiejar), which no registry serves: written from this app's callers.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/** In-memory cookie store of a PersistentCookieJar. */
public interface CookieCache extends Iterable<Cookie> {
    /** Adds the cookies, replacing ones with the same name, domain and path. */
    void addAll(Collection<Cookie> cookies);

    void clear();
}
