package com.evlalio.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evlalio.adapter.ExpandCycleDevicesItemAdapter;

import java.util.Objects;

/**
 * <p>
 * <b>DevicesRecordsGroupBean 巡检周期设备选择Group</b>
 * <p>
 */
public class DevicesRecordsGroupBean extends AbstractExpandableItem<DevicesRecordsBean> implements MultiItemEntity {

    private String personName;
    private int assginDevicesCount = 0;
    private int hasCheckedIdsCount = 0;

    public DevicesRecordsGroupBean(String personName) {
        this(personName, 0, 0);
    }

    public DevicesRecordsGroupBean(String personName, int assginDevicesCount, int hasCheckedIdsCount) {
        this.personName = personName;
        this.assginDevicesCount = assginDevicesCount;
        this.hasCheckedIdsCount = hasCheckedIdsCount;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public int getAssginDevicesCount() {
        return assginDevicesCount;
    }

    public void setAssginDevicesCount(int assginDevicesCount) {
        this.assginDevicesCount = assginDevicesCount;
    }

    public int getHasCheckedIdsCount() {
        return hasCheckedIdsCount;
    }

    public void setHasCheckedIdsCount(int hasCheckedIdsCount) {
        this.hasCheckedIdsCount = hasCheckedIdsCount;
    }


    /**
     * Level reuses TYPE_LEVEL_0_0, the same value each child DevicesRecordsBean returns as its
     * item type.
     */
    @Override
    public int getLevel() {
        return ExpandCycleDevicesItemAdapter.Companion.getTYPE_LEVEL_0_0();
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DevicesRecordsGroupBean)) return false;
        DevicesRecordsGroupBean that = (DevicesRecordsGroupBean) o;
        return assginDevicesCount == that.assginDevicesCount && hasCheckedIdsCount == that.hasCheckedIdsCount
                && Objects.equals(personName, that.personName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(personName, assginDevicesCount, hasCheckedIdsCount);
    }
}
