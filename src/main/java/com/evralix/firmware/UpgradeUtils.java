/*
 * Static helpers for firmware upgrade packages. They pick the package folder from
 * GlobalVariable.planType, build each firmware type's file name and path, and turn version logs
 * into display text. They also build the preference keys under which FirmwareVersion caches
 * versions. Two public static fields hold the upgrade in progress, and the delete helpers remove
 * one file or the whole package tree.
 */
package com.evralix.firmware;

import android.content.Context;
import android.text.TextUtils;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.PlanType;
import com.evralix.pro2.R;
import com.evralix.util.FileUtils;
import com.evralix.util.ToolManager;

import java.io.File;
import java.util.List;

public class UpgradeUtils {
    /**
     * Root of all package folders; each plan-type folder sits directly under it, so
     * clearFirmwareInfo removes them all.
     */
    public final static String UpgradePackagePath_Base = GduConfig.BaseDirectory + File.separator + GduConfig.UpgradePackage;

    private final static String UpgradePackagePath_2Dot4 = UpgradePackagePath_Base + File.separator + GduConfig.Upgrade_2Dot4;
    public final static String UpgradePackagePath_5Dot8 = UpgradePackagePath_Base + File.separator + GduConfig.Upgrade_5Dot8;
    private final static String UpgradePackagePath_O2Plus = UpgradePackagePath_Base + File.separator + GduConfig.Upgrade_O2Plus;
    private final static String UpgradePackagePath_O2X = UpgradePackagePath_Base + File.separator + GduConfig.Upgrade_O2X;
    private final static String UpgradePackagePath_ByrdT = UpgradePackagePath_Base + File.separator + GduConfig.Upgrade_ByrdT;
    private final static String UpgradePackagePath_Other = UpgradePackagePath_Base + File.separator + GduConfig.Upgrade_OTher;

    /**
     * Starts at -1, with sCurrentUpgradeFirmware null, until a caller assigns them; both are
     * static and shared by all callers.
     */
    public static int sCurrentUpgradeFirmwareType = -1;
    public static FirmwareUpdateBean sCurrentUpgradeFirmware;


    public static String getUpgradeContent(FirmwareUpdateBean bean) {
        // Splits the log on "<br>" and numbers each part from 1, ending every line with a newline:
        // "a<br>b" becomes "1、a\n2、b\n".
        String content = bean.getVersion_log();
        String[] splitArray = content.split("<br>");
        if (splitArray != null && splitArray.length > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < splitArray.length; i++) {
                stringBuilder.append(i + 1).append("、").append(splitArray[i]).append("\n");
            }

            content = stringBuilder.toString();
        }

