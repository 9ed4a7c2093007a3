package com.mimerex.parsers;

import com.mimerex.objects.ReportInfoClass;

/**
 * The details of one report.
 */
public class ReportInfoParser {
    public int StatusCode;
    public String Message;
    public ReportInfoClass Data;
}
