// Stands in for ShareSDK (cn.sharesdk), which no registry serves.
// Kind: plain stand-in: a share/sign-in platform as on a phone without the platform's app or a
// signed-in account: isClientValid() is false, and share/showUser answer onError on the main
// thread (nothing is shared, nobody signs in).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_VIDEO = 6;

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    /** @param disable true to use the web sign-in instead of the platform's app */
    public void SSOSetting(boolean disable) {
    }

    /** Whether the platform's app is installed: not on this phone. */
    public boolean isClientValid() {
        // Always false, whereas ShareSDK reports whether the platform's app is installed.
        return false;
    }

    public boolean isAuthValid() {
        return false;
    }

    public void share(ShareParams params) {
        // Never shares: whatever params holds, the listener gets onError for ACTION_SHARE, whereas
        // ShareSDK performs the share and calls onComplete on success.
        fail(ACTION_SHARE, name + ": no signed-in account and no " + name + " app on this device");
    }

    /** Signs in (if needed) and fetches the user's profile: no account can be signed in here. */
    public void showUser(String account) {
        fail(ACTION_USER_INFOR, name + ": sign-in is not available on this device");
    }

    private void fail(final int action, final String message) {
        final PlatformActionListener l = listener;
        // Without a listener the failure is silently dropped.
        if (l == null) {
            return;
        }
        // The error is posted to the main looper, so it arrives after share or showUser has
        // returned, never inside the call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, action, new Throwable(message));
            }
        });
    }

    /** What to share. */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String titleUrl;
        private String text;
        private String imagePath;
        private String imageUrl;
        private String filePath;
        private String url;
        private String site;
        private String siteUrl;

        public ShareParams() {
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
