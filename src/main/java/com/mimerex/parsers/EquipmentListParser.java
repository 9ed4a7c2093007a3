package com.mimerex.parsers;

import com.mimerex.objects.EquipmentAndCompanyList;

/**
 * Equipment types with the companies that own equipment.
 */
public class EquipmentListParser {
    public int StatusCode;
    public String Message;
    public EquipmentAndCompanyList Data;
}
