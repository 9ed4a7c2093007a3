/*
 * Holder of a Version string, an integer VersionId and an IsHrsRestrictionAllow flag.
 */
package com.mimerex.objects;

public class VersionObject {

    public String Version;
    public int VersionId;
    public boolean IsHrsRestrictionAllow;
}
