/*
 * Models a route plan as a tree of mutable beans that XStream turns into and out of XML, rooted at
 * an element aliased "Plant". The root holds three parts, each created eagerly so its getter does
 * not return null on a new plan: project settings, task figures and waypoint data. Waypoint data
 * splits into shared default values and a list of placemarks. Each placemark carries a coordinate
 * string, flight settings and an optional list of sub-actions whose names come from
 * EnumPointAction. Plans sort by project path in descending string order.
 */
package com.evralix.routeplanning;

import android.support.annotation.NonNull;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/**
 * XStream writes this class under the element name "Plant" when its annotations are processed, and
 * it uses field names as child element names by default. Renaming a field such as Project, Task or
 * WayPoint therefore changes the XML this bean reads and writes.
 */
@XStreamAlias("Plant")
public class RoutePlanBean implements Comparable<RoutePlanBean>{
    /**
     * Orders plans by project path in reverse of natural string order, because the argument's path
     * is compared to this one's. Example: this path "a" and other path "b" give "b".compareTo("a")
     * > 0, so this plan counts as greater and a sort puts "b" before "a". The other plan's Project
     * is read directly and this one's through getProject, so both must be non-null with non-null
     * paths.
     */
    @Override
    public int compareTo(@NonNull RoutePlanBean routePlanBean) {
        return routePlanBean.Project.Path.compareTo(this.getProject().getPath());
    }

    /**
     * Project
     */
    private ProjectBean Project = new ProjectBean();
    /**
     * Task
     */
    private TaskBean Task = new TaskBean();
    /**
     * Starts as an empty bean holding an empty placemark list, so callers can append waypoints
     * without creating the containers first.
     */
    private WayPointBean WayPoint = new WayPointBean();

    public ProjectBean getProject() {
        return Project;
    }

    public void setProject(ProjectBean Project) {
        this.Project = Project;
    }

    public TaskBean getTask() {
        return Task;
    }

    public void setTask(TaskBean Task) {
        this.Task = Task;
    }

    public WayPointBean getWayPoint() {
        return WayPoint;
    }

    public void setWayPoint(WayPointBean wayPointBean) {
        this.WayPoint = wayPointBean;
    }


    /**
     * Project-level settings kept as plain numbers and strings. The initializers are what a new
     * plan carries until a setter changes them, and fields without one start at 0.
     */
    public static class ProjectBean {
        /**
         * Type : 3
         * Figure : 1
         * Camera : 1
         * Video : 0
         * EV : 19
         * ISO : 0
         * Overlap : 75
         * Sidelap : 60
         * Path :
         * ProjectName :
         * AirNums : 0
         * AirStrips : 0
         * AirDistance : 0
         * SideDistance : 0
         * ReturnHome : 1
         * EndOrder : 2
         * OldRangeArea :
         * FlyAngle：
         * OldArea：
         * StartDirection：
         */
        private int Type = 3;  //航线类型
        private int Figure = 1;
        private int Camera = 1;  //相机类型
        private int Video = 0;  //视频开关
        private int EV = 19; //曝光时间
        private int ISO = 0;  //ISO
        private int Overlap = 75;  //重叠度
        private int Sidelap = 60;
        /**
         * Path starts empty rather than null, which compareTo relies on; passing null to setPath
         * removes that guarantee.
         */
        private String Path = "";  //生成航线的相对路劲
        private String ProjectName = "";  //航线文件名
        private int AirNums = 0;   //航线飞行架次设定
        private int AirStrips = 0; //航线飞行带数设定
        private float AirDistance = 0; //航线飞行带宽设定
        private float SideDistance = 0;  //照片飞行间隔
        private int ReturnHome = 1;     //结束是否返航
        private int EndOrder = 2;      //航线结束后的RTK信息
        private String OldRangeArea = "";
        private int extendDistance;
        private String outlineHeights = "";
        private int FlyAngle;
        private int OldArea;
        private  int StartDirection;
        private int RefHeight;

        public int getRefHeight() {
            return RefHeight;
        }

        public void setRefHeight(int refHeight) {
            RefHeight = refHeight;
        }

        /**
         * Every new project starts at version 2 unless setVersion is called.
         */
        private int Version = 2;

