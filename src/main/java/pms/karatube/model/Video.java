/*
 * A video id with a title and a start offset; equals and hashCode use only the id, so lists and
 * sets treat two videos with the same id as one whatever their titles. No method here changes
 * startSeconds from 0.
 */
package pms.karatube.model;

/**
 * A YouTube video that can be queued and played; two videos are the same when their ids are.
 */
public class Video {
	private final String videoId;
	private final String title;
	private int startSeconds = 0;

	public Video(String videoId, String title) {
		this.videoId = videoId;
		this.title = title;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getTitle() {
		return title;
	}

	public int getStartSeconds() {
		return startSeconds;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Video && videoId.equals(((Video) o).videoId);
	}

	@Override
	public int hashCode() {
		return videoId.hashCode();
	}
}
