package com.evralix.flightrecord.playback.view;

import com.amap.api.maps.AMap;
import com.evralix.flightrecord.list.model.FlightRecordPoint;
import com.google.android.gms.maps.GoogleMap;

import java.util.List;

/**
 * The screen that replays a flight record (PlaybackPresenter drives it).
 */
public interface IPlaybackView {

    /** Makes the record to replay the current one (flightrecord.utils.GlobalVariable). */
    void getRecordIntent();

    void showTitle(String title);

    void showTotalTime(String time);

    /** The whole flown route, drawn once. */
    void showAllRecordLine(List<FlightRecordPoint> points);

    /** The part flown up to the shown point. */
    void showFlightedRecordLine(List<FlightRecordPoint> points);

    /** Telemetry of the point being shown. */
    void showFlightPoint(FlightRecordPoint point);

    void showPlayIcon(boolean isPlay);

    /** Progress 0..1000. */
    void showProgress(int progress);

    /** Map of the replay when AMap is in use (for the share snapshot). */
    AMap getAMap();

    /** Map of the replay when Google Maps is in use. */
    GoogleMap getGoogleMap();
}
