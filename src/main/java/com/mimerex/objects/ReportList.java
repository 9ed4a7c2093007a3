/*
 * Serializable summary of one report: integer ReportId and QtyExecuted, display strings, and an
 * AttributeObject list.
 */
package com.mimerex.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportList implements Serializable {
    public int ReportId, QtyExecuted;
    public String Type, TimeString, DateString, QtyUnit, SubActivity, WorkFlagName, SubActivityId;
    public ArrayList<AttributeObject> AttributeList;
}
