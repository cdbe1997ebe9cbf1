/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.Platform, social share service): a share target, known by
 * its name, and the parameters of one share.
 */
package cn.sharesdk.framework;

public class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public static class ShareParams {
        private String mTitle = null;
        private String mText = null;
        private String mImageUrl = null;
        private String mUrl = null;
        private int mShareType = 0;

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setText(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }

        public void setImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setShareType(int shareType) {
            mShareType = shareType;
        }

        public int getShareType() {
            return mShareType;
        }

        @Override
        public String toString() {
            return "title=" + mTitle + ", text=" + mText + ", imageUrl=" + mImageUrl + ", url=" + mUrl
                    + ", shareType=" + mShareType;
        }
    }
}
