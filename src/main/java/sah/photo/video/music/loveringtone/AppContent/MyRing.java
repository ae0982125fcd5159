/*
 * Holds one ringtone entry for the list: its name, an int id, a duration string, and an optional
 * url and background. It also carries a mutable playing flag, which the list adapter reads to
 * choose the play or pause icon and sets when audio starts or stops.
 */
package sah.photo.video.music.loveringtone.AppContent;

import java.io.Serializable;

public class MyRing implements Serializable
{
	private static final long serialVersionUID = 1L;

	String name;
	String time;
	String url;
	/**
	 * Passed to MediaPlayer.create as the audio resource to play.
	 */
	int id;
	String background;

	boolean playing;

	public MyRing(String name, int id, String time) {
		this.name = name;
		this.id = id;
		this.time = time;
	}

	public MyRing(String name, int id, String time, String background) {
		this.time = time;
		this.name = name;
		this.id = id;
		this.background = background;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTime() {
		// Rewrites the stored field, so "00:00" becomes "00:01" for this and every later read.
		if(time.equals("00:00")){
			time="00:01";
		}
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public String getBg() {
		return background;
	}

	public void setBg(String background) {
		this.background = background;
	}

}
