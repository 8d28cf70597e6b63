/*
 * Runs a firmware upgrade from the app: downloading the package, pairing with the remote, pushing
 * the file over USB, then sending the install command. After a download through
 * downloadVersionFly, uploadSaga sends a fresh random match ID, starts a timed Handler chain that
 * re-pairs the remote, and registers sdroneFWUpdateCallback for status frames on command 99. That
 * callback and the Handler act as one state machine, sharing upgradeState, usbUpdateFile and three
 * retry counters. Each stage gets five retries before failure is reported. Outcomes reach the
 * presenter through IFlyVersionUpdateBiz, and status 7 makes startUpdateVersion send the install
 * command.
 */
package com.evralix.mvp_biz;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evralix._enum.Update_Status;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.event.DroneHadConnRCEvent;
import com.evralix.firmware.presenter.IFlyVersionUpdateBiz;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.upload_tool.UsbUpdateFile;
import com.evralix.upload_tool.UsbUpdateFile_CB;
import com.evralix.upload_tool.UsbUpdateFile_Saga;
import com.evralix.usb_lib.manager.GduUsbManager;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;
import com.evralix.util.logs.RonLog2File;
import com.evralix.util.logs.YhLog;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.FileInputStream;
import java.security.SecureRandom;

public class FlyVersionUpdateBiz {

    /**
     * Receives every outcome; all its calls come from handler, so they run on the looper thread of
     * whoever constructed this object.
     */
    private IFlyVersionUpdateBiz iFlyVersionUpdateBiz;

    //下载请求
    private DownloadRequest downloadRequest;

    private FileInputStream fis;

    /**
     * Message what codes for handler; ints and bytes share one switch, so every value must stay
     * distinct from the others and from 99, which carries a raw status for a toast.
     */
    private final int OK = 1;
    private final int FAILE = 2;
    private final int UPFAILE = 3;
    private final int UPSUCCESS = 4;
    private final int RETRYSENDCMD2DRONE = 5;

    private final byte REMOTE_REVERSE = 6;
    private final byte FREQUENCYID2REMOTE = 7;
    private final byte UPLOADFILE = 8;
    private final byte PROGRESS = 9;
    private final byte CHACKSTATE = 10;
    private final byte CHECKJSONSTATE = 11;


    /**
     * Set by uploadSaga; selects the MD5 string for the upload and is passed to startUpdateVersion
     * when status 7 arrives.
     */
    private byte firmwareType;  //升级的类型
    /**
     * Recorded by startUpdateVersion so RETRYSENDCMD2DRONE repeats the same command.
     */
    private byte lastUpdateFWType;  //上次升级的类型

    /**
     * Null means no upload session yet; the first UPLOADFILE message fetches the singleton and
     * arms the CHECKJSONSTATE timer, and statuses 0 and 7 clear it again.
     */
    private UsbUpdateFile usbUpdateFile;

    /**
     * Holds the filePath argument of uploadSaga and is the file handed to startUpdate.
     */
    private String path;
    private String filePath;
    /**
     * Each stage may retry while its counter is at most 4, so five retries, then FAILE is posted;
     * the counters reset only on status 0 or 7.
     */
    private byte reTryJson;
    private byte reTryMd5;
    private byte reTeyFile;


    public FlyVersionUpdateBiz(IFlyVersionUpdateBiz iFlyVersionUpdateBiz) {
        this.iFlyVersionUpdateBiz = iFlyVersionUpdateBiz;
        // Registration is required for droneAndRcHadConn to receive events.
        EventBus.getDefault().register(this);
    }


    public void downloadVersionFly(String folder, String fileName,
                                   final String url, DownloadListener downloadListener) {

        // The two true flags go to NoHttp's range-resume and delete-old options for the target
        // file.
        downloadRequest = NoHttp.createDownloadRequest(RonStringUtils.append2URl(url),
                                                       folder,
                                                       fileName,
                                                       true,
                                                       true);
        // A new queue is made per call; 0 is the what value the listener receives to identify this
        // download.
        NoHttp.newDownloadQueue().add(0, downloadRequest, downloadListener);
    }

