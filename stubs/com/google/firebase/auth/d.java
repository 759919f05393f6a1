// Stand-in for Firebase's provider user info: uid, provider id, display name, photo, e-mail.
package com.google.firebase.auth;

import android.net.Uri;

public interface d {
    String a();

    String b();

    String c();

    Uri d();

    String e();
}
