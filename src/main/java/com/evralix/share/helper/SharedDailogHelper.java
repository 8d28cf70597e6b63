/*
 * Builds a full-width share sheet pinned to the bottom of the screen, with a horizontal list of
 * targets, a preview image, the title and a cancel button. createSharedDialog stores the image
 * URL, title and link in fields, so it must run before any click. The single click listener reads
 * the tapped item's tag as a position and forwards it with those fields to Share2PlatformHelper.
 * One shared PlatformActionListener turns every outcome into a toast.
 */
package com.evralix.share.helper;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.helper.AdapterSharedRecycler;
import com.evralix.pro2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class SharedDailogHelper{

    private String imgUrl;
    private String title;
    private String url;
    private Dialog sharedDialog;
    private  Share2PlatformHelper share2PlatformHelper;
    private Activity context;
    /**
     * The tag must hold an Integer position set by the adapter; the unboxing cast fails otherwise.
     * The cancel button is told apart only by its id.
     */
    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() != R.id.btn_cancel_SharedDialog){
                int position = (int) v.getTag();
                share2PlatformHelper.shared2PlatForm(position,imgUrl,title,platformActionListener,url);
                // The dialog is closed right after dispatch, whether or not the platform share has
                // finished.
                sharedDialog.cancel();
            }else{
                sharedDialog.cancel();
            }
        }
    };
    /**
     * This listener also receives the direct onError that the helper raises when a target app is
     * missing, which shows the generic error toast.
     */
    private PlatformActionListener platformActionListener= new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Toast.makeText(context, R.string.SuccessShared, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Toast.makeText(context, R.string.ErrorShared, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Toast.makeText(context, R.string.CancelShared, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * The same Activity is given to the helper, which uses it to start the chooser and to check
     * for the Twitter package.
     */
    public SharedDailogHelper( Activity context){
            this.context =context;
        share2PlatformHelper = new Share2PlatformHelper(context);
    }

    /**
     * Each call overwrites the stored fields and creates a new Dialog, so clicks always share the
     * most recent arguments.
     */
    public void createSharedDialog(String imgUrl,String title,String url){
        this.imgUrl =imgUrl;
        this.title =title;
        this.url =url;
        sharedDialog = new Dialog(context, R.style.droneSetDialog);
        View dialog = LayoutInflater.from(context).inflate(R.layout.dialog_layout_shared, null);
        Window dialogWindow = sharedDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Zero decor padding together with MATCH_PARENT width lets the sheet span the screen edge
        // to edge at the bottom.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        RecyclerView rlSharedTo = (RecyclerView) dialog.findViewById(R.id.recycler_sharedDialog);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        rlSharedTo.setLayoutManager(linearLayoutManager);
        AdapterSharedRecycler adapterSharedRecycler = new AdapterSharedRecycler(context, onItemClick);
        rlSharedTo.setAdapter(adapterSharedRecycler);
        adapterSharedRecycler.currestSelectIndex = -1;
        ImageView ivpic  = (ImageView) dialog.findViewById(R.id.iv_pic_SharedDialog);
        // The preview is loaded asynchronously by Universal Image Loader, using the application's
        // shared display options.
        ImageLoader.getInstance().displayImage(imgUrl,ivpic, GduApplication.getSingleApp().getImageOption());
        TextView tvIntro = (TextView) dialog.findViewById(R.id.tv_intro_SharedDialog);
        tvIntro.setText(title);
        ((Button) dialog.findViewById(R.id.btn_cancel_SharedDialog)).setOnClickListener(onItemClick);
        sharedDialog.setContentView(dialog);
        // Touching outside the sheet cancels it, the same as the cancel button.
        sharedDialog.setCanceledOnTouchOutside(true);
        sharedDialog.show();
    }


}
