/*
 * A top-level expandable row that reports level 0 and the adapter's level-0 view type, with
 * Level1ItemInterfac children.
 */
package com.allen.kotlinapp.entity

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evlalio.adapter.ExpandableItemAdapter
import com.evlalio.bean.Level1ItemInterfac

data class Level0Item(
    var title: String,
    var totalCount: Int
) : AbstractExpandableItem<Level1ItemInterfac>(), MultiItemEntity {
    /**
     * Declared outside the constructor, so data-class equality ignores this selection state.
     */
    var isChecked: Boolean = false

    override fun getItemType(): Int {
        return ExpandableItemAdapter.TYPE_LEVEL_0
    }

    override fun getLevel(): Int {
        return 0
    }
}
