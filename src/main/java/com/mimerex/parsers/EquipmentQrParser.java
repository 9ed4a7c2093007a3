package com.mimerex.parsers;

/**
 * The JSON inside an equipment's QR code.
 */
public class EquipmentQrParser {
    public String EquipDetails;
    public int EquipAutoID;
}
