/*
 * Callback through which a list row asks its owner to start dragging it.
 */
package pms.karatube.gui.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Starts the drag of a list item.
 */
public interface ItemDragListener {
	void startDrag(RecyclerView.ViewHolder viewHolder);
}
