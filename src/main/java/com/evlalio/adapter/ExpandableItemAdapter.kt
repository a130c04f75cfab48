/*
 * Shows a checklist of expandable groups with person rows under them in a RecyclerView, with a
 * checkbox on every row. The constructor maps each of the five row kinds to its own layout, and
 * the base adapter picks the kind from each entity. convert casts the item to the matching class,
 * fills the row, and wires its checkbox to the single MyListener. setMyInterface must run before
 * any checkbox is toggled. The adapter only reads isChecked and never writes it back to the
 * entities.
 */
package com.evlalio.adapter

import android.widget.CheckBox
import quarelor.system.dlgk.com.arcgis_app.R
import com.allen.kotlinapp.entity.Level00Item
import com.allen.kotlinapp.entity.Level0Item
import com.allen.kotlinapp.entity.Level10Item
import com.allen.kotlinapp.entity.Level1Item
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evlalio.bean.PersonBean

class ExpandableItemAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * Receives every checkbox callback; because it is lateinit, toggling any checkbox before
     * setMyInterface has run throws UninitializedPropertyAccessException.
     */
    lateinit var mListener: MyListener

    /**
     * Each constant in the companion object gets its own row layout; the base adapter chooses
     * among them by the item type the entity reports.
     */
    init {
        addItemType(TYPE_LEVEL_0, R.layout.item_expandable_lv0)
        addItemType(TYPE_LEVEL_0_0, R.layout.item_expandable_lv00)
        addItemType(TYPE_LEVEL_1, R.layout.item_expandable_lv1)
        addItemType(TYPE_LEVEL_1_0, R.layout.item_expandable_lv10)
        addItemType(TYPE_PERSON, R.layout.item_expandable_lv2)
    }

    /**
     * Dispatches on the holder's view type, which comes from the entity's item type, so the cast
     * in each branch holds only while each entity class reports its own constant.
     */
    override protected fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (holder.getItemViewType()) {
            TYPE_LEVEL_0 -> {
                val lv0 = item as Level0Item
                // The label shows title and headcount, e.g. title "Sales" with totalCount 12 gives
                // "Sales(12人)"; the arrow icon is up when expanded and down when collapsed.
                holder.setText(R.id.title, lv0.title + "(" + lv0.totalCount + "人)")
                        .setImageResource(R.id.iv, if (lv0.isExpanded()) R.mipmap.up else R.mipmap.down)

                // The position is read at click time, not at bind time, because expanding or
                // collapsing groups above shifts this row after it was bound.
                holder.setOnClickListener(R.id.iv) {
                    val pos = holder.getAdapterPosition();
                    if (lv0.isExpanded()) {
                        collapse(pos, false);
                    } else {
                        expand(pos, false);
                    }
                };

                // Clearing the listener before setting the box stops a recycled row's old listener
                // from firing on this programmatic change and reporting a click for the item the
                // row showed before.
                holder.setOnCheckedChangeListener(R.id.cb_top_level_check, null)
                if (lv0.isChecked) {
                    holder.setChecked(R.id.cb_top_level_check, true)
                } else {
                    holder.setChecked(R.id.cb_top_level_check, false)
                }

                // Reports the new state together with the group's title and headcount.
                holder.setOnCheckedChangeListener(R.id.cb_top_level_check) { buttonView, isChecked ->
                    if (mListener != null) {
                        mListener.onTopLevelClick(isChecked, lv0.title, lv0.totalCount)
                    }
                }

                holder.getView<CheckBox>(R.id.cb_top_level_check).setTag(holder.adapterPosition);

            }
            TYPE_LEVEL_0_0 -> {
                val lv00 = item as Level00Item

                // Person row under a top-level group, labelled name then id, e.g. name "A" with id
                // 7 gives "A:7".
                holder.setText(R.id.title, lv00.getName() + ":" + lv00.getId());

                // Same order as the group checkbox (detach, set, reattach), for the same recycling
                // reason.
                holder.setOnCheckedChangeListener(R.id.cb_top_level_person_check, null)
                if (lv00.isChecked) {
                    holder.setChecked(R.id.cb_top_level_person_check, true)
                } else {
                    holder.setChecked(R.id.cb_top_level_person_check, false)
                }

                holder.setOnCheckedChangeListener(R.id.cb_top_level_person_check) { buttonView, isChecked ->
                    if (mListener != null) {
                        mListener.onTopLevelPersonClick(isChecked, lv00.getId(), lv00.getName())
                    }
                }
            }
            // Second-level group: same expand toggle and label format as the top level, but its
            // callback also passes subTitle.
            TYPE_LEVEL_1 -> {
                val lv = item as Level1Item
                holder.setText(R.id.title, lv.title + "(" + lv.totalCount + "人)")
                        .setImageResource(R.id.iv, if (lv.isExpanded()) R.mipmap.up else R.mipmap.down)

                holder.setOnClickListener(R.id.iv) {
                    val pos = holder.getAdapterPosition();
                    if (lv.isExpanded()) {
                        collapse(pos, false);
                    } else {
                        expand(pos, false);
                    }
                };

                holder.setOnCheckedChangeListener(R.id.cb_top_level_sub_check, null)
                if (lv.isChecked) {
                    holder.setChecked(R.id.cb_top_level_sub_check, true)
                } else {
                    holder.setChecked(R.id.cb_top_level_sub_check, false)
                }

                holder.setOnCheckedChangeListener(R.id.cb_top_level_sub_check) { buttonView, isChecked ->
                    if (mListener != null) {
                        mListener.onSubLevelClick(isChecked, lv.title, lv.totalCount, lv.subTitle)
                    }
                }

            }
            // Person row under a second-level group; its callback also carries the department.
            TYPE_LEVEL_1_0 -> {
                val lv10 = item as Level10Item
                holder.setText(R.id.title, lv10.name + ":" + lv10.id);

                holder.setOnCheckedChangeListener(R.id.cb_top_level_sub_person_check, null)
                if (lv10.isChecked) {
                    holder.setChecked(R.id.cb_top_level_sub_person_check, true)
                } else {
                    holder.setChecked(R.id.cb_top_level_sub_person_check, false)
                }

                holder.setOnCheckedChangeListener(R.id.cb_top_level_sub_person_check) { buttonView, isChecked ->
                    if (mListener != null) {
                        mListener.onSubLevelPersonClick(isChecked, lv10.id, lv10.name, lv10.department)
                    }
                }
            }
            TYPE_PERSON -> {
                val person = item as PersonBean

                holder.setText(R.id.title, person.name + ":" + person.id)

                holder.setOnCheckedChangeListener(R.id.cb_person_check, null)
                // Sets the box straight from isChecked; the listener was cleared just before, so
                // this does not report a click.
                holder.setChecked(R.id.cb_person_check, person.isChecked)
                holder.setOnCheckedChangeListener(R.id.cb_person_check) { buttonView, isChecked ->
                    if (mListener != null) {
                        mListener.onPersonClick(isChecked, person)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * View type ids; they are the keys registered in init and must match the item types the
         * entities report.
         */
        val TYPE_LEVEL_0: Int = 0

        val TYPE_LEVEL_0_0: Int = 1
        val TYPE_LEVEL_1: Int = 2
        val TYPE_LEVEL_1_0: Int = 3
        val TYPE_PERSON: Int = 4
    }

    /**
     * Replaces any earlier listener, so only one receives callbacks.
     */
    fun setMyInterface(listener: MyListener) {
        this.mListener = listener;
    }

    /**
     * Callbacks fired on every checkbox change, one per row kind, each carrying the new state and
     * that row's identifying fields.
     */
    interface MyListener {
        fun onTopLevelClick(isChecked: Boolean, topLevelName: String, topCount: Int)

        fun onSubLevelClick(isChecked: Boolean, subLevelName: String, subCount: Int, subCompanyName: String)

        fun onPersonClick(isChecked: Boolean, personBean: PersonBean)

        fun onTopLevelPersonClick(isChecked: Boolean, companyID: Int, companyName: String)

        fun onSubLevelPersonClick(isChecked: Boolean, companyID: Int, companyName: String, departmentName: String)
    }
}
