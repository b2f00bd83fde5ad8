/*
 * RecyclerView adapter over the shared queue Playlist: each row shows a title, a tap plays that
 * video and a long press asks the drag listener to start a drag. Every change it makes (tap, move,
 * removal) ends with player.advanceQueue() so the player follows the new order.
 */
package pms.karatube.gui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;

import pms.karatube.R;
import pms.karatube.gui.helper.ItemDragListener;
import pms.karatube.model.Playlist;

/**
 * The player's queue list: a row shows a video's title, a tap plays it and a long press drags it.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.ViewHolder> {
	private final YouTubePlayerActivity player;
	private final Playlist playlist;
	private final ItemDragListener dragListener;

	public QueueAdapter(YouTubePlayerActivity player, Playlist playlist, ItemDragListener dragListener) {
		this.player = player;
		this.playlist = playlist;
		this.dragListener = dragListener;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView title;

		ViewHolder(View view) {
			super(view);
			title = view.findViewById(R.id.queue_title);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Listeners are set once per holder, and the position is read at tap time, so a row that
		// moved since binding still plays the right video.
		final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_queue, parent, false));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				player.playVideo(playlist.get(holder.getAdapterPosition()));
				player.advanceQueue();
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				dragListener.startDrag(holder);
				return true;
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.title.setText(playlist.get(position).getTitle());
	}

	@Override
	public int getItemCount() {
		return playlist.size();
	}

	public void moveItem(int from, int to) {
		// getVideos returns the playlist's own list, so the swap changes the queue in place; for
		// neighbouring positions, such as 2 and 3, a swap equals a move. Nothing is written to the
		// store here.
		Collections.swap(playlist.getVideos(), from, to);
		notifyItemMoved(from, to);
		player.advanceQueue();
	}

	public void removeItem(int position) {
		// Passing false keeps the removal in memory only until Playlist.save or Library.save
		// writes it.
		playlist.remove(playlist.get(position), false);
		notifyItemRemoved(position);
		player.advanceQueue();
	}
}
