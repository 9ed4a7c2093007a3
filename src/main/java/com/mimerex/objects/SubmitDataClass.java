/*
 * Serializable bundle of five lists (sub-activities, engineers, work flags, employees and
 * equipment), each null until assigned.
 */
package com.mimerex.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class SubmitDataClass implements Serializable {

    public ArrayList<SubActivityList> SubActivityLst;
    public ArrayList<EngineerList> EngineerList;
    public ArrayList<WorkFlag> WorkFlag;
    public ArrayList<EmployeeList> EmployeeList;
    public ArrayList<EquipmentList> EquipmentList;
}
