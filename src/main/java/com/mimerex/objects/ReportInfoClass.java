/*
 * Serializable detail record for one report: integer ids, many string fields, lists of manpower,
 * equipment, attachment and attribute entries, and a ReportDashboardObject of totals.
 */
package com.mimerex.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportInfoClass implements Serializable {

    public int projID, ReportID, EnggId, QtyExecuted, SuperSupervisorID, WorkFlagId;
    /**
     * Remark and EnggComment are Strings here, while ReportDashboardObject declares fields with
     * the same names as int; SubActivityId is also a String here.
     */
    public String Type, Supervisor, ReportDate, StartTime, FinishTime, QtyUnit, EUnit, workFlag, SubActivity, AreaOfConcern, Remark, Engg, EnggComment, SubActivityId;
    public ArrayList<ManPOwerUseClass> ManPOwerUse;
    public ArrayList<EquipmentUseClass> EquipmentUse;
    public ArrayList<AttachmentsClass> Attachments;
    public ArrayList<AttributeListObject> AttributeList;
    public ReportDashboardObject ReportdashBoard;
}
