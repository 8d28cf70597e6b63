/*
 * Carries one boolean, fixed at construction and read back through isFullArea, with no way to
 * change it.
 */
package com.evralix.event;

/***
 * 测温区域改变
 */

public class IrMeasureAreaChangeEvent {
    private boolean isFullArea;

    public IrMeasureAreaChangeEvent(boolean isFullArea) {
        this.isFullArea = isFullArea;
    }

    public boolean isFullArea() {
        return isFullArea;
    }
}
