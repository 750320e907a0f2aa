package com.pellafen.nicecar;

/**
 * Shows a post's downloaded photos, which tools.ViewHolder puts in Bimp.tempSelectBitmap, starting
 * at the one at extra "ID"; the same screen as GalleryActivity, read-only.
 */
public class ShowGalleryActivity extends GalleryActivity {
    @Override
    protected boolean editable() {
        return false;
    }
}
