/*
 * Feeds data messages straight into MyFirebaseMessagingService and reads back the notification it
 * posts under the message id. Each test then launches the app with the intent that notification
 * saves, to see where a tap lands. Cars and comments are stored on the server first through post
 * and server.run, so the screens opened by a tap have data to load. The sound test flips
 * UserData's sound switch between two deliveries.
 */
package com.pellafen.nicecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pellafen.Main;
import com.pellafen.UserData;
import com.pellafen.service.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Push messages: the notification, its sound by the settings switch, and where tapping it leads. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends WithBackend {
    @Before
    public void setUp() throws Exception {
        server.addMember("1000001", "FB", "Alice Chen", "0", "alice@example.com", "", "t");
        signedIn("1000001");
    }

    /** Delivers a message with this id and car, and gives the notification it shows. */
    private static Notification deliver(String id, String carSeq) {
        // The id must parse as an int, because the notification is looked up under it: "-31" gives
        // notification -31.
        Map<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("car_seq", carSeq);
        data.put("title", "NiceCar");
        data.put("message", "有人留言");
        // A fresh service is built and created for each delivery, and the RemoteMessage carries
        // only this data map.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(Integer.parseInt(id));
    }

    private static Intent tap(Notification n) {
        // Reads the intent that the PendingIntent wraps, so a test can launch it without firing
        // the PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aCarMessageOpensThatCarsDetailAfterTheFirstLoad() throws Exception {
        String seq = post("1", "0", "0", "01", "0101", "Altis");
        Notification n = deliver("12", seq);
        assertEquals("NiceCar", shadowOf(n).getContentTitle().toString());
        // The tap targets InitActivity, so launching it runs the start chain before the car detail
        // screen appears.
        assertEquals(InitActivity.class.getName(), tap(n).getComponent().getClassName());

        Activity screen = AppHost.launch(tap(n));
        assertTrue(screen instanceof Car_Dtl_Activity);
        // Main.INX_CAR_SEQ must hold the message's car_seq once the detail screen is up.
        assertEquals(seq, Main.INX_CAR_SEQ);
    }

    @Test
    public void aCommentMessageOpensTheCarsCommentsToo() throws Exception {
        String seq = post("1", "0", "0", "01", "0101", "Altis");
        // Stores a comment by member "1" on the car, so the comment list has a row to show.
        server.run("MBL_CAR_MSG.php", new JSONObject().put("sCAR_SEQ", seq).put("sMB_SEQ", "1").put("sCCT", "還在嗎？"),
                new HashMap<>());
        // Id -31 opens the detail screen with its comment list already visible and the toggle
        // showing its hide text.
        Activity screen = AppHost.launch(tap(deliver("-31", seq)));
        assertTrue(screen instanceof Car_Dtl_Activity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_view_inx_msg).getVisibility());
        assertEquals("隱藏留言", ((TextView) screen.findViewById(R.id.txt_msg_event)).getText().toString());
    }

    @Test
    public void aMessageWithAShortUnknownIdOpensTheHomeScreen() throws Exception {
        // Id 7 matches no known kind, so the tap falls back to the home screen.
        assertTrue(AppHost.launch(tap(deliver("7", ""))) instanceof IndexActivity);
    }

    @Test
    public void aFriendMessageOpensTheFriendsTab() throws Exception {
        // Main.sys_id_typ[0] is the id sent for a friend message; the home screen then opens on
        // page index 3, the fourth tab.
        Activity screen = AppHost.launch(tap(deliver(Main.sys_id_typ[0], "")));
        assertTrue(screen instanceof IndexActivity);
        assertEquals(3, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void theSoundFollowsTheSettingsSwitch() {
        // The sound URI names the raw resource by its numeric id; the next line pins
        // R.raw.push_sound to that id, so this string check tests the right resource.
        assertEquals("android.resource://com.pellafen.nicecar/2131165184", deliver("1", "").sound.toString());
        assertEquals(R.raw.push_sound, 2131165184);
        // With the switch off, the next notification carries no sound at all, not a default one.
        UserData.setPMSG_SOUND(false);
        assertNull(deliver("2", "").sound);
    }
}
