// Stand-in for the Facebook SDK's ShareLinkContent (share service, not rebuilt).
package com.facebook.share.model;

import android.net.Uri;

import com.facebook.share.ShareContent;

/**
 * Public fields here stand in for the SDK's getters, such as getContentUrl.
 */
public class ShareLinkContent extends ShareContent {
    public final String title;
    public final String description;
    public final Uri url;

    private ShareLinkContent(Builder b) {
        title = b.title;
        description = b.description;
        url = b.url;
    }

    public static class Builder {
        private String title;
        private String description;
        private Uri url;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            this.url = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