    /**
     * Does nothing if no download was ever started.
     */
    public void downLoadPause() {
        if (downloadRequest != null) {
            downloadRequest.cancel();
        }
    }

    /**
     * Order matters: the match ID and reverse notice go out first, then REMOTE_REVERSE after 3 s,
     * FREQUENCYID2REMOTE after a further 8 s and CHACKSTATE after 8 s more, so the first upload
     * starts no sooner than about 19 s.
     */
    public void uploadSaga(String path1, final String filePath, byte fileType) {
        this.path = filePath;
        this.firmwareType = fileType;
        // Seven random bytes kept in GlobalVariable.matchID, so FREQUENCYID2REMOTE can resend the
        // same ID to the remote.
        byte[] codeByte = new byte[7];
        new SecureRandom().nextBytes(codeByte);
        GlobalVariable.matchID = codeByte;
        GduApplication.getSingleApp().gduCommunication.sendFrequencyID(codeByte, null);
        GduApplication.getSingleApp().gduCommunication.notifyPlaneReverse(null);

        handler.sendEmptyMessageDelayed(REMOTE_REVERSE, 3000L);

        // md5 is null when no string is stored for this type; the preference keys, including the
        // spelling firmwreType, must match whoever reads them.
        String md5 = getStringMD5(FirmwareType.get(fileType));
        SPUtils.put(GduApplication.context, "md5String", md5);
        SPUtils.put(GduApplication.context, "filePath", filePath);
        SPUtils.put(GduApplication.context, "firmwreType", (int) fileType);
        // Clearing forces the next UPLOADFILE to start a new session and arm its JSON check.
        usbUpdateFile = null;
        GduApplication.getSingleApp().gduCommunication
                .addCycleACKCB((byte) 99, sdroneFWUpdateCallback);
    }

    private SocketCallBack sholdFWUpdateCallback = new SocketCallBack() {
        @Override
        public void callBack(byte cmdSet, GduFrame frame) {
        }
    };
    /**
     * Last status other than 0 or 7; -1 means no status yet this session, which is the only case
     * CHECKJSONSTATE retries. A repeated 6 does not restart the upload.
     */
    private byte upgradeState = -1;

