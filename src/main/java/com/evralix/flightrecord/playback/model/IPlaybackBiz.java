/*
 * Declares no methods; PlaybackBiz implements it without adding any members.
 */
package com.evralix.flightrecord.playback.model;

public interface IPlaybackBiz {
}
