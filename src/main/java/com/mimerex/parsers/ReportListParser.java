package com.mimerex.parsers;

import com.mimerex.objects.ReportListClass;

import java.util.ArrayList;

/**
 * The user's projects as title and value pairs.
 */
public class ReportListParser {
    public int StatusCode;
    public String Message;
    public ArrayList<ReportListClass> Data;
}
