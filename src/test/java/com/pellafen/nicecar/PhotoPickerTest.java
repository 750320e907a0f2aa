/*
 * Covers the photo album and the gallery, which share the static list Bimp.tempSelectBitmap. The
 * list is cleared before each test. The album test writes four JPEGs to the public pictures
 * directory, fills the list with seven photos, and taps four grid items. Only two of them fit
 * under the limit, and OK appends their paths and finishes with RESULT_OK. The gallery test opens
 * at index 1 and checks the page on screen. Native graphics mode makes the bitmaps real, so their
 * size and identity can be compared.
 */
package com.pellafen.nicecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellafen.utils.Bimp;
import com.pellafen.utils.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The album picks device photos up to PublicWay.num; the gallery opens at the photo at ID. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerTest {

    @Before
    public void setUp() {
        // The list is static and outlives a test, so clearing it keeps one test's photos out of
        // the next.
        Bimp.tempSelectBitmap.clear();
    }

    private static ImageItem picked(int color) {
        // Builds an item that holds only an in-memory bitmap and no file path.
        ImageItem item = new ImageItem();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        item.setBitmap(b);
        return item;
    }

    @Test
    public void theAlbumPicksUpToTheLimitAndNoMore() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (int i = 0; i < 4; i++) {
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // Each file gets its own colour (red channel 0, 60, 120, 180), so the four files
            // differ.
            b.eraseColor(Color.rgb(60 * i, 100, 200));
            try (FileOutputStream out = new FileOutputStream(new File(pictures, "car" + i + ".jpg"))) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The form already holds seven of its nine photos.
        for (int i = 0; i < 7; i++) {
            Bimp.tempSelectBitmap.add(picked(Color.GRAY));
        }
        ActivityController<AlbumActivity> album = Robolectric.buildActivity(AlbumActivity.class).setup();
        GridView grid = album.get().findViewById(R.id.album_grid);
        for (int i = 0; i < 4; i++) {
            // The click passes no view and uses the position as the id; the third and fourth taps
            // would go past the limit.
            grid.performItemClick(null, i, i);
        }
        // 7 existing photos plus 2 accepted give 9 of 9.
        assertEquals("9/9", ((TextView) album.get().findViewById(R.id.album_count)).getText().toString());
        album.get().findViewById(R.id.album_ok).performClick();

        assertEquals(9, Bimp.tempSelectBitmap.size());
        // The accepted files are appended in tap order at indexes 7 and 8; car2 and car3 are not
        // added.
        assertEquals(new File(pictures, "car0.jpg").getAbsolutePath(), Bimp.tempSelectBitmap.get(7).getImagePath());
        assertEquals(new File(pictures, "car1.jpg").getAbsolutePath(), Bimp.tempSelectBitmap.get(8).getImagePath());
        // The bitmap is decoded from the 64x48 file at its full width.
        assertEquals(64, Bimp.tempSelectBitmap.get(8).getBitmap().getWidth());
        assertTrue(album.get().isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(album.get()).getResultCode());
    }

    @Test
    public void aGalleryShowsThePhotoAtId() {
        Bimp.tempSelectBitmap.add(picked(Color.RED));
        Bimp.tempSelectBitmap.add(picked(Color.GREEN));
        Bimp.tempSelectBitmap.add(picked(Color.BLUE));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowGalleryActivity.class)
                .putExtra("position", "1").putExtra("ID", 1);
        ShowGalleryActivity gallery = Robolectric.buildActivity(ShowGalleryActivity.class, intent).setup().get();

        ViewPager pager = gallery.findViewById(R.id.gallery_pager);
        // The pager starts at ID 1 and the counter shows ID + 1 over the list size, giving 2/3.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) gallery.findViewById(R.id.gallery_count)).getText().toString());
        boolean shown = false;
        // The pager may also hold pages beside the current one; the visible page is the one whose
        // left edge equals scrollX, and its bitmap must be the same object as item 1's.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            shown |= ((BitmapDrawable) page.getDrawable()).getBitmap() == Bimp.tempSelectBitmap.get(1).getBitmap()
                    && page.getLeft() == pager.getScrollX();
        }
        assertTrue("the green photo is on screen", shown);
    }
}
