// Stand-in for Firebase's abstract signed-in user, the members its user record overrides.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.List;

public abstract class c {
    public abstract c a(List list);

    public abstract String a();

    public abstract void a(String cachedToken);

    public abstract c b(boolean anonymous);

    public abstract String b();

    public abstract String c();

    public abstract Uri d();

    public abstract String e();

    public abstract boolean f();

    public abstract List g();

    public abstract String h();
}
