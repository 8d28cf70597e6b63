/*
 * Holds an SD card's remaining and total capacity as plain ints behind getters and setters, with
 * no units, ranges or checks applied.
 */
package com.evralix.drone;

public class GduSD {

    private int remainCardSum;  //sd卡剩余容量
    private int totalCardSum;   //sd卡总容量

    public int getRemainCardSum() {
        return remainCardSum;
    }

    public void setRemainCardSum(int remainCardSum) {
        this.remainCardSum = remainCardSum;
    }

    public int getTotalCardSum() {
        return totalCardSum;
    }

    public void setTotalCardSum(int totalCardSum) {
        this.totalCardSum = totalCardSum;
    }

}
