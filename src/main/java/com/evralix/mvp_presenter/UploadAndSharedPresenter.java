/*
 * Connects an upload-and-share screen to the share library, the system share sheet and an upload
 * service. When sharing, it reads the media path, type, title and platform index from the view. It
 * then sends the file either to a share object made by ShareFactory or to the Android chooser.
 * Share results come back through one listener and are shown as toasts on the view. Uploads run on
 * an AsyncTask that reports start, progress and the final result code back to the view.
 */
package com.evralix.mvp_presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evralix.config.GduConfig;
import com.evralix.mvp_biz.UploadAndSharedBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.iview.IUploadAndSharedView;
import com.evralix.pro2.R;
import com.evralix.share.IShare;
import com.evralix.share.ShareFactory;
import com.evralix.util.PackageUtil;
import com.evralix.util.logs.RonLog;
import com.qiniu.android.storage.UpProgressHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class UploadAndSharedPresenter {

    private UploadAndSharedBiz uploadAndSharedBiz;
    private IUploadAndSharedView iUploadAndSharedView;
    private ShareFactory mShareFactory;
    private IShare mShare;
    private final int SHARE_CONNECT_TIME_OUT = 5000;
    private final int SHARE_READ_TIME_OUT = 5000;
    private Context mContext;
    /**
     * Holds the most recently started upload task; each call to upLoadMedia replaces it with a new
     * one.
     */
    private UploadAysn uploadAysn;

    public UploadAndSharedPresenter(IUploadAndSharedView iUploadAndSharedView, Context context) {
        this.iUploadAndSharedView = iUploadAndSharedView;
        uploadAndSharedBiz = new UploadAndSharedBiz();
        this.mContext = context;
        mShareFactory = new ShareFactory();
    }


    public void startShare() {

        int mediaType = iUploadAndSharedView.getMediaType();
        String mediaPath = iUploadAndSharedView.getMediaPath();
        String shareTitle = iUploadAndSharedView.getShareTitle();
        int shareIndex = iUploadAndSharedView.getShareIndex();
        // An empty or null title is replaced by the app's default share text, so the share object
        // always gets a title.
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = GduApplication.getSingleApp().getString(R.string.DefualtShared);
        }
        // Index 5 first checks that the package com.twitter.android is installed. If it is
        // missing, the user gets an error toast and no share is attempted.
        if (shareIndex == 5) {
            boolean checkApkExist = PackageUtil.checkApkExist(mContext, "com.twitter.android");
            if (checkApkExist) {
                shareFile(mediaPath, shareTitle, shareIndex, mediaType);
            } else {
                iUploadAndSharedView.toastShareResult(R.string.ErrorPkgUnInstalled);
            }
        } else {
            shareFile(mediaPath, shareTitle, shareIndex, mediaType);
        }

    }

    private void shareFile(String mediaPath, String shareTitle, int shareIndex, int mediaType) {
        // Type_MEDIA files go down the video path; every other media type is shared as an image.
        if (mediaType == GduConfig.Type_MEDIA) {
            shareLocalVideo(mediaPath, shareTitle, shareIndex);
        } else {
            shareLocalImg(mediaPath, shareTitle, shareIndex);
        }
    }

    public void shareLocalImg(String imgPath, String content, int shareIndex) {
        // A new share object is made for each share, so mShare always belongs to the last platform
        // chosen.
        mShare = mShareFactory.createShare(shareIndex);
        mShare.shareLocalImage(imgPath, content, platformActionListener);
    }

    public void shareLocalVideo(String videoPath, String content, int shareIndex) {
        mShare = mShareFactory.createShare(shareIndex);
        mShare.shareLocalVideo(videoPath, content, platformActionListener);
    }

    public void cancelUpload() {
        // Only sets the cancel flag on the biz object; whether and when the upload stops depends
        // on UploadAndSharedBiz checking that flag.
        uploadAndSharedBiz.setCancelled(true);
    }

    //切换平台
    public void changePlatform(int shareIndex) {
        int mediaType = iUploadAndSharedView.getMediaType();
        // Index 4 skips the share library and opens the system share sheet straight away for the
        // current media file.
        if (shareIndex ==4) {
            shareMore(mediaType);
        } else {
            if (mediaType == GduConfig.Type_MEDIA) {
                if (shareIndex == 4) {
                    iUploadAndSharedView.showDirectShareButton(true);
                } else {
                    iUploadAndSharedView.showDirectShareButton(false);
                }

            }
        }
    }

    private void shareMore(int mediaType){
        Intent intent = new Intent();
        String shareFilePath = iUploadAndSharedView.getMediaPath();
        File file = new File(shareFilePath);
        String appName = GduApplication.getSingleApp().getString(com.evralix.R.string.app_name);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, "com.evralix.pro2.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // addFlags keeps every flag added above, including the URI grants. Keep that in mind
        // before reordering these calls.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, appName);
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The MIME type follows the media type: Type_MEDIA is sent as video/mp4 and anything else
        // as image/jpeg.
        String type = mediaType == GduConfig.Type_MEDIA ? "video/mp4" : "image/jpeg";
        intent.setDataAndType(uri, type);
        mContext.startActivity(Intent.createChooser(intent, appName));
    }


    /**
     * One listener is shared by both the image and video share paths, and it turns each outcome
     * into a toast on the view.
     */
    PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            iUploadAndSharedView.toastShareResult(R.string.SuccessShared);
            System.out.println("test onComplete: " + i);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // Error code -100 is shown as the "package not installed" message; any other code gets
            // the generic share error.
            int msg = i == -100 ? R.string.ErrorPkgUnInstalled : R.string.ErrorShared;
            iUploadAndSharedView.toastShareResult(msg);
            System.out.println("test onError: " + throwable.toString());
        }

        @Override
        public void onCancel(Platform platform, int i) {
            iUploadAndSharedView.toastShareResult(R.string.CancelShared);
            System.out.println("test onCancel: " + i);
        }
    };

    /*七牛上传相关*/
    //上传
    public void upLoadMedia(String uploadFilePath, String uuid) {
        uploadAysn = new UploadAysn();
        uploadAysn.execute(uploadFilePath, uuid);
    }

    //上传进度的回调
    private UpProgressHandler upProgressHandler = new UpProgressHandler() {
        @Override
        public void progress(String key, double percent) {
            RonLog.LogE("upProgressHandler:" + percent);
            iUploadAndSharedView.uploadProgress(percent);
        }
    };

    //异步上传
    private class UploadAysn extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            int uploadResult = -1;
            String filePath = params[0];
            String uuidById = params[1];
            // The media type comes only from the file extension, ignoring case. For example,
            // "clip.MP4" becomes Type_MEDIA, while "photo.jpg" becomes Type_IMAGE.
            int mediaType = filePath.toLowerCase().endsWith(".mp4") ? GduConfig.Type_MEDIA : GduConfig.Type_IMAGE;
            try {
                uploadResult = uploadAndSharedBiz.upLoad(filePath, uuidById, mediaType, upProgressHandler);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // If any of the three caught exceptions is thrown, the result stays at -1, and the
            // view gets that as its failure code.
            return uploadResult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            iUploadAndSharedView.beginUpload();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Reads headPathURL and uploadTopicId from the biz object after the background work
            // has finished, so the view gets whatever upLoad left in those fields.
            iUploadAndSharedView.uploadComplete(result, uploadAndSharedBiz.headPathURL, uploadAndSharedBiz.uploadTopicId);
        }
    }
}
