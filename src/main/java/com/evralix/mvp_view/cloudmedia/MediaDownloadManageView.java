/*
 * Shows an overlay panel, placed on top of the activity's content view, that lists the download
 * tasks from DroneDownlaodService. init builds the overlay once and loads the task list. show
 * attaches the overlay and plays the enter animation, whose start calls refresh so the rows are
 * redrawn. dismiss plays the exit animation and detaches the overlay only when that animation
 * ends. The close button and the blank area outside the panel both lead to dismiss, and each row
 * can pause, restart or delete its task.
 */
package com.evralix.mvp_view.cloudmedia;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.pro2.R;
import com.evralix.server.DroneDownlaodService;
import com.evralix.util.AnimationUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MediaDownloadManageView implements View.OnClickListener {
    Activity context;
    ViewGroup guideView;
    ViewGroup decorView;
    Button btn_close;
    /**
     * True from show until the exit animation ends; it keeps guideView from being added a second
     * time, which ViewGroup.addView rejects for a view that already has a parent.
     */
    boolean isShow = false;
    Animation anim_in;
    Animation anim_out;
    DownloadListAdapter adapter;
    private ListView lv_downloadList;
    private TextView tv_title;
    private AnimationUtils animationUtils;
    private View.OnClickListener onClickListener;
    View llContent;
    private View view_space;
    /**
     * Formats with at most one decimal place: 1.5 stays "1.5" and 512 gives "512".
     */
    DecimalFormat df = new DecimalFormat("##.#");
    private List<BaseDownloadTask> mDownloadList = new ArrayList<BaseDownloadTask>();

    public MediaDownloadManageView(Activity context, View.OnClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
        init();
    }


    private void init() {
        // decorView is set only below, so the calls from show() return at once, and the views,
        // adapter and animations are built once per instance.
        if (decorView != null) {
            return;
        }

        decorView = (ViewGroup) context.getWindow().getDecorView().findViewById(android.R.id.content);
        // attachToRoot is false so the overlay only takes layout params from the content view;
        // show() attaches it later.
        guideView = (ViewGroup) context.getLayoutInflater().inflate(R.layout.layout_download_manage, decorView, false);
        llContent = guideView.findViewById(R.id.ll_content);
        lv_downloadList = (ListView) guideView.findViewById(R.id.download_listView);
        btn_close = (Button) guideView.findViewById(R.id.btn_closeSurrondGPS);
        btn_close.setOnClickListener(onClickL);
        tv_title = (TextView) guideView.findViewById(R.id.tv_title);
        view_space = guideView.findViewById(R.id.view_space);
        view_space.setOnClickListener(this);
        animationUtils = new AnimationUtils();
        // A click listener makes the panel consume taps, and onClick's id check doesn't match it,
        // so a tap inside the panel neither dismisses nor reaches views beneath.
        llContent.setOnClickListener(this);


        // The task list is fetched only here, and each later refresh redraws from this same
        // reference.
        mDownloadList = DroneDownlaodService.getTasks();
        Log.d("DownloadManage", "----------->" + mDownloadList.size());
        adapter = new DownloadListAdapter(context);
        lv_downloadList.setAdapter(adapter);
        anim_in = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.pop_enter_anim);
        anim_out = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.pop_exit_anim);

        anim_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Rows are redrawn each time the overlay appears, because task status and progress
                // change while it is hidden.
                refresh();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void refresh() {
        Log.d("DownloadManage", "refresh--->" + mDownloadList.size());
        adapter.notifyDataSetChanged();
    }

    public void show() {
        init();
        // Still true while the exit animation runs, so show() during an exit is ignored and the
        // overlay is then removed.
        if (isShow) {
            return;
        }
        isShow = true;
        decorView.addView(guideView);
        guideView.invalidate();
        Log.d("DownloadManage", "show--->" + mDownloadList.size());
        llContent.startAnimation(anim_in);

    }

    public void dismiss() {
        if (isShow) {
            // isShow is cleared only when the animation ends, so a second dismiss during the exit
            // restarts the exit animation instead of removing the overlay twice.
            anim_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal waits for the end of the animation so the exit animation stays
                    // visible.
                    decorView.removeView(guideView);
                    isShow = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            llContent.startAnimation(anim_out);
        }
    }

    private View.OnClickListener onClickL = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // This listener serves only the close button, and any other id is ignored.
            if (v.getId() == R.id.btn_closeSurrondGPS) {
                dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // view_space is the area outside the content panel, and a tap there closes the overlay.
        if (v.getId() == R.id.view_space) {
            dismiss();
        }
    }


    public class DownloadListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        DownloadListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDownloadList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDownloadList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            Log.d("DownloadManage", "------getView-------");
            ViewHolder holder;
            // New rows are inflated and their child views cached in a ViewHolder; recycled rows
            // reuse that holder from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_download_multimedia, null);
                holder = new ViewHolder();
                holder.downloadBtn = (ImageView) convertView.findViewById(R.id.iv_download_button);
                holder.fileImage = (ImageView) convertView.findViewById(R.id.iv_download_item_bg);
                holder.fileSize = (TextView) convertView.findViewById(R.id.tv_fileSize);
                holder.speed = (TextView) convertView.findViewById(R.id.tv_speed);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_download_progress);
                holder.downloadDeleteBtn = (ImageView) convertView.findViewById(R.id.iv_download_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The task's tag must be a MultiMediaItemBean, which supplies the size text and cover
            // path for the row.
            final MultiMediaItemBean itemBean = (MultiMediaItemBean) mDownloadList.get(i).getTag();
            final BaseDownloadTask task = mDownloadList.get(i);
            // Status -2 is the one state shown with the start icon and restarted on tap; every
            // other status shows the pause icon.
            if (task.getStatus() == -2) {
                holder.downloadBtn.setImageResource(R.drawable.icon_download_start);
            } else {
                holder.downloadBtn.setImageResource(R.drawable.icon_download_pause);
            }
            int speed = task.getSpeed();
            // Values from 1024 up are shown in MB: 1536 gives 1536/1024.0 = 1.5, shown as
            // "1.5MB/s", while 512 shows "512KB/s".
            if (speed >= 1024) {
                holder.speed.setText(df.format(speed / 1024.0f) + "MB/s");
            } else {
                holder.speed.setText(df.format(speed) + "KB/s");
            }

            // Tasks of this package's own type report a percent directly, and other tasks derive
            // it from their byte counts.
            if (task instanceof MyDownloadTask) {
                MyDownloadTask task1 = (MyDownloadTask) mDownloadList.get(i);
                holder.progressBar.setProgress(task1.getProgress());
            } else {
                // Multiplying by 1.d makes the division floating-point, so 300 of 1200 bytes gives
                // 0.25*100 = 25 rather than 0 from integer division.
                int progress = (int) ((task.getSoFarBytes() * 1.d) / (task.getTotalBytes()) * 100);
                holder.progressBar.setProgress(progress);
            }
            holder.fileSize.setText(itemBean.size);
            // The cover path kept as the image's tag lets a recycled row that already shows this
            // cover skip reloading it; coverPath must be non-null here.
            if (!itemBean.coverPath.equals(holder.fileImage.getTag())) {
                ImageLoader.getInstance().displayImage(itemBean.coverPath, holder.fileImage, GduApplication.getSingleApp().getImageOption());
                holder.fileImage.setTag(itemBean.coverPath);
            }
            final ViewHolder finalHolder = holder;
            // Listeners are rebound on every getView so a recycled row acts on the task now at its
            // position, not the one it showed before.
            holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("DownloadManage", "status----------->" + task.getStatus());
                    // The status is read again at click time, and the icon flips at once instead
                    // of waiting for the next refresh.
                    if (task.getStatus() == -2) {
                        task.reuse();//重新开始传输之前必须调用reuse()
                        task.start();
                        finalHolder.downloadBtn.setImageResource(R.drawable.icon_download_pause);
                    } else {
                        task.pause();
                        finalHolder.downloadBtn.setImageResource(R.drawable.icon_download_start);
                    }
                }
            });
            holder.downloadDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A cancel that throws is logged and ignored so the task is still removed from
                    // the service and the list redrawn.
                    try {
                        task.cancel();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    DroneDownlaodService.removeTask(task);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }


    }

    /**
     * Holds one row's child views in that row's tag so recycled rows skip the findViewById
     * lookups.
     */
    public final class ViewHolder {
        public ImageView downloadBtn;
        public ImageView fileImage;
        public TextView fileSize;
        public ProgressBar progressBar;
        public ImageView downloadDeleteBtn;
        public TextView speed;
    }


}
