/*
 * Builds a version-to-class map once, when the class loads, from each Upgrade class's
 * @VersionCode. It keeps the highest version as the current one. getUpgrade creates the step for
 * one version on demand.
 */
package com.evlalio.until.sqlite;

import android.util.SparseArray;

/**
 * 数据库升级步骤表：版本号取自各 Upgrade 类上的 @VersionCode
 */
public class VersionFactory {

    /** 全部升级步骤，新增版本时加在这里 */
    @SuppressWarnings("unchecked")
    private static final Class<? extends Upgrade>[] UPGRADES = new Class[]{
            VersionSecond.class,   // 2
            VersionThird.class,    // 3
            VersionThree.class,    // 4
            VersionFive.class,     // 5
            VersionSix.class,      // 6
            VersionSeven.class     // 7
    };

    private static final SparseArray<Class<? extends Upgrade>> TABLE = new SparseArray<>();
    private static int currentVersion = 1;

    static {
        for (Class<? extends Upgrade> clazz : UPGRADES) {
            VersionCode code = clazz.getAnnotation(VersionCode.class);
            // A class without @VersionCode counts as version 1. A repeated version keeps the class
            // listed later.
            int version = code != null ? code.value() : 1;
            TABLE.put(version, clazz);
            if (version > currentVersion) {
                currentVersion = version;
            }
        }
    }

    /** 当前数据库版本（最大的 @VersionCode） */
    public static int getCurrentDBVersion() {
        return currentVersion;
    }

    /** 升到 version 的步骤；没有时返回 null */
    public static Upgrade getUpgrade(int version) {
        Class<? extends Upgrade> clazz = TABLE.get(version);
        if (clazz == null) {
            return null;
        }
        try {
            // Needs a no-argument constructor. Any failure, such as a missing one, yields null, as
            // an unknown version does.
            return clazz.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
