/*
 * Serializable record of two integer ids, ProdAValueID and ReportID, plus Name and Parent strings.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class AttributeListObject implements Serializable {
    public int ProdAValueID, ReportID;
    public String Name, Parent;
}
