package pms.karatube.gui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import pms.karatube.R;
import pms.karatube.audio.AudioRecorder;
import pms.karatube.audio.PcmToMp3Task;
import pms.karatube.gui.helper.ItemDragListener;
import pms.karatube.gui.helper.QueueTouchCallback;
import pms.karatube.model.Playlist;
import pms.karatube.model.Video;
import pms.karatube.utils.Analytics;
import pms.karatube.utils.FileUtils;
import pms.karatube.utils.Preferences;

/**
 * Plays the shared queue in a YouTube player with custom controls, and can record the microphone
 * over a video into an MP3.
 */
public class YouTubePlayerActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, com.google.android.a.a.d.b, ItemDragListener {
	private com.google.android.a.a.e playerFragment;
	private com.google.android.a.a.d player;
	private Animation pulseAnimation;

	private TextView currentTitleView;
	private TextView nextTitleView;
	private ImageView playButton;
	private ImageView nextButton;
	private ImageView recordButton;
	private ImageView queueToggleButton;
	private SeekBar seekBar;
	private TextView elapsedTimeView;
	private TextView remainingTimeView;
	private Handler handler;
	private LinearLayout controlLayout;
	private RecyclerView queueView;
	private RecyclerView.SmoothScroller smoothScroller;
	private QueueAdapter queueAdapter;
	private ItemTouchHelper itemTouchHelper = null;

	/**
	 * Touch state for vertical swipes; swipeDirection is 0 for down and 1 for up.
	 */
	private float touchStartY = 0;
	private boolean isSwiping = false;
	private int swipeDirection = 0;
	private boolean isFullscreen;
	private AudioRecorder recorder = null;
	private String recordPath;
	private FileOutputStream recordStream;
	private AudioManager audioManager = null;
	/**
	 * Music stream volume at the start of a recording, restored when it stops.
	 */
	private int savedVolume;
	private boolean autoRotateEnabled = false;
	/**
	 * System auto-rotate state at launch, used so exitPlayer can restore it.
	 */
	private boolean initialAutoRotate = false;

	private Video currentVideo;
	private boolean isRecording = false;
	private Video nextVideo; // next video in playlist after current one

	// permission request
	private boolean hasAudioPermission = false;
	private boolean hasStoragePermission = false;

	// playlist
	private Playlist playlist;
	private QueueStore queueStore;

	/**
	 * Listener for Players Video State
	 */
	private final com.google.android.a.a.d.d_2 playerEventListener = new com.google.android.a.a.d.d_2() {
		@Override
		public void a() {
			Log.i("karatube", "Youtube onPlaying");
			playButton.setImageResource(R.drawable.ic_control_pause);
			handler.postDelayed(progressRunnable, 100);
		}

		// seek
		@Override
		public void a(int i) {
			handler.postDelayed(progressRunnable, 100);
		}

		@Override
		public void b() {
			Log.i("karatube", "Youtube onPaused");
			playButton.setImageResource(R.drawable.ic_control_play);
			handler.removeCallbacks(progressRunnable);
		}

		@Override
		public void c() {
			Log.i("karatube", "Youtube onStopped");
			playButton.setImageResource(R.drawable.ic_control_play);
			handler.removeCallbacks(progressRunnable);
		}

		// buffering
		@Override
		public void a(boolean b) {
		}
	};

	/**
	 * Listener for player State
	 */
	private final com.google.android.a.a.d.e playerStateListener = new com.google.android.a.a.d.e() {
		@Override
		public void a() {
			Log.i("karatube", "Youtube onLoading");
			elapsedTimeView.setText(getResources().getString(R.string.seekbar_notime));
			remainingTimeView.setText(getResources().getString(R.string.seekbar_notime));
			currentTitleView.setText(currentVideo.getTitle());
			MainApplication.showToast(R.string.youtube_loading);
		}

		@Override
		public void a(String s) {
			Log.i("karatube", "Youtube onLoaded");
		}

		// ad started
		@Override
		public void b() {
		}

		@Override
		public void c() {
			Log.i("karatube", "Youtube onVideoStarted");
		}

		@Override
		public void d() {
			Log.i("karatube", "Youtube onVideoEnd");
			// if recording and reaching the end of the video, stop it
			if (isRecording) {
				stopRecording();
				return;
			}

			// if option allow to auto start the next video, then do it
			if (Preferences.getInstance().getBoolean("key_auto_next", true)) {
				playNextVideo();
			}
		}

		@Override
		public void a(com.google.android.a.a.d.a_2 reason) {
			MainApplication.showToast(R.string.youtube_generic_error);
			Log.d("karatube", "Player Error: " + reason.toString());
		}
	};


