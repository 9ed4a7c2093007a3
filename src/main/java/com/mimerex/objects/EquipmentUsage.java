/*
 * Mutable record of one equipment entry with an id, a name, a remark and two hour values.
 */
package com.mimerex.objects;

public class EquipmentUsage {


    public String equipment;
    public Float equip_normal;
    public Float equip_ot;
    public String equip_remark;
    public int equi_id;


    /**
     * Because normal is a primitive float, it is autoboxed, so equip_normal is non-null right
     * after construction; ot is stored as passed and may be null.
     */
    public EquipmentUsage(int equi_id, String equipment, String remark, float normal, Float ot) {


        this.equipment = equipment;
        this.equip_normal = normal;
        this.equip_ot = ot;
        this.equip_remark = remark;
        this.equi_id = equi_id;
    }

}