    // 飞机回报的升级状态: 0 完成, 1 json 文件, 2/3/4 数据包错误, 5 md5 校验, 6 开始升级, 7 成功
    private SocketCallBack sdroneFWUpdateCallback = new SocketCallBack() {
        // Only the first content byte is read, and the checks are independent, so one frame can
        // trigger several branches; all work is posted to handler.
        @Override
        public void callBack(byte cmdSet, GduFrame frame) {
            YhLog.LogE("升级的结果反馈=" + cmdSet +
                                 "==========" + frame.frame_content[0]);

            RonLog2File.getSingle().saveData(
                    "升级的结果反馈=" + frame.frame_content[0]);

            // Every status is also shown as a long toast through what 99.
            handler.obtainMessage(99, frame.frame_content[0]).sendToTarget();
            // Status 1 resends the JSON file (obj true). reTryJson is also raised by CHACKSTATE
            // and CHECKJSONSTATE, so all three share the five-try budget.
            if (reTryJson <= 4 && frame.frame_content[0] == 1) {
                reTryJson++;
                Message message = new Message();
                message.obj = true;
                message.what = UPLOADFILE;
                handler.sendMessage(message);
            }
            if (reTryJson > 4 && frame.frame_content[0] == 1) {
                handler.sendEmptyMessage(FAILE);
            }

            // Status 5 only counts. Once the counter passes 4, every later frame posts FAILE,
            // whatever its status, until a reset.
            if (reTryMd5 <= 4 && frame.frame_content[0] == 5) {
                reTryMd5++;
            } else if (reTryMd5 > 4) {
                handler.sendEmptyMessage(FAILE);
            }

            // Statuses 2 to 4 resend the data file (obj false).
            if (reTeyFile <= 4 && (frame.frame_content[0] == 2
                    || frame.frame_content[0] == 3
                    || frame.frame_content[0] == 4)) {

                RonLog2File.getSingle().saveData("上传文件重试");

                reTeyFile++;
                Message message = new Message();
                message.obj = false;
                message.what = UPLOADFILE;
                handler.sendMessage(message);
            } else if (reTeyFile > 4 && (frame.frame_content[0] == 2
                    || frame.frame_content[0] == 3
                    || frame.frame_content[0] == 4)) {
                handler.sendEmptyMessage(FAILE);
            }

            // Status 6 starts the data upload; the upgradeState check stops a repeated 6 from
            // starting it again.
            if (upgradeState != 6 && frame.frame_content[0] == 6) {

                //上传文件

                RonLog2File.getSingle().saveData("开始上传文件");

                Message message = new Message();
                message.obj = false;
                message.what = UPLOADFILE;
                handler.sendMessage(message);
            }


            // Status 7 sends the install command for the same type, reports success and resets the
            // session.
            if (frame.frame_content[0] == 7) {
                startUpdateVersion(firmwareType);
                handler.sendEmptyMessage(OK);

                usbUpdateFile = null;
                reTryJson = 0;
                reTryMd5 = 0;
                reTeyFile = 0;
                upgradeState = -1;
            }

            // Status 0 reports success and resets without sending an install command.
            if (frame.frame_content[0] == 0) {
                handler.sendEmptyMessage(OK);

                usbUpdateFile = null;
                reTryJson = 0;
                reTryMd5 = 0;
                reTeyFile = 0;
                upgradeState = -1;
            }


            // Skipping 0 and 7 keeps upgradeState at -1 after the resets above.
            if (frame.frame_content[0] != 7 && frame.frame_content[0] != 0) {
                upgradeState = frame.frame_content[0];
            }
        }
    };

    /**
     * Given to updateBattery and updateHolder so those calls have a callback; their replies are
     * ignored.
     */
    private SocketCallBack batteryCallback = new SocketCallBack() {

        @Override
        public void callBack(byte arg0, GduFrame frame)  //云台 和 电池等通知
        {

        }
    };

    private SocketCallBack cloundCallback = new SocketCallBack() {

        @Override
        public void callBack(byte arg0, GduFrame frame)  //云台 和 电池等通知
        {
        }
    };

    /**
     * Returns the first 16 bytes of the stored string in the default charset, not a decoded
     * digest; a 32-character hex string yields its first 16 characters. Null when empty; a string
     * under 16 characters throws ArrayIndexOutOfBoundsException.
     */
    private byte[] getMD5(FirmwareType type) {
        String md5Code = "";
        switch (type) {
            case FLY_FIRMWARE:
                md5Code = GlobalVariable.flyFirmwareMd5;
                break;
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE:
            case GIMBAL_4K_FIRMWARE:
                md5Code = GlobalVariable.gimbalFirmwareMd5;
                break;
            case BATTER_FIRMWARE:
                md5Code = GlobalVariable.batterFirmwareMd5;
                break;
            case OTA_FIRMWARE:
                md5Code = GlobalVariable.OTAFirmwareMd5;
                break;
            case AP12_FIRMWARE:
                md5Code = GlobalVariable.AP12FirmwareMd5;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(md5Code)) {
            return null;
        }
        byte[] rrorderString = md5Code.getBytes();
        byte[] ress = new byte[16];
        for (int i = 0; i < 16; i++) {
            ress[i] = rrorderString[i];
        }
        return ress;
    }

