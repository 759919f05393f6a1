// Stand-in for the share SDK's link content: a link with its image, title and description.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    final Uri contentUrl;
    final Uri imageUrl;
    final String title;
    final String description;

    ShareLinkContent(c builder) {
        contentUrl = builder.contentUrl;
        imageUrl = builder.imageUrl;
        title = builder.title;
        description = builder.description;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
