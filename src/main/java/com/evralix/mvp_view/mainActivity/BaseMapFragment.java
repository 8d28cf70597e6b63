/*
 * Abstract base for map fragments on the platform's built-in Fragment class: it holds resume and
 * clickability flags for subclasses, and each subclass must supply rotateMap.
 */
package com.evralix.mvp_view.mainActivity;

import android.app.Fragment;

public abstract class BaseMapFragment extends Fragment {

    protected boolean isHadOnResume;
    protected boolean Clickble;

    public void IsHadOnResume(boolean isHadOnResume){
        this.isHadOnResume = isHadOnResume;
    }

    public abstract void rotateMap();


}
