/*
 * A second-level expandable row with PersonBean children, reporting level 1 and view type
 * TYPE_LEVEL_1. Every field is in the constructor, so data-class equality compares them all,
 * including isChecked.
 */
package com.allen.kotlinapp.entity

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evlalio.adapter.ExpandableItemAdapter
import com.evlalio.bean.Level1ItemInterfac
import com.evlalio.bean.PersonBean

data class Level1Item(
    var title: String,
    var subTitle: String,
    var totalCount: Int,
    var isChecked: Boolean
) : AbstractExpandableItem<PersonBean>(), MultiItemEntity, Level1ItemInterfac {

    override fun getItemType(): Int {
        return ExpandableItemAdapter.TYPE_LEVEL_1
    }

    override fun getLevel(): Int {
        return 1
    }
}
