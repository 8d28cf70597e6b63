/*
 * Prompts the user to install a downloaded app update whose file path and version name arrive in
 * the launching intent. The upgrade button passes the path to InstallAppHelper. When install
 * permission is missing, a granted permission result or a return from the unknown-sources settings
 * screen leads back into the helper's hadGetPermission.
 */
package com.evralix.mvp_view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.pro2.R;
import com.evralix.util.InstallAppHelper;

/**
 * Target: app更新提示Activity
 */
public class UpgradeAppActivity extends BaseActivity {
    private TextView tv_NewVersion;
    private InstallAppHelper installAppHelper;
    private String path;
    @Override
    public void findViews() {
        tv_NewVersion = findViewById(R.id.tv_NewVersion);
    }

    @Override
    public void initViews() {
        path=getIntent().getStringExtra("filePath");
        String newVersionName = getIntent().getStringExtra("VersionName");
        // A missing or empty version leaves the label blank; otherwise "2.1" is shown as "V2.1".
        if (TextUtils.isEmpty(newVersionName)){
            tv_NewVersion.setText("");
        }else {
            tv_NewVersion.setText("V"+newVersionName);
        }
    }

    @Override
    public void initLisenter() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_upgrade_app;
    }

    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_cancel:
                exit();
                break;
            case R.id.btn_upgrade:
                // Created lazily on the first upgrade press and then kept, because both permission
                // callbacks below do nothing while it is null.
                if (installAppHelper==null){
                    installAppHelper = new InstallAppHelper();
                }
                // The screen closes only when the helper returns true; otherwise it stays open.
                if (installAppHelper.checkIsAndroidO(UpgradeAppActivity.this,path)){
                    exit();
                }
                break;
            default:
                break;

        }

    }

    /**
     * 只在首次从安装权限设置界面返回时处理一次
     */
    private boolean OpenPermissActvity;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 776) {//安装未知来源应用设置界面的请求码
            if (installAppHelper!=null&&!OpenPermissActvity){
                OpenPermissActvity=true;
                installAppHelper.hadGetPermission(UpgradeAppActivity.this);
            }
        }
    }

    /**
     * 权限被拒绝时打开安装未知来源应用的设置界面
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == InstallAppHelper.REQUEST_CODE_INSTALL){
            // An empty result array counts as a refusal and opens the unknown-sources settings
            // screen.
            if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                if (installAppHelper!=null){
                    installAppHelper.hadGetPermission(UpgradeAppActivity.this);
                }
            }else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivityForResult(intent,776);
            }
        }
    }
}
