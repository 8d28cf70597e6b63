/*
 * Base for the bind screens: it wires the shared header's back icon and title and closes the
 * screen on the back icon. Subclasses that override findViews, initLisenter or onClick must call
 * super so the header keeps working.
 */
package com.evralix.mvp_view.personal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.mvp_view.base.BaseActivity;
import com.evralix.pro2.R;

public abstract class AbBindActivity extends BaseActivity implements View.OnClickListener {

    protected ImageView mBackImageView;//返回
    protected TextView mTitleTextView;//标题

    @Override public void findViews() {
        mBackImageView = (ImageView) findViewById(R.id.iv_back);
        mTitleTextView = (TextView) findViewById(R.id.tv_layout_head_title);
    }

    /**
     * Relies on findViews having run first, since mBackImageView is assigned there.
     */
    @Override public void initLisenter() {
        mBackImageView.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回
                exit();
                break;
            default:
                break;
        }
    }

}
