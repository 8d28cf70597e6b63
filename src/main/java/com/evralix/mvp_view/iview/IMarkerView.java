/*
 * Declares one callback for a selected marker, with its coordinates, index and OpreatType.
 */
package com.evralix.mvp_view.iview;

import com.evralix._enum.OpreatType;

public interface IMarkerView {
     void MarkerSelected(double lon,double lat,int index, OpreatType opreatType);
}
