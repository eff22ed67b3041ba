package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * Stand-in for the PersistentCookieJar library (not served here): the in-memory cookie store of
 * PersistentCookieJar; its iterator supports remove().
 */
public interface CookieCache extends Iterable<Cookie> {

    void addAll(Collection<Cookie> cookies);

    void clear();
}
