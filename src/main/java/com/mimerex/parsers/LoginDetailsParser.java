package com.mimerex.parsers;

import com.mimerex.objects.Employee;

/**
 * The login and dashboard answer: the employee, with the session token on login.
 */
public class LoginDetailsParser {
    public int StatusCode;
    public String Message;
    public String Token;
    public Employee Data;
}
