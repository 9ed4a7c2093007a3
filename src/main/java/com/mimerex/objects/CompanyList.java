/*
 * Serializable record of a company's integer id with its name and category strings.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class CompanyList implements Serializable {

    public int CompID;
    public String CompanyName, CompanyCategory;

}
