/*
 * Picks video items from an embedded PictrueFragment and returns their paths to the caller. One
 * click listener serves both the confirm button and the fragment's item clicks. Item clicks add or
 * remove beans in selectData and refresh the button count. Confirming enforces a total of five,
 * counting items the caller says are already chosen. On success the paths go back under "path"
 * with RESULT_OK.
 */
package com.evralix.mvp_view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.mvp_view.base.BaseFragActivity;
import com.evralix.mvp_view.mainActivity.PictrueFragment;
import com.evralix.pro2.R;
import com.evralix.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class AddVideoActivity extends BaseFragActivity {
    private PictrueFragment pictrueFragment;
    /**
     * Intent extra key for how many items the caller already holds, defaulting to 0.
     */
    public static final String HadSelectNum="HadSelectNum";
    private List<MultiMediaItemBean> selectData;
    private Button okSelect;
    private int hadSelectNum;
    private DialogUtils dialogUtils;

    @Override
    public void findViews() {
        okSelect = findViewById(R.id.btn_sureSelectNum);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_sureSelectNum) {
                selectOk();
            } else {
                // Any view other than the button is taken to carry its MultiMediaItemBean as its
                // tag; the bean's isSelect decides add or remove.
                MultiMediaItemBean multiMediaItemBean = (MultiMediaItemBean) view.getTag();
                if (multiMediaItemBean.isSelect) {
                    // Skips duplicates, so one bean is counted once even if selected again.
                    if (selectData.contains(multiMediaItemBean))
                        return;
                    selectData.add(multiMediaItemBean);
                } else {
                    selectData.remove(multiMediaItemBean);
                }
                updateOkBtn();
            }
        }
    };

    private void updateOkBtn() {
        okSelect.setText(getString(R.string.Label_SureAddVideoNum, selectData.size()));
    }

    private void selectOk() {
        // Example: with hadSelectNum 3 and 3 new picks, 6 > 5, so the dialog reports 2 slots left
        // and nothing is returned.
        if (hadSelectNum+selectData.size()>5){
            if (dialogUtils==null){
                dialogUtils=new DialogUtils(this);
            }
            dialogUtils.createDialogWithSingleBtn(getString(R.string.WarmPrompt),getString(R.string.dialogContent_add,(5-hadSelectNum)),getString(R.string.Label_Sure));
            return;
        }
        Intent intent = new Intent();
        List<String> data = new ArrayList<>();
        for (MultiMediaItemBean bean : selectData) {
            data.add(bean.path);
        }
        // The cast holds because data was created as an ArrayList.
        intent.putStringArrayListExtra("path", (ArrayList<String>) data);
        setResult(Activity.RESULT_OK, intent);
        exit();

    }

    @Override
    public void initViews() {
        selectData = new ArrayList<>();
        setTitle(getString(R.string.Label_AddVideo));
        PictrueFragment restored = (PictrueFragment) getSupportFragmentManager().findFragmentById(R.id.framelayout);
        pictrueFragment = restored != null ? restored : new PictrueFragment();
        // The listener is set on a restored fragment too, since it is not kept across recreation.
        pictrueFragment.setOnSelelctChange(onClickListener);
        Bundle bundle = new Bundle();
        // Only a newly created fragment receives these arguments.
        bundle.putInt("key", 2);
        bundle.putBoolean("addVideo", true);
        hadSelectNum=getIntent().getIntExtra(HadSelectNum,0);
        bundle.putInt(HadSelectNum,hadSelectNum);
        if (restored == null) { // a fragment restored on recreation keeps its arguments
            pictrueFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.framelayout, pictrueFragment);
            transaction.commit();
        }
        // Shows the count as 0 before any selection.
        updateOkBtn();
    }

    @Override
    public void initLisenter() {
        okSelect.setOnClickListener(onClickListener);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_add_video;
    }
}
