/*
 * Serializable pair of an integer EquipAutoID and an EquipDetails string.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class EquipmentList implements Serializable {
    public int EquipAutoID;
    public String EquipDetails;
}
