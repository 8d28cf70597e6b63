/*
 * Builds binary waypoint payloads and sends them through the UDP socket wrapper to the flight
 * side, using command bytes 0x71, 0x72, 0x74 and 0x75. The two list uploads each start a
 * background thread that sends one point at a time. After each send the thread waits up to 8
 * seconds on the caller's callback object for the reply. A zero reply flag advances to the next
 * point and any other flag counts as a failure. The fields index and errTime are shared by both
 * uploads, so running two uploads at once on one instance would mix their progress.
 */
package com.evralix.socket;

import com.evralix.config.UavStaticVar;
import com.evralix.map.PathPlanBean;
import com.evralix.util.ByteUtilsLowBefore;

import java.util.List;

public class GduMapComm {
    private GduUDPSocket socket;
    /**
     * Position of the next point to send in the running upload; it only advances on a reply flag
     * of 0.
     */
    int index=0;
    /**
     * Number of consecutive failed replies; a success resets it to 0, and the upload loop stops
     * once it passes 3.
     */
    int errTime=0;
    public GduMapComm(GduUDPSocket socket) {
        this.socket = socket;
    }
    /**
     * The payload holds a sequence byte (index+1, so the first point is 1), then longitude,
     * latitude, flight height and the total point count.
     */
    private void updateOnePathPlan(byte index, PathPlanBean pathPlanBean, short count,SocketCallBack socketCallBack) {
        byte[] longtitude = ByteUtilsLowBefore.int2byte(pathPlanBean.longitude);
        byte[] latitude = ByteUtilsLowBefore.int2byte(pathPlanBean.latitude);
        // Height is scaled by 10 and narrowed to short, so a height of 30 is sent as 300; scaled
        // values beyond the short range wrap.
        short Pf_FlightHei = (short) (UavStaticVar.Pf_FlightHei * 10);
        byte[] hei_shot = ByteUtilsLowBefore.short2byte(Pf_FlightHei);

        byte[] data;
        // The height buffer's length is counted twice because the count that follows is encoded by
        // the same short2byte call.
        data = new byte[1+longtitude.length+latitude.length+hei_shot.length+hei_shot.length];
        byte offset=0;
        data[offset]=(byte)(index+1);
        offset++;
        System.arraycopy(longtitude,0,data,offset,longtitude.length);
        offset+=longtitude.length;
        System.arraycopy(latitude,0,data,offset,latitude.length);
        offset+=latitude.length;
        System.arraycopy(hei_shot,0,data,offset,hei_shot.length);
        offset+=hei_shot.length;
        // Every packet of one upload carries the same total, the size of the whole list.
        byte[] anInt = ByteUtilsLowBefore.short2byte(count);
        System.arraycopy(anInt,0,data,offset,anInt.length);


        socket.sendMsg(socketCallBack,(byte) 0x71,GduCommunication.TO_FLY,data);
    }
    /**
     * 上下航点
     */
    public void updatePlanPath(List<PathPlanBean> pathPlanBeans, SocketCallBack socketCallBack){
        new Thread(){
            @Override
            public void run() {
                super.run();
                errTime=0;
                index=0;
                // If the wait times out with no reply, errTime is unchanged and the same point is
                // sent again on the next pass.
                while (errTime<=3){
                    if (index<pathPlanBeans.size()){
                        PathPlanBean pathPlanBeanOne = pathPlanBeans.get(index);
                        // The callback given here is per point; the caller's callback only serves
                        // as the lock and gets the final result.
                        updateOnePathPlan((byte) index, pathPlanBeanOne,(short)pathPlanBeans.size(), new SocketCallBack() {
                            @Override
                            public void callBack(byte flag, GduFrame frame) {
                                if (flag==0) {
                                    errTime=0;
                                    index++;
                                }
                                else{
                                    errTime++;
                                }
                                // Wakes the sender thread blocked in wait below, so it can send
                                // the next point or retry right away.
                                synchronized (socketCallBack){
                                    socketCallBack.notify();
                                }

                            }
                        });
                        // wait releases the monitor while blocked, letting the reply handler enter
                        // the block above to notify.
                        synchronized (socketCallBack){
                            try {
                                socketCallBack.wait(8000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }else {
                        // All points were acknowledged, so the caller gets flag 0 with no frame.
                        socketCallBack.callBack((byte)0,null);
                        return;
                    }
                }
                // Reached only after four failures in a row (errTime becomes 4); the caller gets
                // flag -2.
                socketCallBack.callBack((byte)-2,null);
            }

        }.start();
    }

    /**
     * Sends the one command byte unchanged as the whole payload of message 0x72.
     */
    public void controlPathPlan(byte cmd,SocketCallBack socketCallBack){
        socket.sendMsg(socketCallBack,(byte) 0x72,GduCommunication.TO_FLY,new byte[]{cmd});
    }


    /**
     * Unlike updateOnePathPlan, the index is sent zero-based and the count comes second as one
     * byte, with no height field.
     */
    private void updateOneWallPoint(byte index,byte count,PathPlanBean pathPlanBean,SocketCallBack socketCallBack){
        byte[] longtitude = ByteUtilsLowBefore.int2byte(pathPlanBean.longitude);
        byte[] latitude = ByteUtilsLowBefore.int2byte(pathPlanBean.latitude);
        byte[] data;
        data = new byte[2+longtitude.length+latitude.length];
        byte offset=0;
        data[offset]=(byte)(index);
        offset++;
        data[offset]=(byte)(count);
        offset++;
        System.arraycopy(longtitude,0,data,offset,longtitude.length);
        offset+=longtitude.length;
        System.arraycopy(latitude,0,data,offset,latitude.length);

        socket.sendMsg(socketCallBack,(byte) 0x74,GduCommunication.TO_FLY,data);
    }

    /**
     * 航点设置
     */
    public void updateWallPoints(List<PathPlanBean> pathPlanBeans, SocketCallBack socketCallBack){
        // Uses the same send, wait and retry loop as updatePlanPath, but sends each point with
        // updateOneWallPoint and message 0x74.
        new Thread(){
            @Override
            public void run() {
                super.run();
                errTime=0;
                index=0;
                while (errTime<=3){
                    if (index<pathPlanBeans.size()){
                    PathPlanBean pathPlanBean = pathPlanBeans.get(index);

                    // The list size is narrowed to one byte here, where updatePlanPath sends it as
                    // a short.
                    updateOneWallPoint((byte) index, (byte) pathPlanBeans.size(), pathPlanBean, new SocketCallBack() {
                        @Override
                        public void callBack(byte flag, GduFrame frame) {
                            if (flag==0) {
                                errTime=0;
                                index++;
                            }else {
                                errTime++;
                            }
                            synchronized (socketCallBack){
                                socketCallBack.notify();
                            }

                        }
                    });
                    synchronized (socketCallBack){
                        try {
                            socketCallBack.wait(8000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    }else {
                        socketCallBack.callBack((byte)0,null);
                        return;
                    }
                }
                socketCallBack.callBack((byte)-2,null);
            }

        }.start();
    }




    /**
     * Sends message 0x75 with no payload; the result arrives through the given callback.
     */
    public void clearWallPoint(SocketCallBack socketCallBack){
        socket.sendMsg(socketCallBack,(byte) 0x75,GduCommunication.TO_FLY);
    }









}
