/*
 * Shows the user's profile panel: avatar, nickname, country flag and name, and product and collect
 * counts, with entries that open other screens. initViews fills the panel from locally stored user
 * data, and onResume asks MyFragPresenter for fresh data when needRefresh or the shared REFRESH
 * preference calls for it. The reply comes back through getUserInfo, which fills the views and
 * caches the counts in the application's UserInfoUtils. onHiddenChanged reads those cached counts
 * back when the fragment is shown again. A touch listener on the top header stretches it as the
 * user drags down and springs it back on release.
 */
package com.evralix.mvp_view.mainActivity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.beans.UserInfoBean;
import com.evralix.config.GduConfig;
import com.evralix.dao.UserInfoDao;
import com.evralix.flightrecord.list.view.FlightRecordActivity;
import com.evralix.mvp_presenter.mainActivity.MyFragPresenter;
import com.evralix.mvp_view.AboutMeActivity;
import com.evralix.mvp_view.AppSetActivity;
import com.evralix.mvp_view.FindDroneActivity;
import com.evralix.mvp_view.FindDroneWithGoogleActivity;
import com.evralix.mvp_view.GduShopActivity;
import com.evralix.mvp_view.LoginRegisterActivity.LoginAndRegisterActivity;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseFragment;
import com.evralix.mvp_view.helper.PictureProcessHelper;
import com.evralix.mvp_view.iview.mainActivity.IMyfragView;
import com.evralix.mvp_view.personal.PersonalDetailActivity;
import com.evralix.pro2.R;
import com.evralix.util.CountryUtils;
import com.evralix.util.FucUtil;
import com.evralix.util.RonStringUtils;
import com.evralix.util.SPUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as both the click listener for every entry and the view callback for MyFragPresenter.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener, IMyfragView {

    private View ll_myProduct;
    private View ll_myCollect;
    private ImageView head;
    private TextView nickname;
    private TextView productNum;
    private TextView attendNum;
    private View aboutMe;
    private ImageView img_set;
    private View gduShop;
    private View findDrone;
    private MyFragPresenter myFragPresenter;
    private UserInfoBean userInfoBean;
    /**
     * When true, the next onResume reloads the profile; onResume sets it back to false after each
     * reload.
     */
    private boolean needRefresh;
    /**
     * Holds the single instance handed out by getInstance.
     */
    public static MyFragment myFragment;
    private MainActivity mainActivity;
    private View userGuide;
    private ImageView iv_country;
    private TextView tv_country;
    private LinearLayout ll_fly_record;
    private RelativeLayout ll_top;
    /**
     * Finger position at ACTION_DOWN; each ACTION_MOVE measures its drag distance from here.
     */
    private float downY = 0;
    private float downX = 0;
    /**
     * Resting height of the header, read on the first touch. While it is 0, no touch has happened
     * yet.
     */
    private int top_height;
    /**
     * Spring-back animation of the latest release, kept so the next touch can cancel it.
     */
    private ValueAnimator valueAnimator;
    private ImageView iv_background;
    /**
     * Display height in pixels, read in initViews. Half of it caps how far the header can stretch.
     */
    private int screenHeight;

    /**
     * Creates the fragment on the first call. Later calls return that same object.
     */
    public static MyFragment getInstance() {
        if (myFragment == null) {
            myFragment = new MyFragment();
        }
        return myFragment;
    }


    @Override
    public void findViews(View views) {
        head = views.findViewById(R.id.iv_my_head_UserHead);
        nickname = views.findViewById(R.id.tv_my_head_name);
        ll_myProduct = views.findViewById(R.id.ll_fragMy_product);
        ll_myCollect = views.findViewById(R.id.ll_fragMy_collect);
        productNum = views.findViewById(R.id.tv_fraMy_productNum);
        attendNum = views.findViewById(R.id.tv_fraMy_attendNum);
        img_set = views.findViewById(R.id.iv_my_head_set);
        gduShop = views.findViewById(R.id.ll_my_GduShop);
        findDrone = views.findViewById(R.id.ll_find_drone);
        userGuide = views.findViewById(R.id.ll_my_User);
        aboutMe = views.findViewById(R.id.ll_my_AboutMe);
        ll_top = views.findViewById(R.id.ll_top);
        iv_background = views.findViewById(R.id.iv_background);
        iv_country = views.findViewById(R.id.iv_country);
        tv_country = views.findViewById(R.id.tv_country);
        ll_fly_record = views.findViewById(R.id.ll_fly_record);
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_my;
    }

    /**
     * Fills the views from local storage so the panel shows data before any network reply arrives.
     */
    @Override
    public void initViews() {
        mainActivity = (MainActivity) getActivity();
        needRefresh = true;
        String token = GduApplication.getSingleApp().getToken();
        UserInfoDao userInfoDao = new UserInfoDao();
        // With no token the panel shows the logged-out placeholders, and needRefresh is cleared
        // because there is nothing to fetch.
        if (TextUtils.isEmpty(token)) {
            productNum.setText("--");
            attendNum.setText("--");
            nickname.setText(getString(R.string.Label_noLogin));
            needRefresh = false;
        } else {
            UserInfoBean userInfo = userInfoDao.getUserInfo();
            productNum.setText(userInfo.myProductNum);
            attendNum.setText(userInfo.collectNum);
            nickname.setText(userInfo.nickname);
            setCountryIconAndCountryName(userInfo.codeCountry);
            // Integer.parseInt throws if a stored count is not a plain decimal integer. The cached
            // counts are read back later by onHiddenChanged.
            GduApplication.getSingleApp().getUserInfoUtils().setCollectNum(Integer.parseInt(userInfo.collectNum));
            GduApplication.getSingleApp().getUserInfoUtils().setMyProductNum(Integer.parseInt(userInfo.myProductNum));
        }
        String userInfoproperty = userInfoDao.getUserInfoproperty(RonStringUtils.append2URl("avatar"));
        // The tag holds the URL last loaded, so the same avatar is not decoded again on each
        // initViews.
        if (head.getTag() == null || !head.getTag().toString().equals(userInfoproperty)) {
            ImageLoader.getInstance().displayImage(userInfoproperty, head, GduApplication.getSingleApp().getOptionsHead());
            head.setTag(userInfoproperty);
        }
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Sets the country label and flag from a country code. If the name lookup fails, the error is
     * only logged and the flag is still loaded.
     */
    private void setCountryIconAndCountryName(String codeCountry) {
        String binner = CountryUtils.getBinner(codeCountry);
        try {
            String nameWith = CountryUtils.GetCurrentLanguageNameWithName(codeCountry);
            tv_country.setText(CountryUtils.SpliceCountry(nameWith));
        } catch (IOException e) {
            e.printStackTrace();
        }
        InputStream open = null;
        try {
            // getBinner gives the flag image's path inside the app assets. A failure to open or
            // read it is logged and leaves the flag unchanged.
            open = GduApplication.getSingleApp().getResources().getAssets()
                    .open(binner);
            Bitmap bitmap = BitmapFactory.decodeStream(open);
            iv_country.setImageBitmap(bitmap);
            open.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initLisenter() {
        head.setOnClickListener(this);
        nickname.setOnClickListener(this);
        ll_myProduct.setOnClickListener(this);
        img_set.setOnClickListener(this);
        ll_myCollect.setOnClickListener(this);
        findDrone.setOnClickListener(this);
        aboutMe.setOnClickListener(this);
        gduShop.setOnClickListener(this);
        ll_fly_record.setOnClickListener(this);
        // Turns a downward drag on the header into a taller header, then animates it back to its
        // resting height on release.
        ll_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //获取Y轴坐标
                        downY = motionEvent.getY();
                        //获取X轴坐标
                        downX = motionEvent.getX();
                        // Cancelling a running spring-back stops it from overwriting the heights
                        // that the new drag is about to set.
                        if (valueAnimator != null && valueAnimator.isRunning()) {
                            valueAnimator.cancel();
                        }
                        //避免top_height为0，下面动画直接不执行了
                        if (top_height == 0) {
                            //获取到顶部布局的高度
                            top_height = ll_top.getHeight();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //移动中动态设置顶部布局高度
                        float moveY = motionEvent.getY();
                        float moveX = motionEvent.getX();
                        //1.得到上下或者左右的移动距离
                        float y = moveY - downY;
                        // Only a downward drag that is more vertical than horizontal stretches the
                        // header. Upward or mostly sideways moves change nothing.
                        float x = moveX - downX;
                        //2.判断移动方向
                        if (downY - moveY < 0 && Math.abs(y) > Math.abs(x)) {
                            //变长，最多到屏幕高度的一半
                            int newHeight = (int) (top_height + Math.abs(y * 0.5));
                            if (newHeight > screenHeight * 0.5) {
                                newHeight = (int) (screenHeight * 0.5);
                            }
                            // 设置顶部布局高度
                            ll_top.getLayoutParams().height = newHeight;
                            // Changing the layout params alone does not resize the view;
                            // requestLayout makes the new height take effect.
                            ll_top.requestLayout();
                            // 设置背景图高度，比顶部布局矮50
                            ImageView imageView = iv_background;
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            params.height = newHeight - 50;
                            imageView.requestLayout();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        //松开后做回弹动画
                        valueAnimator = ValueAnimator.ofFloat(ll_top.getHeight(), top_height);
                        //添加监听器
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                //获得运动过程中的值
                                float values = (float) animation.getAnimatedValue();
                                //根据当前动画值实时设置顶部布局的高度
                                int h = (int) values;
                                //设置顶部布局高度
                                ll_top.getLayoutParams().height = h;
                                ll_top.requestLayout();
                                //设置背景图高度，比顶部布局矮50
                                ImageView imageView = iv_background;
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                params.height = h - 50;
                                imageView.requestLayout();
                            }
                        });

                        //设置动画时长
                        valueAnimator.setDuration(500);
                        //设置动画插补器实现先回弹后正常的效果
                        valueAnimator.setInterpolator(new OvershootInterpolator(3f));
                        //开启动画
                        valueAnimator.start();
                        break;
                    default:
                        break;
                }
                //消费所有触摸事件
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_my_head_UserHead:
            case R.id.tv_my_head_name:
                String token = GduApplication.getSingleApp().getToken();
                if (TextUtils.isEmpty(token)) {
                    intent = new Intent(getActivity(), LoginAndRegisterActivity.class);
                    // Set so that onResume loads the profile after the user comes back from
                    // logging in.
                    needRefresh = true;
                } else {
                    intent = new Intent(getActivity(), PersonalDetailActivity.class);
                    // Started for a result so onActivityResult can reload the edited name, avatar
                    // and country. The return skips the plain startActivity below.
                    startActivityForResult(intent, PersonalDetailActivity.RequestCode);
                    return;
                }

                startActivity(intent);
                break;
            case R.id.ll_fragMy_product:
                token = GduApplication.getSingleApp().getToken();
                // When logged in, this entry opens nothing; it only marks the profile for reload
                // on the next onResume.
                if (TextUtils.isEmpty(token)) {
                    intent = new Intent(getActivity(), LoginAndRegisterActivity.class);
                    needRefresh = true;
                } else {
                    needRefresh = true;
                }
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            case R.id.iv_my_head_set:
                startActivityForResult(new Intent(getActivity(), AppSetActivity.class), AppSetActivity.Request_AppSet);
                break;
            case R.id.ll_fragMy_collect:
                token = GduApplication.getSingleApp().getToken();
                if (TextUtils.isEmpty(token)) {
                    intent = new Intent(getActivity(), LoginAndRegisterActivity.class);
                    needRefresh = true;
                } else {
                    needRefresh = true;
                }
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            case R.id.ll_find_drone:
                // Ignores a tap that comes right after the previous one, so the screen is not
                // opened twice.
                if (FucUtil.isFastDoubleClick()) {
                    return;
                }
                intent = new Intent();
                // Opens the Google-based finder only when servicesOk is true and the language is
                // not Chinese; in every other case it opens FindDroneActivity.
                if (PictureProcessHelper.servicesOk(GduApplication.context) && !CountryUtils.isZh()) {
                    intent.setClass(getActivity(), FindDroneWithGoogleActivity.class);
                } else {
                    intent.setClass(getActivity(), FindDroneActivity.class);
                }
                getActivity().startActivity(intent);
                break;
            case R.id.ll_my_GduShop:
                startActivity(new Intent(getActivity(), GduShopActivity.class));
                break;
            case R.id.ll_my_AboutMe:
                startActivity(new Intent(getActivity(), AboutMeActivity.class));
                break;
            case R.id.ll_fly_record:
                startActivity(new Intent(getActivity(), FlightRecordActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Skipped while the panel shows the logged-out label, or when the cached product count
            // is -1, the marker onResume sets after a reset. The null check covers calls made
            // before findViews.
            if (productNum != null && !nickname.getText().equals(getString(R.string.Label_noLogin)) && GduApplication.getSingleApp().getUserInfoUtils().getMyProductNum() != -1) {
                productNum.setText(String.valueOf(GduApplication.getSingleApp().getUserInfoUtils().getMyProductNum()));
                attendNum.setText(String.valueOf(GduApplication.getSingleApp().getUserInfoUtils().getCollectNum()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared REFRESH flag asks for a full reset. It is cleared here, so the reset runs
        // once per flag.
        if (SPUtils.getBoolean(getActivity(), GduConfig.REFRESH)) {
            productNum.setText("--");
            attendNum.setText("--");
            nickname.setText(getString(R.string.Label_noLogin));
            head.setImageResource(R.drawable.default_head);
            tv_country.setText("");
            iv_country.setImageResource(-1);
            SPUtils.put(getActivity(), GduConfig.REFRESH, false);
            // Marks the cached counts as invalid so onHiddenChanged does not bring back the old
            // user's numbers.
            GduApplication.getSingleApp().getUserInfoUtils().setMyProductNum(-1);
        }
        // A token together with the logged-out label means a login happened since the last load,
        // so a fetch is forced.
        if (nickname.getText().equals(getString(R.string.Label_noLogin)) && (!TextUtils.isEmpty(GduApplication.getSingleApp().getToken()))) {
            needRefresh = true;
        }

        if (needRefresh) {
            if (myFragPresenter == null) {
                // Created on the first refresh and reused afterwards. onDestroyView uses it to
                // cancel pending work.
                myFragPresenter = new MyFragPresenter(this);
            }
            String token = GduApplication.getSingleApp().getToken();
            if (TextUtils.isEmpty(token)) {
                productNum.setText("--");
                attendNum.setText("--");
                nickname.setText(getString(R.string.Label_noLogin));
                head.setImageResource(R.drawable.default_head);
                tv_country.setText("");
                iv_country.setImageResource(-1);
                needRefresh = false;
            } else {
                // The request runs through the presenter, and its result arrives later in
                // getUserInfo.
                myFragPresenter.getUserInfo();
                needRefresh = false;
            }
        }
    }

    @Override
    public void getUserInfo(int code, UserInfoBean userInfoBean) {
        // A reply can arrive after the view is gone. Returning here keeps it from touching views
        // that no longer exist.
        if (ViewHadDestroy) return;
        if (code != 0) {
            visitHttpResult(code);
        } else {
            this.userInfoBean = userInfoBean;
            // Caches the counts before updating the views, so onHiddenChanged can show them later
            // without another request.
            GduApplication.getSingleApp().getUserInfoUtils().setCollectNum(Integer.parseInt(userInfoBean.collectNum));
            GduApplication.getSingleApp().getUserInfoUtils().setMyProductNum(Integer.parseInt(userInfoBean.myProductNum));
            productNum.setText(String.valueOf(userInfoBean.productNum));
            attendNum.setText(String.valueOf(userInfoBean.collectNum));
            nickname.setText(userInfoBean.nickname);
            setCountryIconAndCountryName(userInfoBean.codeCountry);
            ImageLoader.getInstance().displayImage(RonStringUtils.append2URl(userInfoBean.avatar), head, GduApplication.getSingleApp().getOptionsHead());
        }
    }

    @Override
    public void onDestroyView() {
        if (myFragPresenter != null) {
            myFragPresenter.cancalTask();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AppSetActivity.Request_AppSet:
                // Only RESULT_OK from the settings screen resets the panel to the logged-out
                // placeholders; any other result leaves it unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    productNum.setText("--");
                    attendNum.setText("--");
                    nickname.setText(getString(R.string.Label_noLogin));
                    head.setImageResource(R.drawable.default_head);
                    tv_country.setText("");
                    iv_country.setImageResource(-1);
                }
                break;
            case PersonalDetailActivity.RequestCode:
                // Shows the edited values at once from local storage, and needRefresh also fetches
                // them from the server on the next onResume.
                needRefresh = true;
                UserInfoDao userInfoDao = new UserInfoDao();
                nickname.setText(userInfoDao.getUserInfoproperty("nickname"));
                String head_url = userInfoDao.getUserInfoproperty("avatar");
                ImageLoader.getInstance().displayImage(RonStringUtils.append2URl(head_url), head, GduApplication.getSingleApp().getOptionsHead());
                // The country code is read from the shared preferences under CODE_COUNTRY, not
                // from UserInfoDao like the name and avatar.
                setCountryIconAndCountryName(SPUtils.getString(getActivity(), GduConfig.CODE_COUNTRY));
                break;
        }
    }
}
