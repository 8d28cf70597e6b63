/*
 * Declares one callback that reports the chosen RoutePlaneType.
 */
package com.evralix.mvp_view.iview;

import com.evralix._enum.RoutePlaneType;

public interface ISelectRouteTypeView {
    void select(RoutePlaneType type);
}
