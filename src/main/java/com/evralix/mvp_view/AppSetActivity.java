/*
 * Settings screen: app version and update check, cache size, measurement unit, screen rotation,
 * server environment, logout, log download and the user manual. initViews reads saved preferences
 * and starts a background MyTask to total the cache size. initAppVersion then either asks
 * VersionUpdatePresenter for the remote version, whose answer arrives in onChangeResult, or falls
 * back to the saved version code; both routes end in versionUpdateActivity, which sets the update
 * dot. Clicks are dispatched by view id in onClick. The manual is downloaded with NoHttp into the
 * cache directory and opened as a PDF. The activity registers with EventBus in initViews and
 * unregisters in onDestroy, so appHadDowned can open the upgrade screen once an APK has been
 * downloaded.
 */
package com.evralix.mvp_view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.GlobalVariableTest;
import com.evralix.beans.AppUpdateBean;
import com.evralix.beans.VersionDataBean;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.config.WebUrlConfig;
import com.evralix.dao.HttpCacheDao;
import com.evralix.dao.SettingDao;
import com.evralix.dao.TokenDao;
import com.evralix.mvp_presenter.VersionUpdatePresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.helper.DownLoaderApkHelper;
import com.evralix.mvp_view.iview.IVersionUpdateView;
import com.evralix.mvp_view.personal.DownGDULogsActivity;
import com.evralix.pro2.R;
import com.evralix.util.AnimationUtils;
import com.evralix.util.CountryUtils;
import com.evralix.util.DialogUtils;
import com.evralix.util.NetWorkUtils;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToolManager;
import com.evralix.util.dialog.GeneralDialog;
import com.evralix.util.dialog.RonDialogUtil;
import com.evralix.util.file.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class AppSetActivity extends BaseActivity implements IVersionUpdateView{

    /**
     * Public request code for callers that start this screen for a result; the logout path answers
     * with RESULT_OK.
     */
    public static final int Request_AppSet = 17;

    private ImageView mIv_Quit;
    private TextView title;
    private TextView appVersion;
    private TextView loginOut;
    private TextView tvCacheSize;
    private DialogUtils dialogUtils;
    private SPUtils spUtils;
    private SettingDao settingDao;
    private LinearLayout ll_appset_user;
    private TextView tv_unit;
    private TextView tv_download;
    private ImageView iv_progress;
    private RelativeLayout mRl_UpdataApp;
    private ImageView mIv_UpdataPoint;
    private RelativeLayout mRl_Environment;
    private TextView mTv_CurEnvironment;
    private RelativeLayout rl_screenRotate;
    private TextView tv_screenOrientation;
    private VersionUpdatePresenter versionUpdatePresenter;

    /**
     * Remote version data. initAppVersion loads the last saved values, and onChangeResult
     * overwrites them with fresh server data; RemoteVersionsCode is the number
     * versionUpdateActivity compares with the installed version code.
     */
    private String RemoteVersions;
    private String RemoteVersion_Download_url;
    private String RemoteVersionName;
    private String RemoteVersionLog;
    private int RemoteVersionsCode;
    /**
     * Set only by versionUpdateActivity; onClick reads it to choose between the update dialog and
     * the already-latest notice.
     */
    private boolean isNewVersion;
    /**
     * Manual URL chosen by country in initViews; with its slashes replaced by underscores it also
     * becomes the local file name, so "a/b.pdf" is stored as "a_b.pdf".
     */
    private String imgURL;
    private DownloadRequest downloadRequest;
    private AnimationUtils animationUtils;
    /**
     * Set true when initViews finds the manual already in the cache directory.
     */
    private boolean isExist;
    /**
     * Created lazily the first time an update is confirmed while the network is available, then
     * reused for later confirmations.
     */
    private DownLoaderApkHelper downLoaderApkHelper;
    /**
     * In-memory copy of the saved rotation preference; the rotation toggle keeps it, the
     * preference and GlobalVariableTest.isRotate180 equal.
     */
    private boolean screenOrientationIsOpen;

    /**
     * Created lazily, only when no installed app can open the PDF.
     */
    private RonDialogUtil dialogUtil;

    private View rl_gduLog_layout;//DowonGDULogs

    /**
     * The environment and rotation rows get their listeners here. Each click flips a boolean,
     * saves it with SPUtils and pushes it into global state, so the change applies at once.
     */
    @Override
    public void findViews() {
        rl_gduLog_layout = findViewById(R.id.rl_gduLog_layout);
        mIv_Quit = (ImageView) findViewById(R.id.iv_back);
        title = (TextView) findViewById(R.id.tv_layout_head_title);
        appVersion = (TextView) findViewById(R.id.tv_appset_appVersion);
        loginOut = (TextView) findViewById(R.id.tv_loginOut);
        tvCacheSize = (TextView) findViewById(R.id.tv_cacheSize);
        ll_appset_user = (LinearLayout) findViewById(R.id.ll_appset_user);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_download = (TextView) findViewById(R.id.tv_download);
        iv_progress = (ImageView) findViewById(R.id.iv_progress);
        mRl_UpdataApp = (RelativeLayout) findViewById(R.id.ll_updata_app_layout);
        mIv_UpdataPoint = (ImageView) findViewById(R.id.iv_updataApp_point);
        mRl_Environment = (RelativeLayout) findViewById(R.id.rl_environment_layout);
        mTv_CurEnvironment = (TextView) findViewById(R.id.tv_cur_environment);
        mTv_CurEnvironment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isTest is declared at the end of the class with a default of false; initViews
                // replaces it with the saved value.
                isTest = !isTest;
                mTv_CurEnvironment.setText(isTest ? "测试服务器环境" : "正式服务器环境");
                SPUtils.put(AppSetActivity.this, SPUtils.TestServerMode, isTest);
                // The choice is saved first and then applied, so the stored mode and the live
                // environment agree.
                ToolManager.SwitchAppEnvironment(isTest);
            }
        });
        tv_screenOrientation = (TextView) findViewById(R.id.tv_screenRotate_onOff);
        rl_screenRotate = (RelativeLayout) findViewById(R.id.rl_screenRotate_layout);
        rl_screenRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenOrientationIsOpen = (!screenOrientationIsOpen);
                SPUtils.put(AppSetActivity.this, SPUtils.ScreenOrientationIsOpen, screenOrientationIsOpen);
                // Besides the saved preference, the global flag carries the in-memory value.
                GlobalVariableTest.isRotate180 = screenOrientationIsOpen;
                tv_screenOrientation.setText(screenOrientationIsOpen ? R.string.Label_Yes : R.string.Label_No);
            }
        });
    }

    /**
     * Registers with EventBus first so appHadDowned can receive download events for the rest of
     * the activity's life.
     */
    @Override
    public void initViews() {
        EventBus.getDefault().register(this);
        if (dialogUtils == null)
            dialogUtils = new DialogUtils(this);

        if (spUtils == null)
            spUtils = new SPUtils();

        settingDao = SettingDao.getSingle();
        // Starts an asynchronous size count (MyTask mode 1); the total appears in tvCacheSize when
        // the task's onPostExecute runs.
        getCache();

        // The log-download row starts hidden and is shown at the end only when a drone is
        // connected and its firmware version is above 5.
        rl_gduLog_layout.setVisibility(View.GONE);
        // Chinese manual for the CN and TW country types, English for every other country.
        if (CountryUtils.currentCountry() == CountryUtils.CN_TYPE || CountryUtils.currentCountry() == CountryUtils.TW_TYPE)
            imgURL = WebUrlConfig.DOC_ZH;
        else
            imgURL = WebUrlConfig.DOC_EN;

        // 2 = metric, 1 = inch
        int Label_Unit = settingDao.getIntValue("Label_Unit", 0);
        // With the default 0, neither branch runs and tv_unit keeps the text the layout gives it.
        if (Label_Unit == 2)
            tv_unit.setText(getString(R.string.Unit_metric));
        else if (Label_Unit == 1)
            tv_unit.setText(getString(R.string.Unit_Inch));

        title.setText(getString(R.string.Label_set));
        // For example, versionName "1.2.3" is shown as "V1.2.3".
        appVersion.setText("V" + GduConfig.getPackageInfo(this).versionName);

        // Logout is offered only when a token exists; INVISIBLE hides it but keeps its space in
        // the layout.
        if (TextUtils.isEmpty(GduApplication.getSingleApp().getToken()))
            loginOut.setVisibility(View.INVISIBLE);
        else
            loginOut.setVisibility(View.VISIBLE);

        // This path is built the same way as in downLoadImg and the ll_appset_user click, so the
        // existence check looks at the very file the download writes.
        String filedir = GduConfig.BaseDirectory + "/" + GduConfig.CacheFileName;
        String filename = imgURL.replaceAll("/", "_");
        File file = new File(filedir + "/" + filename);
        if (file.exists()) {
            tv_download.setVisibility(View.GONE);
            isExist = true;
        }
        // 动画效果
        animationUtils = new AnimationUtils();

        // Must run after spUtils is created above, because initAppVersion reads from it.
        initAppVersion();

        // The environment row is visible only when UavStaticVar.isOpenTextEnvironment is set; its
        // label shows the saved test or production choice.
        mRl_Environment.setVisibility(UavStaticVar.isOpenTextEnvironment ? View.VISIBLE : View.GONE);
        isTest = SPUtils.getCustomBoolean(this, SPUtils.TestServerMode, false);
        mTv_CurEnvironment.setText(isTest ? "测试服务器环境" : "正式服务器环境");

        screenOrientationIsOpen = SPUtils.getBoolean(this, SPUtils.ScreenOrientationIsOpen);
        tv_screenOrientation.setText(screenOrientationIsOpen ? R.string.Label_Yes : R.string.Label_No);
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess
                && GlobalVariableTest.DroneFirmwareVersion > 5) {
            rl_gduLog_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new MyTask is made on every call, because an AsyncTask instance can be executed only once.
     */
    private void getCache() {
        MyTask myTask = new MyTask();
        myTask.execute(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Loads the last saved remote version first. With a network connection, the presenter fetches
     * fresh data and replies through onChangeResult; without one, the saved code is compared with
     * the installed code at once.
     */
    private void initAppVersion() {
        RemoteVersions = spUtils.getString(AppSetActivity.this, "sf_Version");
        RemoteVersionsCode = spUtils.getInt(AppSetActivity.this, "sf_VersionCode");
        if (NetWorkUtils.checkNetwork(AppSetActivity.this)) {
            versionUpdatePresenter = new VersionUpdatePresenter(this);
            versionUpdatePresenter.versionUpdate();
        } else
            versionUpdateActivity();
    }

    @Override
    public void initLisenter() {
        // The back arrow simply finishes the screen.
        mIv_Quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Dispatches clicks by the clicked view's id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_updata_app_layout:
                if (isNewVersion) {
                    initVersionsDialog();
                } else {
                    dialogUtils.createDialogWithSingleBtn(getString(R.string.tip),
                            getString(R.string.Label_Latest_Version), getString(R.string.Label_Sure));
                }
                break;
            case R.id.ll_appset_newbleGuide:
                Intent intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_appset_clearCache:
                // After confirmation, MyTask mode 0 deletes the caches off the main thread and
                // then resets the size label.
                dialogUtils.createDialogWith2Btn(getString(R.string.ClearCache), getString(R.string.ClearAllCache), null, null,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.dialog_btn_sure:
                                        dialogUtils.cancelDailog();
                                        MyTask myTask = new MyTask();
                                        myTask.execute(0);
                                        break;
                                    case R.id.dialog_btn_cancel:
                                        dialogUtils.cancelDailog();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                break;
            case R.id.ll_appset_Unit:
                dialogUtils.createListDialog(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // List position 0 (metric) is stored as 2, and any other position (inch)
                        // is stored as 1, matching the mapping initViews reads back;
                        // GlobalVariable.showAsInch is updated too, so the choice takes effect
                        // without a restart.
                        int u = 1;
                        if (position == 0) {
                            u = 2;
                            tv_unit.setText(getString(R.string.Unit_metric));
                            GlobalVariable.showAsInch = false;
                        } else {
                            u = 1;
                            tv_unit.setText(getString(R.string.Unit_Inch));
                            GlobalVariable.showAsInch = true;
                        }
                        settingDao.saveIntValue("Label_Unit", u);
                        dialogUtils.cancelDailog();
                    }
                }, new String[]{getString(R.string.Unit_metric), getString(R.string.Unit_Inch)});

                break;
            case R.id.tv_download: // 下载说明书
                downloadmanual();
                break;
            case R.id.ll_appset_user:
                // Opens the cached manual; if the file is missing, opemPdf starts the download
                // instead.
                opemPdf(GduConfig.BaseDirectory + "/" + GduConfig.CacheFileName + "/"
                        + imgURL.replaceAll("/", "_"));
                break;
            case R.id.tv_loginOut:
                dialogUtils.createDialogWith2Btn(getString(R.string.Label_LoginOut),
                        getString(R.string.LoginOutHint), null, null, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.dialog_btn_sure:
                                        dialogUtils.cancelDailog();
                                        // Logout clears the in-memory token and the saved email,
                                        // reports RESULT_OK to the caller, and then calls exit.
                                        GduApplication.getSingleApp().setToken("");
                                        new TokenDao().saveEmail("");
                                        AppSetActivity.this.setResult(RESULT_OK);
                                        exit();
                                        break;
                                    case R.id.dialog_btn_cancel:
                                        dialogUtils.cancelDailog();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                break;
            case R.id.rl_gduLog_layout:
                if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                    Toast.makeText(this, R.string.Label_NoConnDrone, Toast.LENGTH_SHORT).show();
                }
                Intent logintent = new Intent(this, DownGDULogsActivity.class);
                startActivity(logintent);
                break;
        }
    }

    /**
     * Delivered on the main thread, so it can start an activity. It passes the downloaded APK's
     * local path and the remote version name held in RemoteVersions.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void appHadDowned(AppUpdateBean appUpdateBean) {
        Intent intent = new Intent(this, UpgradeAppActivity.class);
        intent.putExtra("filePath", appUpdateBean.localPath);
        intent.putExtra("VersionName", RemoteVersions);
        startActivity(intent);
    }

    /**
     * 更新
     */
    private void initVersionsDialog() {
        // On confirm, the network check guards only the creation of the helper; once the helper
        // exists, updateApk runs on every confirm. negativeOnClick adds no action.
        GeneralDialog instance = new GeneralDialog(this, R.style.NormalDialog) {
            @Override
            public void positiveOnClick() {
                if (NetWorkUtils.checkNetwork(GduApplication.getSingleApp()))
                    if (downLoaderApkHelper == null)
                        downLoaderApkHelper = new DownLoaderApkHelper(AppSetActivity.this, RemoteVersion_Download_url, RemoteVersionName);
                if (downLoaderApkHelper != null)
                    downLoaderApkHelper.updateApk(AppSetActivity.this, RemoteVersionName, RemoteVersions);
            }

            @Override
            public void negativeOnClick() {
            }
        };
        instance.setTitleText(getString(R.string.Label_FondNewVersion));
        instance.setNegativeButtonText(R.string.Label_cancel);
        instance.setPositiveButtonText(R.string.Label_UpgradeNow);
        // The text is the version label, ":V" and the remote version, then the detail label and
        // the version log, each on its own line.
        instance.setContentText(
                new StringBuffer().append(getString(R.string.version)).append(":V").append(RemoteVersions).append("\n")
                        .append(getString(R.string.Label_Detail)).append("\n").append(RemoteVersionLog).toString());
        instance.setContentGravity(Gravity.LEFT);
        instance.show();
    }

    // 下载说明书
    private void downLoadImg() {
        String filedir = GduConfig.BaseDirectory + "/" + GduConfig.CacheFileName;
        String filename = imgURL.replaceAll("/", "_");
        // 创建下载的请求 参数(url,filedir,filename,断点续传，是否覆盖下载);
        downloadRequest = NoHttp.createDownloadRequest(RonStringUtils.append2URl(imgURL),
                filedir, filename, false, true);

        // 添加到请求队列
        // 参数（what，downloadrequest，listener）
        NoHttp.newDownloadQueue().add(0, downloadRequest, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                // 下载错误
                dialogUtils.Toast(getString(R.string.Label_DownErr));
                iv_progress.setImageResource(R.drawable.img_my_right_arrow);
                tv_download.setText(getString(R.string.Download));
                tv_download.setClickable(true);
                ll_appset_user.setClickable(true);
                // 停止动画
                animationUtils.cancleDownLoadAnimation();
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders,
                                long allCount) {
                // 下载开始
                tv_download.setVisibility(View.VISIBLE);
                tv_download.setText(String.valueOf(0));
                iv_progress.setImageResource(R.drawable.loading);
                // 执行动画
                animationUtils.startDownLoadAnimation(AppSetActivity.this, iv_progress);

            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
                tv_download.setText(String.valueOf(progress) + "%");
                // 下载中
            }

            @Override
            public void onFinish(int what, String filePath) {
                // 下载完成
                tv_download.setVisibility(View.GONE);
                iv_progress.setImageResource(R.drawable.img_my_right_arrow);
                // The new file adds to the document cache, so the size is counted again.
                getCache();
                // 停止动画
                animationUtils.cancleDownLoadAnimation();
                opemPdf(filePath);
                tv_download.setClickable(true);
                ll_appset_user.setClickable(true);
            }

            @Override
            public void onCancel(int what) {
                tv_download.setClickable(true);
            }
        });
    }

    // 打开说明书
    private void opemPdf(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            // 打开PDF
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri fileUri;
            // 当运行版本大于等于24时 需要特殊处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                fileUri = FileProvider.getUriForFile(this, "com.evralix.pro2.fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 加入读取权限
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); //加入写入权限
            } else {
                fileUri = Uri.fromFile(file);
            }
            List<ResolveInfo> resolveLists = getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resolveLists) {
                //每一个匹配的app我们都给他设置一个权限
                grantUriPermission(resolveInfo.activityInfo.packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            intent.setDataAndType(fileUri, "application/pdf");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (dialogUtil == null) {
                    dialogUtil = new RonDialogUtil();
                }
                dialogUtil.createDialogWithSingleBtn2(this, R.string.Label_hint, R.string.Label_NoPDFApp, R.string.Label_Sure);
            }
        } else {
            downloadmanual();
        }
    }

    /**
     * Runs only with a network connection. Both tap targets are disabled so a second download
     * cannot start; the finish and error callbacks enable them again.
     */
    public void downloadmanual() {
        if (NetWorkUtils.isNetworkConnected(AppSetActivity.this)) {
            downLoadImg();
            tv_download.setClickable(false);
            ll_appset_user.setClickable(false);
        } else {
            dialogUtils.Toast(getString(R.string.no_conn));
        }
    }

    /**
     * Runs on MyTask's background thread. It clears the image loader's memory and disk caches and
     * the HTTP cache, then deletes the media cache and document cache directories; the downloaded
     * manual lives in the document directory, so it is removed too.
     */
    private void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        new HttpCacheDao().clearHttpCache();
        String caChePhotoPath = GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName + "/"
                + GduConfig.CacheFileName;
        String caCheDocumentPath = GduConfig.BaseDirectory + "/" + GduConfig.CacheFileName;
        FileUtil.deleteFile(caChePhotoPath);
        FileUtil.deleteFile(caCheDocumentPath);
    }

    /**
     * Layout resource for this screen.
     */
    @Override
    public int getContentView() {
        return R.layout.activity_appset;
    }

    // 版本检测
    @Override
    public void onChangeResult(int visit, List<VersionDataBean> o) {
        if (visit == 0) {
            if (o.size() == 0)
                return;
            VersionDataBean versionDataBean = o.get(0);
            RemoteVersions = versionDataBean.version; // 远程版本号
            RemoteVersionsCode = Integer.parseInt(versionDataBean.version_code); // 远程版本号Code
            RemoteVersion_Download_url = versionDataBean.download_url; // 下载地址
            RemoteVersionName = versionDataBean.file_name; // 远程文件名
            RemoteVersionLog = versionDataBean.version_log; // 日志说明

            spUtils.put(this, "sf_Version", RemoteVersions);
            spUtils.put(this, "sf_VersionCode", RemoteVersionsCode);
            versionUpdateActivity();
        } else
            visitHttpResult(visit);
    }

    /**
     *  提示版本更新的界面
     */
    private void versionUpdateActivity() {
        // Example: installed code 10 and remote code 12 give true; a remote code of 0 or of 10 or
        // less gives false. The else-if holds whenever the first test fails, so isNewVersion is
        // set on every call.
        int currentVersionCode = ToolManager.getVersionCode(AppSetActivity.this);
        if (RemoteVersionsCode > currentVersionCode) { // 对比当前版本号和远程版本号
            isNewVersion = true;
        } else if (RemoteVersionsCode == 0 || RemoteVersionsCode <= currentVersionCode) {
            isNewVersion = false;
        }
        mIv_UpdataPoint.setVisibility(isNewVersion ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes one Integer mode: 0 clears the caches, and any other value measures them. The results
     * travel through the fields type and result rather than the return value, which is always 0;
     * both fields are written in doInBackground and read in onPostExecute.
     */
    private class MyTask extends AsyncTask<Integer, Integer, Integer> {
        double result = 0;
        int type;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            type = params[0];
            if (params[0] == 0) {
                clearCache();
            }
            else {
                String path = GduConfig.BaseDirectory + "/" + GduConfig.MediaFileName + "/"
                        + GduConfig.CacheFileName;
                String path2 = GduConfig.BaseDirectory + "/" + GduConfig.CacheFileName;
                String updateFile = GduConfig.BaseDirectory + "/" + GduConfig.UpgradePackage;
                // size type 3 = MB
                double size = FileUtil.getFileOrFilesSize(path, 3);
                double size2 = FileUtil.getFileOrFilesSize(path2, 3);
                double size3 = FileUtil.getFileOrFilesSize(updateFile, 3);
                result = size + size2 + size3;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result2) {
            super.onPostExecute(result2);
            // After clearing, the label shows "0.0M", and the download link is shown again because
            // the manual file was deleted with the cache.
            if (type == 0) {
                tvCacheSize.setText("0.0M");
                tv_download.setText(getString(R.string.Download));
                tv_download.setVisibility(View.VISIBLE);
            }
            else {
                // One decimal place: for example, 12.34 + 0.5 + 0 = 12.84 is shown as "12.8M".
                DecimalFormat df = new DecimalFormat("0.0");
                String size = df.format(result);
                tvCacheSize.setText(size + "M");
            }
        }
    }



    @Override
    public void onPreChange() {
    }

    /**
     * Balances the registration made in initViews, so events are not delivered to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaced in initViews by the saved TestServerMode value before the toggle can be clicked.
     */
    boolean isTest = false;
}
