/*
 * Starts the outside activities that supply a new profile picture; their results return to the
 * calling activity. getPicFromCamera has the camera write into USER_ICON, and getPicFromLocal
 * opens the gallery. photoClip takes a picture's Uri and asks the system crop screen for a 300 x
 * 300 square written to HEAD_BITMAP. uriOf decides how a file is handed to the other app.
 */
package com.evralix.mvp_view.helper.personal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.evralix.config.GduConfig;
import com.evralix.pro2.R;

import java.io.File;

/**
 * New profile picture: from the camera (the photo goes to USER_ICON) or the gallery, then cropped
 * to a 300 x 300 square (the crop goes to HEAD_BITMAP and comes back as "data"). The results come
 * to the activity's onActivityResult with request codes 1 (camera), 2 (gallery) and 3 (crop),
 * the codes PersonalDetailActivity handles.
 */
public class CropPicFromCamera2LocalHelper {

    public static final int REQCODE_CAMERA = 1;
    public static final int REQCODE_GALLERY = 2;
    public static final int REQCODE_CUT = 3;
    /**
     * Must match the authority the FileProvider is registered under, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.evralix.pro2.fileProvider";
    private static final int HEAD_SIZE = 300;

    /**
     * Both result files live in this temporary image folder, which is created before each intent
     * that writes into it.
     */
    private static final File DIR = new File(GduConfig.BaseDirectory, GduConfig.ImageTempFileName);
    /** Photo taken with the camera. */
    public static final File USER_ICON = new File(DIR, "user_icon.jpg");
    /** Cropped head picture (also where the screen saves it before the upload). */
    public static final File HEAD_BITMAP = new File(DIR, "head_bitmap.png");

    private final Activity mActivity;

    public CropPicFromCamera2LocalHelper(Activity activity) {
        mActivity = activity;
    }

    public void getPicFromCamera() {
        // Without external storage the camera is not started, and a toast says so.
        if (!GduConfig.hasSdcard()) {
            Toast.makeText(mActivity, R.string.Label_NoSD, Toast.LENGTH_SHORT).show();
            return;
        }
        DIR.mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full picture to USER_ICON, and uriOf adds the
        // grant flags to this same intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(USER_ICON, intent));
        mActivity.startActivityForResult(intent, REQCODE_CAMERA);
    }

    public void getPicFromLocal() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, REQCODE_GALLERY);
    }

    /**
     * Crops the picture at uri to the square head picture.
     */
    public void photoClip(Uri uri) {
        // A null Uri starts nothing, so no crop result comes back.
        if (uri == null) return;
        DIR.mkdirs();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop app read the source picture.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", HEAD_SIZE);
        intent.putExtra("outputY", HEAD_SIZE);
        intent.putExtra("scale", true);
        // return-data asks for the bitmap in the result's "data" extra, while EXTRA_OUTPUT also
        // names HEAD_BITMAP as the target file.
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(HEAD_BITMAP, intent));
        mActivity.startActivityForResult(intent, REQCODE_CUT);
    }

    /** From Android 7 a file may only be handed to another app through the FileProvider. */
    private Uri uriOf(File file, Intent intent) {
        // The grants go onto the intent passed in, so they reach the app that receives it; below
        // API 24 a plain file Uri is returned instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return FileProvider.getUriForFile(mActivity, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }
}
