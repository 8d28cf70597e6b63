/*
 * Lets the user edit their nickname and send it to the server. initViews fills the field from the
 * "nickname" intent extra; the header save view and onClick both lead to saveNickName, which
 * validates the text and then either exits when nothing changed or asks ChangeNickNamePresenter to
 * apply it. The presenter calls onPreChange to show the loading dialog and onChangeResult to close
 * it. On result 0 the new name is written to the local user store and returned to the caller under
 * the same "nickname" key with RESULT_OK.
 */
package com.evralix.mvp_view;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.dao.UserInfoDao;
import com.evralix.mvp_presenter.ChangeNickNamePresenter;
import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.mvp_view.iview.IChangeNickNameView;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.RonStringUtils;

import java.io.UnsupportedEncodingException;

/**
 * 更换昵称
 */

public class ChangeNicknameActivity extends BaseActivity implements IChangeNickNameView {


	private TextView title;
	private EditText editText;
	private String nickName;

	public static final int ChangeNicknameActivity_2 = 257;
	private ChangeNickNamePresenter changeNickNamePresenter;
	private TextView tv_select;
	private String newNickName;

	@Override
	public void findViews() {
		title = (TextView) findViewById(R.id.tv_layout_head_title);
		title.setText(getString(R.string.Label_nickname));
		editText = (EditText) findViewById(R.id.et_change_nickname);
		tv_select = (TextView) findViewById (R.id.tv_select);
	}

	@Override
	public void initViews() {
		nickName = getIntent().getStringExtra("nickname");
		editText.setText(nickName);

		tv_select.setVisibility(View.VISIBLE);
		tv_select.setText(getString (R.string.Label_save));
		tv_select.setTextColor(Color.parseColor("#262627"));
	}

	@Override
	public void initLisenter() {
		tv_select.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick(View view) {
				saveNickName();
			}
		});
	}

	@Override
	public int getContentView() {
		return R.layout.activity_changenickname;
	}


	/**
	 * Only the clear icon and the save button are handled; any other view id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_remove_et:// 清空edittext内容
			editText.setText("");
			break;
		case R.id.btn_changeNick_save:
			saveNickName();
			break;
		}
	}

	private void saveNickName() {
		newNickName = editText.getText().toString().trim();
		if(TextUtils.isEmpty(newNickName)){
			Toast.makeText(this,R.string.NickNameNoEmpet,Toast.LENGTH_SHORT).show();
			return ;
		}
		try{
			// The limit counts GBK bytes, not characters. A Chinese character takes two bytes and
			// ASCII one, so eight Chinese characters (16 bytes) pass, nine (18) are refused, and
			// so are 17 Latin letters. If GBK is unavailable the exception is logged and the
			// length check is skipped.
			if(newNickName.getBytes("GBK").length>16){
				Toast.makeText(this,R.string.NickNameTooLang,Toast.LENGTH_SHORT).show();
				return;
			}
		}catch(UnsupportedEncodingException err){
			err.printStackTrace();
		}
		if(RonStringUtils.checkStrContainIllegal(newNickName)){
			Toast.makeText(this,R.string.NickNameCationIllegal,Toast.LENGTH_SHORT).show();
			return;
		}

		// An unchanged name closes the screen without a request and without setting a result.
		if (nickName.equals(newNickName)) {
			exit();
		} else {
			// A new presenter is built for each save that reaches the server.
			changeNickNamePresenter = new ChangeNickNamePresenter(this);
			changeNickNamePresenter.changeNickName(newNickName);
		}
	}

	@Override
	public void onChangeResult(int result) {
		// The reply can arrive after the screen is gone, so nothing is touched then, including the
		// loading dialog.
		if (ViewHadDestory) {
			return;
		}
		DialogUtils.cancelLoadDialog();
		if (result == 0) {
			// 2.1设置本地数据库
			UserInfoDao dao = new UserInfoDao();
			dao.saveUserInfo_property("nickname", newNickName);
			// 2.2通知调用页面
			Intent data = new Intent();
			data.putExtra("nickname", newNickName);
			setResult(RESULT_OK, data);
			exit();
		} else {
			visitHttpResult(result);
		}
	}

	@Override
	public void onPreChange() {
		DialogUtils.createLoadDialog(this);
	}

}
