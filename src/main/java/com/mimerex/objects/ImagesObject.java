/*
 * Serializable entry holding a path, a string id, an isImage flag and a string isDefault.
 */
package com.mimerex.objects;

import java.io.Serializable;

public class ImagesObject implements Serializable {
    public String imagePath;
    public boolean isImage;
    public String imageId;
    public String isDefault;
}
