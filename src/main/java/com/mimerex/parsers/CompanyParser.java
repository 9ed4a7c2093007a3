package com.mimerex.parsers;

import com.mimerex.objects.CompanyClass;

/**
 * The answer of the company verification.
 */
public class CompanyParser {
    public int StatusCode;
    public String Message;
    public CompanyClass Data;
}
