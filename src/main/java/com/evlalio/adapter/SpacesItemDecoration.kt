/*
 * Sets per-item offsets on a RecyclerView so that the items sit evenly spaced from each other and
 * from the list edges.
 */
package com.evlalio.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表项间距：每一项四周留出 space 像素，第一项顶部同样留出
 */
class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = space
        outRect.right = space
        outRect.bottom = space
        // Only position 0 gets a top offset, so the gap between two items is one bottom offset,
        // not two.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space
        }
    }
}
