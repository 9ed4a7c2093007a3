package com.mimerex.parsers;

/**
 * The answer to a posted report.
 */
public class AddReportParser {
    public int StatusCode;
    public String Message;
}
