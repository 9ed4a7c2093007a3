/*
 * Serializable record of an equipment type's integer id, its name and an IsDeleted boolean.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class EquipmentTypeList implements Serializable {
    public int EquipTypeID;
    public String EquipmentType;
    public boolean IsDeleted;
}
