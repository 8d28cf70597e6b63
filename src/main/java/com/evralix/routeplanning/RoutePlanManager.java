/*
 * Builds a waypoint route as an XML file, gzips it on a background task, then uploads the archive
 * to the drone over USB, reporting every stage to an OnRoutePlanListener. A route enters through
 * one of the updateSeniorPlanning2Drone overloads and is validated by checkRoutePlan. PlanTask
 * then saves and compresses it, and its main-thread step calls updateTast2Drone. That method
 * records the current archive path and task number, which UploadFileToPlane and sendTaskStartCmd
 * later read. The upload runner's callbacks post messages back to the handler, which turns them
 * into listener results. Two socket callbacks feed the process: function 73 carries route running
 * status, and function 99 carries upload feedback that is forwarded to the runner.
 */
package com.evralix.routeplanning;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evralix._enum.Update_Status;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.socket.GduCommunication;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.upload_tool.UsbUpdateFile;
import com.evralix.upload_tool.UsbUpdateFile_CB;
import com.evralix.upload_tool.UsbUpdateFile_Saga2;
import com.evralix.usb_lib.manager.GduUsbManager;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.MD5Util;
import com.evralix.util.compress.CompressUtil;
import com.evralix.util.logs.RonLog2File;
import com.evralix.util.logs.YhLog2File;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoutePlanManager {

    private final String PLAN_XML = "default.xml";//高级航点路线规划（默认） XML 名字
    private final String PLAN_XML_PATH_DEFAULT = GduConfig.BaseDirectory+"/RoutePlan/default/";//高级航点路线规划（默认）XML 路径
    /**
     * Working folder: savePlan writes name.xml here, and updateTast2Drone expects the compressed
     * name.gz in the same place.
     */
    private final String PLAN_XML_DIR = GduConfig.BaseDirectory+"/"+GduConfig.FlightRouteDirectiry+"/";//高级航点路线规划 XML 路径

    private OnRoutePlanListener onRoutePlanListener;
    private GduCommunication gduCommunication;
    private GduUsbManager gduRCManager;
    /**
     * Holds the stream opened by getPlanBeanFromXML; it is kept as a field rather than a local.
     */
    private InputStream in = null;
    /**
     * Shared by savePlan and creatFlightXml, each of which closes it in its finally block.
     */
    private PrintWriter pw;
    private XStream xStream;
    /**
     * Filled lazily with the UsbUpdateFile_Saga2 singleton the first time an UPLOAD_PLAN_XML
     * message is handled.
     */
    private UsbUpdateFile mUploadRunner;
    private RoutePlanBean mCurrentPlan;
    /**
     * Full .gz path set by updateTast2Drone and read by UploadFileToPlane; it stays null until an
     * upload has been requested.
     */
    private String mCurrentTaskXmlPath;
    /**
     * Also sent to routePlanOperate by sendTaskStartCmd, so commands refer to the most recently
     * uploaded route.
     */
    private String mCurrentTaskNum;//当前上传的任务号


    /**
     * 构造器
     *
     * @param gduCommunication communication
     * @param gduRCManager     manager
     */
    public RoutePlanManager(GduCommunication gduCommunication, GduUsbManager gduRCManager) {
        xStream = new XStream();
        xStream.autodetectAnnotations(true);
        xStream.processAnnotations(RoutePlanBean.class);
        // Deserialization through fromXML accepts types from this package and its subpackages.
        xStream.allowTypesByWildcard(new String[]{"com.evralix.routeplanning.**"});
        this.gduCommunication = gduCommunication;
        this.gduRCManager = gduRCManager;
    }

    /**
     * 设置路线规划监听
     *
     * @param onRoutePlanListener listener
     */
    public void setOnRoutePlanListener(OnRoutePlanListener onRoutePlanListener) {
        this.onRoutePlanListener = onRoutePlanListener;
    }

    /************************************************************************/
    /*****************    运行状态回复  ************************/
    private SocketCallBack runningStatus = new SocketCallBack() {
        @Override
        public void callBack(byte funType, GduFrame gduFrame) {
            // Decodes the status frame: byte 0 is the run state, bytes 1 and 2 are the route ID,
            // and byte 4 is the task state.
            if (onRoutePlanListener != null) {
                EnumRoutePlanningRunningStatus runningStatus;
                switch (gduFrame.frame_content[0]) {
                    // Unknown state bytes fall through to 0x02, so they are reported as RUNNING.
                    default:
                    case 0x02:
                        runningStatus = EnumRoutePlanningRunningStatus.RUNNING;
                        break;
                    case 0x03:
                        runningStatus = EnumRoutePlanningRunningStatus.PAUSE;
                        break;
                    case 0x04:
                        runningStatus = EnumRoutePlanningRunningStatus.FINISH;
                        break;
                    case 0x05:
                        runningStatus = EnumRoutePlanningRunningStatus.EXITBYUSER;
                        break;
                    case 0x06:
                        runningStatus = EnumRoutePlanningRunningStatus.FAIL;
                        break;
                }
                // The ID is read only when content has at least 4 bytes; for example, a 3-byte
                // frame reports ID 0.
                short routePlanningID = gduFrame.frame_content.length > 3 ? ByteUtilsLowBefore.byte2short(gduFrame.frame_content, 1) : 0;

                EnumRoutePlanningTaskStatus taskStatus = EnumRoutePlanningTaskStatus.TASK_NONE;
                // Without a fifth byte the task state stays TASK_NONE, and any value other than 1
                // also maps to TASK_NONE.
                if (gduFrame.frame_content.length > 4) {
                    switch (gduFrame.frame_content[4]) {
                        default:
                        case 0:
                            taskStatus = EnumRoutePlanningTaskStatus.TASK_NONE;
                            break;
                        case 1:
                            taskStatus = EnumRoutePlanningTaskStatus.TASK_HOVERING;
                            break;
                    }
                }
                onRoutePlanListener.onRoutePlanningRunningStatus(runningStatus, routePlanningID, taskStatus);
                // Only terminal states end the route: FINISH and EXITBYUSER exit as
                // RoutePlanningPerform, FAIL exits as DroneExecuteFail, and RUNNING and PAUSE only
                // report status.
                if (runningStatus == EnumRoutePlanningRunningStatus.FINISH || runningStatus == EnumRoutePlanningRunningStatus.EXITBYUSER){
                    onRoutePlanListener.OnRoutePlanningExit(EnumRoutePlanningErrStatus.RoutePlanningPerform);
                } else if (runningStatus == EnumRoutePlanningRunningStatus.FAIL){
                    onRoutePlanListener.OnRoutePlanningExit(EnumRoutePlanningErrStatus.DroneExecuteFail); // 无人机执行失败
                }
            }
        }
    };

    /************************************************************************/
    /*****************            Handler     ************************/
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                // Both failure codes lead to sendRoutePlane2DroneSuccess(false) followed by
                // OnRoutePlanningExit.
                case FAILED://创建路径失败
                case UPLOAD_FAILED://发送路径失败
                    routePlanningErr(EnumRoutePlanningErrStatus.sendRoutePlanning2DroneFail);
                    break;
                case UPLOAD_PLAN_XML://上传文件
                    if (mUploadRunner == null) {
                        mUploadRunner = UsbUpdateFile_Saga2.getSingle();
                    }
                    // msg.obj carries the force flag; uploadPlanXml always posts true.
                    UploadFileToPlane((boolean) msg.obj);
                    break;
                case UPLOAD_SUCCESS://发送路径成功
                    if (onRoutePlanListener != null) {
                        onRoutePlanListener.sendRoutePlane2DroneSuccess(true);
                    }
                    break;

            }
            return true;
        }
    });

    /**
     * Reset to -1 before each upload, then overwritten by byte 0 of each function-99 feedback
     * frame.
     */
    private byte upgradeState = -1;//上传文件的反馈
    private final int OK = 1;
    private final int FAILED = 2;
    private final int UPLOAD_PLAN_XML = 3;
    private final int CHECK_JSON_STATE = 4;
    private final int UPLOAD_SUCCESS = 5;//成功上传
    private final int UPLOAD_FAILED = 6;//上传失败
    /***** 通用反馈帧 */
    private SocketCallBack sdroneFWUpdateCallback = new SocketCallBack() {
        @Override
        public void callBack(byte funType, GduFrame gduFrame) {
            // Logs the first two feedback bytes, then passes byte 0 to the runner through
            // setSomeStatus.
            onRoutePlanListener.onMsgLog("上传文件的反馈结果:" + gduFrame.frame_content[0] + "," + gduFrame.frame_content[1]);
            upgradeState = gduFrame.frame_content[0];
            if (mUploadRunner != null) {
                mUploadRunner.setSomeStatus(upgradeState);
            }
        }
    };

    /**
     * 【功能：】获取路线规划信息
     *
     * @param file file
     * @return Plan Bean
     */
    public RoutePlanBean getPlanBeanFromXML(File file) {
        // Any failure, such as a missing file, bad XML or a disallowed type, yields null instead
        // of throwing.
        RoutePlanBean bean = null;
        try {
            in = new FileInputStream(file);
            bean = (RoutePlanBean) xStream.fromXML(in);
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }


    /**
     * 【功能：】检查状态
     *
     * @return flag
     */
    private boolean checkConnStatus() {
        // A connection state other than Conn_Sucess is reported as ConnDroneErr, and the caller
        // stops.
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
            routePlanningErr(EnumRoutePlanningErrStatus.ConnDroneErr);
            return false;
        }

        return true;
    }

    /**
     * For create and send failures, the matching listener callback first gets false;
     * OnRoutePlanningExit is always sent afterwards. With no listener, nothing is reported.
     */
    private void routePlanningErr(EnumRoutePlanningErrStatus err) {
        if (onRoutePlanListener != null) {
            switch (err) {
                case createRoutePlanningFail://保存路径失败
                    onRoutePlanListener.createRoutePlanSuccess(false, null);
                    break;
                case sendRoutePlanning2DroneFail://上传路径失败
                    onRoutePlanListener.sendRoutePlane2DroneSuccess(false);
                    break;
            }
            onRoutePlanListener.OnRoutePlanningExit(err);
        }
    }

    /**
     * 【功能：】更新高级规划到无人机
     *
     * @param trackPoints trackPoints
     * @param gimbalAngle 每个航点的云台角度
     * @param active      未使用
     * @param interval    未使用
     * @param heikua      未使用
     */
    public void updateSeniorPlanning2Drone(List<TrackPoint> trackPoints, int gimbalAngle, int active, int interval, int heikua) {
        int isReturnHome = 1;
        int end = 2;
        int speed = 3;
        // Fixed values are used here: return home 1, end order 2, speed 3.
        updateSeniorPlanning2Drone(trackPoints, gimbalAngle, active, interval, heikua, isReturnHome, end, speed);
    }

    /**
     * 【功能：】包装高级路线
     *
     * @param trackPoints  points
     * @param gimbalAngle  每个航点的云台角度
     * @param active       未使用
     * @param interval     未使用
     * @param heikua       未使用
     * @param isReturnHome is return home
     * @param end          end
     * @param speed        speed
     */
    public void updateSeniorPlanning2Drone(List<TrackPoint> trackPoints, int gimbalAngle, int active, int interval, int heikua, int isReturnHome, int end, int speed) {
        // Clamps speed to 1..10; for example 0 becomes 1 and 15 becomes 10.
        if (speed < 1) {
            speed = 1;
        } else if (speed > 10) {
            speed = 10;
        }

        RoutePlanBean bean = new RoutePlanBean();

        RoutePlanBean.PlacemarkBean mark;
        List<RoutePlanBean.PlacemarkBean> placemarkBeans = new ArrayList<>();
        for (int i = 0; i < trackPoints.size(); i++) {
            TrackPoint trackPoint = trackPoints.get(i);

            // Heights below 20 are raised to 20, which also changes the caller's TrackPoint
            // objects.
            if (trackPoint.height < 20) {
                //飞行高度改为 20米
                trackPoint.height = 20;
            }
            // Placemark numbers start at 1, and coordinates and height are stored as strings.
            mark = new RoutePlanBean.PlacemarkBean(i + 1, "" + trackPoint.longitude, "" + trackPoint.latitude, String.valueOf(trackPoint.height));
            mark.setSpeed(speed);
            // Every placemark gets one actions bean holding a single empty sub-action, which
            // satisfies checkRoutePlan's action check.
            RoutePlanBean.actionsBean action = new RoutePlanBean.actionsBean();
            RoutePlanBean.subActionBean subAction = new RoutePlanBean.subActionBean();
            action.getSubAction().add(subAction);
            mark.setActionsbean(action);
            mark.setGimbalAngle(gimbalAngle);

            placemarkBeans.add(mark);
        }
        //航点
        bean.getWayPoint().getWaypointsBean().setPlacemark(placemarkBeans);
        //结束方式
        bean.getProject().setEndOrder(end);
        //总飞行次数
        bean.getProject().setAirNums(trackPoints.size());
        //完成任务是否返回起飞点
        bean.getProject().setReturnHome(isReturnHome);

        updateSeniorPlanning2Drone(bean);
    }

    /**
     * 检查集合
     *
     * @param bean bean
     * @return flag
     */
    private boolean checkRoutePlan(RoutePlanBean bean) {
        // Rejects the bean if any nested part is null, or if any placemark lacks actions or a
        // sub-action list. An empty placemark list still passes.
        if (bean == null) {
            return false;
        }
        //例如检查避免因为航点集合为 null 而设置 0
        if (bean.getProject() == null) {
            return false;
        }
        if (bean.getWayPoint() == null) {
            return false;
        }
        if (bean.getTask() == null) {
            return false;
        }
        if (bean.getWayPoint().getWaypointsBean() == null) {
            return false;
        }
        if (bean.getWayPoint().getWaypointsBean().getPlacemark() == null) {
            return false;
        }

        List<RoutePlanBean.PlacemarkBean> pls = bean.getWayPoint().getWaypointsBean().getPlacemark();

        for (RoutePlanBean.PlacemarkBean pM : pls) {
            //有action
            pM.getActionCount();
            if (pM.getActionsbean() == null || pM.getActionsbean().getSubAction() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 【功能：】更新高级规划到无人机
     *
     * @param bean bean
     */
    public void updateSeniorPlanning2Drone(RoutePlanBean bean) {
        if (onRoutePlanListener != null) {
            onRoutePlanListener.beginCreateRoutePlan();
        }
        // The status callback is registered before validation, so it is in place even when
        // validation fails.
        if (gduCommunication != null) {
            // 路线规划运行状态
            gduCommunication.addCycleACKCB((byte) 73, runningStatus);
        }
        // On failure, createRoutePlanSuccess(false, null) and OnRoutePlanningExit are sent, and no
        // file is written.
        if (!checkRoutePlan(bean)) {//根据是否完美生成航点路径
            routePlanningErr(EnumRoutePlanningErrStatus.createRoutePlanningFail);
            return;
        }
        //开始生成保存路线规划的线程
        //重写之后 在 onPostExecute() 主线程中执行上传
        new PlanTask().execute(bean);
    }

    /**
     * 【功能：】生成路线规划 xml
     *
     * @param bean RoutePlanBean
     */
    private String savePlan(RoutePlanBean bean) {
        // The project path becomes the file name; only that name is returned, and PlanTask derives
        // both the .xml and .gz paths from it.
        String pathName = bean.getProject().getPath();
        String savePath = PLAN_XML_DIR + pathName + ".xml";//xml地址

        File file = new File(savePath);
        // Creates the folder on first use so that createNewFile and PrintWriter can open the file.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            file.createNewFile();
            pw = new PrintWriter(savePath, "utf-8");
            // The XML declaration is written by hand ahead of XStream's element output.
            pw.printf("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            xStream.toXML(bean, pw);
        } catch (IOException e) {
            e.printStackTrace();
            // Reports createRoutePlanningFail and returns null, which stops PlanTask from
            // compressing or uploading.
            routePlanningErr(EnumRoutePlanningErrStatus.createRoutePlanningFail);
            return null;
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        return pathName;
    }

    /**
     * 生成路线规划 xml 文件
     *
     * @param bean bean
     * @param flag 是否保存为默认文件
     */
    public void creatFlightXml(RoutePlanBean bean, boolean flag) {
        // Saves a bean without uploading it. With flag set, it replaces default/default.xml;
        // otherwise it writes to the same location savePlan uses. Errors are only printed, and the
        // listener is not told.
        File file1 = new File(PLAN_XML_DIR);
        if (!file1.exists()) {
            file1.mkdir();
        }
        File file2 = new File(PLAN_XML_PATH_DEFAULT);
        if (!file2.exists()) {
            file1.mkdir();
        }
        String path = flag ? PLAN_XML_PATH_DEFAULT + PLAN_XML : PLAN_XML_DIR + bean.getProject().getPath() + ".xml";
        if (flag) {
            File file = new File(PLAN_XML_PATH_DEFAULT + PLAN_XML);
            if (file.exists()) {
                file.delete();
            }
        }

        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            file.createNewFile();
            pw = new PrintWriter(path, "utf-8");
            pw.printf("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            xStream.toXML(bean, pw);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    /**
     * Saves and gzips on a worker thread, then starts the upload on the main thread in
     * onPostExecute.
     */
    class PlanTask extends AsyncTask<RoutePlanBean, Integer, String> {

        /**
         * 重写的时候，在其他线程中就会执行这个方法
         * @param params params
         * @return result
         */
        @Override
        protected String doInBackground(RoutePlanBean... params) {

            //开线程中生成路线规划xml
            String path = savePlan(params[0]);
            boolean flag = false;
            if (!TextUtils.isEmpty(path)) {
                //生成路线规划xml成功
                String currentPath = PLAN_XML_DIR + path + ".xml";
                //开始生成保存路线规划压缩包的线程
                CompressUtil utils = new CompressUtil();
                // The null second argument is passed to compress2Gzip as is, and the boolean
                // result decides whether the upload goes ahead.
                flag = utils.compress2Gzip(currentPath, null);
            }

            // A null name from savePlan or a failed compression both end here as
            // createRoutePlanningFail.
            if (!flag) {
                routePlanningErr(EnumRoutePlanningErrStatus.createRoutePlanningFail);
                return null;
            }

            if (onRoutePlanListener != null) {
                // Called from the worker thread, before onPostExecute starts the upload.
                onRoutePlanListener.createRoutePlanSuccess(true, path);
            }
            return path;
        }

        /**
         * doInBackground() 执行完毕后调用 （在主线程中）
         * @param s s
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An empty result means a failure has already been reported, so nothing is uploaded.
            if (TextUtils.isEmpty(s)) {
                return;
            }

            // 这里开始 上传到无人机
            updateTast2Drone(s);
        }

    }

    /**
     * 【功能：】上传路线规划
     *
     * @param taskNum taskNum
     */
    public void updateTast2Drone(String taskNum) {
        //检查连接状态
        if (!checkConnStatus())
            return;
        //检查文件是否存在
        String taskName = PLAN_XML_DIR + taskNum + ".gz";
        // The gzip archive must exist; otherwise RoutePlanningNotExit is reported and no upload
        // state changes.
        File modelFile2Plane = new File(taskName);
        if (!modelFile2Plane.exists()) {
            routePlanningErr(EnumRoutePlanningErrStatus.RoutePlanningNotExit);
            return;
        }

        YhLog2File.getSingle().saveData("开始上传");
        // Stored before uploading because UploadFileToPlane and later sendTaskStartCmd read these
        // fields.
        mCurrentTaskXmlPath = taskName;
        mCurrentTaskNum = taskNum;
        if (onRoutePlanListener != null) {
            onRoutePlanListener.beginSendRoutePlan2Drone();
        }
        uploadPlanXml();
    }

    /**
     * 【功能：】上传路线规划xml
     */
    private void uploadPlanXml() {
        // 上传文件的反馈
        gduCommunication.addCycleACKCB((byte) 99, sdroneFWUpdateCallback);
        // Clears feedback left from any earlier upload before the new one starts.
        upgradeState = -1;
        // Hands the upload to the handler thread with force set to true.
        handler.obtainMessage(UPLOAD_PLAN_XML, true).sendToTarget();
    }

    /**
     * 【功能：】操作任务到无人机
     *
     * @param orderEnum do
     */
    public void sendTaskStartCmd(EnumRoutePlanningOrder orderEnum, final OnRouteCmdListener onRouteCmdListener) {
        // Sends the order for the task number stored by the last updateTast2Drone call.
        gduCommunication.routePlanOperate(mCurrentTaskNum, orderEnum.order_index, new SocketCallBack() {
            @Override
            public void callBack(byte funType, GduFrame gduFrame) {
                if (onRouteCmdListener != null) {
                    // Frames whose funType is 0x00 or 0x01 count as success; the raw code is
                    // passed on either way.
                    boolean result = funType == 0x00 || funType == 0x01;
                    onRouteCmdListener.setSuccess(result, funType);
                }
            }
        });
    }

    /**
     * 【功能：】上传文件到无人机
     *
     * @param isCompel 强制
     */
    private void UploadFileToPlane(boolean isCompel) {
        File file = new File(mCurrentTaskXmlPath);
        // The MD5 of the .gz archive is passed with its path to startUpdate.
        String md5 = MD5Util.getFileMD5(file);
        mUploadRunner.setUsbUpdateFileCb(new UsbUpdateFile_CB() {
            @Override
            public void update_startRc(final Update_Status status) {
                onRoutePlanListener.onMsgLog("update_startRc:" + status.name());
            }

            @Override
            public void sendData2Usb(byte[] data, int len) {
                // Logs byte 4 of each outgoing packet before forwarding the packet to the
                // remote-controller USB link.
                onRoutePlanListener.onMsgLog("sendData2Usb:" + data[4]);
                gduRCManager.sendData2Usb2(data, len);
            }

            @Override
            public void update_start() {
                onRoutePlanListener.onMsgLog("update_start:");
            }

            @Override
            public void update_progress(final float progress) {
                if (onRoutePlanListener != null) {
                    onRoutePlanListener.progressOfSendRoutePlanning2Drone(progress);
                }
            }

            @Override
            public void update_end(final Update_Status status) {
                onRoutePlanListener.onMsgLog("update_end:" + status.name());
                // Only UploadOver posts UPLOAD_SUCCESS; any other end status is only logged.
                if (status == Update_Status.UploadOver) {
                    handler.sendEmptyMessage(UPLOAD_SUCCESS);
                }
            }

            @Override
            public void update_err(final Update_Status status) {
                // Any error status posts UPLOAD_FAILED, which the handler turns into a send
                // failure and an exit.
                handler.sendEmptyMessage(UPLOAD_FAILED);
            }
        });
        mUploadRunner.startUpdate(mCurrentTaskXmlPath, md5, isCompel);
        RonLog2File.getSingle().saveData("md5="+md5);
    }

    /**
     * Formats the current local time as a 14-digit yyyyMMddHHmmss string.
     */
    private String generateTaskNum() {
        // 获取当前时间
        Date currentTime = new Date();
        // 设置日期格式
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        // 使用指定的格式对时间进行格式化
        String dateString = formatter.format(currentTime);
        // 输出格式化后的时间字符串
        return dateString;
    }


}
