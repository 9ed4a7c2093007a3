/*
 * Record of a sub-activity's id, name and unit, all strings, filled in by its one constructor.
 */
package com.mimerex.objects;

public class SubMainActivityObject {

    public SubMainActivityObject(String subActivityID, String subActivityName, String unitName) {
        this.SubActivityID = subActivityID;
        this.SubActivityName = subActivityName;
        this.Unit = unitName;
    }

    public String SubActivityID, SubActivityName, Unit;

}
