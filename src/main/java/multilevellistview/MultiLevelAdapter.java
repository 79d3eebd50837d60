package multilevellistview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import multilevellistview.models.RecyclerViewItem;

/**
 * Adapter over the rows of a tree that are shown. It keeps the caller's own list, so rows that
 * MultiLevelRecyclerView inserts on expand and removes on collapse are seen by the subclass too.
 */
public abstract class MultiLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<RecyclerViewItem> mListItems;

    @SuppressWarnings("unchecked")
    public MultiLevelAdapter(List<? extends RecyclerViewItem> listItems) {
        // The cast keeps the caller's list object itself, so rows the view inserts later land in
        // it too.
        mListItems = (List<RecyclerViewItem>) listItems;
    }

    public List<RecyclerViewItem> getRecyclerViewItems() {
        return mListItems;
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }
}