    /**
     * Same selection as getMD5, returned as the whole string; used for the preferences and the
     * upload.
     */
    private String getStringMD5(FirmwareType type) {
        String md5Code = "";
        switch (type) {
            case FLY_FIRMWARE:
                md5Code = GlobalVariable.flyFirmwareMd5;
                break;
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE:
            case GIMBAL_4K_FIRMWARE:
                md5Code = GlobalVariable.gimbalFirmwareMd5;
                break;
            case BATTER_FIRMWARE:
                md5Code = GlobalVariable.batterFirmwareMd5;
                break;
            case OTA_FIRMWARE:
                md5Code = GlobalVariable.OTAFirmwareMd5;
                break;
            case AP12_FIRMWARE:
                md5Code = GlobalVariable.AP12FirmwareMd5;
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(md5Code)) {
            return null;
        }
        return md5Code;
    }


    /**
     * AP12 shares the fly path and fly MD5. Gimbal, battery and OTA fall back to the call without
     * an MD5 when none is stored, while the fly call passes mm even if null. Types outside these
     * cases send nothing.
     */
    public void startUpdateVersion(byte fileType) {
        this.lastUpdateFWType = fileType;
        byte[] mm;
        switch (FirmwareType.get(fileType)) {
            case FLY_FIRMWARE:
            case AP12_FIRMWARE:
                mm = getMD5(FirmwareType.FLY_FIRMWARE);
                GduApplication.getSingleApp().gduCommunication
                        .sendUpdateFM(GlobalVariable.bigVersion,
                                      GlobalVariable.smallVersion,
                                      mm,
                                      sholdFWUpdateCallback);
                break;
            case GIMBAL_4K_FIRMWARE:
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE:
                mm = getMD5(FirmwareType.get(fileType));
                if (mm == null) {
                    GduApplication.getSingleApp().gduCommunication.updateHolder(cloundCallback);
                } else {
                    GduApplication.getSingleApp().gduCommunication.updateHolder(cloundCallback, mm);
                }
                break;
            case BATTER_FIRMWARE:
                mm = getMD5(FirmwareType.BATTER_FIRMWARE);
                if (mm == null) {
                    GduApplication.getSingleApp().gduCommunication.updateBattery(batteryCallback);
                } else {
                    GduApplication.getSingleApp().gduCommunication.updateBattery(batteryCallback, mm);
                }
                break;
            case OTA_FIRMWARE:
                mm = getMD5(FirmwareType.OTA_FIRMWARE);
                if (mm != null) {
                    GduApplication.getSingleApp().gduCommunication
                            .sendUpdateOTA(GlobalVariable.OTAVersion, mm, sholdFWUpdateCallback);
                } else {
                    GduApplication.getSingleApp().gduCommunication
                            .sendUpdateOTA(GlobalVariable.OTAVersion, sholdFWUpdateCallback);
                }
                break;
        }
    }

