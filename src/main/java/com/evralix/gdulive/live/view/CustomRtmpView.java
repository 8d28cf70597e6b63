/*
 * Form that builds an RTMP push URL and a log host:port string from editable fields, then hands
 * both to a listener together with a device id. It fills the fields while BaseView's constructor
 * runs: fixed values for the RTMP parts, and cached values for the log host, log port and device
 * id. When the start button is clicked, every field is trimmed and written back through CacheUtil,
 * the strings are assembled, and onRtmpUrlGot is called.
 */
package com.evralix.gdulive.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evralix.gdulive.CacheUtil;
import com.evralix.gdulive.R;

/** 自定义推流地址页面, 已经废弃
 *
 */
@Deprecated
public class CustomRtmpView extends BaseView {

	/**
	 * CacheUtil keys, shared between reading in initData and writing in getRtmpUrl and getLogUrl.
	 */
	private static final String RTMP_IP = "rtmp_ip";
	private static final String RTMP_PORT = "rtmp_port";
	private static final String RTMP_DIR = "rtmp_dir";
	private static final String LOG_IP = "log_ip";
	private static final String LOG_PORT = "log_port";
	private static final String DEVICE_ID = "device_id";
	private EditText mRTMPUrlEditText;
	private EditText mLOGUrlEditText;
	private Button mStartButton;
	private EditText mRtmpIpEditText;
	private EditText mRtmpPortEditText;
	private EditText mRtmpDirEditText;
	private EditText mDeviceIdEditText;
	private EditText mLogIpEditText;
	private EditText mLogPortEditText;
	private OnCustomRtmpListener mOnCustomRtmpListener;

	public CustomRtmpView(Context context) {
		this(context, null);
	}

	public CustomRtmpView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomRtmpView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	public void setOnCustomRtmpListener(OnCustomRtmpListener onCustomRtmpListener) {
		mOnCustomRtmpListener = onCustomRtmpListener;
	}

	@Override
	public void initView() {
		// Inflation must come first, because the findViewById lookups below only find children
		// once the layout is attached to this view.
		super.initView();

		mRTMPUrlEditText = (EditText) findViewById(R.id.rtmp_url_edit);
		mLOGUrlEditText = (EditText) findViewById(R.id.log_url_edit);
		mStartButton = (Button) findViewById(R.id.start_button);

		mRtmpIpEditText = (EditText) findViewById(R.id.rtmp_ip_edit);
		mRtmpPortEditText = (EditText) findViewById(R.id.rtmp_port_edit);
		mRtmpDirEditText = (EditText) findViewById(R.id.rtmp_dir_edit);
		mDeviceIdEditText = (EditText) findViewById(R.id.device_id_edit);
		mLogIpEditText = (EditText) findViewById(R.id.log_ip_edit);
		mLogPortEditText = (EditText) findViewById(R.id.log_port_edit);

		initData();
	}

	private void initData() {
		// Cached RTMP values are read but the fields are filled with fixed defaults
		CacheUtil.getString(mContext, RTMP_IP);
		CacheUtil.getString(mContext, RTMP_PORT);
		CacheUtil.getString(mContext, RTMP_DIR);
		// Unlike the RTMP fields, the log host, log port and device id are restored from the cache
		// into their fields.
		String logIp = CacheUtil.getString(mContext, LOG_IP);
		String logPort = CacheUtil.getString(mContext, LOG_PORT);
		String deviceId = CacheUtil.getString(mContext, DEVICE_ID);

		mRtmpIpEditText.setText("demo.easydss.com");
		mRtmpPortEditText.setText("10085");
		mRtmpDirEditText.setText("hls/rontest?sign=YOUR_SIGN");
		mLogIpEditText.setText(logIp);
		mLogPortEditText.setText(logPort);
		mDeviceIdEditText.setText(deviceId);
	}

	@Override
	public void initListener() {
		// The button was found in initView, which BaseView calls before this method, so it is
		// non-null here.
		mStartButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutRes() {
		return R.layout.view_custom_live;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.start_button) {
			String rtmpUrl = getRtmpUrl();
			String logUrl = getLogUrl();
			// The listener is not null-checked, so setOnCustomRtmpListener must be called before
			// the start button can be pressed.
			mOnCustomRtmpListener.onRtmpUrlGot(rtmpUrl, logUrl, getDeviceId());
		}
	}

	private String getDeviceId() {
		return mDeviceIdEditText.getText().toString().trim();
	}

	/**
	 * 组成推流地址
	 */
	private String getRtmpUrl() {
		// rtmp://ip:port/dir[/deviceId]
		StringBuilder sb = new StringBuilder();
		String rtmpIp = mRtmpIpEditText.getText().toString().trim();
		String rtmpPort = mRtmpPortEditText.getText().toString().trim();
		String rtmpDir = mRtmpDirEditText.getText().toString().trim();
		String deviceId = getDeviceId();
		CacheUtil.put(mContext, RTMP_IP, rtmpIp);
		CacheUtil.put(mContext, RTMP_PORT, rtmpPort);
		CacheUtil.put(mContext, RTMP_DIR, rtmpDir);
		CacheUtil.put(mContext, DEVICE_ID,deviceId);

		if (!TextUtils.isEmpty(deviceId)) {
			sb.append("rtmp://").append(rtmpIp).append(":").append(rtmpPort).append("/").append(rtmpDir).append("/").append(deviceId);
		} else {
			sb.append("rtmp://").append(rtmpIp).append(":").append(rtmpPort).append("/").append(rtmpDir);
		}
		return sb.toString();
	}

	/**
	 * There is no scheme and no validation, so two empty fields return ":"; both values are cached
	 * before returning.
	 */
	private String getLogUrl() {
		String logIp = mLogIpEditText.getText().toString().trim();
		String logPort = mLogPortEditText.getText().toString().trim();
		CacheUtil.put(mContext, LOG_IP, logIp);
		CacheUtil.put(mContext, LOG_PORT, logPort);
		return logIp + ":" + logPort;
	}
	
	public interface OnCustomRtmpListener{
		void onRtmpUrlGot(String liveUrl, String logUrl, String deviceId);
	}

}
