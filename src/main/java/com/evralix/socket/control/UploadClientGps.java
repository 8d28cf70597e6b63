/*
 * Sends the phone's longitude and latitude with a mode byte to the flight controller every 50
 * milliseconds on its own thread. setBeginFollowMe() sets the shared isOpen flag, which decides
 * whether a location fetch is requested and which mode byte goes out. Once isOpen is false, the
 * loop sends six more frames and then returns.
 */
package com.evralix.socket.control;

import com.evralix.config.GlobalVariable;
import com.evralix.socket.GduCommunication;
import com.evralix.socket.GduUDPSocket;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.helper.LocationHelper;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.YhLog;

public class UploadClientGps extends Thread {

    GduUDPSocket gduSocket;

    private LocationHelper locationHelper;

    private boolean isRun;

    private boolean isOpen;

    private int closeTime=0;

    public UploadClientGps(GduUDPSocket gduSocket, LocationHelper locationHelper){
        this.gduSocket = gduSocket;

        this.locationHelper=locationHelper;

    }

    public void setBeginFollowMe(boolean isOpen){
        this.isOpen=isOpen;
        if (!isOpen){
            // Resetting the counter gives a full run of six trailing frames each time following is
            // switched off.
            closeTime=0;
        }
    }

    public void startThread() {
        isRun = true;
        this.start();
    }

    public void stopThread() {
        isRun=false;
        interrupt();
    }


    @Override
    public void run() {
        super.run();
        while (isRun){
            if (isOpen) {
                locationHelper.getLocation();
            }
            YhLog.LogE("GlobalVariable.LonPhone="+GlobalVariable.LonPhone+"  GlobalVariable.LatPhone="+GlobalVariable.LatPhone);
            byte[] b4=ByteUtilsLowBefore.int2byte(GlobalVariable.LonPhone);
            byte[] b5=ByteUtilsLowBefore.int2byte(GlobalVariable.LatPhone);
            int isOpen1;
            // Mode byte: with GPSTrackHadBack 0 it is 2 when following and 1 otherwise; with -2 it
            // is 0 when following and 1 otherwise; any other value gives 0.
            if(GlobalVariable.GPSTrackHadBack==0) {
                 isOpen1= isOpen ? 2 : 1;
            }else if(GlobalVariable.GPSTrackHadBack==-2) {
                isOpen1= isOpen ? 0: 1;
            }else{
                isOpen1= 0;
            }
            RonLog.LogE(""+GlobalVariable.LonPhone+","+GlobalVariable.LatPhone+"isOpen:"+isOpen1);
            gduSocket.sendMsg(null, (byte) 0x3A,GduCommunication.TO_FLY,(byte) isOpen1, b4[0], b4[1], b4[2], b4[3], b5[0], b5[1], b5[2], b5[3]);
            // 关闭后再发送几次后结束线程
            if(!isOpen){
                closeTime++;
                if (closeTime>5){
                    return;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
