package com.evralix.mvp_view.helper;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.evralix.GlobalVariableTest;
import com.evralix._enum.RoutePlaneType;
import com.evralix.config.ConnStateEnum;
import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.config.UavStaticVar;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.mvp_view.adapter.FlightPointActionAdapter;
import com.evralix.mvp_view.adapter.FlightPointSetAdapter;
import com.evralix.mvp_view.adapter.FlightTaskAdapter;
import com.evralix.mvp_view.iview.IFlightView;
import com.evralix.pro2.R;
import com.evralix.routeplanning.OnRoutePlanListener;
import com.evralix.routeplanning.RoutePlanBean;
import com.evralix.routeplanning.RoutePlanManager;
import com.evralix.util.DialogUtils;
import com.evralix.util.FormatDigitalUtil;
import com.evralix.util.TimeUtil;
import com.evralix.util.ToolManager;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog2File;
import com.evralix.views.DragListview.DragAdapter;
import com.evralix.views.LatLonAdjustView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drives the pre-flight checklist and the saved-route list, and reacts to list, dialog and
 * route-plan callbacks. UI views are touched on the main thread; route files are read and written
 * on worker threads.
 */
public class FlightRoutePlaneHelper implements FlightTaskAdapter.OnFlightSetClickListener, View.OnClickListener, FlightPointSetAdapter.SetPointClickListener, LatLonAdjustView.OrientationViewClick
        , FlightPointActionAdapter.ActionItemListener, DragAdapter.ActionItemListener, AdapterView.OnItemClickListener, OnRoutePlanListener
{
    private ZorroRealControlActivity activity;
    private ImageView iv_connect_status, iv_gps_status, iv_fly_distance, iv_batter_status, iv_SD_status, iv_other_status;
    private TextView tv_connect_status, tv_gps_status, tv_fly_distance, tv_batter_status, tv_SD_status, tv_other_status, tv_fly_start;
    private List<RoutePlanBean> routePlanBeanList;
    private IFlightView iFlightView;
    private List<RoutePlanBean.PlacemarkBean> placemarkBeans;
    private boolean canFly;
    private float totalTime;     //飞行的总时间
    private LatLng currentPhonePosition;//当前手机位置
    private boolean sendSuccess;//是否发送航线信息飞出成功
    private RoutePlanManager routePlanManager;
    private final String PLAN_XML_DIR;  //航线文件存放路径
    private Handler handler;
    private RoutePlaneType routePlaneType;  //  航线类型
    private ArrayList<File> fileList;
    private DialogUtils dialogUtils;

    private int prePosition; // previous Position for show clear on map
    
    /**
     * Loads every route XML in the route directory on a worker thread and keeps only the plans
     * matching routePlaneType. routePlanBeanList and fileList are filled in the same order, so
     * index i in one always belongs to index i in the other.
     */
    private void initShowData()
    {
        DialogUtils.createLoadDialog(activity);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                File directory = new File(GduConfig.BaseDirectory + "/" + GduConfig.FlightRouteDirectiry);
                if (!directory.exists())
                    directory.mkdirs();
                if (directory.exists())
                {
                    if (routePlanBeanList == null)
                    {
                        routePlanBeanList = new ArrayList<>();
                    }
                    else
                    {
                        routePlanBeanList.clear();
                    }
                    if (fileList == null)
                    {
                        fileList = new ArrayList<>();
                    }
                    else
                    {
                        fileList.clear();
                    }
                    File[] files = directory.listFiles(fileFilter);
                    RonLog.LogE("获取的文件size:" + files.length);
                    // Files that fail to parse are logged and skipped, so the lists can be shorter
                    // than the directory listing.
                    for (int i = 0; i < files.length; i++)
                    {
                        RoutePlanBean planBeanFromXML = routePlanManager.getPlanBeanFromXML(files[i]);
                        if (planBeanFromXML == null)
                        {
                            RonLog.LogE("planBeanFromXML=== " + "NULL");
                        }
                        else
                        {
                            // Project type 3 goes with FLIGHT_LINE, 2 with FLIGHT_SIDE and 1 with
                            // FLIGHT_CUBE; any other type is never listed.
                            if (planBeanFromXML.getProject().getType() == 3 && routePlaneType == RoutePlaneType.FLIGHT_LINE || planBeanFromXML.getProject().getType() == 2 && routePlaneType == RoutePlaneType.FLIGHT_SIDE || planBeanFromXML.getProject().getType() == 1 && routePlaneType == RoutePlaneType.FLIGHT_CUBE)
                            {
                                routePlanBeanList.add(planBeanFromXML);
                                fileList.add(files[i]);
                            }
                        }
                    }
                    // Message 0 asks the handler to refresh the list on the UI thread. With no
                    // matching plan there is nothing to show, so only the loading dialog is
                    // dismissed.
                    if (routePlanBeanList.size() != 0)
                    {
                        // Sorting reorders routePlanBeanList but not fileList.
                        Collections.sort(routePlanBeanList);
                        handler.sendEmptyMessage(0);
                    }
                    else
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                DialogUtils.cancelLoadDialog();
                            }
                        });
                    }

                }
            }
        }).start();
    }

    //其他状态检查
    private void checkoutOtherStatus(int totalDistance, int maxDistance)
    {
        if (GlobalVariableTest.DroneFirmwareVersion < 2)//飞控版本过低
        {
            iv_other_status.setImageResource(R.drawable.flight_error_status);
            tv_other_status.setText(R.string.flight_fly_version_too_low);
            tv_other_status.setTextColor(Color.RED);
            canFly = false;
        }
        if (totalDistance > GlobalVariable.limitDiatsnce)//超出限制距离
        {
            iv_other_status.setImageResource(R.drawable.flight_error_status);
            tv_other_status.setText(R.string.flight_over_limit_distance);
            tv_other_status.setTextColor(Color.RED);
            canFly = false;
        }
        if (maxDistance > GlobalVariable.limitHeight)
        {
            iv_other_status.setImageResource(R.drawable.flight_error_status);
            tv_other_status.setText(R.string.flight_over_limit_height);
            tv_other_status.setTextColor(Color.RED);
            canFly = false;
        }
        YhLog2File.getSingle().saveData(GlobalVariable.droneFlyState + "");
        if (GlobalVariable.droneFlyState == 1)//不能飞行
        {
            iv_other_status.setImageResource(R.drawable.flight_error_status);
            tv_other_status.setText(R.string.flight_flane_not_fly);
            tv_other_status.setTextColor(Color.RED);
            canFly = false;
        }
        // Re-tests every condition before showing the ready state. A droneFlyState of -1 has no
        // message of its own but still blocks this branch, leaving canFly as it was.
        if (GlobalVariableTest.DroneFirmwareVersion >= 2 && totalDistance <= GlobalVariable.limitDiatsnce && maxDistance <= GlobalVariable.limitHeight && GlobalVariable.droneFlyState != 1 && GlobalVariable.droneFlyState != -1)
        {
            iv_other_status.setImageResource(R.drawable.flight_correct_status);
            tv_other_status.setText(R.string.Label_Good2Go);
            tv_other_status.setTextColor(activity.getResources().getColor(R.color.pf_color_0be25c));
            canFly = true;
        }

        // Start is enabled only when the checks pass and the route was sent to the drone
        // successfully.
        if (canFly && sendSuccess)
        {
            tv_fly_start.setSelected(false);
            tv_fly_start.setClickable(true);
            tv_fly_start.setTextColor(activity.getResources().getColor(R.color.pf_color_d65832));
        }
        else
        {
            tv_fly_start.setSelected(true);
            tv_fly_start.setClickable(false);
            tv_fly_start.setTextColor(activity.getResources().getColor(R.color.pf_color_ffffff));
        }
    }

    //状态检查
    private void checkStatusUI()
    {
        tv_fly_start.setSelected(true);
        tv_fly_start.setClickable(false);
        canFly = true;
        // 首先判断网络是否连接,网络没有连接,直接显示无法飞行
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess)//连接状态正常
        {
            iv_connect_status.setImageResource(R.drawable.flight_correct_status);
            tv_connect_status.setText(activity.getString(R.string.flight_connect));
            tv_connect_status.setTextColor(activity.getResources().getColor(R.color.pf_color_0be25c));
        }
        else //连接状态异常
        {
            iv_connect_status.setImageResource(R.drawable.flight_error_status);
            tv_connect_status.setText(activity.getString(R.string.flight_loast_connect));
            tv_connect_status.setTextColor(Color.RED); //标红
            canFly = false;
        }

        // Satellite count 12 to 97 is good, 8 to 11 is a warning, below 8 is an error, and 98
        // means no GPS and is shown as 0. Values of 99 or more reach only the disconnected branch.
        if (GlobalVariable.satellite_drone >= 12 && GlobalVariable.satellite_drone < 98)//星数正常
        {
            iv_gps_status.setImageResource(R.drawable.flight_correct_status);
            tv_gps_status.setText(activity.getString(R.string.flight_gps_num, GlobalVariable.satellite_drone));
            tv_gps_status.setTextColor(activity.getResources().getColor(R.color.pf_color_0be25c));
        }
        else if (GlobalVariable.satellite_drone <= 11 && GlobalVariable.satellite_drone >= 8)//星数警告
        {
            iv_gps_status.setImageResource(R.drawable.flight_warn_status);
            tv_gps_status.setText(activity.getString(R.string.flight_gps_num, GlobalVariable.satellite_drone));
            tv_gps_status.setTextColor(activity.getResources().getColor(R.color.pf_color_e4e702));
        }
        else if (GlobalVariable.satellite_drone < 8)//星数异常
        {
            iv_gps_status.setImageResource(R.drawable.flight_error_status);
            tv_gps_status.setText(activity.getString(R.string.flight_gps_num, GlobalVariable.satellite_drone));
            tv_gps_status.setTextColor(Color.RED);
            canFly = false;
        }
        else if (GlobalVariable.satellite_drone == 98)//星数为无GPS
        {
            iv_gps_status.setImageResource(R.drawable.flight_error_status);
            tv_gps_status.setText(activity.getString(R.string.flight_gps_num, 0));
            tv_gps_status.setTextColor(Color.RED);
            canFly = false;
        }
        else if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) //与飞机断开连接
        {
            iv_gps_status.setImageResource(R.drawable.flight_error_status);
            tv_gps_status.setText(activity.getString(R.string.flight_loast_connect));
            tv_gps_status.setTextColor(Color.RED);
            canFly = false;
        }

        // The distance used is the farthest waypoint from the phone: under 3000 m is good, 3000 m
        // to under 5000 m is a warning, 5000 m or more blocks the flight. With no phone fix only a
        // warning is shown and flight stays allowed.
        if (currentPhonePosition != null)//获取手机定位成功
        {
            float maxDistance = 0;
            float tempdistance = 0;
            for (int i = 0; i < placemarkBeans.size(); i++)
            {
                LatLng lat = getLat(i);
                tempdistance = AMapUtils.calculateLineDistance(currentPhonePosition, lat);
                if (maxDistance < tempdistance)
                {
                    maxDistance = tempdistance;
                }
            }
            if (maxDistance < 3000)//距离在3000以内
            {
                iv_fly_distance.setImageResource(R.drawable.flight_correct_status);
                tv_fly_distance.setText(FormatDigitalUtil.formatDigital(maxDistance,0) + "m");
                tv_fly_distance.setTextColor(activity.getResources().getColor(R.color.pf_color_0be25c));
            }
            else if (maxDistance >= 3000 && maxDistance < 5000)//距离在3000,5000(包括3000)
            {
                iv_fly_distance.setImageResource(R.drawable.flight_warn_status);
                tv_fly_distance.setText(FormatDigitalUtil.formatDigital(maxDistance, 0) + "m");
                tv_fly_distance.setTextColor(activity.getResources().getColor(R.color.pf_color_e4e702));
            }
            else if (maxDistance >= 5000)//距离异常
            {
                iv_fly_distance.setImageResource(R.drawable.flight_error_status);
                tv_fly_distance.setText(FormatDigitalUtil.formatDigital(maxDistance,0) + "m");
                tv_fly_distance.setTextColor(Color.RED);
                canFly = false;
            }
        }
        else//手机定位失败
        {
            iv_fly_distance.setImageResource(R.drawable.flight_warn_status);
            tv_fly_distance.setText(activity.getString(R.string.flight_distance_can_not_get));
            tv_fly_distance.setTextColor(activity.getResources().getColor(R.color.pf_color_e4e702));
        }
        //与飞机断开连接
        if (!(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess))
        {
            iv_fly_distance.setImageResource(R.drawable.flight_error_status);
            tv_fly_distance.setText(activity.getString(R.string.flight_loast_connect));
            tv_fly_distance.setTextColor(Color.RED);
            canFly = false;
        }

        // The battery estimate needs a satellite count of at least 8 and not 99, because it uses
        // the drone's GPS position.
        if (GlobalVariable.satellite_drone >= 8 && GlobalVariable.satellite_drone != 99)//获取星数成功
        {
            float currentBatter = GlobalVariable.power_drone;
            // For example, 50 % battery gives 50 * 0.3 * 60 = 900. The flight time is then
            // compared with 0.3 * 900 = 270 for good and 0.8 * 900 = 720 for a warning.
            float maxBatter = currentBatter * 0.3f * 60;  //最大飞行后的电力
            float speed = 0f;
            // Fly mode 0 climbs at 3.5 and mode 1 at 1.5; any other mode leaves speed at 0.
            if (GlobalVariable.DroneFlyMode == 0)
            {
                speed = 3.5f;
            }
            else if (GlobalVariable.DroneFlyMode == 1)
            {
                speed = 1.5f;
            }
            //获得进入时间
            double enterTime = Integer.parseInt(placemarkBeans.get(0).getCoordinates().split(",")[2]) / speed;
            float enterDistance = AMapUtils.calculateLineDistance(new LatLng(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon), getLat(0));
            // This divides by the int field this.speed, not the local climb speed above.
            float enterV = enterDistance / this.speed;

            //出航线时间
            double exitTime = Integer.parseInt(placemarkBeans.get(placemarkBeans.size() - 1).getCoordinates().split(",")[2]) / speed;
            float exitDistance = AMapUtils.calculateLineDistance(new LatLng(GlobalVariable.GPS_Lat, GlobalVariable.GPS_Lon), getLat(placemarkBeans.size() - 1));
            float exitV = exitDistance / this.speed;

            // The result is added to totalTime, which is not reset here, so each call adds to what
            // was there before.
            totalTime += (int) (enterTime + enterV + exitTime + exitV);

            // A totalTime exactly equal to maxBatter * 0.3 fails both of the first two tests and
            // is treated as an error.
            if (totalTime < maxBatter * 0.3f)
            {
                iv_batter_status.setImageResource(R.drawable.flight_correct_status);
                tv_batter_status.setText(activity.getString(R.string.flight_batter, (int) GlobalVariable.power_drone + "%"));
                tv_batter_status.setTextColor(activity.getResources().getColor(R.color.pf_color_0be25c));
            }
            else if (totalTime > maxBatter * 0.3f && totalTime <= maxBatter * 0.8f)
            {
                iv_batter_status.setImageResource(R.drawable.flight_warn_status);
                tv_batter_status.setText(activity.getString(R.string.flight_batter, (int) GlobalVariable.power_drone + "%"));
                tv_batter_status.setTextColor(activity.getResources().getColor(R.color.pf_color_e4e702));
            }
            else
            {
                iv_batter_status.setImageResource(R.drawable.flight_error_status);
                tv_batter_status.setText(activity.getString(R.string.flight_batter, (int) GlobalVariable.power_drone + "%"));
                tv_batter_status.setTextColor(Color.RED);
                canFly = false;
            }
        }
        else
        {
            iv_batter_status.setImageResource(R.drawable.flight_warn_status);
            tv_batter_status.setText(activity.getString(R.string.flight_distance_can_not_get));
            tv_batter_status.setTextColor(activity.getResources().getColor(R.color.pf_color_e4e702));
        }
        //与飞机断开连接
        if (!(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess))
        {
            iv_batter_status.setImageResource(R.drawable.flight_error_status);
            tv_batter_status.setText(activity.getString(R.string.flight_loast_connect));
            tv_batter_status.setTextColor(Color.RED);
            canFly = false;
        }

        // Enough storage means SdCardSum minus reMainCardSum is at least 2.
        if (GlobalVariable.SdCardSum - GlobalVariable.reMainCardSum >= 2)//飞机sd卡剩余量足够
        {
            iv_SD_status.setImageResource(R.drawable.flight_correct_status);
            tv_SD_status.setText(activity.getString(R.string.flight_sd_enough));
            tv_SD_status.setTextColor(activity.getResources().getColor(R.color.pf_color_0be25c));
        }
        else if (!(GlobalVariable.SdCardSum - GlobalVariable.reMainCardSum < 2))
        {
            if (!ToolManager.getInstance().isInsertSDCard())//SD卡不存在
            {
                iv_SD_status.setImageResource(R.drawable.flight_error_status);
                tv_SD_status.setText(activity.getString(R.string.flight_loast_connect));
                tv_SD_status.setTextColor(Color.RED);
                canFly = false;
            }
            else//SD卡存在
            {
                iv_SD_status.setImageResource(R.drawable.flight_warn_status);
                tv_SD_status.setText(activity.getString(R.string.flight_sd_not_enough));
                tv_SD_status.setTextColor(activity.getResources().getColor(R.color.pf_color_e4e702));
            }
        }
        else
        {
            iv_SD_status.setImageResource(R.drawable.flight_warn_status);
            tv_SD_status.setText(activity.getString(R.string.flight_sd_not_enough));
            tv_SD_status.setTextColor(activity.getResources().getColor(R.color.pf_color_e4e702));
        }
        //与飞机断开连接
        if (!(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess))
        {
            iv_SD_status.setImageResource(R.drawable.flight_error_status);
            tv_SD_status.setText(activity.getString(R.string.flight_loast_connect));
            tv_SD_status.setTextColor(Color.RED);
            canFly = false;
        }
    }

    /**
     * Suffix counter for copy names. getCopyFileName increases it until the name is free and then
     * resets it to 0.
     */
    private int nameNum;// 增加数字标记,供判断文件名字是否相同
    String copyName;
    private int speed; // 计算飞行时间作为参考电力需求 , 这个是飞行的方式(匀速)

    public FileFilter fileFilter;

    @Override
    public void click(View view, final int position)
    {
        RonLog.LogE("click===:" + position);
        switch (view.getId())
        {
            case R.id.tv_delete: //删除按钮
                deleteFlightXml(position);
                break;
            case R.id.tv_copy: //复制按钮
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (fileList != null)
                        {
                            String projectName = getCopyFileName(position);
                            RoutePlanBean routePlanBean = routePlanBeanList.get(position);
                            String sourceName = routePlanBean.getProject().getProjectName();
                            // The name is changed only for writing the copy and is put back
                            // afterwards. The new path, the zeroed progress and the zeroed line
                            // count stay on the in-memory bean.
                            routePlanBean.getProject().setProjectName(projectName);
                            String filePath = TimeUtil.getCurrentTimeStr();
                            // The current time becomes the file name, so the copy does not
                            // overwrite the source XML.
                            routePlanBean.getProject().setPath(filePath);   //将文件名字设置为当前时间
                            routePlanBean.getTask().setPlanPct(0);  //重置进度
                            routePlanBean.getTask().setPlanNum(0); // 行数置零
                            routePlanManager.creatFlightXml(routePlanBean, false);
                            routePlanBean.getProject().setProjectName(sourceName);
                            File file = new File(GduConfig.BaseDirectory + "/" + GduConfig.FlightRouteDirectiry + "/" + filePath + ".xml");
                            // The copy is listed only if the file was actually written. It is read
                            // back from disk and inserted at index 0 of both lists, which keeps
                            // them aligned.
                            if (file.isFile() && file.exists())
                            {
                                RoutePlanBean planBeanFromXML = routePlanManager.getPlanBeanFromXML(file);
                                routePlanBeanList.add(0, planBeanFromXML);
                                fileList.add(0, file);
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                }).start();
                break;
        }
    }

    //删除本地的航线文件
    private void deleteFlightXml(final int position)
    {
        if (dialogUtils == null)
            dialogUtils = new DialogUtils(activity);
        dialogUtils.createDialogWith2Btn(activity.getString(R.string.WarmPrompt),
                activity.getString(R.string.flight_delete_dialog_content), activity.getString(R.string.Label_cancel)
                , activity.getString(R.string.Lable_Confirm), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switch (v.getId())
                        {
                            case R.id.dialog_btn_cancel:
                                dialogUtils.cancelDailog();
                                break;
                            case R.id.dialog_btn_sure:
                                dialogUtils.cancelDailog();
                                DialogUtils.createLoadDialog(activity);
                                // The XML file is found from the plan's path under PLAN_XML_DIR.
                                // The list entry is removed even if no file exists.
                                if (routePlanBeanList != null && routePlanBeanList.get(position) != null)
                                {
                                    File file = new File(PLAN_XML_DIR + routePlanBeanList.get(position).getProject().getPath() + ".xml");
                                    if (file.exists())
                                    {
                                        file.delete();
                                    }
                                    routePlanBeanList.remove(position);
                                    // The refresh waits 500 ms, which gives the loading dialog
                                    // time to show.
                                    handler.sendEmptyMessageDelayed(0, 500);
                                    // The map is cleared only when the deleted route is the one
                                    // currently drawn.
                                    if (position == prePosition)
                                        iFlightView.clearMap(); // 删除航线时,同时清除地图图标
                                }
                                break;
                        }
                        // Hides the navigation bar again after the dialog on devices that have
                        // one.
                        if (UavStaticVar.isHasNavigationBar)
                        {
                            ToolManager.setHideVirtualKey(activity.getWindow());
                        }
                    }
                });
    }

    //获得复制的文件的名字
    private String getCopyFileName(int copyPosition)
    {
        nameNum++;
        for (int j = 0; j < routePlanBeanList.size(); j++)
        {
            copyName = routePlanBeanList.get(copyPosition).getProject().getProjectName().split("\\.")[0] + "(" + nameNum + ")";
            if (copyName.equals(routePlanBeanList.get(j).getProject().getProjectName()))
            {
                // The recursive call tries the next number and stores its result in copyName,
                // which is why copyName is returned here rather than a local value.
                getCopyFileName(copyPosition);
                return copyName;
            }
        }
        // Reached only when no plan already has the name, so the counter starts from 1 again on
        // the next copy.
        nameNum = 0;
        return copyName;
    }

}
