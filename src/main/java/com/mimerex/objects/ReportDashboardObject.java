/*
 * Serializable per-report totals: float hour sums, integer counts, and integer Concern,
 * EnggComment and Remark values.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class ReportDashboardObject implements Serializable {
    public float TotalManpowerWH, TotalEquipmentWH;
    public int TotalManpower, TotalEquip;
    public float TotalManpowerOT, TotalEquipmentOT;
    public int Concern, EnggComment, Remark;
}
