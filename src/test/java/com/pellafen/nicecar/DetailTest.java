/*
 * Robolectric tests of the car detail screen against the test server. setUp registers two members,
 * marks the app signed in and past its first run, and inserts one public post by member 1 with two
 * JPEG photos, keeping its CAR_SEQ in seq. detailAs launches the app as a given member and opens
 * that post from the first feed row. Each test drives the screens through AppHost and checks the
 * views, the dialogs and the posts and photos the server keeps.
 */
package com.pellafen.nicecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellafen.UserData;
import com.pellafen.nicecar.fragments.frag_Car_Dtl;
import com.pellafen.nicecar.fragments.frag_Inx_ALL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A car's detail: what others see, and its owner's edit and delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest extends WithBackend {
    /**
     * The server's CAR_SEQ for the post made in setUp; the comment, no-data and edit tests look
     * the post up by it.
     */
    private String seq;

    @Before
    public void setUp() throws Exception {
        server.addMember("1000001", "FB", "Alice Chen", "0", "alice@example.com", "", "t");
        server.addMember("1000002", "FB", "Bob Lin", "1", "bob@example.com", "", "t");
        UserData.setSign(true);
        UserData.setFirst(false);
        // Alice's public post with a red and a green photo.
        JSONObject in = new JSONObject().put("sPOST_TYP", "0").put("sCRE_MB", "1").put("sSHOW_TAG", "0")
                .put("sTYP_M", "01").put("sTYP_D", "0102").put("sTIT", "Camry 2015").put("sLOC", "台北")
                .put("sYEAR", "2015").put("sMIL", "80000").put("sCOL1", "白").put("sCOL2", "黑").put("sPRICE", "45")
                .put("sCCT", "");
        Map<String, String> form = new HashMap<>();
        form.put("IMG1", jpeg(Color.RED));
        form.put("IMG2", jpeg(Color.GREEN));
        form.put("IMG_LS", "[{\"INX\":\"1\",\"FILE_NAM\":\"/a.jpg\"},{\"INX\":\"2\",\"FILE_NAM\":\"/b.jpg\"}]");
        // The insert replies with a JSON array whose first object holds the new post's CAR_SEQ.
        seq = server.run("MBL_CAR_INS.php", in, form).getJSONObject(0).getString("CAR_SEQ");
    }

    /**
     * A 40x30 image filled with one colour, compressed as JPEG at quality 90 and returned as
     * Base64 text, the form the insert's IMG fields take here.
     */
    private static String jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** Signed in as this member, "more" on the first row of 找好車 opens the detail. */
    private static Activity detailAs(String facebookId) throws Exception {
        UserData.setPF_USR_ID(facebookId);
        AppHost.launch();
        // Child 0 of the feed is not a post row (the feed counts one row more than its posts), so
        // child 1 is the first post, here the one from setUp.
        frag_Inx_ALL.list_view_inx.getChildAt(1).findViewById(R.id.btn_moer).performClick();
        // settle starts the detail activity that the click asked for and returns it once it is on
        // top.
        Activity detail = AppHost.settle();
        assertTrue(detail instanceof Car_Dtl_Activity);
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anotherMemberSeesThePostButNeitherEditNorDelete() throws Exception {
        // Member 1000002 did not create the post (sCRE_MB is 1), so the edit button stays gone and
        // the toolbar has no delete item.
        Activity detail = detailAs("1000002");
        assertEquals("Camry 2015", text(detail, R.id.txt_tit));
        // The brand and model shown here come from sTYP_M 01 and sTYP_D 0102.
        assertTrue(text(detail, R.id.txt_text).contains("Toyota - Camry"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_edit).getVisibility());
        assertNull(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.dtl_del));
    }

    @Test
    public void aCommentersPictureShowsInARowReusedFromOneWithout() throws Exception {
        // A third member with a picture URL on the test server. Members 2 and 3 then comment, so
        // the first comment row has no picture and the second has one.
        server.addMember("1000003", "FB", "Carol Wu", "0", "carol@example.com", server.url() + "carol.png", "t");
        for (String member : new String[]{"2", "3"}) {
            server.run("MBL_CAR_MSG.php", new JSONObject().put("sCAR_SEQ", seq).put("sMB_SEQ", member).put("sCCT", "好車"),
                    new HashMap<>());
        }
        Activity detail = detailAs("1000002");
        detail.findViewById(R.id.txt_msg_event).performClick();
        AppHost.settle();
        ListView comments = detail.findViewById(R.id.list_view_inx_msg);
        // Passing null builds a new row for the comment without a picture. Handing that row back
        // as convertView for the second comment checks that a reused row shows the picture view
        // again.
        View bob = comments.getAdapter().getView(0, null, comments);
        assertEquals(View.GONE, bob.findViewById(R.id.bz_img).getVisibility());
        assertEquals(View.VISIBLE, comments.getAdapter().getView(1, bob, comments).findViewById(R.id.bz_img).getVisibility());
    }

    @Test
    public void twoDetailQueriesAtOnceCloseBothLoadingDialogs() throws Exception {
        detailAs("1000002");
        // Each detail view posts the query; two of them run before the first reply.
        frag_Car_Dtl.CAR_INX_ONL.run();
        frag_Car_Dtl.CAR_INX_ONL.run();
        AppHost.settle();
        // Every dialog shown in the test is checked, so a loading dialog left open by either query
        // fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aPostThatNoLongerExistsShowsTheNoDataText() throws Exception {
        UserData.setPF_USR_ID("1000002");
        AppHost.launch();
        // Deletes the post on the server, by creator and by its stored CAR_DT and CAR_NO, after
        // the feed has loaded it. The row stays in the feed, but the detail finds nothing.
        server.run("CAR_INX_DEL01", new JSONObject().put("sMB_SEQ", "1").put("sCAR_DT", server.cars.posts.get(seq).getString("CAR_DT"))
                .put("sCAR_NO", server.cars.posts.get(seq).getString("CAR_NO")), new HashMap<>());
        frag_Inx_ALL.list_view_inx.getChildAt(1).findViewById(R.id.btn_moer).performClick();
        Activity detail = AppHost.settle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_msg).getVisibility());
    }

    @Test
    public void theOwnerChangesTheTitleAndOnePhoto() throws Exception {
        // Grants storage read and writes a blue JPEG into the public pictures directory, so the
        // album has a picture to pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap blue = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "blue.jpg"))) {
            blue.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity detail = detailAs("1000001");
        detail.findViewById(R.id.btn_edit).performClick();
        Activity edit = AppHost.settle();
        assertTrue(edit instanceof Car_Edit_Activity);
        assertEquals("Camry 2015", text(edit, R.id.ed_tit));
        GridView grid = edit.findViewById(R.id.noScrollgridview);
        // Three cells: the two photos from setUp plus one more cell, which at position 1 after a
        // deletion opens the add-photo popup.
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) edit.findViewById(R.id.ed_tit)).setText("Camry 2015 降價");
        // Tapping photo 0 opens the gallery on it, and its delete button removes it. The other
        // photo moves to position 0 and the extra cell to 1.
        grid.performItemClick(null, 0, 0);
        AppHost.settle().findViewById(R.id.gallery_delete).performClick();
        AppHost.settle();
        // The popup's photo item opens the album, where the first picture is checked and
        // confirmed.
        grid.performItemClick(null, 1, 1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        Activity album = AppHost.settle();
        ((GridView) album.findViewById(R.id.album_grid)).performItemClick(null, 0, 0);
        album.findViewById(R.id.album_ok).performClick();
        AppHost.settle();
        shadowOf(edit).clickMenuItem(R.id.car_send);

        // Sending returns to the same detail activity with the new title. The server keeps two
        // photos in order: P2 from setUp and P3, the one just uploaded.
        assertEquals(detail, AppHost.settle());
        assertEquals("Camry 2015 降價", text(detail, R.id.txt_tit));
        assertEquals("Camry 2015 降價", server.cars.posts.get(seq).getString("TIT"));
        List<JSONObject> photos = server.cars.photos.get(seq);
        assertEquals(2, photos.size());
        assertEquals("P2", photos.get(0).getString("IMG_UID"));
        assertEquals("P3", photos.get(1).getString("IMG_UID"));
    }

    @Test
    public void theOwnerDeletesThePostAndItLeavesTheFeed() throws Exception {
        Activity detail = detailAs("1000001");
        assertNotNull(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.dtl_del));
        shadowOf(detail).clickMenuItem(R.id.dtl_del);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming the dialog closes the detail back to the feed. The server then holds no
        // posts, and the feed's adapter counts 1, its one non-post row.
        assertTrue(AppHost.settle() instanceof IndexActivity);
        assertTrue(server.cars.posts.isEmpty());
        assertEquals(1, frag_Inx_ALL.list_view_inx.getAdapter().getCount());
    }
}
