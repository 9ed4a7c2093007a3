/*
 * Serializable record of one employee: integer ids and a name, a Dashboard of totals, and lists of
 * UserProjects and ReportList entries.
 */
package com.mimerex.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class Employee implements Serializable {

    public int UserId, CompanyId, EmpAutoId;
    public Dashboard Dashboard;
    public ArrayList<UserProjects> UserProjects;
    public ArrayList<ReportList> ReportList;
    public String EmpName;

}
