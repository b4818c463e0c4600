// Stand-in for the Facebook SDK's video share content (com.facebook.share.model.ShareVideoContent).
package com.facebook.share.model;

public class ShareVideoContent {
    public static class Builder {
        public Builder setVideo(ShareVideo video) {
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent();
        }
    }
}
