/*
 * Declares the controls a playback view drives: toggling play, stopping, changing speed, seeking,
 * sharing a record line, and reading the line being played.
 */
package com.evralix.flightrecord.playback.presenter;

import com.evralix.flightrecord.list.model.FlightRecordLine;
import com.evralix.flightrecord.playback.model.PlayMultiple;

public interface IPlaybackPresenter {
    void playOrPause();
    void stop();
    void setSpeed(PlayMultiple multiple);
    void setProgress(int progress);
    void share(FlightRecordLine flightRecordLine);
    FlightRecordLine getCurrentRecordLine();
}
