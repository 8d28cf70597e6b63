/*
 * Shows how busy each 2.4 GHz Wi-Fi channel is and lets the user ask a connected device to switch
 * to one of them. initViews creates 13 channel entries and starts a worker thread. While begin
 * stays true, the thread asks WifiManager for scans and retries every second until a result list
 * arrives. It then posts the per-channel counting to the main-thread handler and ends. Each row's
 * button calls changeWifiChannel on the application's gduCommunication. Its socketCallBack result
 * returns through the same handler as message 0, which shows a toast; message 1 refreshes the
 * list.
 */
package com.evralix.mvp_view;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//wifi信道控制类
public class WifiInfoActivity extends BaseActivity implements View.OnClickListener {

    private Button scaleBtn;
    private ListView listView;
    /**
     * Position n holds channel n+1, which the frequency switch in runnable and the adapter rows
     * both rely on.
     */
    private List<ChannelBean> channelBeens;
    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;
    /**
     * Loop flag for the scan thread; cleared in onDestroy so a thread still waiting for results
     * stops at its next check.
     */
    private boolean begin;
    private Thread thread;

    @Override
    public void findViews() {
     scaleBtn= (Button) findViewById(R.id.btn_scan);
        listView= (ListView) findViewById(R.id.listview);
    }

    @Override
    public void initViews() {

        channelBeens=new ArrayList<>();
        // The byte counter runs 1 to 13, giving 13 entries with channelId 1 at index 0 and 13 at
        // index 12.
        for(byte i=1;i<14;i++) {
            ChannelBean channelBean =new ChannelBean();
            channelBean.channelId=i;
            channelBeens.add(channelBean);

        }
        listView.setAdapter(baseAdapter);
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
begin=true;
         thread=new Thread(runnable);
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        begin=false;
        // The interrupt cuts short a pending one-second sleep; the exception is caught inside the
        // loop, and the loop then sees begin false and exits.
        thread.interrupt();
    }

    @Override
    public void initLisenter() {
        scaleBtn.setOnClickListener(this);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_wifiinfo;
    }

    @Override
    public void onClick(View view) {
    }
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            mWifiInfo = mWifiManager.getConnectionInfo();
            // With Wi-Fi off the thread returns at once, so every count stays 0.
            if (mWifiManager.isWifiEnabled()) {
                while(begin) {
                    // startScan only requests a scan; getScanResults returns the latest results
                    // the system already has, which may come from an earlier scan.
                    mWifiManager.startScan();
                    final List<ScanResult> list = mWifiManager.getScanResults();
                    if (list == null) {
                        // 暂无扫描结果，稍后重试
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {

                        // Counting runs on the main thread, the same thread that reads
                        // channelBeens in getView.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                        Iterator<ScanResult> it = list.iterator();
                        while (it.hasNext()) {
                            ScanResult result = it.next();
                            // 2.4 GHz channel n sits at 2412 + 5*(n-1) MHz, so for example 2437
                            // MHz is channel 6 and increments index 5. Results on any other
                            // frequency, such as 5 GHz networks, are not counted.
                            switch (result.frequency) {
                                case 2412:
                                    channelBeens.get(0).currentNum++;
                                    break;
                                case 2417:
                                    channelBeens.get(1).currentNum++;
                                    break;
                                case 2422:
                                    channelBeens.get(2).currentNum++;
                                    break;
                                case 2427:
                                    channelBeens.get(3).currentNum++;
                                    break;
                                case 2432:
                                    channelBeens.get(4).currentNum++;
                                    break;
                                case 2437:
                                    channelBeens.get(5).currentNum++;
                                    break;
                                case 2442:
                                    channelBeens.get(6).currentNum++;
                                    break;
                                case 2447:
                                    channelBeens.get(7).currentNum++;
                                    break;
                                case 2452:
                                    channelBeens.get(8).currentNum++;
                                    break;
                                case 2457:
                                    channelBeens.get(9).currentNum++;
                                    break;
                                case 2462:
                                    channelBeens.get(10).currentNum++;
                                    break;
                                case 2467:
                                    channelBeens.get(11).currentNum++;
                                    break;
                                case 2472:
                                    channelBeens.get(12).currentNum++;
                                    break;


                            }


                        }
                            }
                        });
                        // Counting happens on the main thread, only for the first scan that returns
                        // a list, and the counts are never reset. Message 1 is posted after the
                        // counting task, so the list refreshes once counting is done.
                        handler.sendEmptyMessage(1);
                        return;
                    }
                }
            }
        }
    };

    private BaseAdapter baseAdapter=new BaseAdapter() {
        @Override
        public int getCount() {
            // Always 13, the number of entries built in initViews.
            return channelBeens.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself; rows read channelBeens directly and do not use getItem.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Inflates a new row on every call and ignores the recycled view passed in.
            view= LayoutInflater.from(WifiInfoActivity.this).inflate(R.layout.item_wifichannel,null);
            TextView channelIdTv=(TextView)view.findViewById(R.id.tv_channelId);
            TextView occupyNumTv=(TextView)view.findViewById(R.id.tv_occupyNum);
            Button changeBtn=(Button)view.findViewById(R.id.btn_change);
            channelIdTv.setText("信道号:"+channelBeens.get(i).channelId);
            occupyNumTv.setText("信道占用数:"+channelBeens.get(i).currentNum);
            // The final position i is captured so each button targets its own row's channel.
            changeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
// Sends the chosen channel number; the outcome comes back through socketCallBack rather than from
// this call.
GduApplication.getSingleApp().gduCommunication.changeWifiChannel(channelBeens.get(i).channelId,socketCallBack);

                }
            });
            return view;
        }
    };

    private class  ChannelBean{
        /**
         * Number of scan results seen on this channel; it is only ever incremented.
         */
        public int currentNum;
        public byte channelId;
    }

    private SocketCallBack socketCallBack=new SocketCallBack() {
        @Override
        public void callBack(byte resultCode, GduFrame result) {
            // Hands the result to the main-thread handler as message 0, with the result code boxed
            // as msg.obj for the toast.
            handler.obtainMessage(0,resultCode).sendToTarget();
        }
    };
    /**
     * The no-argument Handler is bound to the looper of the thread that creates the activity, so
     * the toast and the list refresh run there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // msg.obj is the result code from socketCallBack, printed as it is whatever
                    // its value.
                    Toast.makeText(WifiInfoActivity.this, "切换成功:"+msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    baseAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
