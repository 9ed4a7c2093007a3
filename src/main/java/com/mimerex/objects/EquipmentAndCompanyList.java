/*
 * Serializable container grouping an equipment-type list with a company list; both fields are null
 * until set.
 */
package com.mimerex.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class EquipmentAndCompanyList implements Serializable {

    public ArrayList<EquipmentTypeList> equipmenttype;
    public ArrayList<CompanyList> Company;
}
