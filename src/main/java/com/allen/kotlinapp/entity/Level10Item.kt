/*
 * An expandable second-level row: it reports level 1, like Level1Item, but has its own view type,
 * TYPE_LEVEL_1_0.
 */
package com.allen.kotlinapp.entity

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evlalio.adapter.ExpandableItemAdapter
import com.evlalio.bean.Level1ItemInterfac

data class Level10Item(
    var id: Int,
    var name: String,
    var isChecked: Boolean
) : AbstractExpandableItem<Level1ItemInterfac>(), MultiItemEntity, Level1ItemInterfac {
    /**
     * Declared outside the constructor, so equals and hashCode ignore it, and copy resets it to
     * empty.
     */
    var department: String = ""

    override fun getItemType(): Int {
        return ExpandableItemAdapter.TYPE_LEVEL_1_0
    }

    override fun getLevel(): Int {
        return 1
    }
}