        public int getVersion() {
            return Version;
        }

        public void setVersion(int version) {
            Version = version;
        }

        /**
         * One of two setAirDistance overloads; this float version stores its argument unchanged.
         */
        public void setAirDistance(float airDistance) {
            AirDistance = airDistance;
        }

        public float getSideDistance() {
            return SideDistance;
        }

        public void setSideDistance(float sideDistance) {
            SideDistance = sideDistance;
        }

        public int getAddPointType() {
            return addPointType;
        }

        public void setAddPointType(int addPointType) {
            this.addPointType = addPointType;
        }

        /**
         * Declared after its accessors, with no initializer, so it starts at 0.
         */
        private int addPointType;

        public String getPath() {
            return Path;
        }

        public void setPath(String path) {
            this.Path = path;
        }

        public String getProjectName() {
            return ProjectName;
        }

        public void setProjectName(String projectName) {
            this.ProjectName = projectName;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            this.Type = type;
        }

        public int getFigure() {
            return Figure;
        }

        public void setFigure(int figure) {
            this.Figure = figure;
        }

        public int getCamera() {
            return Camera;
        }

        public void setCamera(int camera) {
            this.Camera = camera;
        }

        public int getVideo() {
            return Video;
        }

        public void setVideo(int video) {
            this.Video = video;
        }

        public int getEV() {
            return EV;
        }

        public void setEV(int EV) {
            this.EV = EV;
        }

        public int getISO() {
            return ISO;
        }

        public void setISO(int ISO) {
            this.ISO = ISO;
        }

        public int getOverlap() {
            return Overlap;
        }

        public void setOverlap(int overlap) {
            this.Overlap = overlap;
        }

        public int getSidelap() {
            return Sidelap;
        }

        public void setSidelap(int sidelap) {
            this.Sidelap = sidelap;
        }

        public int getAirNums() {
            return AirNums;
        }

        public void setAirNums(int airNums) {
            this.AirNums = airNums;
        }

        public int getAirStrips() {
            return AirStrips;
        }

        public void setAirStrips(int airStrips) {
            this.AirStrips = airStrips;
        }

        public float getAirDistance() {
            return AirDistance;
        }

        /**
         * An int argument resolves to this overload instead of the float one, and it widens on
         * assignment, e.g. 30 is stored as 30.0f.
         */
        public void setAirDistance(int airDistance) {
            this.AirDistance = airDistance;
        }


        public int getReturnHome() {
            return ReturnHome;
        }

        public void setReturnHome(int returnHome) {
            this.ReturnHome = returnHome;
        }

        public int getEndOrder() {
            return EndOrder;
        }

        public void setEndOrder(int endOrder) {
            this.EndOrder = endOrder;
        }

        public String getOldRangeArea() {
            return OldRangeArea;
        }

        public void setOldRangeArea(String oldRangeArea) {
            this.OldRangeArea = oldRangeArea;
        }

        public int getExtendDistance() {
            return extendDistance;
        }

        public void setExtendDistance(int extendDistance) {
            this.extendDistance = extendDistance;
        }

        public String getOutlineHeights() {
            return outlineHeights;
        }

        public void setOutlineHeights(String outlineHeights) {
            this.outlineHeights = outlineHeights;
        }

        public int getFlyAngle() {
            return FlyAngle;
        }

        public void setFlyAngle(int flyAngle) {
            FlyAngle = flyAngle;
        }

        public int getOldArea() {
            return OldArea;
        }

        public void setOldArea(int oldArea) {
            OldArea = oldArea;
        }

        public int getStartDirection() {
            return StartDirection;
        }

        public void setStartDirection(int startDirection) {
            StartDirection = startDirection;
        }
    }

    /**
     * Task figures for a plan: WorkCondition starts at 1 and the remaining fields start at zero.
     */
    public static class TaskBean {
        /**
         * WorkCondition : 1
         * PlanNum : 0
         * PlanTime : 0
         * PlanPct : 0
         */

        private int WorkCondition = 1;
        private int PlanNum = 0;
        private int PlanTime = 0;
        /**
         * Unlike the other task counters this is a double, so fractional percentages keep their
         * decimals.
         */
        private double PlanPct = 0;

