/*
 * A gimbal control panel. Dragging a handle inside a background produces pitch and direction
 * bytes, which go out through the application's shared communication object. Plus and minus
 * buttons step either the gimbal pitch or the roll, depending on which of two labels is selected.
 * After inflation the view creates a UI Handler, looks up its children and wires the listeners.
 * The first layout records the handle's resting point: drags are offsets from it, and release
 * snaps back to it. While the view is visible and attached, a background thread asks the Handler
 * every 300 ms to refresh the value label from GlobalVariable.HolderPitch, but only in pitch mode.
 */
package com.evralix.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.socket.GduFrame;
import com.evralix.socket.SocketCallBack;
import com.evralix.util.DialogUtils;
import com.evralix.util.logs.YhLog;

public class ByrdGimbalControlView extends LinearLayout implements View.OnClickListener,View.OnTouchListener
{
    private DialogUtils dialogUtils;
    private TextView mTv_zorro_camear_set_confirm;//云台确定按钮
    private ImageView mGimbalIv;//云台手柄控件
    /**
     * Last pitch value computed from a drag, roughly 0..254 with 127 at the centre while dragging;
     * reset to 128 on release.
     */
    private float mGimbalPitch;//滑块上下值
    /**
     * Last direction value after the horizontal axis is mirrored; 128 when the handle is centred
     * or released.
     */
    private float mGimbalDirect;//左右值
    /**
     * Resting position of the handle inside its parent, captured once in onLayout and used as the
     * origin for every drag offset.
     */
    private float mGimbalOriX;//滑块位于中心点的x坐标
    private float mGimbalOriY;//滑块位于中心点的y坐标

    //发送数据用成员变量
    public static final int GIMBAL_MAX_VALUE = 255;
    /**
     * Raw screen coordinates at ACTION_DOWN, so the handle follows the finger's displacement
     * rather than its absolute position.
     */
    private float mGimbalDownX;//用户点下云台瞬间的X坐标
    private float mGimbalDownY;//用户点下云台瞬间的Y坐标
    private FrameLayout mGimbalBgFl;//云台手柄背景布局
    private Handler mHandler;//更新数值显示的Handler

    /**
     * Polling thread that drives label refreshes; isRun is its loop flag, and clearing it is what
     * actually ends the loop.
     */
    private Thread updateThread;
    private boolean isRun;

    /**
     * Posts message 0 instead of touching the label directly, because views may only be changed on
     * the UI thread. An interrupt only cuts the 300 ms sleep short; the loop still exits only when
     * isRun is false.
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            while (isRun)
            {
                if(isSmallPitch)
                {
                    mHandler.sendEmptyMessage(0);
                }
                try
                {
                    Thread.sleep(300);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * True means plus/minus act on pitch and the label tracks the live pitch; false means they act
     * on the locally held roll value.
     */
    private boolean isSmallPitch;
    private TextView tv_smallPitch;
    private TextView tv_smallRoll;
    private TextView mRollValueTv;
    /**
     * Roll offset kept in -30..30 by changRoll; it is only sent, never read back from the device.
     */
    private byte currentRollValue = 0;
    private ImageView mRollMinus;
    private ImageView mRollPlus;
    private TextView tv_holderBack;
    private final Context context;

    public ByrdGimbalControlView(Context context)
    {
        super(context);
        this.context=context;
    }

