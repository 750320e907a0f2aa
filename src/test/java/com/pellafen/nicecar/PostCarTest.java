/*
 * Drives the car-posting flow through the app's screens against BackendServer. setUp registers a
 * member, marks the device signed in as that member and grants storage reading. openForm reaches
 * the post form from the header card on the feed's second page, and each test then fills in the
 * form or leaves it empty and sends it from the form's menu. The first test writes two photos for
 * the album to offer, then checks the stored post, its photos and the feed row; the second checks
 * the refusal toast and that no insert call reached the server.
 */
package com.pellafen.nicecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellafen.nicecar.fragments.frag_Inx_Buy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Posting a car from a feed tab's header card, with photos from the album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostCarTest extends WithBackend {
    @Before
    public void setUp() throws Exception {
        // WithBackend's @Before runs before this one, so the server is fresh and addMember gives
        // this first member MB_SEQ "1".
        server.addMember("1000001", "FB", "Alice Chen", "0", "alice@example.com", "", "t");
        signedIn("1000001");
        // Granted up front, so reading the photos written to external storage needs no runtime
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The home screen on the 賣好車 tab, then its header card's post form. */
    private static Activity openForm() throws Exception {
        Activity index = AppHost.launch();
        ((ViewPager) index.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        AppHost.settle();
        // The header card is reached through a static field of frag_Inx_Buy rather than a view
        // lookup; the activity that settle returns next must be the post form.
        frag_Inx_Buy.cardview_tit.performClick();
        Activity form = AppHost.settle();
        assertTrue(form instanceof Car_Activity);
        return form;
    }

    /**
     * Settles after each selection, so whatever the selection starts has run before the next
     * spinner is set.
     */
    private static void pick(Spinner spinner, int position) throws Exception {
        spinner.setSelection(position);
        AppHost.settle();
    }

    @Test
    public void aPostWithTwoPhotosReachesTheServerAndLeadsItsFeed() throws Exception {
        // Two solid-colour JPEGs in the public Pictures folder give the album screen two photos
        // for the picks at positions 0 and 1.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (int i = 0; i < 2; i++) {
            Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            b.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(new File(pictures, "p" + i + ".jpg"))) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Activity form = openForm();
        ((EditText) form.findViewById(R.id.ed_tit)).setText("Civic 2018 一手車");
        // Position 0 of the brand list is the all-brands entry (see StartTest), so position 2 is
        // Honda, sent as TYP_M "02"; model position 1 is then Honda's first model, Civic, sent as
        // "0201".
        pick((Spinner) form.findViewById(R.id.ed_typ_m), 2);
        pick((Spinner) form.findViewById(R.id.ed_typ_d), 1);
        ((GridView) form.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
        // The popup is looked up as the application's latest PopupWindow, because it is not part
        // of the form's view tree.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        // The activity that settle returns here is the album screen, opened from the popup's photo
        // entry.
        Activity album = AppHost.settle();
        ((GridView) album.findViewById(R.id.album_grid)).performItemClick(null, 0, 0);
        ((GridView) album.findViewById(R.id.album_grid)).performItemClick(null, 1, 1);
        // OK returns to the form, so the activity that settle returns next is the same form
        // instance.
        album.findViewById(R.id.album_ok).performClick();
        assertEquals(form, AppHost.settle());
        // The grid shows the two picked photos plus one more cell, which gives a count of 3.
        assertEquals(3, ((GridView) form.findViewById(R.id.noScrollgridview)).getAdapter().getCount());

        // The app goes back to IndexActivity after the send, and settle returns that screen.
        shadowOf(form).clickMenuItem(R.id.car_send);
        Activity index = AppHost.settle();

        assertTrue(index instanceof IndexActivity);
        // Takes the first stored post; a fresh server per test means this post is the only one.
        JSONObject post = server.cars.posts.values().iterator().next();
        assertEquals("1", post.getString("POST_TYP"));
        assertEquals("02", post.getString("TYP_M"));
        assertEquals("0201", post.getString("TYP_D"));
        assertEquals(13, post.getString("CAR_SEQ").length());
        assertEquals(2, server.cars.photos.get(post.getString("CAR_SEQ")).size());
        // The test expects the new post at adapter position 1 of the feed, with its photo strip
        // shown because it has photos.
        ListView feed = frag_Inx_Buy.list_view_inx;
        View row = feed.getAdapter().getView(1, null, feed);
        assertEquals("Civic 2018 一手車", ((TextView) row.findViewById(R.id.txt_tit)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void aPostWithoutTitleBrandOrModelIsRefused() throws Exception {
        Activity form = openForm();
        // With nothing filled in, the toast lists the three required fields, one per line.
        shadowOf(form).clickMenuItem(R.id.car_send);
        AppHost.settle();
        // The server's received log must not hold MBL_CAR_INS.php, so a refused form sends no
        // insert at all.
        assertEquals("以下欄位必須有資料，不得空白\n標題\n廠牌\n車型", ShadowToast.getTextOfLatestToast());
        assertFalse(server.received.contains("MBL_CAR_INS.php"));
    }
}
