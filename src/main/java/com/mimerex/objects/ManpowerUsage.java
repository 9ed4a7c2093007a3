/*
 * Mutable record of one person's entry: an id, a name, a post, and boxed normalHr and otHr values.
 */
package com.mimerex.objects;

public class ManpowerUsage {

    public String name, post;
    public Float normalHr;
    public Float otHr;
    public int Id;

    /**
     * Both hour arguments are boxed Float values, so a null argument is stored as null.
     */
    public ManpowerUsage(int id, String name, String post, Float normalHr, Float otHr) {


        this.name = name;
        this.post = post;
        this.normalHr = normalHr;
        this.otHr = otHr;
        this.Id = id;
    }
}
