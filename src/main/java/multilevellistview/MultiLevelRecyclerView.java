package multilevellistview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import multilevellistview.models.RecyclerViewItem;

/**
 * A RecyclerView showing a tree: expanding a row inserts its children right after it, one level
 * deeper, and collapsing removes every deeper row that follows it. With accordion on, expanding a
 * row collapses the other open rows of its level.
 */
public class MultiLevelRecyclerView extends RecyclerView {
    /**
     * Off by default, so several rows of one level can be open at once.
     */
    private boolean accordion = false;

    public MultiLevelRecyclerView(Context context) {
        super(context);
    }

    public MultiLevelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLevelRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAccordion(boolean accordion) {
        this.accordion = accordion;
    }

    /**
     * Rows take their clicks through their own views, so this view keeps no item click listeners
     * and there is nothing left to remove.
     */
    public void removeItemClickListeners() {
    }

    private MultiLevelAdapter getMultiLevelAdapter() {
        // The adapter set on this view must be a MultiLevelAdapter, or this cast throws.
        return (MultiLevelAdapter) getAdapter();
    }

    public void toggleItemsGroup(int position) {
        MultiLevelAdapter adapter = getMultiLevelAdapter();
        List<RecyclerViewItem> items = adapter.getRecyclerViewItems();
        // position must be a currently shown row.
        RecyclerViewItem item = items.get(position);

        if (item.isExpanded()) {
            collapse(adapter, position);
            return;
        }
        if (accordion) {
            // Walking from the bottom keeps the indexes still to be checked valid, because a
            // collapse removes only rows below i.
            for (int i = items.size() - 1; i >= 0; i--) {
                RecyclerViewItem other = items.get(i);
                if (i != position && other.isExpanded() && other.getLevel() == item.getLevel()) {
                    int removed = collapse(adapter, i);
                    // Rows removed above the clicked row move it up. For example, with an open row
                    // at 2 holding 3 shown children, a click at 6 ends up at 3.
                    if (i < position) {
                        position -= removed;
                    }
                }
            }
        }
        List<RecyclerViewItem> children = item.getChildren();
        // A leaf row is never marked expanded, but with accordion on its open siblings have
        // already been collapsed.
        if (children == null || children.isEmpty()) {
            return;
        }
        items.addAll(position + 1, children);
        item.setExpanded(true);
        adapter.notifyItemChanged(position);
        adapter.notifyItemRangeInserted(position + 1, children.size());
    }

    /**
     * Removes the deeper rows after position and marks them closed, so each opens again with only
     * its own children. Returns the number of rows removed.
     */
    private int collapse(MultiLevelAdapter adapter, int position) {
        List<RecyclerViewItem> items = adapter.getRecyclerViewItems();
        RecyclerViewItem item = items.get(position);
        int count = 0;
        // This stops at the first row at the same or a higher level, so grandchildren go too.
        while (position + 1 < items.size() && items.get(position + 1).getLevel() > item.getLevel()) {
            // Nested rows are closed as they are removed, so reopening the parent shows them
            // closed.
            items.remove(position + 1).setExpanded(false);
            count++;
        }
        item.setExpanded(false);
        adapter.notifyItemChanged(position);
        // With nothing removed, an empty range is still reported.
        adapter.notifyItemRangeRemoved(position + 1, count);
        return count;
    }

    /**
     * The nearest shown row above the item that is one level up, or null for a top row or an
     * item that is not shown.
     */
    public RecyclerViewItem getParentOfItem(RecyclerViewItem item) {
        List<RecyclerViewItem> items = getMultiLevelAdapter().getRecyclerViewItems();
        // For an item that is not shown, indexOf gives -1, the loop never runs, and the result is
        // null.
        for (int i = items.indexOf(item) - 1; i >= 0; i--) {
            if (items.get(i).getLevel() < item.getLevel()) {
                return items.get(i);
            }
        }
        return null;
    }
}
