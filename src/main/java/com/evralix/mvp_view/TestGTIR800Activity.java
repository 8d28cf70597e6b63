/*
 * An Android test screen with twenty buttons, each sending one command through the app-wide
 * gduCommunication object with fixed arguments and reporting the reply. onCreate inflates the
 * layout, initView binds each button to a field, and initListener makes this activity the click
 * listener for all of them. onClick tells the buttons apart by view id and passes the matching
 * method a new anonymous SocketCallBack. Each callback logs the reply code, and only on code 0
 * posts a short toast to the UI thread. The button fields are the only state, and they are used
 * only between initView and initListener.
 */
package com.evralix.mvp_view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.ToastFactory;
import com.evralix.util.logs.YhLog;

/**
 * Implements View.OnClickListener itself, so one onClick method serves every button instead of a
 * separate listener object per button.
 */
public class TestGTIR800Activity extends Activity implements View.OnClickListener {
    /**
     * Each of these twenty fields holds one button from activity_test_gtir800, set in initView.
     * They are kept only so initListener can attach the click listener, so each stays null until
     * initView has run.
     */
    private Button tv_setimgmode;
    private Button tv_setinfraredvideofps;
    private Button tv_setamplification;
    private Button tv_setcolor;
    private Button tv_setOverlay;
    private Button tv_setTempSwitch;
    private Button tv_setThermometryPointType;
    private Button tv_setThermometryType;
    private Button tv_setLuminosity;
    private Button tv_setContrast;
    private Button tv_setPointPosition;
    private Button tv_setRectangle;
    private Button tv_setFocalDistance;
    private Button tv_setPicSaveType;
    private Button tv_setVideoSaveType;
    private Button tv_setShutterMakeup;
    private Button tv_setSceneMakeUp;
    private Button tv_getCloundInfo;
    private Button tv_getCameraInfo;
    private Button tv_setTakePhoto;


    /**
     * The order of the three calls matters. The layout must be set before initView looks up ids,
     * and initView must finish before initListener dereferences the fields, or the first
     * setOnClickListener call throws NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById in initView searches the view tree created here, so this call must come
        // first.
        setContentView(R.layout.activity_test_gtir800);
        initView();
        initListener();
    }


    /**
     * Looks up each button by id in the inflated layout and casts it to Button. An id absent from
     * the layout yields null, which only shows up later as a NullPointerException in initListener.
     * A view of another type would throw ClassCastException here.
     */
    private void initView() {
        tv_setimgmode = (Button) findViewById(R.id.tv_setimgmode);
        tv_setinfraredvideofps = (Button) findViewById(R.id.tv_setinfraredvideofps);
        tv_setamplification = (Button) findViewById(R.id.tv_setamplification);
        tv_setcolor = (Button) findViewById(R.id.tv_setcolor);
        tv_setOverlay = (Button) findViewById(R.id.tv_setOverlay);
        tv_setTempSwitch = (Button) findViewById(R.id.tv_setTempSwitch);
        tv_setThermometryPointType = (Button) findViewById(R.id.tv_setThermometryPointType);
        tv_setThermometryType = (Button) findViewById(R.id.tv_setThermometryType);
        tv_setLuminosity = (Button) findViewById(R.id.tv_setLuminosity);
        tv_setContrast = (Button) findViewById(R.id.tv_setContrast);
        tv_setPointPosition = (Button) findViewById(R.id.tv_setPointPosition);
        tv_setRectangle = (Button) findViewById(R.id.tv_setRectangle);
        tv_setFocalDistance = (Button) findViewById(R.id.tv_setFocalDistance);
        tv_setPicSaveType = (Button) findViewById(R.id.tv_setPicSaveType);
        tv_setVideoSaveType = (Button) findViewById(R.id.tv_setVideoSaveType);
        tv_setShutterMakeup = (Button) findViewById(R.id.tv_setShutterMakeup);
        tv_setSceneMakeUp = (Button) findViewById(R.id.tv_setSceneMakeUp);
        tv_getCloundInfo = (Button) findViewById(R.id.tv_getCloundInfo);
        tv_getCameraInfo = (Button) findViewById(R.id.tv_getCameraInfo);
        tv_setTakePhoto = (Button) findViewById(R.id.tv_setTakePhoto);
    }

