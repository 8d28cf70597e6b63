/*
 * Media browser with two tabs in a GduViewPager: photos on page 0 and videos on page 1, each page
 * being a PictrueFragment. The top RadioGroup and the pager are kept in step both ways, and
 * pictrueFragment follows the current page so that the delete, move and edit actions reach it.
 * Select mode shows a sliding header, asks MainActivity for its bottom bar, switches the page into
 * selection and locks swiping. Cancel, editPicture and the handler's what==1 message undo all four
 * steps. EventBus empty events decide whether the select button is enabled, and the location label
 * opens a popup for choosing drone media or local media.
 */
package com.evralix.mvp_view.mainActivity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.event.ImageEmptyEvent;
import com.evralix.event.VideoEmptyEvent;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.cloudmedia.DroneMultimediaLandActivity;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.logs.RonLog;
import com.evralix.views.GduViewPager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class MultiMediaFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Notified only from onPageSelected(0), when the pager lands on the photo page; entering the
     * video page never calls it.
     */
    public interface SelectedListener {
        public void selected();
    }

    //设置滑动监听
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Runs after a swipe or a setCurrentItem change. Calling check here can fire the radio
        // listener, which sets the same page and the same fragments entry again.
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    mainActivity.isShowBottomState(false);
                    radioMediaTop.check(R.id.radio_mediaFrag_TopPicture);
                    // fragments[0] is null until the adapter has instantiated page 0; delete,
                    // moveMedia2Camera and editPicture check for null in that case.
                    pictrueFragment = fragments[0];
                    updateImageSelectButton();
                    if (selectedListener != null) {
                        selectedListener.selected();
                    }
                    break;
                case 1:
                    mainActivity.isShowBottomState(true);
                    radioMediaTop.check(R.id.radio_mediaFrag_TopMedia);
                    pictrueFragment = fragments[1];
                    updateVideoSelectButton();
                    break;

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private int imagePageEntries = 0;
    private int videoPageEntries = 0;

    /**
     * Each entry bumps videoPageEntries and clears imagePageEntries, so the photo-page counter
     * starts over. Whenever the video page (index 1) is current, videoPageEntries is reset and the
     * select button is enabled or greyed from isVideoEmpty. Both branches do the same thing.
     */
    private void updateVideoSelectButton() {
        videoPageEntries++;
        imagePageEntries = 0;
        // Example: after a swipe to video the counter goes from 0 to 1, the else-if branch matches
        // and resets it to 0, and the button follows isVideoEmpty. The ==2 branch is reached only
        // if an earlier call found a different current page and so left the counter at 1.
        if (videoPageEntries == 2 && viewPager.getCurrentItem() == 1) {
            videoPageEntries = 0;
            // Grey a8a8a9 with clicks off marks an empty list; 505050 with clicks on marks one
            // that can be selected.
            if (isVideoEmpty) {
                selectView.setClickable(false);
                selectView.setTextColor(getResources().getColor(R.color.pf_color_a8a8a9));
            } else {
                selectView.setClickable(true);
                selectView.setTextColor(getResources().getColor(R.color.pf_color_505050));
            }
        } else if (videoPageEntries == 1 && viewPager.getCurrentItem() == 1) {
            videoPageEntries = 0;
            if (isVideoEmpty) {
                selectView.setClickable(false);
                selectView.setTextColor(getResources().getColor(R.color.pf_color_a8a8a9));
            } else {
                selectView.setClickable(true);
                selectView.setTextColor(getResources().getColor(R.color.pf_color_505050));
            }
        }
    }

    /**
     * Mirror of updateVideoSelectButton for the photo page (index 0). It bumps imagePageEntries,
     * clears videoPageEntries, and sets the select button from isImageEmpty.
     */
    private void updateImageSelectButton() {
        imagePageEntries++;
        videoPageEntries = 0;
        // Same trace as the video method. A first entry to page 0 brings the counter to 1, resets
        // it, and applies isImageEmpty.
        if (imagePageEntries == 2 && viewPager.getCurrentItem() == 0) {
            imagePageEntries = 0;
            if (isImageEmpty) {
                selectView.setClickable(false);
                selectView.setTextColor(getResources().getColor(R.color.pf_color_a8a8a9));
            } else {
                selectView.setClickable(true);
                selectView.setTextColor(getResources().getColor(R.color.pf_color_505050));
            }
        } else if (imagePageEntries == 1 && viewPager.getCurrentItem() == 0) {
            imagePageEntries = 0;
            if (isImageEmpty) {
                selectView.setClickable(false);
                selectView.setTextColor(getResources().getColor(R.color.pf_color_a8a8a9));
            } else {
                selectView.setClickable(true);
                selectView.setTextColor(getResources().getColor(R.color.pf_color_505050));
            }
        }
    }


    /**
     * No Looper is passed, so handleMessage runs on the looper of the thread that built this
     * fragment. The handler is handed to pictrueFragment.moveMedia2Camera.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what==1 is handled; any other message is ignored. It closes the loading dialog
            // and leaves select mode in the same four steps as cancel, then reports the save.
            if (msg.what == 1) {
                DialogUtils.cancelLoadDialog();
                mainActivity.showMediaFragBottom(false, false);
                showMediaFragSelectHead(false);
                pictrueFragment.changeSelectType(false);
                viewPager.setNoScroll(false);
                Toast.makeText(getActivity(), R.string.Save_success, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Marks which storage the list shows; initViews pairs PhoneSDK with the local label.
     */
    public final static byte PhoneSDK = 1;
    public final static byte DroneSDK = 2;
    private byte currentSDType = PhoneSDK;
    private TextView selectView;
    private View headSelect;
    private View headView;
    private View cancelSelect;

    private RadioGroup radioMediaTop;

    /**
     * Single shared instance held by getInstance; it lives as long as the class does.
     */
    public static MultiMediaFragment myFragment;
    /**
     * The page that select, cancel, delete, move and edit act on. The adapter, the page listener
     * and the radio listener all reassign it.
     */
    private PictrueFragment pictrueFragment;

    private MainActivity mainActivity;
    private SelectedListener selectedListener;
    private TextView tv_sdkType;
    private View coverView;
    private TextView tv_select_Multimedia;
    private boolean isImageEmpty;
    private boolean isVideoEmpty;

    /**
     * Indexed by page position, 0 for photos and 1 for videos, and filled by both getItem and
     * instantiateItem.
     */
    public GduViewPager viewPager;
    public PictrueFragment[] fragments;
    private FragmentStatePagerAdapter fragmentStatePagerAdapter;
    private PopupWindow popupWindow;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MultiMediaFragment getInstance() {
        if (myFragment == null) {
            myFragment = new MultiMediaFragment();
        }
        return myFragment;
    }

    @Override
    public void findViews(View contentView) {
        selectView = (TextView) contentView.findViewById(R.id.tv_mediFragment_select);
        headSelect = contentView.findViewById(R.id.ll_mediaFrag_selelctHead);
        headView = contentView.findViewById(R.id.fl_mediaFrag_head);
        cancelSelect = contentView.findViewById(R.id.tv_mediaFrag_cancel);
        radioMediaTop = (RadioGroup) contentView.findViewById(R.id.radioGroup_mediaFrag_top);
        viewPager = (GduViewPager) contentView.findViewById(R.id.viewPager_media);
        // Swiping starts enabled; select mode sets this to true so the page stays fixed while
        // items are being picked.
        viewPager.setNoScroll(false);
        tv_sdkType = (TextView) contentView.findViewById(R.id.tv_mediFragment_location);
        coverView = contentView.findViewById(R.id.view_media_cover);
        tv_select_Multimedia = (TextView) contentView.findViewById(R.id.tv_select_Multimedia);
    }

    /**
     * Each call inflates the chooser and builds a new PopupWindow, replacing the field. Both
     * entries send their clicks to this fragment's onClick.
     */
    private void createPopWindow(View locationView) {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_layout_sdk, null);
        popView.findViewById(R.id.tv_pop_layout_sdk).setOnClickListener(this);
        popView.findViewById(R.id.tv_pop_layout_local).setOnClickListener(this);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background set and outside touch enabled, a tap outside closes the popup. Its
        // dismiss listener then hides the cover.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(locationView, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showCover(false);
            }
        });
        // The cover is shown right after the popup opens and hidden by the dismiss listener, so it
        // stays up for as long as the popup is open.
        showCover(true);
    }

    /**
     * Shows or hides this fragment's cover and MainActivity's bottom cover together, so the two
     * never get out of step.
     */
    public void showCover(boolean isShow) {
        if (isShow) {
            coverView.setVisibility(View.VISIBLE);
            mainActivity.coverBottom(true);
        } else {
            coverView.setVisibility(View.GONE);
            mainActivity.coverBottom(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On being shown again through hide/show, both header colours are applied again; onResume
        // applies only the background.
        if (!hidden) {
            mainActivity.setBackgroundColor(R.color.colorLayoutHeadBackground);
            mainActivity.setWindowHeadColor(getResources().getColor(R.color.colorLayoutHeadBackground));
        }
    }

    /**
     * Uses the views from findViews, so findViews must already have run.
     */
    @Override
    public void initViews() {
        fragments = new PictrueFragment[2];
        mainActivity = (MainActivity) getActivity();
        // Paired with unregister in onDestroyView. Registering the same subscriber twice makes
        // EventBus throw, so this pairing matters when the view is rebuilt.
        EventBus.getDefault().register(this);
        showMediaFragSelectHead(false);
        // The initial check comes before the listener is attached, so it does not call
        // setCurrentItem on a pager that has no adapter yet.
        radioMediaTop.check(R.id.radio_mediaFrag_TopPicture);
        radioMediaTop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_mediaFrag_TopPicture:
                        viewPager.setCurrentItem(0);
                        pictrueFragment = fragments[0];
                        break;
                    case R.id.radio_mediaFrag_TopMedia:
                        viewPager.setCurrentItem(1);
                        pictrueFragment = fragments[1];
                        break;
                }
            }
        });

        // Builds page 0 with key 1 and any other position with key 2, and records each page in
        // fragments.
        fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                PictrueFragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = new PictrueFragment();
                        Bundle bundle0 = new Bundle();
                        bundle0.putInt("key", 1);
                        fragment.setArguments(bundle0);
                        fragments[0] = fragment;
                        // Only page 0 claims pictrueFragment here; instantiateItem can reassign
                        // it.
                        pictrueFragment = fragment;
                        break;
                    default:
                        fragment = new PictrueFragment();
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("key", 2);
                        fragment.setArguments(bundle1);
                        fragments[1] = fragment;
                        break;
                }
                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The super call can return a page restored from saved state without calling
                // getItem, so recording it here keeps fragments pointing at the live pages.
                PictrueFragment fragment = (PictrueFragment) super.instantiateItem(container, position);
                fragments[position] = fragment;
                // Takes the first page built, or whichever page is current, as the action target.
                if (pictrueFragment == null || position == viewPager.getCurrentItem()) {
                    pictrueFragment = fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page rather
                // than reuse it.
                return POSITION_NONE;
            }
        };

        viewPager.setAdapter(fragmentStatePagerAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);

        tv_sdkType.setText(getString(R.string.Label_local));
        currentSDType = PhoneSDK;
    }

    @Subscribe
    public void onEventMainThread(ImageEmptyEvent imageEvent) {
        // The flag is always stored. The button changes only while page 0 is current; otherwise
        // updateImageSelectButton applies the stored flag when the photo page is next entered.
        isImageEmpty = imageEvent.getIsEmpty();
        if (isImageEmpty && viewPager.getCurrentItem() == 0) {
            selectView.setClickable(false);
            selectView.setTextColor(getResources().getColor(R.color.pf_color_a8a8a9));
        } else if (!isImageEmpty && viewPager.getCurrentItem() == 0) {
            selectView.setClickable(true);
            selectView.setTextColor(getResources().getColor(R.color.pf_color_505050));
        }
    }

    @Subscribe
    public void onEventMainThread(VideoEmptyEvent videoEvent) {
        // Video counterpart: it stores the flag and touches the button only when page 1 is
        // current.
        isVideoEmpty = videoEvent.getIsEmpty();
        if (isVideoEmpty && viewPager.getCurrentItem() == 1) {
            selectView.setClickable(false);
            selectView.setTextColor(getResources().getColor(R.color.pf_color_a8a8a9));
        } else if (!isVideoEmpty && viewPager.getCurrentItem() == 1) {
            selectView.setClickable(true);
            selectView.setTextColor(getResources().getColor(R.color.pf_color_505050));
        }
    }


    public void setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Override
    public void initLisenter() {
        selectView.setOnClickListener(this);
        cancelSelect.setOnClickListener(this);
        tv_sdkType.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mediFragment_select:
                // True only when the photo radio is checked; passed as showMediaFragBottom's
                // second argument.
                boolean isDency = radioMediaTop.getCheckedRadioButtonId() == R.id.radio_mediaFrag_TopPicture ? true : false;
                mainActivity.showMediaFragBottom(true, isDency);
                showMediaFragSelectHead(true);
                pictrueFragment.changeSelectType(true);
                // Locking the pager keeps the page that is in select mode current until cancel,
                // edit or the handler unlocks it.
                viewPager.setNoScroll(true);
                break;
            case R.id.tv_mediaFrag_cancel:
                // Undoes the select steps in the same order. The handler and editPicture repeat
                // this same sequence, so all three must change together.
                mainActivity.showMediaFragBottom(false, false);
                showMediaFragSelectHead(false);
                pictrueFragment.changeSelectType(false);
                viewPager.setNoScroll(false);
                break;
            case R.id.tv_mediFragment_location:
                // The popup drops down under the tapped location label.
                createPopWindow(v);
                break;
            case R.id.tv_pop_layout_sdk:
                startActivity(new Intent(getActivity(), DroneMultimediaLandActivity.class));
                // and closes the chooser as the local entry does: the tab stays on the phone's album
            case R.id.tv_pop_layout_local:
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * 显示顶部选择框
     *
     * @param isShow 是否显示
     */
    private void showMediaFragSelectHead(final boolean isShow) {
        TranslateAnimation animation = null;
        if (isShow) {
            // Slides in from one header height above. If headView has not been laid out yet, its
            // height is 0 and nothing moves.
            animation = new TranslateAnimation(0, 0, -headView.getHeight(), 0);
            int id = radioMediaTop.getCheckedRadioButtonId();
            if (id == R.id.radio_mediaFrag_TopPicture) {
                // The title names photos or videos according to the checked radio, read at the
                // moment the header is shown.
                tv_select_Multimedia.setText(getString(R.string.Label_SelelctPicture));
            } else {
                tv_select_Multimedia.setText(getString(R.string.Label_SelelctVideo));
            }
        } else {
            animation = new TranslateAnimation(0, 0, 0, -headView.getHeight());
        }
        // 300 ms. The header becomes visible when the show animation starts and is set to GONE
        // only when the hide animation ends, so it stays on screen for the whole slide.
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (isShow) {
                    headSelect.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShow) {
                    headSelect.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        headSelect.startAnimation(animation);
    }

    /**
     * Forwards to the current page; it does nothing before any page exists.
     */
    public void delete() {
        if (pictrueFragment != null) {
            pictrueFragment.delelte();
        }
    }

    public void moveMedia2Camera() {
        if (pictrueFragment != null) {
            // Leaving select mode waits for the handler's what==1 message rather than happening
            // here.
            pictrueFragment.moveMedia2Camera(handler);
        }
    }

    /**
     * Unlike the move action, edit leaves select mode straight away after asking the page to edit.
     */
    public void editPicture() {
        if (pictrueFragment != null) {
            pictrueFragment.editPictures();
            mainActivity.showMediaFragBottom(false, false);
            showMediaFragSelectHead(false);
            pictrueFragment.changeSelectType(false);
            viewPager.setNoScroll(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super so that no event reaches the selectView and viewPager of a
        // torn-down view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        RonLog.LogE("onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RonLog.LogE("onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        RonLog.LogE("onDetach");
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.setBackgroundColor(R.color.colorLayoutHeadBackground);
    }

    /**
     * This layout must contain every id looked up in findViews.
     */
    @Override
    public int getContentView() {
        return R.layout.fragment_multimedia;
    }

}
