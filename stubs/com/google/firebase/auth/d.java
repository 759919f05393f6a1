package com.google.firebase.auth;

import android.net.Uri;

/** Stand-in for Firebase's provider user info: uid, provider id, display name, photo, e-mail. */
public interface d {
    String a();

    String b();

    String c();

    Uri d();

    String e();
}
