/*
 * Alert dialog titled with the video's title and showing the given text, with one OK button whose
 * null listener just closes it; cancelOnTouchOutside decides whether a tap outside also closes it.
 */
package pms.karatube.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import pms.karatube.model.Video;

/**
 * Shows a video's title and a text about it.
 */
public class VideoInfoDialog extends AlertDialog {
	public VideoInfoDialog(Context context, Video video, String info, boolean cancelOnTouchOutside) {
		super(context);
		setTitle(video.getTitle());
		setMessage(info);
		setCanceledOnTouchOutside(cancelOnTouchOutside);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
	}
}
