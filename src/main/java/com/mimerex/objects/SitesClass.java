/*
 * Serializable pair of an AttachType string and a FileName string.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class SitesClass implements Serializable {

    public String AttachType, FileName;
}
