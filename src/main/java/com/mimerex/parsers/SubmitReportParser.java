package com.mimerex.parsers;

import com.mimerex.objects.SubmitDataClass;

/**
 * The report form: sub-activities, engineers, work flags, employees and equipment.
 */
public class SubmitReportParser {
    public int StatusCode;
    public String Message;
    public SubmitDataClass Data;
}
