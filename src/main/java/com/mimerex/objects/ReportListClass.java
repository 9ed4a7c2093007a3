/*
 * Serializable title-and-value string pair, set through its single constructor.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class ReportListClass implements Serializable {
    public ReportListClass(String title, String value) {
        this.title = title;
        this.value = value;

    }

    public String title;


    public String value;
}