    /**
     * Registers this activity on all twenty buttons, so every tap reaches onClick. A button added
     * to the layout and to initView must also be registered here, and handled in onClick, or taps
     * on it do nothing.
     */
    private void initListener() {
        tv_setimgmode.setOnClickListener(this);
        tv_setinfraredvideofps.setOnClickListener(this);
        tv_setamplification.setOnClickListener(this);
        tv_setcolor.setOnClickListener(this);
        tv_setOverlay.setOnClickListener(this);
        tv_setTempSwitch.setOnClickListener(this);
        tv_setThermometryPointType.setOnClickListener(this);
        tv_setThermometryType.setOnClickListener(this);
        tv_setLuminosity.setOnClickListener(this);
        tv_setContrast.setOnClickListener(this);
        tv_setPointPosition.setOnClickListener(this);
        tv_setRectangle.setOnClickListener(this);
        tv_setFocalDistance.setOnClickListener(this);
        tv_setPicSaveType.setOnClickListener(this);
        tv_setVideoSaveType.setOnClickListener(this);
        tv_setShutterMakeup.setOnClickListener(this);
        tv_setSceneMakeUp.setOnClickListener(this);
        tv_getCloundInfo.setOnClickListener(this);
        tv_getCameraInfo.setOnClickListener(this);
        tv_setTakePhoto.setOnClickListener(this);
    }

