/*
 * Keeps the bottom navigation bar's icons and labels in step with the chosen tab. The constructor
 * looks up the image and text views once from the given root view. select then walks the Device,
 * Media and My tabs. It gives the chosen tab its highlighted icon and label color and resets the
 * others to their normal look. The Context is kept only to read the label colors from resources.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.pro2.R;

public class MainBottomViewHelper {

    private ImageView   iv_MainBottomDevice, iv_MainBottomMy,
            iv_MainBottomMedia, iv_MainBottomExplore;
    private TextView    tv_MainBottomDevice, tv_MainBottomMy,
            tv_MainBottomMedia, tv_MainBottomExplore;

    private Context     context;

    /**
     * Tab ids passed to select and matched against the switch cases in viewState, so each must
     * stay distinct and fit in a byte.
     */
    public final byte MainBottomDevice = 1;
    public final byte MainBottomMedia = 2;
    public final byte MainBottomExplore = 4;
    public final byte MainBottomMy = 3;

    public MainBottomViewHelper(View mRoot,Context context){
        this.context=context;
        iv_MainBottomDevice=mRoot.findViewById(R.id.iv_mainBottom_Device);
        iv_MainBottomMy=mRoot.findViewById(R.id.iv_mainBottom_My);
        iv_MainBottomMedia=mRoot.findViewById(R.id.iv_mainBottom_Media);
        iv_MainBottomExplore=mRoot.findViewById(R.id.iv_mainBottom_Explore);
        tv_MainBottomDevice=mRoot.findViewById(R.id.tv_mainBottom_Device);
        tv_MainBottomMy=mRoot.findViewById(R.id.tv_mainBottom_My);
        tv_MainBottomMedia=mRoot.findViewById(R.id.tv_mainBottom_Media);
        tv_MainBottomExplore=mRoot.findViewById(R.id.tv_mainBottom_Explore);
    }

    /**
     * 底部选择器
     */
    public void select(byte index){
        // Only these three tabs are walked, so an index outside them leaves all three unselected;
        // select(2), for example, highlights Media and resets Device and My.
        byte[] bytes={MainBottomDevice,MainBottomMedia,MainBottomMy};
        for(byte i=0;i<bytes.length;i++){
            if(index==bytes[i]){
                viewState(index,true);
            }else {
                viewState(bytes[i],false);
            }
        }
    }

    /**
     * Picks the icon and label pair for the index and sets the icon drawable for the given state,
     * then sets the label color from resources through the stored Context.
     */
    private void viewState(byte index,boolean select){
        TextView tv=null;
        ImageView iv=null;
        switch (index){
            case MainBottomDevice:
                tv=tv_MainBottomDevice;
                iv=iv_MainBottomDevice;
                if(select){
                    iv.setImageResource(R.drawable.icon_main_bottom_device_select);
                }else{
                    iv.setImageResource(R.drawable.icon_main_bottom_device);
                }
                break;
            case MainBottomMedia:
                tv=tv_MainBottomMedia;
                iv=iv_MainBottomMedia;
                if(select){
                    iv.setImageResource(R.drawable.icon_main_bottom_media_select);
                }else{
                    iv.setImageResource(R.drawable.icon_main_bottom_media);
                }
                break;
            case MainBottomMy:
                tv=tv_MainBottomMy;
                iv=iv_MainBottomMy;
                if(select){
                    iv.setImageResource(R.drawable.icon_main_bottom_my_select);
                }else{
                    iv.setImageResource(R.drawable.icon_main_bottom_my);
                }
                break;
        }
        if(select){
            tv.setTextColor(context.getResources().getColor(R.color.colorMainBottomSelect));
        }else{
            tv.setTextColor(context.getResources().getColor(R.color.colorMainBottomNoSelect));
        }
    }

}
