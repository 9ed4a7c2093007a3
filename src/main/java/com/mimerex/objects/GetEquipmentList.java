/*
 * Serializable equipment-type record; unlike EquipmentTypeList, its IsDeleted field is a String
 * rather than a boolean.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class GetEquipmentList implements Serializable {

    public int EquipTypeID;
    public String IsDeleted, EquipmentType;
}
