package multilevellistview.models;

import java.util.List;

/**
 * One row of a multi-level list: its depth (1 for a root row), its children and whether they are
 * shown. position and json are only kept with the row where it is stored.
 */
public class RecyclerViewItem {
    private int level;
    private int position;
    /**
     * A new row starts closed.
     */
    private boolean expanded = false;
    private String json;
    private List<RecyclerViewItem> children;

    /**
     * The level is fixed at construction.
     */
    public RecyclerViewItem(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Null until children are added.
     */
    public List<RecyclerViewItem> getChildren() {
        return children;
    }

    /**
     * Replaces the children with the given list.
     */
    public void addChildren(List<RecyclerViewItem> children) {
        // The list object is kept as given, and expanding inserts these same objects into the
        // shown rows.
        this.children = children;
    }

    /**
     * A null list and an empty list both count as having no children.
     */
    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }
}
