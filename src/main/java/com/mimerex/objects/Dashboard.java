/*
 * Serializable set of totals: three integer counts and a float TotalQuantity.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class Dashboard implements Serializable {

    public int TotalReports, Manpower, Equipment;
    public float TotalQuantity;
}