    /**
     * Built without a Looper, so it binds to the thread that constructs this object; returning
     * false also runs Handler's default handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case OK:
                    iFlyVersionUpdateBiz.sendCommonfSuccess();
                    break;
                case FAILE:
                    iFlyVersionUpdateBiz.sendCommondFaile();
                    break;
                case UPFAILE:
                    iFlyVersionUpdateBiz.uploadFaile();
                    break;
                case UPSUCCESS:
                    iFlyVersionUpdateBiz.uploadSuccess();
                    break;
                case PROGRESS:
                    // obj is the boxed Float from update_progress.
                    iFlyVersionUpdateBiz.progress((float) msg.obj);
                    break;
                case RETRYSENDCMD2DRONE:
                    startUpdateVersion(lastUpdateFWType);
                    break;
                // Second step of the pairing chain that uploadSaga starts.
                case REMOTE_REVERSE:
                    GduUsbManager.getInstance().notifyRemoteReverse(true);
                    handler.sendEmptyMessageDelayed(FREQUENCYID2REMOTE, 8000L);
                    break;
                case FREQUENCYID2REMOTE:
                    // With no match ID the chain stops here and no upload is ever started.
                    if (GduUsbManager.getInstance() != null) {
                        if (GlobalVariable.matchID != null) {

                            GduUsbManager.getInstance().sendfrequencyID2Remote(GlobalVariable.matchID);
                            handler.sendEmptyMessageDelayed(CHACKSTATE, 8000);
                        }
                    }
                    break;
                case UPLOADFILE:

                    YhLog.LogE("usbUpdateFile=" + usbUpdateFile);

                    // First UPLOADFILE of a session: if no status arrives within 5 s,
                    // CHECKJSONSTATE resends the JSON. Later UPLOADFILE messages do not re-arm it.
                    if (usbUpdateFile == null) {
                        YhLog.LogE("接受反馈");
                        usbUpdateFile = UsbUpdateFile_Saga.getSingle();
                        handler.sendEmptyMessageDelayed(CHECKJSONSTATE, 5000);
                    }


                    YhLog.LogE("reTryJson=" + reTryJson);

                    // true uploads the JSON file, false the data file.
                    UploadFileToPlane((Boolean) msg.obj);
                    break;
                // When connected, the first JSON upload goes out and counts against reTryJson;
                // otherwise pairing repeats, giving an 8 s loop until the connection succeeds.
                case CHACKSTATE:
                    if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                        YhLog.LogE("上传文件");
                        reTryJson++;
                        Message message = new Message();
                        message.obj = true;
                        message.what = UPLOADFILE;
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(FREQUENCYID2REMOTE);
                    }
                    break;
                // Acts only if no status has come back; a status of any value stops further
                // retries from here.
                case CHECKJSONSTATE:
                    if (upgradeState == -1 && reTryJson <= 4) {
                        reTryJson++;
                        Message message = new Message();
                        message.obj = true;
                        message.what = UPLOADFILE;
                        handler.sendMessage(message);
                    } else if (upgradeState == -1 && reTryJson > 4) {
                        YhLog.LogE("更新失败");

                        RonLog2File.getSingle().saveData("更新失败");
                        handler.sendEmptyMessage(FAILE);
                    }
                    break;
                // Toast of the raw status byte posted by sdroneFWUpdateCallback.
                case 99: {
                    ToastFactory.toastLong(GduApplication.context,
                                           "升级的结果反馈=" + ((byte) msg.obj));
                }
                break;
            }
            return false;
        }
    });

    /**
     * Needs usbUpdateFile set by UPLOADFILE first; each call replaces the listener. Only the
     * UploadOver end status is reported as success, while any error reports UPFAILE.
     */
    private void UploadFileToPlane(boolean isUploadJson) {
        String md5String = getStringMD5(FirmwareType.get(firmwareType));

        usbUpdateFile.startUpdate(path, md5String, isUploadJson);

        RonLog2File.getSingle().saveData("md5=" + md5String);

        usbUpdateFile.setUsbUpdateFileCb(new UsbUpdateFile_CB() {
            @Override
            public void update_start() {

            }

            @Override
            public void update_startRc(Update_Status arg0) {
            }

            @Override
            public void sendData2Usb(byte[] arg0, int arg1) { }

            @Override
            public void update_progress(float arg0) {
                handler.obtainMessage(PROGRESS, arg0).sendToTarget();
                YhLog.LogE("progress=" + arg0);
            }

            @Override
            public void update_end(Update_Status arg0) {
                if (arg0 == Update_Status.UploadOver) {
                    handler.sendEmptyMessage(UPSUCCESS);
                    YhLog.LogE("上传完成");
                }
            }

            @Override
            public void update_err(Update_Status arg0) {
                handler.sendEmptyMessage(UPFAILE);

                RonLog2File.getSingle().saveData("上传失败");
            }
        });
    }


    public void startUplod() {

    }


    /**
     * Subscriber required by the EventBus registration in the constructor; the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)  //从主线程执行
    public void droneAndRcHadConn(DroneHadConnRCEvent droneHadConnRCEvent) {


    }


}
