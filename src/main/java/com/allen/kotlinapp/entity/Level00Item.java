/*
 * This holds an id, a name and a checked flag for one list row, all settable. getItemType always
 * returns the adapter's TYPE_LEVEL_0_0, which the multi-type adapter uses to pick this row's
 * layout.
 */
package com.allen.kotlinapp.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evlalio.adapter.ExpandableItemAdapter;

/**
 * 没有部门（department）的人员，列表第0层级的单选项
 */
public class Level00Item implements MultiItemEntity {
    private int id;
    private String name;
    /**
     * The flag starts false, since the constructor leaves it unset.
     */
    private boolean checked;

    public Level00Item(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getItemType() {
        return ExpandableItemAdapter.Companion.getTYPE_LEVEL_0_0();
    }
}
