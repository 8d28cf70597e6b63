/*
 * Serializable record of one local media file's type, name, format, size, duration, time and path.
 */
package com.evralix.beans;

import java.io.Serializable;

public class LocalMediaInfoBean implements Serializable{

	public int media_duration;
	public int media_type;//0 mp4，1 jpg，2 dng
	public String media_name;
	public String media_format;
	public String media_fps; //video
	public String media_dpi;
	public String media_size;
	public long media_time;
	public String media_path;
}
