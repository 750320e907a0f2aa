/*
 * Robolectric tests of the home screen's three feed tabs against the test server, signed in as
 * member 1000001. Each test creates posts, launches the app and reads the tab lists through the
 * fragments' static list views. Each tab's adapter counts one row more than its posts, which rows
 * and title allow for. Paging and reloads go through IndexActivity.onRefresh with a direction,
 * followed by AppHost.settle so the replies are applied before the asserts.
 */
package com.pellafen.nicecar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.pellafen.nicecar.fragments.frag_Inx_ALL;
import com.pellafen.nicecar.fragments.frag_Inx_Buy;
import com.pellafen.nicecar.fragments.frag_Inx_New;
import android.support.v4.view.ViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home feeds: list and paging, filters, likes, comments, and the empty and failed loads. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends WithBackend {
    @Before
    public void setUp() throws Exception {
        server.addMember("1000001", "FB", "Alice Chen", "0", "alice@example.com", "", "t");
        server.addMember("1000002", "FB", "Bob Lin", "1", "bob@example.com", "", "t");
        signedIn("1000001");
    }

    private static ListView feed() {
        return frag_Inx_ALL.list_view_inx;
    }

    /**
     * Row 0 is the first post, at adapter position 1. Building a new row with no convertView reads
     * the title from the adapter's data, not from what is on screen.
     */
    private static String title(int row) {
        return ((TextView) feed().getAdapter().getView(row + 1, null, feed()).findViewById(R.id.txt_tit)).getText().toString();
    }

    private static int rows() {
        return feed().getAdapter().getCount() - 1;
    }

    private static IndexActivity home() throws Exception {
        IndexActivity index = (IndexActivity) AppHost.launch();
        return index;
    }

    @Test
    public void eachTabListsItsPostsNewestFirstAndMoreLoadAtTheEnd() throws Exception {
        for (int i = 1; i <= 12; i++) {
            post("2", "0", "0", "01", "0101", "找車 " + i);
        }
        // The second argument picks the tab: this post shows in the Buy tab's list, and not in the
        // first tab, which ends up with exactly the twelve others.
        post("2", "1", "0", "01", "0101", "賣車");
        IndexActivity index = home();
        // The first load brings ten posts, newest first. The bottom pull then adds the last two,
        // ending with the oldest.
        assertEquals(10, rows());
        assertEquals("找車 12", title(0));
        assertEquals(1, frag_Inx_Buy.list_view_inx.getAdapter().getCount() - 1);

        index.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        AppHost.settle();
        assertEquals(12, rows());
        assertEquals("找車 1", title(11));
    }

    @Test
    public void theBrandAndModelSpinnersFilterTheList() throws Exception {
        post("2", "0", "0", "01", "0101", "Altis");
        post("2", "0", "0", "02", "0201", "Civic");
        post("2", "0", "0", "02", "0203", "Fit");
        home();
        // Brand position 2 keeps the two posts of type 02; model position 1 then keeps only the
        // 0201 one.
        frag_Inx_ALL.ed_type_m.setSelection(2);
        AppHost.settle();
        assertEquals(2, rows());
        frag_Inx_ALL.ed_type_d.setSelection(1);
        AppHost.settle();
        assertEquals(1, rows());
        assertEquals("Civic", title(0));
    }

    @Test
    public void aLikeAndAnUnlikeChangeTheCountAndIconInPlace() throws Exception {
        post("2", "0", "0", "01", "0101", "Altis");
        // Member 2 likes the post on the server before launch, so the row's liker text is that
        // member's name alone.
        server.run("MBL_CAR_LIKE.php", new JSONObject().put("sMB_SEQ", "2").put("sDEL_TAG", "0")
                .put("sCAR_SEQ", server.cars.posts.keySet().iterator().next()), new HashMap<>());
        home();
        View row = feed().getChildAt(1);
        TextView likers = row.findViewById(R.id.btn_car_ppl);
        ImageButton like = row.findViewById(R.id.btn_car);
        assertEquals("Bob Lin", likers.getText().toString());

        // The signed-in member's like rewrites the text in place to a sentence naming the viewer
        // and one other liker, and swaps in the pressed drawable. A second tap restores both.
        like.performClick();
        AppHost.settle();
        assertEquals("你  和  其他1人  都說推！", likers.getText().toString());
        assertEquals(R.drawable.btn_car_down, shadowOf(like.getDrawable()).getCreatedFromResId());

        like.performClick();
        AppHost.settle();
        assertEquals("Bob Lin", likers.getText().toString());
        assertEquals(R.drawable.btn_car, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCommentIsCountedAndShownInTheCommentList() throws Exception {
        post("2", "0", "0", "01", "0101", "Altis");
        home();
        // The comment button opens a dialog whose send button posts the text. After settling, the
        // row's counter reports one comment, and opening it lists that comment first.
        feed().getChildAt(1).findViewById(R.id.btn_msg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_msg)).setText("還在嗎？");
        dialog.findViewById(R.id.btn_send).performClick();
        AppHost.settle();

        TextView comments = feed().getChildAt(1).findViewById(R.id.txt_msg_event);
        assertEquals("觀看更多(還有1個留言)", comments.getText().toString());
        comments.performClick();
        AppHost.settle();
        ListView list = feed().getChildAt(1).findViewById(R.id.list_view_inx_msg);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("還在嗎？", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_cct)).getText().toString());
    }

    @Test
    public void anEmptyFeedSaysSoAndAFailedLoadOffersARetry() throws Exception {
        IndexActivity index = home();
        // The list's parent holds both the no-data and the network-error texts; with no posts, the
        // no-data text shows.
        View page = (View) feed().getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.txt_msg).getVisibility());

        // With the server stopped, the next top pull fails, so the network text shows and the
        // no-data text does not.
        server.stop();
        index.onRefresh(SwipyRefreshLayoutDirection.TOP);
        AppHost.settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.txt_network).getVisibility());
        assertTrue(page.findViewById(R.id.txt_msg).getVisibility() != View.VISIBLE);
    }

    @Test
    public void reloadsThatOverlapListEachPostOnce() throws Exception {
        post("2", "0", "0", "01", "0101", "找車");
        post("2", "1", "0", "01", "0101", "賣車");
        post("2", "2", "0", "01", "0101", "新車");
        IndexActivity index = home();
        ViewPager pager = index.findViewById(R.id.view_pager);
        // For each tab: select it, pull twice before either reply, and after settling each list
        // must hold its single post once.
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab);
            AppHost.settle();
            // Two pulls before the first reply, as a category change and its model spinner send.
            index.onRefresh(SwipyRefreshLayoutDirection.TOP);
            index.onRefresh(SwipyRefreshLayoutDirection.TOP);
            AppHost.settle();
        }
        assertEquals(1, rows());
        assertEquals(1, frag_Inx_Buy.list_view_inx.getAdapter().getCount() - 1);
        assertEquals(1, frag_Inx_New.list_view_inx.getAdapter().getCount() - 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theNextPageOfNewCarsShowsItsPhotos() throws Exception {
        // Eleven new-car posts, each with one photo, so the bottom pull must bring the eleventh as
        // a second page.
        for (int i = 1; i <= 11; i++) {
            JSONObject in = new JSONObject().put("sPOST_TYP", "2").put("sCRE_MB", "2").put("sSHOW_TAG", "0")
                    .put("sTYP_M", "01").put("sTYP_D", "0101").put("sTIT", "新車 " + i);
            for (String key : new String[]{"sLOC", "sYEAR", "sMIL", "sCOL1", "sCOL2", "sPRICE", "sCCT"}) {
                in.put(key, "");
            }
            Map<String, String> form = new HashMap<>();
            form.put("IMG_LS", "[{\"INX\":\"1\",\"FILE_NAM\":\"/a.jpg\"}]");
            form.put("IMG1", "AQID");
            server.run("MBL_CAR_INS.php", in, form);
        }
        IndexActivity index = home();
        ((ViewPager) index.findViewById(R.id.view_pager)).setCurrentItem(2);
        AppHost.settle();
        index.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        AppHost.settle();
        assertEquals(11, frag_Inx_New.list_view_inx.getAdapter().getCount() - 1);
        // inx_image_url is a private static map from string keys to URL lists. Every list's first
        // URL, on either page, must read back exactly the bytes asserted.
        Field field = frag_Inx_New.class.getDeclaredField("inx_image_url");
        field.setAccessible(true);
        for (List<String> urls : ((Map<String, List<String>>) field.get(null)).values()) {
            try (InputStream photo = new URL(urls.get(0)).openStream()) {
                assertArrayEquals(urls.get(0), new byte[]{1, 2, 3}, photo.readAllBytes());
            }
        }
    }
}
