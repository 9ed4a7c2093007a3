/*
 * Serializable sub-activity entry with a name and a string id.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class SubActivityList implements Serializable {
    public String activityName, activityId;

    /**
     * The constructor takes the id first and the name second, which is the reverse of the order in
     * the field declaration.
     */
    public SubActivityList(String activityId, String name) {
        this.activityId = activityId;
        this.activityName = name;
    }

    /**
     * These accessors only read and write activityName; activityId has no accessor and is used
     * through its public field.
     */
    public String getSubActivityName() {
        return activityName;
    }

    public void setSubActivityName(String subActivityName) {
        this.activityName = subActivityName;
    }
}
