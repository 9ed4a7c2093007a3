/*
 * Serializable record of one equipment use: two integer ids, a name, a remark, and the
 * EquipNormalHrs and EquipOTHrs floats.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class EquipmentUseClass implements Serializable {

    public int EQUsageId, EquipAutoID;
    public String Equipment, EquipRemark;
    public float EquipNormalHrs, EquipOTHrs;
}
