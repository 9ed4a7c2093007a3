package com.mimerex.parsers;

/**
 * The JSON inside an employee's QR code.
 */
public class ManpowerQrParser {
    public String Name;
    public String Id;
}
