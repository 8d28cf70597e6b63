/*
 * Route task commands, each carrying a byte code from 1 for begin to 5 for clear.
 */
package com.evralix.routeplanning;

public enum EnumRoutePlanningOrder {
    TASK_BEGIN(1),
    TASK_PAUSE(2),
    TASK_GOON(3),
    TASK_END(4),
    TASK_CLEAR(5);


    public byte order_index;

    private EnumRoutePlanningOrder(int index) {
        this.order_index = (byte)index;
    }
}
