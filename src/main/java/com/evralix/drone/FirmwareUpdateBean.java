package com.evralix.drone;

import java.io.Serializable;
import java.util.List;

/**
 * A firmware the update server offers (read from its JSON "data" by Gson, and written to and read
 * from the local .firmware cache the same way). For flight firmware, update_array lists the steps
 * between versions. type is a FirmwareType key, planType a PlanType key; flag "1" means the update
 * is forced. curVersion is the version installed on the drone.
 */
public class FirmwareUpdateBean implements Serializable {

    private String version;
    private String rawVersion;
    private String curVersion;
    private String download_file;
    private String md5;
    private String version_log;
    private String flag;
    private int size;
    private int type;
    private int planType;
    private String typeName;
    private List<FirmwareUpdateBean> update_array;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setRawVersion(String rawVersion) {
        this.rawVersion = rawVersion;
    }

    public String getCurVersion() {
        return curVersion;
    }

    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }

    public String getDownload_file() {
        return download_file;
    }

    public String getMd5() {
        return md5;
    }

    public String getVersion_log() {
        return version_log;
    }

    public String getFlag() {
        return flag;
    }

    /** File size in bytes. */
    public int getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = (int) size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<FirmwareUpdateBean> getUpdate_array() {
        return update_array;
    }
}
