package com.brivitra.patientengagement.core.mychartweb;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The names of the cookies a MyChart web page keeps when its other cookies are cleared.
 */
public final class CookieAllowListManager {
    private static final CookieAllowListManager INSTANCE = new CookieAllowListManager();

    private final Set<String> _allowList = new HashSet<>();

    private CookieAllowListManager() {
    }

    @NonNull
    public static CookieAllowListManager getInstance() {
        return INSTANCE;
    }

    @NonNull
    public synchronized Set<String> getCookiesInAllowList() {
        return Collections.unmodifiableSet(new HashSet<>(_allowList));
    }
}
