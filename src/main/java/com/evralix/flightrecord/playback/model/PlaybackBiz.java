/*
 * Implements IPlaybackBiz, which declares nothing, so this class has no behaviour.
 */
package com.evralix.flightrecord.playback.model;

public class PlaybackBiz implements  IPlaybackBiz{
}
