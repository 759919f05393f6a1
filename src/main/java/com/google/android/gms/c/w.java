package com.google.android.gms.c;

import android.net.Uri;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Getters a(), b(), c(), d() and e() forward to defaultUserInfo, so they throw
 * NullPointerException until a(List) has run.
 */
public class w extends com.google.firebase.auth.c {

    @br(a = "cachedTokenState")
    private String cachedTokenState;

    @br(a = "anonymous")
    private boolean anonymous;

    @br(a = "defaultUserInfo")
    private u defaultUserInfo;

    @br(a = "userInfos")
    private List userInfos;

    @br(a = "providers")
    private List providers;

    @br(a = "providerInfo")
    private Map providerInfo;

    public w a(boolean anonymous) {
        this.anonymous = anonymous;
        return this;
    }

    @Override
    public com.google.firebase.auth.c a(List list) {
        com.google.android.gms.common.internal.b.a(list);
        this.userInfos = new ArrayList(list.size());
        this.providers = new ArrayList(list.size());
        this.providerInfo = new ArrayMap();
        // Every entry goes into userInfos and providerInfo, but only entries whose b() is not
        // "firebase" go into providers.
        // When two entries share a b() value, providerInfo keeps the last one.
        for (int i = 0; i < list.size(); i++) {
            u userInfo = new u((com.google.firebase.auth.d) list.get(i));
            if (userInfo.b().equals("firebase")) {
                this.defaultUserInfo = userInfo;
            } else {
                this.providers.add(userInfo.b());
            }
            this.userInfos.add(userInfo);
            this.providerInfo.put(userInfo.b(), userInfo);
        }
        // defaultUserInfo is not cleared on entry, so this fallback fires only when no earlier call
        // set it. An empty list here throws IndexOutOfBoundsException.
        if (this.defaultUserInfo == null) {
            this.defaultUserInfo = (u) this.userInfos.get(0);
        }
        return this;
    }

    @Override
    public String a() {
        return this.defaultUserInfo.a();
    }

    @Override
    public void a(String cachedToken) {
        com.google.android.gms.common.internal.b.a(cachedToken);
        this.cachedTokenState = cachedToken;
    }

    @Override
    public com.google.firebase.auth.c b(boolean anonymous) {
        return a(anonymous);
    }

    @Override
    public String b() {
        return this.defaultUserInfo.b();
    }

    @Override
    public String c() {
        return this.defaultUserInfo.c();
    }

    @Override
    public Uri d() {
        return this.defaultUserInfo.d();
    }

    @Override
    public String e() {
        return this.defaultUserInfo.e();
    }

    @Override
    public boolean f() {
        return this.anonymous;
    }

    @Override
    public List g() {
        return this.userInfos;
    }

    @Override
    public String h() {
        return this.cachedTokenState;
    }
}
