package com.mimerex.parsers;

/**
 * The answer to added equipment or an added employee.
 */
public class AddEquipmentParser {
    public int StatusCode;
    public String Message;
}
