package com.mimerex.utils;

/**
 * Server addresses and the endpoint names joined to the company's ProductivityURL.
 */
public class Constants {

    /**
     * The company-verification server. A setting: it points at this machine (the server
     * replacement in stubs/); tests point it at their own.
     */
    public static String BaseURL = "http://127.0.0.1:8085/";

    /**
     * Company logos are served by the same server as BaseURL.
     */
    public static String ImageURL = BaseURL;

    public static final String VerifyCompany = "api/Company/VerifyCompany";
    public static final String Login = "api/Account/Login";
    public static final String ReportList = "api/Project/UserProjects";
    public static final String Dashboard = "api/Report/Dashboard";
    public static final String SubmitReport = "api/Report/SubmitReportForm";
    public static final String GetActivityByType = "api/Activity/GetActivityByType";
    public static final String AddReportV2 = "api/Report/AddReportV2";
    public static final String Equipmenttypes = "api/Equipment/Equipmenttypes";
    public static final String AddEquipmenttypes = "api/Equipment/AddEquipment";
    public static final String ReportInfo = "api/Report/ReportInfo";
    public static final String ManpowerDesignations = "api/Manpower/Designations";
    public static final String AddManpower = "api/Manpower/AddEmployee";
}
