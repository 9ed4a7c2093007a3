/*
 * Serializable container grouping a designation list with a company list; both fields are null
 * until assigned.
 */
package com.mimerex.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class AddManpoerDetailsList implements Serializable {
    public ArrayList<ManpowerDesignationLiast> designation;
    public ArrayList<ManpowerCompanyList> Company;
}
