// Stand-in for the Facebook SDK's shared video (com.facebook.share.model.ShareVideo).
package com.facebook.share.model;

import android.net.Uri;

public class ShareVideo {
    public static class Builder {
        public Builder setLocalUrl(Uri localUrl) {
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo();
        }
    }
}
