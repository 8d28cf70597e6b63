// Stands in for the AMap location SDK (com.amap.api.location), whose positioning and address
// lookup are done by AMap's servers, which can't be had.
// Kind: working replacement (the callback through which AMapLocationClient hands over each result).
package com.amap.api.location;

public interface AMapLocationListener {

    /** A fix (error code 0) or an error (another code), on the main thread. */
    void onLocationChanged(AMapLocation location);
}
