package com.mimerex.parsers;

import com.mimerex.objects.AddManpoerDetailsList;

/**
 * Designations with the companies that employ manpower.
 */
public class ManpowerDetailsParser {
    public int StatusCode;
    public String Message;
    public AddManpoerDetailsList Data;
}
