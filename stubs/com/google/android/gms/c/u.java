// Stand-in for Firebase's stored copy of a provider's user info.
package com.google.android.gms.c;

import android.net.Uri;

import com.google.firebase.auth.d;

public class u {
    private final String uid;
    private final String providerId;
    private final String displayName;
    private final Uri photoUrl;
    private final String email;

    public u(d info) {
        uid = info.a();
        providerId = info.b();
        displayName = info.c();
        photoUrl = info.d();
        email = info.e();
    }

    public String a() {
        return uid;
    }

    public String b() {
        return providerId;
    }

    public String c() {
        return displayName;
    }

    public Uri d() {
        return photoUrl;
    }

    public String e() {
        return email;
    }
}
