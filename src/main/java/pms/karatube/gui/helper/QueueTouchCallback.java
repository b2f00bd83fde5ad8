/*
 * ItemTouchHelper rules for the queue list: drags move left or right and call
 * QueueAdapter.moveItem, swipes go up or down and call removeItem. Each gesture can be turned off
 * by its constructor flag, and drags start only when a row asks through ItemDragListener.
 */
package pms.karatube.gui.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import pms.karatube.gui.QueueAdapter;

/**
 * Moves the videos of the horizontal queue list by drag, and removes them by a vertical swipe.
 */
public class QueueTouchCallback extends ItemTouchHelper.Callback {
	private final QueueAdapter adapter;
	private final boolean swipeEnabled;
	private final boolean dragEnabled;

	public QueueTouchCallback(QueueAdapter adapter, boolean swipeEnabled, boolean dragEnabled) {
		this.adapter = adapter;
		this.swipeEnabled = swipeEnabled;
		this.dragEnabled = dragEnabled;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// A disabled flag gives 0 for that gesture, so ItemTouchHelper ignores it.
		return makeMovementFlags(dragEnabled ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0,
				swipeEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0);
	}

	// drags start through ItemDragListener, not by a long press
	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		// Both positions are read at the moment of the move; returning true tells the helper the
		// move was applied.
		adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		// The direction is ignored: swiping up or down both remove the video.
		adapter.removeItem(viewHolder.getAdapterPosition());
	}
}
