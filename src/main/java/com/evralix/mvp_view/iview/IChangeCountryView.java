package com.evralix.mvp_view.iview;

import java.util.List;

/**
 * Extends the nickname change callbacks with one that receives every country as a list of strings.
 */
public interface IChangeCountryView extends IChangeNickNameView{
    /**拿到所有国家*/
    void hadGetAllCountry(List<String> list);
}