	/**
	 * Calculate a video progress in percentage based on current and duration of the video
	 *
	 * @param current Current time
	 * @param total   Video duration
	 * @return Percentage of progress (in int)
	 */
	private int percentOf(long current, long total) {
		// Calculation in seconds, not in milli seconds...we don't need the precision...
		double progress = (double) (current / 1000) / (total / 1000) * 100;
		return (int) progress;
	}

	private String formatTime(int milliSeconds) {
		// Hours appear only from 3,600,000 ms up: 3,725,000 ms gives 1, 2, 5. Below that only
		// minutes and seconds are shown, so 125,000 ms gives 2, 5.
		if (TimeUnit.MILLISECONDS.toHours(milliSeconds) > 0) {
			return String.format(getResources().getString(R.string.seekbar_formattedtime_hour),
					TimeUnit.MILLISECONDS.toHours(milliSeconds),
					TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % TimeUnit.HOURS.toMinutes(1),
					TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % TimeUnit.MINUTES.toSeconds(1));
		} else {
			return String.format(getResources().getString(R.string.seekbar_formattedtime),
					TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % TimeUnit.HOURS.toMinutes(1),
					TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % TimeUnit.MINUTES.toSeconds(1));
		}
	}

	/**
	 * Animate a view
	 *
	 * @param view View to animate
	 * @param show Direction of the animation
	 */
	private void animateView(final View view, boolean show, final boolean restoreQueue) {
		if (show) {
			view.setVisibility(View.VISIBLE);
			view.setAlpha(0);

			// Clearing the listener matters because a ViewPropertyAnimator keeps its listener
			// between animations. Otherwise the hide handler would run after this show and set the
			// view back to GONE.
			view.animate()
					.translationY(0)
					.alpha(1.0f)
					.setDuration(300)
					.setListener(null);
		} else {
			final float originalY = view.getY();
			view.animate()
					.translationY(view.getHeight())
					.alpha(0.0f)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// Resets position and alpha after the fade, so the next show starts
							// from the original place. Visibility is switched to GONE only here,
							// after the animation ends.
							view.setY(originalY);
							view.setAlpha(1.0f);
							view.setVisibility(View.GONE);
							if (restoreQueue) {
								setQueueVisible(true);
							}
						}
					});
		}
	}

	/**
	 * Show or hide queue
	 *
	 * @param isVisible is queue visible
	 */
	private void setQueueVisible(boolean isVisible) {
		if (isVisible) {
			animateView(queueView, true, false);
			queueToggleButton.setImageResource(R.drawable.ic_control_expand_more);
		} else {
			animateView(queueView, false, false);
			queueToggleButton.setImageResource(R.drawable.ic_control_expand_less);
		}
	}

	/**
	 * Toggles the autorotation
	 *
	 * @param enabled Setting to disable or enable the autoOrientation
	 */
	private void setAutoRotate(boolean enabled) {
		try {
			Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
		} catch (Exception e) {
			Log.e("karatube", "setAutoOrientationEnabled error: " + e.getMessage());
		}
	}

	/**
	 * Initialize a new YouTube player
	 */
	private void initPlayer() {
		if (playerFragment == null) {
			return;
		}

		playerFragment.a("YOUR_YOUTUBE_API_KEY", new com.google.android.a.a.d.c() {
			@Override
			public void a(com.google.android.a.a.d.g provider, com.google.android.a.a.b result) {
				if (result.a()) {
					int REQUEST_CODE = 1;
					result.a(YouTubePlayerActivity.this, REQUEST_CODE).show();
				} else {
					MainApplication.showToast("Youtube Player View initialization failed");
					Log.e("karatube", "Youtube Player View initialization failed");
				}
			}

			@Override
			public void a(com.google.android.a.a.d.g provider, com.google.android.a.a.d youTubePlayer, boolean wasRestored) {
				// Listeners and options are set only for a fresh player, not a restored one.
				if (!wasRestored) {
					player = youTubePlayer;

					// set our customized control layout
					player.a(com.google.android.a.a.d.f.MINIMAL);

					// set player listeners
					player.a(playerStateListener);
					player.a(playerEventListener);

					// fullscreen control flags depend on whether autorotate is enabled
					if (autoRotateEnabled) {
						player.b(15);
					} else {
						player.b(11);
					}

					// set fullscreen listener
					player.a(YouTubePlayerActivity.this);

					// play current video if there is one
					if (currentVideo != null) {
						// set initial fullscreen mode
						if (Preferences.getInstance().getBoolean("key_play_fullscreen", false)) {
							youTubePlayer.a(true);
						}

						playVideo(currentVideo);
					}
				}
			}
		});
	}

	/**
	 * Play next video in list and advance queue
	 */
	private void playNextVideo() {
		// With no next video nothing new plays, but the queue adapter is still refreshed.
		if (nextVideo != null) {
			currentVideo = nextVideo;
			playVideo(currentVideo);
			advanceQueue();
		}

		queueAdapter.notifyDataSetChanged();
	}

	/**
	 * Start recording of the video
	 */
	private void startRecording() {
		if (isRecording) {
			return;
		}

		player.a(com.google.android.a.a.d.f.CHROMELESS);
		recordButton.setImageResource(R.drawable.ic_rec_mic_off_red);
		recordButton.startAnimation(pulseAnimation);
		queueToggleButton.setEnabled(false);
		playButton.setImageResource(R.drawable.ic_mic_black_24dp);
		playButton.setEnabled(false);

		// hide queue while recording
		setQueueVisible(false);

		// The music volume is saved before any change, so stopRecording can restore it whether or
		// not it was lowered.
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (Preferences.getInstance().getBoolean("key_record_adjust_volume", true)) {
			int volumeLevel = Preferences.getInstance().getInt("key_record_level_volume", 30);

			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// The level is a percentage of the stream maximum: 30 on a maximum of 15 gives 4.5,
			// which is set as 4.
			double volume = (double) maxVolume * volumeLevel / 100;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
		}

		// start video depending if record start from begin is enabled
		if (Preferences.getInstance().getBoolean("key_record_from_begin", true)) {
			playVideo(currentVideo);
		} else {
			// start video only if it is not already playing
			if (!player.c()) {
				player.a();
			}
		}

		// Clearing the next video also disables the next button while recording; the label then
		// shows the recording notice instead.
		setNextVideo(null);
		nextTitleView.setText(R.string.player_recording);
		nextTitleView.setTextColor(Color.RED);

		try {
			// output file for the raw PCM data
			recordPath = getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/" + FileUtils.newFileName() + ".pcm";

			recordStream = new FileOutputStream(recordPath, false);
			recorder.start(new AudioRecorder.RecordListener() {
				@Override
				public void onError() {
					Log.e("karatube", "AudioRecord on Error");
					handler.post(stopRecordingRunnable);
				}

				@Override
				public void onData(byte[] data, int size) {
					// Writes stop once stopRecording has set recordStream to null, so data
					// arriving after close is dropped.
					if (recordStream != null) {
						try {
							recordStream.write(data, 0, size);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			handler.post(stopRecordingRunnable);
		}

		isRecording = true;
	}

	/**
	 * Stop recording and encode final audio file
	 */
	private void stopRecording() {
		// Resets the flag even when there is no recorder, so the UI doesn't stay in recording
		// mode.
		if (!isRecording || recorder == null) {
			isRecording = false;
			return;
		}

		// leave fullscreen mode
		if (player != null && isFullscreen) {
			player.a(false);
		}

		pulseAnimation.cancel();

		// revert to minimal custom player for queue functionalities
		player.a(com.google.android.a.a.d.f.MINIMAL);

		recordButton.setVisibility(View.VISIBLE);
		recordButton.setImageResource(R.drawable.ic_mic_none_black_24dp);
		queueToggleButton.setEnabled(true);
		playButton.setEnabled(true);
		playButton.setImageResource(R.drawable.ic_control_play);
		nextTitleView.setTextColor(currentTitleView.getTextColors().getDefaultColor());
		player.b();
		// The recorder is stopped before its output stream is closed and nulled, so the data
		// callback stops writing first.
		recorder.stop();

		// close recording output file
		try {
			if (recordStream != null) {
				recordStream.close();
			}
			recordStream = null;
		} catch (IOException e) {
			e.printStackTrace();
		}

		// restore original volume level
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);

		isRecording = false;

		// send analytics
		Analytics.getInstance().logEvent("song_recorded", currentVideo);

		// encode to MP3
		String mp3Path = getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/" + FileUtils.newFileName() + ".mp3";
		// The PCM file at recordPath is encoded into a second, newly named MP3 file in the same
		// directory.
		new PcmToMp3Task(this, recordPath, mp3Path).execute();
	}

	/**
	 * Update system UI elements to be hidden if in fullscreen mode
	 */
	private void updateSystemUi() {
		int flags;

		if (isFullscreen) {
			flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
					| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			// Outside fullscreen only the status bar is hidden; the navigation bar stays.
			flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		getWindow().getDecorView().setSystemUiVisibility(flags);
	}

	/**
	 * Runnable that refresh player time and progress bar each 100ms (if player is playing)
	 */
	private final Runnable progressRunnable = new Runnable() {
		@Override
		public final void run() {
			updateProgress();
			// Reposts itself every 100 ms until the pause or stop handler removes it.
			handler.postDelayed(this, 100);
		}
	};

	/**
	 * Stops a recording that can't go on (its file can't be opened, or the microphone fails). It is
	 * posted, so it runs once startRecording has set the recording state.
	 */
	private final Runnable stopRecordingRunnable = new Runnable() {
		@Override
		public final void run() {
			stopRecording();
		}
	};

	/**
	 * Update player's time labels and progress bar
	 */
	private void updateProgress() {
		if (player != null) {
			elapsedTimeView.setText(formatTime(player.d()));
			// Remaining time is duration minus the current position.
			remainingTimeView.setText(formatTime(player.e() - player.d()));

			int progress = percentOf(player.d(), player.e());
			seekBar.setProgress(progress);
		} else {
			elapsedTimeView.setText(getResources().getString(R.string.seekbar_notime));
			remainingTimeView.setText(getResources().getString(R.string.seekbar_notime));
			seekBar.setProgress(0);
		}
	}

	/**
	 * Seek bar change listener
	 */
	private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// seek when seekbar position is changed
			if (player != null && fromUser) {
				int duration = player.e();
				// Progress is a percentage of the duration, so 25 on a 240,000 ms video seeks to
				// 60,000 ms. Only user moves seek; updateProgress calls setProgress with the third
				// argument false, so the 100 ms refresh never feeds back into a seek.
				int seekTo = duration * progress / 100;
				player.a(seekTo);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Save the queue state and close the player
	 */
	private void exitPlayer() {
		// Save current queue
		playlist.setStore(queueStore);
		playlist.save();
		MainApplication.getLibrary().getPlaylists().save();

		if (player != null) {
			player.b();
		}

		// restore auto rotate option
		if (!initialAutoRotate && autoRotateEnabled) {
			setAutoRotate(false);
		}

		finish();
	}

	/**
	 * Show a prompt with message about permissions with an option to go to the app details for allowing them
	 */
	private void showPermissionDenied() {
		new android.support.v7.app.AlertDialog.Builder(YouTubePlayerActivity.this)
				.setMessage(getString(R.string.no_permission_record_storage))
				.setCancelable(false)
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setData(Uri.parse("package:" + getPackageName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						YouTubePlayerActivity.this.startActivity(intent);
					}
				})
				.show();
	}

	/**
	 * Marks next video to be played
	 */
	public void advanceQueue() {
		Video video = null;

		if (currentVideo != null) {
			// indexOf gives -1 when the current video is no longer in the queue, so the first
			// queue item becomes next. On the last item, or an empty queue, next is null.
			int currentIndex = playlist.getVideos().indexOf(currentVideo);
			if (currentIndex < playlist.getVideos().size() - 1) {
				video = playlist.get(currentIndex + 1);
			}
		}

		setNextVideo(video);
	}

	/**
	 * Execute drag operation on an item
	 *
	 * @param viewHolder Item view holder
	 */
	@Override
	public void startDrag(RecyclerView.ViewHolder viewHolder) {
		itemTouchHelper.startDrag(viewHolder);
	}

	/**
	 * Shows the info of a video in a dialog
	 *
	 * @param info Info of the video to display
	 */
	public void showVideoInfo(String info) {
		VideoInfoDialog infoDialog = new VideoInfoDialog(this, currentVideo, info, false);
		infoDialog.setCancelable(false);
		infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// update next video
				advanceQueue();
				// update system ui
				updateSystemUi();
			}
		});
		infoDialog.show();
	}

	/**
	 * Play a video
	 *
	 * @param video Video object to play
	 */
	public void playVideo(Video video) {
		currentVideo = video;
		// currentVideo is stored even when the player isn't assigned yet. The initialization
		// callback then plays currentVideo once it has a player, which is how the video chosen in
		// onCreate gets started.
		if (currentVideo == null || playerFragment == null || player == null) {
			return;
		}

		Analytics.getInstance().logEvent("play_video_full", currentVideo);

		MainApplication.getTracker().onVideoPlayed();
		player.a(currentVideo.getVideoId(), currentVideo.getStartSeconds() * 1000);

		// scroll smoothly to the current video if it is near, otherwise jump to it
		int firstVisiblePosition = ((LinearLayoutManager) queueView.getLayoutManager()).findFirstVisibleItemPosition();
		// Jumps straight to the item when the list is at its start or the target is more than 100
		// positions away, and scrolls smoothly otherwise.
		if (firstVisiblePosition == 0 || Math.abs(firstVisiblePosition - playlist.getVideos().indexOf(currentVideo)) > 100) {
			queueView.scrollToPosition(playlist.getVideos().indexOf(currentVideo));
		} else {
			smoothScroller.setTargetPosition(playlist.getVideos().indexOf(currentVideo));
			queueView.getLayoutManager().startSmoothScroll(smoothScroller);
		}

		// Add or updates played video to the history to the top
		Playlist history = MainApplication.getLibrary().getHistory();
		// if it is already in history, remove it
		if (history.contains(currentVideo)) {
			history.remove(currentVideo, true);
		}

		// add at front
		history.add(0, currentVideo, true);

		int HISTORY_LIMIT = 100;

		// Remove last one of the list when we exceed the limit of records in history
		if (history.size() > HISTORY_LIMIT) {
			Video last = history.get(history.size() - 1);
			history.remove(last, true);
		}

		// save history
		history.save();
	}

	/**
	 * Listener for changing fullscreen mode in the player
	 *
	 * @param isFullscreen True, if the player is in fullscreen mode
	 */
	@Override
	public void a(boolean isFullscreen) {
		// Repeated notifications for the same mode are ignored, so layout changes run once per
		// switch.
		if (this.isFullscreen == isFullscreen) {
			return;
		}

		this.isFullscreen = isFullscreen;
		if (this.isFullscreen) {
			updateSystemUi();

			if (playerFragment != null) {
				ViewGroup.LayoutParams playerParams = playerFragment.getView().getLayoutParams();
				playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}

			queueView.setVisibility(View.GONE);
			controlLayout.setVisibility(View.GONE);
			queueToggleButton.setImageResource(R.drawable.ic_control_expand_less);

		} else {
			updateSystemUi();

			if (playerFragment != null) {
				ViewGroup.LayoutParams playerParams = playerFragment.getView().getLayoutParams();
				playerParams.width = 0;
				playerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			controlLayout.setVisibility(View.VISIBLE);
			if (!isRecording) {
				queueView.setVisibility(View.VISIBLE);
				queueToggleButton.setImageResource(R.drawable.ic_control_expand_more);
			}
		}
	}

	public Video getCurrentVideo() {
		return currentVideo;
	}

	public void setNextVideo(Video video) {
		nextVideo = video;
		if (nextVideo != null) {
			nextTitleView.setText(getResources().getString(R.string.next_title, nextVideo.getTitle()));
			nextButton.setEnabled(true);
		} else {
			nextTitleView.setText("");
			nextButton.setEnabled(false);
		}
	}


	public Video getNextVideo() {
		return nextVideo;
	}

	/**
	 * Toggle queue if in fullscreen or normal mode
	 */
	public void toggleQueue() {
		if (isFullscreen) {
			// In fullscreen, repeated toggles cycle through three states: nothing shown, then
			// controls, then the queue (controls slide out and restoreQueue brings the queue in),
			// then nothing. The controls-to-queue step is skipped while recording.
			if (controlLayout.getVisibility() == View.GONE && queueView.getVisibility() == View.GONE) {
				animateView(controlLayout, true, false);
			} else if (!isRecording && controlLayout.getVisibility() == View.VISIBLE && queueView.getVisibility() == View.GONE) {
				animateView(controlLayout, false, true);
			} else if (controlLayout.getVisibility() == View.GONE && queueView.getVisibility() == View.VISIBLE) {
				setQueueVisible(false);
			}

		} else {
			setQueueVisible(queueView.getVisibility() == View.GONE);
		}
	}

	public void hideQueue() {
		if (isFullscreen) {
			if (controlLayout.getVisibility() == View.VISIBLE && queueView.getVisibility() == View.GONE) {
				animateView(controlLayout, false, false);
			} else if (controlLayout.getVisibility() == View.GONE && queueView.getVisibility() == View.VISIBLE) {
				setQueueVisible(false);
			}

		} else if (queueView.getVisibility() == View.VISIBLE) {
			setQueueVisible(false);
		}
	}

	/**
	 * Listener for Activity requests
	 *
	 * @param requestCode Result identifier
	 * @param resultCode  Result code
	 * @param data        Data returned from the request
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 2:
				MainApplication.getTracker().onAction("share");
				break;
		}
	}

	/**
	 * Action when pressing Back button in interface
	 */
	@Override
	public void onBackPressed() {
		// Back stops a recording first, then leaves fullscreen, and only then closes the player.
		if (isRecording) {
			stopRecording();
		} else {
			// don't exit if it is fullscreen
			if (isFullscreen) {
				if (player != null) {
					player.a(false);
				}
			} else {
				exitPlayer();
			}

		}
	}

	/**
	 * Listener for switch button click
	 *
	 * @param compoundButton View
	 * @param isChecked      Switch new state
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
	}

	/**
	 * Generic listener for player buttons
	 *
	 * @param v View
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.play_video:
				if (player == null) {
					break;
				}

				// While recording, the play button neither plays nor pauses.
				if (!isRecording && !player.c()) {
					player.a();
				} else if (!isRecording && player.c()) {
					player.b();
				}
				break;

			case R.id.next_video:
				if (!isRecording) {
					playNextVideo();
				}
				break;

			case R.id.show_queue:
				// The queue can't be opened or closed while recording.
				if (!isRecording) {
					if (queueView.getVisibility() == View.GONE) {
						toggleQueue();
					} else {
						setQueueVisible(false);
					}
				}
				break;

			case R.id.fullscreen_video:
				if (player != null) {
					player.a(!isFullscreen);
				}
				break;

			case R.id.start_record:
				if (player == null) {
					break;
				}

				hasAudioPermission = FileUtils.hasPermission(YouTubePlayerActivity.this, Manifest.permission.RECORD_AUDIO);
				hasStoragePermission = FileUtils.hasPermission(YouTubePlayerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

				// on first starting recording, check permission for record
				// if permission not granted open note dialog to enter permission
				if (!hasAudioPermission || !hasStoragePermission) {
					player.b();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// Request code 1 is the one handled in onRequestPermissionsResult. Below
						// Android M there is no runtime prompt, so the user is sent to the app
						// settings screen instead.
						requestPermissions(
								new String[]{
										Manifest.permission.RECORD_AUDIO,
										Manifest.permission.WRITE_EXTERNAL_STORAGE
								}, 1);
					} else {
						showPermissionDenied();
					}
					break;
				}

				if (!isRecording) {
					player.b();

					// check if we need to display pre record configuration
					boolean askRecordConfig = Preferences.getInstance().getBoolean("key_record_ask_begin", true);

					if (askRecordConfig) {
						LayoutInflater inflater = getLayoutInflater();
						AlertDialog.Builder builder = new AlertDialog.Builder(YouTubePlayerActivity.this);

						final View view = inflater.inflate(R.layout.dialog_pre_records, null);
						builder.setView(view);
						builder.setCancelable(false);

						// setup volume seekbar
						final SeekBar volume = view.findViewById(R.id.seek_volume);
						volume.setProgress(Preferences.getInstance().getInt("key_record_level_volume", 30));
						// setup volume checkbox
						final CheckBox lowerVolume = view.findViewById(R.id.check_lower_volume);
						lowerVolume.setChecked(Preferences.getInstance().getBoolean("key_record_adjust_volume", true));
						lowerVolume.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
								volume.setEnabled(isChecked);
							}
						});
						volume.setEnabled(lowerVolume.isChecked());

						final CheckBox beginMode = view.findViewById(R.id.check_records_begin);
						beginMode.setChecked(Preferences.getInstance().getBoolean("key_record_from_begin", true));

						builder.setMessage(R.string.warning_headphones);
						builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								updateSystemUi();

								// Preferences are written before startRecording because
								// startRecording reads these same keys for volume and start
								// position.
								Preferences.getInstance().putBoolean("key_record_adjust_volume", lowerVolume.isChecked());
								Preferences.getInstance().putInt("key_record_level_volume", volume.getProgress());
								Preferences.getInstance().putBoolean("key_record_from_begin", beginMode.isChecked());
								startRecording();
							}
						});
						builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								updateSystemUi();
							}
						});

						AlertDialog dialog = builder.create();
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
					} else {
						startRecording();
					}
				} else {
					stopRecording();
				}
				break;
		}
	}

	/**
	 * Listener for configuration changes
	 *
	 * @param newConfig New configuration
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// exit fullscreen mode if we change an orientation
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && player != null) {
			player.a(false);
		}

		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && player != null) {
			player.a(true);
		}
	}


	/**
	 * Main activity event
	 *
	 * @param savedInstanceState State bundle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		// set system ui to immersive
		updateSystemUi();

		// Controls
		controlLayout = findViewById(R.id.layout_control);

		// Queue list
		queueView = findViewById(R.id.recycler_queue);
		queueView.setHasFixedSize(true);

		// Set a linear layout manager to the recyclerview
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		queueView.setLayoutManager(layoutManager);

		// initialize queue and its adapter
		playlist = MainApplication.getLibrary().getQueue();
		queueStore = playlist.getStore();
		queueAdapter = new QueueAdapter(this, playlist, this);
		queueView.setAdapter(queueAdapter);

		// Attaching the touch helper to the queue list is what lets startDrag begin item drags.
		QueueTouchCallback callback = new QueueTouchCallback(queueAdapter, false, true);
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(queueView);

		playButton = findViewById(R.id.play_video);
		nextButton = findViewById(R.id.next_video);
		currentTitleView = findViewById(R.id.current_title);
		nextTitleView = findViewById(R.id.next_title);
		queueToggleButton = findViewById(R.id.show_queue);
		ImageView fullscreenButton = findViewById(R.id.fullscreen_video);
		remainingTimeView = findViewById(R.id.remaining_time);
		elapsedTimeView = findViewById(R.id.elapsed_time);
		seekBar = findViewById(R.id.video_seekbar);
		recordButton = findViewById(R.id.start_record);
		playerFragment = (com.google.android.a.a.e)
				getFragmentManager().findFragmentById(R.id.youtube_player_fragment);

		pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse);

		recordButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		queueToggleButton.setOnClickListener(this);
		fullscreenButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(seekListener);
		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

		// check permissions to record and save to output file
		hasAudioPermission = FileUtils.hasPermission(YouTubePlayerActivity.this, Manifest.permission.RECORD_AUDIO);
		hasStoragePermission = FileUtils.hasPermission(YouTubePlayerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// This only warns; the permissions are requested when recording starts.
		if (!hasAudioPermission || !hasStoragePermission) {
			MainApplication.showToast(R.string.no_permission_record_storage);
		}

		recorder = AudioRecorder.getInstance();

		smoothScroller = new LinearSmoothScroller(this) {
			@Override
			protected int getHorizontalSnapPreference() {
				// snap the target item to the start
				return -1;
			}
		};

		// command handler
		handler = new Handler();
		isFullscreen = false;

		// check if auto rotate is allowed
		autoRotateEnabled = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
		initialAutoRotate = autoRotateEnabled;

		// check the option to enable autorotation
		if (!autoRotateEnabled && Preferences.getInstance().getBoolean("key_autorotate_player", false)) {
			setAutoRotate(true);
			// The setting is read back rather than assumed, because setAutoRotate swallows a
			// failed write. The flag must match the real system value for the fullscreen flags and
			// for the restore in exitPlayer.
			autoRotateEnabled = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
		}

		// initial fullscreen mode
		if (Preferences.getInstance().getBoolean("key_play_fullscreen", false)) {
			queueView.setVisibility(View.GONE);
			controlLayout.setVisibility(View.GONE);

			if (playerFragment != null) {
				ViewGroup.LayoutParams playerParams = playerFragment.getView().getLayoutParams();
				playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		}

		// init player
		initPlayer();

		// init playlist, if we have videos in it
		if (playlist.getVideos().size() > 0) {
			Bundle b = getIntent().getExtras();
			// The "queue" extra is the index of the video to start with; -1, the default, starts
			// nothing.
			int index = b.getInt("queue", -1);
			if (index >= 0) {
				Video selected = playlist.get(b.getInt("queue"));
				playVideo(selected);
				advanceQueue();
			}
		}
	}

	/**
	 * Permission result callback
	 *
	 * @param requestCode  Caller request code
	 * @param permissions  Caller permissions
	 * @param grantResults Result code for the permissions
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// If request is cancelled, the result arrays are empty.
				if ((grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) ||
						(grantResults.length > 1 && grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
					Log.i("karatube", "onRequestPermissionsResult: " + grantResults[0]);
					showPermissionDenied();
				}
				// The confirmation is shown only when both requested permissions come back
				// granted.
				if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setMessage(MainApplication.getContext().getString(R.string.now_can_recording))
							.setCancelable(false)
							.setPositiveButton(android.R.string.ok, null)
							.show();
				}
				break;
		}
	}

	/**
	 * Listener for touch screen events
	 *
	 * @param event Event object
	 * @return Always false
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartY = event.getY();
				isSwiping = false;
				break;
			case MotionEvent.ACTION_MOVE:

				float swipeLength = event.getY() - touchStartY;
				// A move counts as a swipe only after 150 px of vertical travel. Downward swipes
				// hide the queue and upward swipes toggle it.
				if (Math.abs(swipeLength) > 150) {
					isSwiping = true;

					if (swipeLength > 0) {
						swipeDirection = 0; // down
					} else {
						swipeDirection = 1; // up
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			// Cancel is treated like a release, so a swipe interrupted by the system still acts.
			case MotionEvent.ACTION_UP:
				if (!isSwiping) {
					return false;
				}

				if (swipeDirection == 0) {
					hideQueue();
				} else {
					toggleQueue();
				}
				isSwiping = false;
				break;
		}
		// Always returns false, so the event is never marked as consumed here.
		return false;
	}

}
