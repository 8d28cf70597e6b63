/*
 * Prepares local media on a background thread at startup. It copies music out of the app assets
 * and appends it. On first launch it also writes default pictures and videos to external storage,
 * then clears the first-use flag so later launches skip that copy.
 */
package com.evralix.mvp_presenter;

import android.content.Context;

import com.evralix.dao.SettingDao;
import com.evralix.mvp_biz.SplashBiz;

import java.io.IOException;

public class SplashPresenter {
    private Context context;
    private SplashBiz splashBiz ;

    public SplashPresenter(Context context) {
        this.context = context;
        splashBiz = new SplashBiz();
    }

    /**
     * Returns immediately. The work runs on a new plain thread with no callback, so callers cannot
     * tell when it finishes.
     */
    public void getMusicAsserts() {
        MoveMusicThread moveMusicThread = new MoveMusicThread();
        moveMusicThread.start();
    }

    public class MoveMusicThread extends Thread {

        @Override
        public void run() {
            SettingDao settingDao = SettingDao.getSingle();
            splashBiz.getMusicFromAssets(context);
            splashBiz.appendMusic();

            try {
                settingDao.getClass();
                if (settingDao.getBooleanValue("Label_FirstUsed", true)) {
                    // 如果是第一次打开，则复制默认图片和视频到SD中
                    splashBiz.writeDefaultPicture2SD();
                    splashBiz.writeDefaultVideo2SD();
                    settingDao.getClass();
                    // The flag is cleared only after both writes return. If either throws
                    // IOException, the flag stays true and the copy runs again on the next launch.
                    settingDao.saveBooleanValue("Label_FirstUsed", false);
                }


            } catch (IOException e) {
                e.printStackTrace();
            }

            super.run();
        }
    }
}