    /**
     * The switch on view id picks which command to send. Every case builds a fresh callback and
     * passes fixed test values, then breaks. The reply arrives later through callBack, whose
     * GduFrame argument no case reads; only the byte code is used. Ids without a case fall to
     * default and are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_setimgmode:
                // setImgMode takes its value before the callback, while the other setters here
                // take the callback first, so keep each call's argument order when changing
                // values.
                GduApplication.getSingleApp().gduCommunication.setImgMode((byte) 1, new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        // Logs the reply code on every callback, including failures, so nonzero
                        // codes are visible only in the log.
                        YhLog.LogE("图像模式设置code=" + code);
                        // Only code 0 counts as success and shows a toast; every other code ends
                        // the callback silently after the log line.
                        if (code == 0) {
                            // runOnUiThread runs the Runnable at once if called on the main thread
                            // and queues it there otherwise, so the toast is shown on the UI
                            // thread whichever thread delivers callBack.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // TestGTIR800Activity.this is required because plain this
                                    // inside the Runnable refers to the Runnable, which is not a
                                    // Context.
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "图像模式设置");
                                }
                            });

                        }
                    }
                });
                break;
            case R.id.tv_setinfraredvideofps:
                // Sends the fixed byte 0 after the callback. Any other value must be given in this
                // second position.
                GduApplication.getSingleApp().gduCommunication.setInfraredVideoFps(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("红外录像帧率设置code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "红外录像帧率设置");
                                }
                            });
                        }
                    }
                }, (byte) 0);
                break;
            case R.id.tv_setamplification:
                // Sends the fixed byte 2. The log and toast use the same text, so a success shows
                // exactly the string in the log line.
                GduApplication.getSingleApp().gduCommunication.setAmplification(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("电子放大设置code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "电子放大设置");
                                }
                            });
                        }
                    }
                }, (byte) 2);
                break;
            case R.id.tv_setcolor:
                // Sends the fixed byte 4 as the only value after the callback.
                GduApplication.getSingleApp().gduCommunication.setColor(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("伪彩设置code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "伪彩设置");
                                }
                            });
                        }
                    }
                }, (byte) 4);
                break;
            case R.id.tv_setOverlay:
                // Sends the fixed byte 1. The callback follows the same log-then-check-then-post
                // pattern as every other case.
                GduApplication.getSingleApp().gduCommunication.setOverlay(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("叠加设置code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "叠加设置");
                                }
                            });
                        }
                    }
                }, (byte) 1);
                break;
            case R.id.tv_setTempSwitch:
                // The only case with a boolean argument. It always sends false, so this button can
                // only switch the setting one way.
                GduApplication.getSingleApp().gduCommunication.setTempSwitch(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("温度开关code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The toast text differs from the log text above, so searching
                                    // the log for the toast's wording will not find this reply.
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "测温总开关");
                                }
                            });
                        }
                    }
                }, false);
                break;
            case R.id.tv_setThermometryPointType:
                // Sends the fixed byte 1 after the callback.
                GduApplication.getSingleApp().gduCommunication.setThermometryPointType(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("测温点类型code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "测温点类型");
                                }
                            });
                        }
                    }
                }, (byte) 1);
                break;
            case R.id.tv_setThermometryType:
                // Sends the fixed byte 1. The success check and toast match the other single-byte
                // setters.
                GduApplication.getSingleApp().gduCommunication.setThermometryType(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("测温类型code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "测温类型");
                                }
                            });
                        }
                    }
                }, (byte) 1);
                break;
            case R.id.tv_setLuminosity:
                // Sends the fixed byte 99. A byte cast keeps values from -128 to 127 unchanged, so
                // 99 reaches the method as 99.
                GduApplication.getSingleApp().gduCommunication.setLuminosity(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("亮度设置code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "亮度设置");
                                }
                            });
                        }
                    }
                }, (byte) 99);
                break;
            case R.id.tv_setContrast:
                // Sends the fixed byte 83, which also fits in a signed byte without wrapping.
                GduApplication.getSingleApp().gduCommunication.setContrast(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("对比度设置code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "对比度设置");
                                }
                            });
                        }
                    }
                }, (byte) 83);
                break;
            case R.id.tv_setPointPosition:
                // Passes two short values, both 300, after the callback. The cast is needed
                // because the literals are int and Java does not narrow int to short in method
                // arguments.
                GduApplication.getSingleApp().gduCommunication.setPointPosition(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("光标点位置设置code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "光标点设置");
                                }
                            });
                        }
                    }
                }, (short) 300, (short) 300);
                break;
            case R.id.tv_setRectangle:
                // Passes four short values after the callback: 300, 300, 0 and 400. Each literal
                // needs its own cast, for the same reason as above.
                GduApplication.getSingleApp().gduCommunication.setRectangle(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("矩形框设置code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "矩形框设置");
                                }
                            });
                        }
                    }
                }, (short) 300, (short) 300, (short) 0, (short) 400);
                break;
            case R.id.tv_setFocalDistance:
                // Passes two bytes after the callback, 0 then 2. Swapping them changes the command
                // sent, so keep the order.
                GduApplication.getSingleApp().gduCommunication.setFocalDistance(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("焦距设置code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "焦距设置");
                                }
                            });
                        }
                    }
                }, (byte) 0, (byte) 2);
                break;
            case R.id.tv_setPicSaveType:
                // Sends the fixed byte 1 after the callback.
                GduApplication.getSingleApp().gduCommunication.setPicSaveType(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("照片存储设置code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "照片存储设置");
                                }
                            });
                        }
                    }
                }, (byte) 1);
                break;
            case R.id.tv_setVideoSaveType:
                // Sends the fixed byte 1 after the callback, the same value as the photo case
                // above.
                GduApplication.getSingleApp().gduCommunication.setVideoSaveType(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("视频保存设置code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "视频保存设置");
                                }
                            });
                        }
                    }
                }, (byte) 1);
                break;
            case R.id.tv_setShutterMakeup:
                // Takes only a callback, so this button always sends the same request with no
                // value chosen here.
                GduApplication.getSingleApp().gduCommunication.setShutterMakeup(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("快门补偿设置code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "快门补偿设置");
                                }
                            });
                        }
                    }
                });
                break;
            case R.id.tv_setSceneMakeUp:
                // Also takes only a callback. Success is still judged solely by code 0.
                GduApplication.getSingleApp().gduCommunication.setSceneMakeUp(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("场景补偿设置code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "场景补偿设置");
                                }
                            });
                        }
                    }
                });
                break;
            case R.id.tv_getCloundInfo:
                // Although this is a query, the returned GduFrame is not read. Only the code is
                // logged and toasted, so any data in the reply is discarded here.
                GduApplication.getSingleApp().gduCommunication.getCloundInfo(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("获取云台信息code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "获取云台信息");
                                }
                            });
                        }
                    }
                });
                break;
            case R.id.tv_getCameraInfo:
                // A query that also ignores the reply frame. This is the only case that shows a
                // toast before the success check.
                GduApplication.getSingleApp().gduCommunication.getCameraInfo(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("获取相机设置code=" + code);
                        ToastFactory.toastShort(TestGTIR800Activity.this, "获取相机设置code=" + code);
                        // The same code-0 check as elsewhere, so a successful reply produces a
                        // second toast after the one above.
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "获取相机设置");
                                }
                            });

                        }
                    }
                });
                break;
            case R.id.tv_setTakePhoto:
                // Passes three bytes after the callback: 1, 8 and 5, in that order.
                GduApplication.getSingleApp().gduCommunication.setTakePhoto(new SocketCallBack() {
                    @Override
                    public void callBack(byte code, GduFrame frame) {
                        YhLog.LogE("拍照参数设置code=" + code);
                        if (code == 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastFactory.toastShort(TestGTIR800Activity.this, "拍照参数设置");
                                }
                            });
                        }
                    }
                }, (byte) 1, (byte) 8, (byte) 5);
                break;
            // Taps on any view not listed above end up here and are ignored.
            default:
                break;
        }
    }


}
