/*
 * A horizontal strip for choosing a background track and playing it on a loop through one reused
 * MediaPlayer. The constructor binds the list and titles, creates the player, attaches the adapter
 * and then hooks item clicks, in that order. Both clicks and setDefaultMusic go through
 * selectMusic. It stores the index as the shared selection, builds an .aac path, redraws the strip
 * so the chosen item shows as selected, tells the listener and optionally plays. selectMusic calls
 * the listener without a null check, so the listener has to be set before any selection.
 */
package com.evralix.mvp_view.live.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.config.GduConfig;
import com.evralix.pro2.R;
import com.evralix.util.logs.YhLog;
import com.evralix.views.HorizontalListView.HorizontalListView;

public class LiveBackMusicView extends RelativeLayout {
	private Context mContext;
	/**
	 * One drawable per track; its length sets the item count. Index 0 is the entry for which
	 * audioSet plays nothing.
	 */
	private int vf_music_movie[] = {R.drawable.vf_music_none, R.drawable.vf_music_freetrails,
			R.drawable.vf_music_midnight, R.drawable.vf_music_shuttle};

	private HorizontalListView mBackMusicListView;
	/**
	 * Only the text before the first '|' of each entry is shown. The array needs at least as many
	 * entries as vf_music_movie.
	 */
	private String[] mTitles;
	private MusicAdapter mMusicAdapter;

	private String musicPath;
	/**
	 * Read by the adapter for highlighting and by selectMusic for the path; it starts at 0.
	 */
	private int mCurrentPlayMusicID = 0;

	private OnLiveBackMusicChooseListener mOnLiveBackMusicChooseListener;
	private MediaPlayer mediaPlayer;
	/**
	 * Becomes true only in the prepared callback and false whenever playback is stopped.
	 */
	private boolean mIsPlaying;


	public LiveBackMusicView(Context context) {
		this(context, null);
	}


	public LiveBackMusicView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LiveBackMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mContext = context;

		initView();
		initData();
		initAdapter();
		initMusicListener();
	}

	//设置背景音乐选择监听器
	public void setOnLiveBackMusicChooseListener(OnLiveBackMusicChooseListener onLiveBackMusicChooseListener) {
		mOnLiveBackMusicChooseListener = onLiveBackMusicChooseListener;
	}

	//设置默认背景音乐
	public void setDefaultMusic(int id, boolean isPlay, boolean isMusicOn) {
		selectMusic(id, isPlay, isMusicOn);
	}


	private void initData() {
		mediaPlayer = new MediaPlayer();
	}


	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.view_live_back_music, this);

		mBackMusicListView = (HorizontalListView) findViewById(R.id.live_back_music_name);
		mTitles = mContext.getResources().getStringArray(R.array.vf_music_soft_str);
	}


	//展示当前背景音乐
	public void showCurrentMusic() {
		mMusicAdapter.notifyDataSetChanged();
	}


	//初始化音乐选择相关监听器
	private void initMusicListener() {
		mBackMusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap reselects when it hits a different item, or the current item while nothing
				// plays. Tapping the playing item does nothing. A selection from a tap always
				// plays and reports isMusicOn as false.
				if (mCurrentPlayMusicID != position || (mCurrentPlayMusicID == position&&!mIsPlaying)) {
					selectMusic(position, true, false);
				}
			}
		});
	}

	//选择当前背景音乐
	public void selectMusic(int position, boolean isPlay, boolean isMusicOn) {
		mCurrentPlayMusicID = position;
		// The index is appended directly after "music_3", so position 2 gives BaseDirectory +
		// "/avfiterPic/music_32.aac".
		musicPath=GduConfig.BaseDirectory + "/avfiterPic/music_3" + mCurrentPlayMusicID + ".aac";

		mMusicAdapter.notifyDataSetChanged();
		YhLog.LogE("musicPath888888=" + musicPath);

		//音乐选择监听器
		mOnLiveBackMusicChooseListener.onMusicChoose(position, musicPath, isMusicOn);

		YhLog.LogE("isPlay=" + isPlay);
		if (isPlay) {
			audioSet(mCurrentPlayMusicID);
		}

	}

	public void stopMusic() {
		mIsPlaying = false;
		mediaPlayer.stop();
	}

	//播放背景音乐
	private void audioSet(int raw) {

		// Index 0 stops any playback and loads no file.
		if (raw == 0) {
			mIsPlaying = false;
			mediaPlayer.stop();
			return;
		}
		try {


			// reset is needed before setDataSource when the player was already used, whether it
			// is playing, stopped or not yet set up.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();// 重设

			} else {
				mediaPlayer.reset();
			}

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mediaPlayer.setDataSource(musicPath);
			mediaPlayer.prepare();//进行缓冲

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {//监听事件 。当音乐缓冲完成后  触发事件

					mediaPlayer.setLooping(true);//是否循环播放
					mediaPlayer.start();

					mIsPlaying = true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	//初始化音乐选择适配器
	private void initAdapter() {
		mMusicAdapter = new MusicAdapter();

		mBackMusicListView.setAdapter(mMusicAdapter);
	}


	//背景音乐的文件路径回调接口
	public interface OnLiveBackMusicChooseListener {
		//选择的位置，路径，是否开启音乐
		void onMusicChoose(int position, String path, boolean isMusicOn);
	}


	private class MusicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return vf_music_movie.length;
		}

		@Override
		public Object getItem(int position) {
			// Items have no backing objects; the position serves as both item and id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_live_back_music, null);
				holder = new ViewHolder();
				holder.mImage = (ImageView) convertView.findViewById(R.id.img_list_item);
				holder.mTitle = (TextView) convertView.findViewById(R.id.text_list_item);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both branches set the state explicitly because a recycled convertView may still
			// carry a previous selection.
			if (position == mCurrentPlayMusicID) {
				holder.mImage.setSelected(true);
				holder.mTitle.setSelected(true);
			} else {
				holder.mImage.setSelected(false);
				holder.mTitle.setSelected(false);
			}
			holder.mImage.setImageResource(vf_music_movie[position]);
			// The bar is escaped because split takes a regex; "A|B" shows as "A".
			holder.mTitle.setText(mTitles[position].split("\\|")[0]);

			return convertView;
		}

		private class ViewHolder {
			private ImageView mImage;
			private TextView mTitle;
		}
	}

}
