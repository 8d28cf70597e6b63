/*
 * Lists the actions a waypoint can perform, each paired with the lower-camel string that
 * subActionBean stores as the action name.
 */
package com.evralix.routeplanning;

public enum  EnumPointAction {
    Rotation("rotation"),
    TakePhoto("takePhoto"),
    Hover("hover"),
    SomeAction("someAction"),
    startRecord("startRecord"),
     EndRecord("endRecord")
    ;


    private String pointActionName;

    EnumPointAction(String pointActionName) {
        this.pointActionName = pointActionName;
    }

    public String getPointActionName() {
        return pointActionName;
    }
}
