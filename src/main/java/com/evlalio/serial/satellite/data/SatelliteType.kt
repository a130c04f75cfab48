/*
 * Describes each satellite system by a GSV sentence name such as GPGSV, a one-letter lable, a code
 * and an integer value; each of the three lookups scans values() in order and returns SATSYS_NULL
 * when no entry matches.
 */
package com.evlalio.serial.satellite.data

enum class SatelliteType(val typeName: String, val lable: String, val code: String, val value: Int) {
    SATSYS_NULL("NULL", "NULL", "SATSYS_NULL", 0),
    SATSYS_GPS("GPGSV", "G", "SATSYS_GPS", 1),
    SATSYS_GLONASS("GLGSV", "R", "SATSYS_GLONASS", 2),
    SATSYS_SBAS("SBGSV", "S", "SATSYS_SBAS", 3),
    SATSYS_GALILEO("GAGSV", "E", "SATSYS_GALILEO", 4),
    SATSYS_BD("BDGSV", "C", "SATSYS_BD", 5),
    SATSYS_QZSS("QZGSV", "J", "SATSYS_QZSS", 6);

    companion object {
        /**
         * For example, 5 gives SATSYS_BD and 9 gives SATSYS_NULL; 0 also gives SATSYS_NULL,
         * because that entry carries value 0.
         */
        fun getStateTypesByValue(value: Int): SatelliteType {
            for (status in SatelliteType.values()) {
                if(value == status.value){
                    return status;
                }
            }
            return SatelliteType.SATSYS_NULL;
        }
        fun getStateTypesByCode(code: String): SatelliteType {
            for (status in SatelliteType.values()) {
                //忽略大小写
                if(status.code.equals(code, true)){
                    return status;
                }
            }
            return SatelliteType.SATSYS_NULL;
        }

        /**
         * Matches typeName, so "bdgsv" gives SATSYS_BD; none of these lookups search the
         * one-letter lable.
         */
        fun getStateTypesByName(name: String): SatelliteType {
            for (status in SatelliteType.values()) {
                //忽略大小写
                if(status.typeName.equals(name, true)){
                    return status;
                }
            }
            return SatelliteType.SATSYS_NULL;
        }
    }
}