        public int getWorkCondition() {
            return WorkCondition;
        }

        public void setWorkCondition(int workCondition) {
            this.WorkCondition = workCondition;
        }

        public int getPlanNum() {
            return PlanNum;
        }

        public void setPlanNum(int planNum) {
            this.PlanNum = planNum;
        }

        public int getPlanTime() {
            return PlanTime;
        }

        public void setPlanTime(int planTime) {
            this.PlanTime = planTime;
        }

        public double getPlanPct() {
            return PlanPct;
        }

        public void setPlanPct(double planPct) {
            this.PlanPct = planPct;
        }
    }

    /**
     * Groups the values shared by all waypoints with the placemark list. Its accessors are named
     * getWaypointsBean and setWaypointsBean, while XStream writes the field name WayPoints.
     */
    public static class WayPointBean {

        /**
         * Both parts are created here, so getCommonValue and getWaypointsBean return non-null on a
         * new bean unless a setter stores null.
         */
        private commonValueBean commonValue = new commonValueBean();
        private WaypointsBean WayPoints = new WaypointsBean();

        public commonValueBean getCommonValue() {
            return commonValue;
        }

        public void setCommonValue(commonValueBean commonValue) {
            this.commonValue = commonValue;
        }

        public WaypointsBean getWaypointsBean() {
            return WayPoints;
        }

        public void setWaypointsBean(WaypointsBean waypointsBean) {
            this.WayPoints = waypointsBean;
        }
    }


    /**
     * Plan-wide height, speed and gimbal values; with no initializers all three start at 0.
     */
    public static class commonValueBean {
        /**
         * 航点高度
         */
        private int heigtV;
        /**
         * 航点飞行速度
         */
        private int speedV;
        /**
         * 航点飞行时云台角度
         */
        private int gimbalAngleV;

        public int getHeigtV() {
            return heigtV;
        }

        public void setHeigtV(int heigtV) {
            this.heigtV = heigtV;
        }

        public int getSpeedV() {
            return speedV;
        }

        public void setSpeedV(int speedV) {
            this.speedV = speedV;
        }

        public int getGimbalAngleV() {
            return gimbalAngleV;
        }

        public void setGimbalAngleV(int gimbalAngleV) {
            this.gimbalAngleV = gimbalAngleV;
        }
    }

    /**
     * 路径规划点
     */
    public static class WaypointsBean {

        /**
         * XStreamImplicit writes each list entry as its own Placemark element directly inside
         * WayPoints, with no wrapping list element, and reading gathers those elements back into
         * this list. The field is package-private, so code in the same package can also replace it
         * without the setter.
         */
        @XStreamImplicit(itemFieldName = "Placemark")
        List<PlacemarkBean> Placemark = new ArrayList<>();

        public List<PlacemarkBean> getPlacemark() {
            return Placemark;
        }

        /**
         * Stores the given list reference itself, so later changes to the caller's list show up in
         * this bean.
         */
        public void setPlacemark(List<PlacemarkBean> placemark) {
            this.Placemark = placemark;
        }
    }


    /**
     * One waypoint. Its actions and common parts start null and are filled only through their
     * setters. There is no no-argument constructor, so each placemark is built with an id and
     * coordinates.
     */
    public static class PlacemarkBean {
        /**
         * 航点名
         */
        private int name;
        /**
         * The position is held as one comma-joined string in lng,lat,alt order, built by the
         * constructors.
         */
        private String coordinates;

        private int turningPoint; //是否是转弯点

        private actionsBean actions;

        private int gimbalAngle;
        private int speed;
        private commonBean common;
        private int actionCount;

        /**
         * @deprecated
         * @param id
         * @param lng
         * @param lat
         * @param alt
         */
        @Deprecated
        public PlacemarkBean(int id, String lng, String lat, String alt) {
            // Same as the six-argument constructor but with fixed defaults: speed 5 and gimbal
            // angle 30.
            this.name = id;
            String tmp = lng + "," + lat + "," + alt;
            this.coordinates = tmp;
            this.speed = 5;
            this.gimbalAngle = 30;

        }

