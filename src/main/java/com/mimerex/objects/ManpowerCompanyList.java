/*
 * Serializable company record with an id, a name and a category; it has the same fields as
 * CompanyList.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class ManpowerCompanyList implements Serializable {
    public String CompanyCategory;
    public int CompID;
    public String CompanyName;

}
