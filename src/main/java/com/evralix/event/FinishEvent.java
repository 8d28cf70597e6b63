/*
 * Three constructors each set at most one field: boolean isUpdateOk, byte isUpdate, or none. Unset
 * fields keep the defaults false or 0, and updateType changes only through setUpdateType.
 */
package com.evralix.event;

public class FinishEvent {

    private byte updateType;

    public boolean isUpdateOk;

    private byte isUpdate;

    public FinishEvent(boolean isUpdateOk){
        this.isUpdateOk = isUpdateOk;
    }

    public FinishEvent(){

    }

    public FinishEvent(byte isUpdate){
        this.isUpdate = isUpdate;
    }

    public byte getIsUpdate (){
        return isUpdate;
    }

    public boolean isUpdateOk() {
        return isUpdateOk;
    }

    public byte getUpdateType() {
        return updateType;
    }

    public void setUpdateType(byte updateType) {
        this.updateType = updateType;
    }
}