        /**
         * Joins the three position strings with commas without parsing them. Example: ("120.1",
         * "30.2", "50") gives the coordinates "120.1,30.2,50".
         */
        public PlacemarkBean(int id, String lng, String lat, String alt, int gimbalAngle, int speed) {
            this.name = id;
            String tmp = lng + "," + lat + "," + alt;
            this.coordinates = tmp;
            this.speed = speed;
            this.gimbalAngle = gimbalAngle;
        }

        /**
         * Recounts the sub-actions on every call and writes the count back into the field. No
         * actions set, or a null sub-action list, gives 0; an actions bean holding two sub-actions
         * gives 2.
         */
        public int getActionCount() {
            if (actions != null && actions.getSubAction() != null) {
                actionCount = actions.getSubAction().size();
            } else {
                actionCount = 0;
            }
            return actionCount;
        }

        public int getTurningPoint() {
            return turningPoint;
        }

        public void setTurningPoint(int turningPoint) {
            this.turningPoint = turningPoint;
        }

        /**
         * A value set here stands only until the next getActionCount call, which replaces it with
         * the real sub-action count.
         */
        public void setActionCount(int actionCount) {
            this.actionCount = actionCount;
        }


        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public int getGimbalAngle() {
            return gimbalAngle;
        }

        public void setGimbalAngle(int gimbalAngle) {
            this.gimbalAngle = gimbalAngle;
        }


        public String getCoordinates() {
            return coordinates;
        }

        public void setCoordinates(String coordinates) {
            this.coordinates = coordinates;
        }


        public int getName() {
            return name;
        }

        public void setName(int name) {
            this.name = name;
        }

        /**
         * The accessor is named getActionsbean, while XStream writes the field name actions.
         */
        public actionsBean getActionsbean() {
            return actions;
        }

        public void setActionsbean(actionsBean action) {
            this.actions = action;
        }


        public commonBean getCommon() {
            return common;
        }

        public void setCommon(commonBean common) {
            this.common = common;
        }
    }

    /**
     * Per-waypoint height, speed and gimbal values, parallel to commonValueBean but with
     * ui-prefixed field names that XStream writes as they are; all start at 0.
     */
    public static class commonBean {
        /**
         * 航点高度
         */
        private int uiHeight;
        /**
         * 航点飞行速度
         */
        private int uiSpeed;
        /**
         * 航点飞行时云台角度
         */
        private int uiGimbalAngle;

        public int getUiHeight() {
            return uiHeight;
        }

        public void setUiHeight(int uiHeight) {
            this.uiHeight = uiHeight;
        }

        public int getUiSpeed() {
            return uiSpeed;
        }

        public void setUiSpeed(int speed) {
            this.uiSpeed = speed;
        }

        public int getUiGimbalAngle() {
            return uiGimbalAngle;
        }

        public void setUiGimbalAngle(int gimbalAngle) {
            this.uiGimbalAngle = gimbalAngle;
        }
    }


    public static class actionsBean {
        /**
         * Each entry is written as its own subAction element directly inside the actions element,
         * with no wrapping list element.
         */
        @XStreamImplicit(itemFieldName = "subAction")
        private List<subActionBean> subAction = new ArrayList<>();

        public List<subActionBean> getSubAction() {
            return subAction;
        }

        public void setSubAction(List<subActionBean> actions) {
            this.subAction = actions;
        }
    }


    /**
     * One action at a waypoint, stored as the action's string name plus a parameter string. The
     * name field is public, so it can be changed without the setter.
     */
    public static class subActionBean {
        public String name;

        private String pram;

        /**
         * Stores the enum's string and not the constant itself, e.g. EnumPointAction.Hover becomes
         * "hover"; a null enum throws NullPointerException when getPointActionName is called.
         */
        public subActionBean(EnumPointAction name, String pram) {
            this.name = name.getPointActionName();
            this.pram = pram;
        }

        /**
         * With no arguments this builds a take-photo action whose parameter is "1", so getName
         * returns "takePhoto".
         */
        public subActionBean() {
            this.name = EnumPointAction.TakePhoto.getPointActionName();
            this.pram = "1";
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPram() {
            return pram;
        }

        public void setPram(String pram) {
            this.pram = pram;
        }
    }
}
