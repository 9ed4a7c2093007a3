/*
 * Serializable usage record: two integer ids, a name, a remark, and NormalHrs and OTHrs floats.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class ManPOwerUseClass implements Serializable {

    public int EmpAutoID, MusageId;
    public String EmpName, Remark;
    public float NormalHrs, OTHrs;
}