    public ByrdGimbalControlView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context=context;
    }

    public ByrdGimbalControlView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // findView must run before initClickListener, because the listeners attach to the views it
        // looks up.
        initHandler();
        findView();
        initClickListener();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Captures the position only while the stored X is still 0, i.e. on the first layout.
        // Later layouts, possibly mid-drag with the handle moved, then cannot overwrite the
        // resting point.
        if(mGimbalOriX==0&&mGimbalOriX==0)
        {
            mGimbalOriX = mGimbalIv.getX();
            mGimbalOriY = mGimbalIv.getY();
            YhLog.LogE("mGimbalOriX=" + mGimbalOriX);
            YhLog.LogE("mGimbalOriY=" + mGimbalOriY);
        }
    }

    private void initHandler()
    {
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if(msg.what==0)
                {
                    // HolderPitch is divided by 100 and rounded to whole degrees, e.g. 4550 gives
                    // 46°.
                    mRollValueTv.setText(Math.round(GlobalVariable.HolderPitch * 1.0/100) + "°");
                }
            }
        };
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible restarts polling if no thread is alive. Any other visibility centres
        // the handle, sends the stop command and ends the thread.
        if(visibility==View.VISIBLE)
        {
            if(updateThread==null||updateThread.isAlive()==false)
            {
                isRun = true;
                updateThread = new Thread(runnable);
                updateThread.start();
            }
        }else
        {
            gimbalActionUp();
            if (updateThread != null&&updateThread.isAlive())
            {
                isRun=false;
                updateThread.interrupt();
                updateThread=null;
            }
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Covers the case where the view is reattached while already visible, when no visibility
        // change arrives to start polling.
        if(getVisibility()==View.VISIBLE&&(updateThread==null||updateThread.isAlive()==false))
        {
            isRun = true;
            updateThread = new Thread(runnable);
            updateThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // The flag is cleared before interrupting so the woken thread sees it and leaves its loop.
        // Pending refresh messages are dropped so the label is not updated after detach.
        isRun=false;
        if (updateThread != null)
        {
            updateThread.interrupt();
            updateThread=null;
        }
        mHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    private void findView()
    {
        dialogUtils = new DialogUtils(context);
        mTv_zorro_camear_set_confirm = (TextView) findViewById(R.id.tv_zorro_camear_set_confirm);


        mGimbalIv = (ImageView) findViewById(R.id.iv_gimbal_move);
        mGimbalBgFl = (FrameLayout) findViewById(R.id.fl_gimbal_bg);

        mRollValueTv = (TextView) findViewById(R.id.tv_roll_value);
        mRollMinus = (ImageView) findViewById(R.id.iv_roll_minus);
        mRollPlus = (ImageView) findViewById(R.id.iv_roll_plus);
        tv_holderBack = (TextView) findViewById(R.id.tv_oneKeyBackHolder);

        mRollValueTv.setText(currentRollValue + "");

        tv_smallPitch = (TextView) findViewById(R.id.tv_Label_pitch_small);
        tv_smallRoll = (TextView) findViewById(R.id.tv_Label_roll_small);

        // The panel starts in pitch mode, with the label driven by the polling thread.
        smallPitchSelected(true);
    }

    /**
     * Switching to roll shows the stored roll at once. Switching to pitch leaves the label for the
     * polling thread to overwrite within about 300 ms.
     */
    private void smallPitchSelected(boolean isPitch)
    {
        isSmallPitch = isPitch;
        if(isPitch)
        {
            tv_smallPitch.setSelected(true);
            tv_smallRoll.setSelected(false);
        }else
        {
            tv_smallPitch.setSelected(false);
            tv_smallRoll.setSelected(true);
            mRollValueTv.setText(currentRollValue+"");
        }
    }

    private void initClickListener()
    {
        mGimbalIv.setOnTouchListener(this);

        mRollMinus.setOnClickListener(this);
        mRollPlus.setOnClickListener(this);
        tv_holderBack.setOnClickListener(this);

        tv_smallPitch.setOnClickListener(this);
        tv_smallRoll.setOnClickListener(this);
    }

    /**
     * Reads the current pitch in whole degrees, steps it by one and clamps it to -120..30 before
     * sending it as an absolute angle. For example, HolderPitch -1249 rounds to -12, and plus
     * gives -11. The reply status is ignored.
     */
    public void setHolderPitch(boolean isAdd)
    {
        int diff = isAdd ? 1 : -1;
        byte newPitch = (byte) (Math.round(GlobalVariable.HolderPitch * 1.0/100) + diff);
        if(newPitch>30) newPitch = 30;
        else if (newPitch<-120) newPitch=-120;
        GduApplication.getSingleApp().gduCommunication.setHolderAngle(newPitch, new SocketCallBack()
        {
            @Override
            public void callBack(byte commandStatus, GduFrame frame)
            {

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The same plus/minus buttons serve both modes; isSmallPitch decides which value they
            // change.
            case R.id.iv_roll_minus:
                if(isSmallPitch)
                {
                    setHolderPitch(false);
                }else
                {
                    changRoll(false);
                }
                break;
            case R.id.iv_roll_plus:
                if(isSmallPitch)
                {
                    setHolderPitch(true);
                }else
                {
                    changRoll(true);
                }
                break;
            case R.id.tv_Label_pitch_small:
                smallPitchSelected(true);
                break;
            case R.id.tv_Label_roll_small:
                smallPitchSelected(false);
                break;
            // Sends the return-to-centre command; its reply is ignored.
            case R.id.tv_oneKeyBackHolder:
                SocketCallBack callBack = new SocketCallBack()
                {
                    @Override
                    public void callBack(byte commandStatus, GduFrame frame)
                    {

                    }
                };
                GduApplication.getSingleApp().gduCommunication.holderBack2Center(callBack);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Raw screen coordinates are used because the handle itself moves, and coordinates
        // relative to it would shift under the finger.
        final float eventX = event.getRawX();
        final float eventY = event.getRawY();
        switch (v.getId())
        {
            case R.id.iv_gimbal_move://mGimbalIv

                moveGimbal(event,eventX,eventY);
                break;
            default:
                return false;
        }
        // Returning true consumes the event, so the handle keeps receiving MOVE and UP for the
        // gesture.
        return true;
    }

    /**
     * The byte is stepped first and then clamped, e.g. 30 plus one gives 31, which is pulled back
     * to 30. The clamped value is sent and displayed.
     */
    private void changRoll(boolean isAdd)
    {
        if(isAdd)
        {
            currentRollValue++;
        }else
        {
            currentRollValue--;
        }
        if(currentRollValue<-30) currentRollValue=-30;
        else if (currentRollValue>30) currentRollValue=30;

        GduApplication.getSingleApp().gduCommunication.holderRollChange(currentRollValue);
        mRollValueTv.setText((int)currentRollValue+"");
    }

    //---------------------------------------移动云台----------------------------------------------
    private void moveGimbal(MotionEvent event,final float eventX,final float eventY)
    {
        // DOWN only records the anchor; no control command goes out until the first MOVE.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                gimbalActionDown(eventX, eventY);
                mGimbalIv.setBackgroundResource(R.drawable.gimbal_setting_button_activated);
                break;
            case MotionEvent.ACTION_MOVE:
                mGimbalIv.setBackgroundResource(R.drawable.gimbal_setting_button_activated);
                //手指相对按下点的X和Y偏移
                float currentX  = eventX - mGimbalDownX;
                float currentY = eventY - mGimbalDownY;
                //云台手柄X，Y的最大可移动区域
                float maxGimbalMoveX = mGimbalBgFl.getWidth()/2;
                float maxGimbalMoveY = mGimbalBgFl.getHeight()/2;
                //IV的最大可移动区域
                float maxMoveX = mGimbalBgFl.getWidth()/2-mGimbalIv.getWidth()/2;
                // Half sizes use integer division, so the tests below reduce to |offset| >
                // maxMove. An offset beyond that is pinned to ±maxMove, keeping the handle inside
                // the background.
                float maxMoveY = mGimbalBgFl.getHeight()/2-mGimbalIv.getHeight()/2;
                //校验IV当前的X,Y是否越界,如果越界则赋最大移动值(移动X+IV宽度的一半)
                if(Math.abs(currentX)+(mGimbalIv.getWidth()/2) > maxGimbalMoveX)
                {
                    if(currentX>0) currentX = maxMoveX;
                    else currentX = -maxMoveX;
                }

                if(Math.abs(currentY)+(mGimbalIv.getHeight()/2) > maxGimbalMoveY)
                {
                    if(currentY>0) currentY = maxMoveY;
                    else currentY = -maxMoveY;
                }
                // Position is the resting point plus the clamped offset, so the handle sits
                // centred at zero offset.
                mGimbalIv.setX(mGimbalOriX + currentX);
                mGimbalIv.setY(mGimbalOriY + currentY);

                //计算实际值
                mGimbalPitch = (int)((currentY)/maxMoveY*GIMBAL_MAX_VALUE/2+GIMBAL_MAX_VALUE/2);
                // Both axes map -maxMove..+maxMove linearly: a float term of ±127.5 plus the
                // integer 255/2 = 127, then truncated. A full downward drag gives (int)254.5 =
                // 254, and a full upward drag gives (int)-0.5 = 0.
                mGimbalDirect = (int)((currentX)/maxMoveX*GIMBAL_MAX_VALUE/2+GIMBAL_MAX_VALUE/2);

                // Any direction value other than 128 becomes 255 minus itself, which mirrors the
                // axis. Full right 254 becomes 1, full left 0 becomes 255, and centred 127 becomes
                // 128.
                if(mGimbalDirect>128)
                {
                    mGimbalDirect = 255-mGimbalDirect;
                }else if(mGimbalDirect<128)
                {
                    mGimbalDirect = 255-mGimbalDirect;
                }
                // Values above 127 pass through the byte cast as negative signed bytes with the
                // same bit pattern, e.g. 200 becomes -56.
                GduApplication.getSingleApp().gduCommunication.beginControlHolder(Byte.MIN_VALUE, (byte)mGimbalPitch, (byte)mGimbalDirect);
                Log.d("zhaijiang","pitch"+mGimbalPitch+"    direct"+mGimbalDirect);
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL is treated like UP so the handle recentres and the gimbal stops even when a
            // parent takes over the gesture.
            case MotionEvent.ACTION_CANCEL:
                //这里发送停止摇杆命令
                mGimbalIv.setBackgroundResource(R.drawable.button_default_gimbal);
                gimbalActionUp();
                break;
        }

    }

    /**
     * 云台手柄按下。
     * @param x 按下时的X坐标
     * @param y 按下时的Y坐标
     */
    private void gimbalActionDown(float x,float y)
    {
        mGimbalDownX = x;
        mGimbalDownY = y;
    }

    /**
     * 云台手柄抬起
     */
    public void gimbalActionUp()
    {
        // Resets the stored values to centre, snaps the handle to its resting point and sends the
        // stop command. It is also called from onVisibilityChanged.
        mGimbalPitch =128;
        mGimbalDirect = 128;
        mGimbalIv.setX(mGimbalOriX);
        mGimbalIv.setY(mGimbalOriY);
        YhLog.LogE("mGimbalOriX————回中=" + mGimbalOriX);
        YhLog.LogE("mGimbalOriY--------回中" + mGimbalOriY);
        GduApplication.getSingleApp().gduCommunication.stopControlHolder();
    }

    public void init()
    {
    }
}
