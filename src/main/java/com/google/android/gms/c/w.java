package com.google.android.gms.c;

import android.net.Uri;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Getters a(), b(), c(), d() and e() forward to b_3, so they throw NullPointerException until
 * a(List) has run.
 */
public class w extends com.google.firebase.auth.c {

    @br(a = "cachedTokenState")
    private String a;

    @br(a = "anonymous")
    private boolean f;

    @br(a = "defaultUserInfo")
    private u b_3;

    @br(a = "userInfos")
    private List c;

    @br(a = "providers")
    private List d;

    @br(a = "providerInfo")
    private Map e;

    public w a(boolean anonymous) {
        this.f = anonymous;
        return this;
    }

    @Override
    public com.google.firebase.auth.c a(List list) {
        com.google.android.gms.common.internal.b.a(list);
        this.c = new ArrayList(list.size());
        this.d = new ArrayList(list.size());
        this.e = new ArrayMap();
        // Every entry goes into c and e, but only entries whose b() is not "firebase" go into d.
        // When two entries share a b() value, e keeps the last one.
        for (int i = 0; i < list.size(); i++) {
            u userInfo = new u((com.google.firebase.auth.d) list.get(i));
            if (userInfo.b().equals("firebase")) {
                this.b_3 = userInfo;
            } else {
                this.d.add(userInfo.b());
            }
            this.c.add(userInfo);
            this.e.put(userInfo.b(), userInfo);
        }
        // b_3 is not cleared on entry, so this fallback fires only when no earlier call set it. An
        // empty list here throws IndexOutOfBoundsException.
        if (this.b_3 == null) {
            this.b_3 = (u) this.c.get(0);
        }
        return this;
    }

    @Override
    public String a() {
        return this.b_3.a();
    }

    @Override
    public void a(String cachedToken) {
        com.google.android.gms.common.internal.b.a(cachedToken);
        this.a = cachedToken;
    }

    @Override
    public com.google.firebase.auth.c b(boolean anonymous) {
        return a(anonymous);
    }

    @Override
    public String b() {
        return this.b_3.b();
    }

    @Override
    public String c() {
        return this.b_3.c();
    }

    @Override
    public Uri d() {
        return this.b_3.d();
    }

    @Override
    public String e() {
        return this.b_3.e();
    }

    @Override
    public boolean f() {
        return this.f;
    }

    @Override
    public List g() {
        return this.c;
    }

    @Override
    public String h() {
        return this.a;
    }
}
