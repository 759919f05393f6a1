// Stand-in for the share SDK's ShareLinkContent builder, under its shipped short names.
package com.facebook.share.model;

import android.net.Uri;

public class c {
    Uri contentUrl;
    Uri imageUrl;
    String title;
    String description;

    public c a(Uri link) {
        contentUrl = link;
        return this;
    }

    public c b(Uri image) {
        imageUrl = image;
        return this;
    }

    public c b(String contentTitle) {
        title = contentTitle;
        return this;
    }

    public c a(String contentDescription) {
        description = contentDescription;
        return this;
    }

    public ShareLinkContent a() {
        return new ShareLinkContent(this);
    }
}
