/*
 * Collects the current password and a new one typed twice, checks them locally, then passes them
 * to ChangePwdPresenter. The presenter reports through onPreChange, which shows the loading
 * dialog, and onChangeResult, which closes it. On result 0 the stored app token is reset,
 * GduConfig.REFRESH is saved as true through SPUtils, a log-in-again toast is shown and the screen
 * exits; other result codes go to visitHttpResult.
 */
package com.evralix.mvp_view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.config.GduConfig;
import com.evralix.mvp_presenter.ChangePwdPresenter;
import com.evralix.mvp_view.application.GduApplication;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.iview.IChangePwdView;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.ToastFactory;

public class ChangePwdActivity extends BaseActivity implements IChangePwdView {

	private TextView title;
	private EditText et_oldPwd;
	private EditText et_newPwd;
	private EditText et_newPwd2;
	private ChangePwdPresenter changePwdPresenter;
	private TextView tv_select;

	@Override	
	public void findViews() {
		title = (TextView) findViewById(R.id.tv_layout_head_title);
		et_oldPwd = (EditText) findViewById(R.id.et_changpwd_currentPwd);
		et_newPwd = (EditText) findViewById(R.id.et_changpwd_newPwd);
		et_newPwd2 = (EditText) findViewById(R.id.et_changpwd_ConFirmNewPwd);
		tv_select = (TextView) findViewById (R.id.tv_select);
	}

	@Override
	public void initViews() {
		title.setText(getString(R.string.Label_changepwd));
		tv_select.setVisibility(View.VISIBLE);
		tv_select.setText(getString (R.string.Label_save));
		tv_select.setTextColor(Color.parseColor("#262627"));
	}

	@Override
	public void initLisenter() {
		tv_select.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick(View view) {
				saveNewPwd();
			}
		});
	}

	@Override
	public int getContentView() {
		return R.layout.activity_changepwd;
	}

	@Override
	public void onChangeResult(int result) {

		// A reply that arrives after the screen is torn down is dropped before any dialog or toast
		// is touched.
		if (ViewHadDestory) {
			return;
		}

		DialogUtils.cancelLoadDialog();
		if (result == 0) {
			//清除本地token
			GduApplication.getSingleApp().setToken("");
			/*添加保存配置信息标志*/
			SPUtils.put(this, GduConfig.REFRESH,true);
			ToastFactory.toastShort(this, getString(R.string.Label_LoginAgain));
			exit();
		} else {
			visitHttpResult(result);
		}
	}

	@Override
	public void onPreChange() {
		DialogUtils.createLoadDialog(this);
	}

	/**
	 * Any view wired to this handler triggers a save, whatever its id.
	 */
	public void onClick(View v) {
		saveNewPwd();
	}

	private void saveNewPwd() {
		String oldPwd = et_oldPwd.getText().toString().trim();
		String newPwd = et_newPwd.getText().toString().trim();
		String conformPwd = et_newPwd2.getText().toString().trim();
		// Checks run in order and stop at the first failure: old password length, new password
		// length, matching confirmation, then difference from the old one. Lengths are counted
		// after trimming and must be 6 to 16 characters, so "abc12" (5 characters) and any
		// 17-character entry are both refused.
		if (TextUtils.isEmpty(oldPwd) || oldPwd.length() < 6 || oldPwd.length() > 16) {
			Toast.makeText(this, R.string.toast_pwdLength, Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6 || newPwd.length() > 16) {
			Toast.makeText(this, R.string.toast_pwdLength, Toast.LENGTH_SHORT).show();
			return;
		} else if (!newPwd.equals(conformPwd)) {
			Toast.makeText(this, R.string.toast_check2Pwd, Toast.LENGTH_SHORT).show();
			return;
		}else if(oldPwd.equals(newPwd)){
			Toast.makeText(this, R.string.toast_checkPwdIsOld, Toast.LENGTH_SHORT).show();
			return;
		}
		// One presenter is created lazily and reused for later saves.
		if (changePwdPresenter == null) {
			changePwdPresenter = new ChangePwdPresenter(this);
		}
		changePwdPresenter.changePwd(oldPwd, newPwd);
	}
}
