// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which is published only on
// JitPack and so is not served by the Maven registry this build uses. Written from the app's calls.
package com.chad.library.adapter.base.entity;

import java.util.List;

/** An item that owns sub items; BaseQuickAdapter.expand/collapse insert or remove them. */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /** Depth of the item in the tree (0 for top-level groups). */
    int getLevel();
}
