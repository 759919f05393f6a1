// Stand-in for the share SDK's link content: a link with its image, title and description.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Extends nothing, while the SDK's ShareLinkContent extends ShareContent and inherits the fields
 * that class holds.
 */
public final class ShareLinkContent {
    final Uri contentUrl;
    final Uri imageUrl;
    final String title;
    final String description;

    ShareLinkContent(Builder builder) {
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

    public static final class Builder {
        Uri contentUrl;
        Uri imageUrl;
        String title;
        String description;

        public Builder setContentUrl(Uri link) {
            contentUrl = link;
            return this;
        }

        public Builder setImageUrl(Uri image) {
            imageUrl = image;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            title = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            description = contentDescription;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
