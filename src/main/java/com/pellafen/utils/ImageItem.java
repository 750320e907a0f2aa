package com.pellafen.utils;

import android.graphics.Bitmap;

/**
 * A picked or downloaded image. imagePath is the local path of a new pick, or "isweb" + IMG_UID
 * for an image already on the server; imageId is the server's FILE_NAME.
 */
public class ImageItem {
    private String imageId;
    private String imagePath;
    /**
     * The bitmap lives as long as the item, so each item kept in Bimp's shared list keeps its
     * bitmap in memory.
     */
    private Bitmap bitmap;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
