/*
 * Hosts the login, registration and password-recovery fragments in a GduViewPager. The int
 * constants are page indices that must match the adapter's positions, and fragments move between
 * pages by calling selectFragment. On startup, if the stored "hasLogin" flag is true, a dialog
 * reports a login from another device, and confirming it clears the session data. The activity
 * also makes the status bar transparent and exposes startAnimation for the fragments' focus
 * listeners.
 */
package com.evralix.mvp_view.LoginRegisterActivity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evralix.config.GduConfig;
import com.evralix.dao.TokenDao;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseFragActivity;
import com.evralix.mvp_view.helper.Animation.Login2ReisterAnimationHelper;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.views.GduViewPager;

/**
 * EMAILREGISTER through FORGETPHONEPSW are 0 to 5 and map one-to-one onto the getItem cases below,
 * so renumbering one means changing the adapter too.
 */
public class LoginAndRegisterActivity extends BaseFragActivity{
	/** 显示的是邮箱注册 */
	public final int EMAILREGISTER = 0;
	/** 显示的是手机注册 */
	public final int PHONEREGISTER = 1;
	/** 显示的是主注册 */
	public final int REGISTERMAIN = 2;
	/** 显示的是登录 */
	public final int LOGINFRAGMENT = 3;
	/** 显示的是忘忘记密码 */
	public final int FORGETEMAILPSW = 4;
	/** 显示的是忘忘记密码 */
	public final int FORGETPHONEPSW = 5;
	public static final String LoginAnotherDevice="LoginAnotherDevice";
	private DialogUtils dialogUtils;
	private GduViewPager viewPager;
	private Login2ReisterAnimationHelper mhelper_Animation;

	@Override
	public int getContentView() {
		return R.layout.activity_login_register;
	}

	@Override
	public void findViews() {
		viewPager = (GduViewPager) findViewById(R.id.viewpager_loginRegister);
	}

	@Override
	public void initViews() {
		mhelper_Animation = new Login2ReisterAnimationHelper(this);
		dialogUtils =new  DialogUtils(this);
		// The dialog appears only when the flag is true, and nothing else in this method depends
		// on it.
		if (SPUtils.getBoolean(this,"hasLogin")) {
			dialogUtils.createDialogWithSingleBtn(getString(R.string.WarmPrompt),
					getString(R.string.LoginAnotherDevice),
					getString(R.string.Label_Sure),
					new View.OnClickListener() {@Override
					public void onClick(View view) {
						// Confirming blanks the app token and the saved email, and sets hasLogin
						// to false so the dialog is not shown on the next launch. It also sets the
						// REFRESH preference to true before closing the dialog.
						GduApplication.getSingleApp().setToken("");
						new TokenDao().saveEmail("");
						SPUtils.put(LoginAndRegisterActivity.this,"hasLogin",false);
						SPUtils.put(LoginAndRegisterActivity.this,GduConfig.REFRESH,true);
						dialogUtils.cancelDailog();
					}
			});
		}

		viewPager.setAdapter(fragmentPagerAdapter);
		// Keeps one page on each side alive, which holds the recovery pages 4 and 5 together while
		// the first recovery step is shown.
		viewPager.setOffscreenPageLimit(1);
		// Opens on index 3, the login page.
		viewPager.setCurrentItem(LOGINFRAGMENT);
		viewPager.setNoScroll(true);
		setStatusBar();
	}
	@Override
	public void initLisenter() {

	}

	/**
	 * Each case creates a new fragment for its position. getCount must stay 6 to match cases 0 to
	 * 5.
	 */
	private FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new EmailRegisterFragment();
			case 1:
				return new PhoneRegisterFragment();
			case 2:
				return new RegisterMainFragment();
			case 3:
				return new LoginFragment();
			case 4:
				return new ForgetPassWordFragment();
			case 5:
				return new ForgetEmail2PhonePsdFragment();
		

			default:
				// Not reachable while getCount returns 6.
				return null;
			}
		}

		@Override
		public int getCount() {
			return 6;
		}
	};

	/**开始动画*/
	public void startAnimation(){
		mhelper_Animation.StartAnimation();
	}

	@SuppressLint("InlinedApi")
	private void setStatusBar() {
		// On Lollipop and later, content is laid out behind the status bar and the bar is painted
		// transparent. On KitKat only the translucent flag is available, and older versions keep
		// the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 透明状态栏
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			window.getDecorView().setSystemUiVisibility(option);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public void selectFragment(int index){
		// Scrolls with animation. The index should be one of the page constants from 0 to 5.
		viewPager.setCurrentItem(index, true);
	}

}