        return content;
    }

    public static String spliteVersionLog(String log) {
        // When ToolManager.isZh() is true it takes the first "<br>" part, otherwise the second,
        // and falls back to the whole log when that part has one character or fewer: "abc<br>def"
        // gives "abc" or "def", while "abc<br>x" gives the full text when isZh() is false.
        if (TextUtils.isEmpty(log)) {
            return "";
        }
        if (ToolManager.isZh()) {
            String[] split = log.split("<br>");
            String value = split[0];
            if (value.length() > 1) {
                return value;
            }
        } else {
            String[] split = log.split("<br>");
            // Without a "<br>" there is no second part, so the full log is returned.
            String value = split.length > 1 ? split[1] : "";
            if (value.length() > 1) {
                return value;
            }
        }

        return log;
    }

    public static String getUpgradeContent(List<FirmwareUpdateBean> beanList) {
        // Joins the display value of each bean's FirmwareType with "、", with none after the last;
        // an empty list gives "".
        StringBuilder stringBuilder = new StringBuilder();
        int size = beanList.size();
        for (int i = 0; i < size; i++) {
            stringBuilder.append(FirmwareType.get(beanList.get(i).getType()).getValue());
            if (i != (size - 1))
                stringBuilder.append("、");
        }

        return stringBuilder.toString();
    }

    /**
     * Returns null when context is null; the name and the version text are joined by one space (the
     * gimbal names end in one). A type with no matching case yields the version text after a space.
     */
    public static String getFirmwareName(Context context, int type, String version) {
        String title = null;
        if (context != null) {
            title = "";
            switch (FirmwareType.get(type)) {
                case FLY_FIRMWARE:
                    title += context.getResources().getString(R.string.fly_controller);
                    break;
                case GIMBAL_4K_FIRMWARE:
                    title += context.getResources().getString(R.string.gimbal_4K);
                    break;
                case GIMBAL_10X_FIRMWARE:
                    title += context.getResources().getString(R.string.gimbal_10X);
                    break;
                case GIMBAL_30X_FIRMWARE:
                    title += context.getResources().getString(R.string.gimbal_30X);
                    break;
                case GIMBAL_GTIR800_FIRMWARE:
                    title += context.getResources().getString(R.string.gimbal_Gtir800);
                    break;
                case BATTER_FIRMWARE:
                    title += context.getResources().getString(R.string.smart_battery);
                    break;
                case OTA_FIRMWARE:
                    title += context.getResources().getString(R.string.ota);
                    break;
                case AP12_FIRMWARE:
                    title += context.getResources().getString(R.string.ap12);
                    break;
            }

            title = title.trim() + " " + version;
        }

        return title;
    }

    public static String getFirmwareFilePath(int type, String version) {
        // Builds the plan folder + "/" + file name; for FLY_FIRMWARE version 1.25 the file part is
        // "GDUUpdate_1.25.tar.gz".
        String fileName = getFirmwareFileName(type, version);
        return getPlanTypeFilePath() + "/" + fileName;
    }



    public static String getFirmwareFileName(int type, String version) {
        // Every gimbal type maps to the same file name, so a plan folder holds one gimbal package
        // at a time; a type with no case yields "", leaving getFirmwareFilePath with only the
        // folder and a slash.
        String fileName = "";
        switch (FirmwareType.get(type)) {
            case FLY_FIRMWARE:
                fileName = "GDUUpdate_" + version + ".tar.gz";
                break;
            case GIMBAL_4K_FIRMWARE:
                fileName = "GDUSMB.bin";
                break;
            case GIMBAL_GTIR800_FIRMWARE:
                fileName = "GDUSMB.bin";
                break;
            case GIMBAL_10X_FIRMWARE:
                fileName = "GDUSMB.bin";
                break;
            case GIMBAL_30X_FIRMWARE:
                fileName = "GDUSMB.bin";
                break;
            case BATTER_FIRMWARE:
                fileName = "battery.hex";
                break;
            case OTA_FIRMWARE:
                fileName = version + ".des3";
                break;
            case AP12_FIRMWARE:
                fileName = "Video_C201d_" + version + ".bin";
                break;
        }

        return fileName;
    }

    public static String getPlanTypeFilePath(){
        String filePath;

        // Chosen by GlobalVariable.planType at call time; plan types without a case all share the
        // Other folder.
        switch (GlobalVariable.planType) {
            case O2Plan_Normal:
                filePath = UpgradeUtils.UpgradePackagePath_2Dot4;
                break;
            case O2Plan_5_8G:
                filePath = UpgradeUtils.UpgradePackagePath_5Dot8;
                break;
            case O2Plan_ByrdT:
                filePath = UpgradeUtils.UpgradePackagePath_ByrdT;
                break;
            case O2Plan_Plus:
                filePath = UpgradeUtils.UpgradePackagePath_O2Plus;
                break;
            case O2Plan_Gek:
                filePath = UpgradeUtils.UpgradePackagePath_O2X;
                break;
            default:
                filePath = UpgradeUtils.UpgradePackagePath_Other;
                break;
        }

        return filePath;
    }

    public static String getVersionKey(String filePath, int currentFlyType, String versionName) {
        // filePath is only the key prefix; the int is turned back into a PlanType to take its
        // value, e.g. prefix "fly_type", a plan whose value is P and "battery_code" give
        // "fly_type_P_battery_code".
        return filePath + "_" + PlanType.get(currentFlyType).getValue() + "_" + versionName;
    }

    public static void clearFirmwareInfo() {
        // Deletes the whole base folder, so the packages for every plan type go at once.
        FileUtils.deleteDirectory(UpgradePackagePath_Base);
    }

    public static void deleteFirmwreByPath(String fileName) {
        FileUtils.deleteFile(fileName);
    }
}
