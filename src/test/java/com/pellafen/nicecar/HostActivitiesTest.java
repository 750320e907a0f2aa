/*
 * Builds each host activity fresh with Robolectric and checks that it shows a view from its
 * fragment's layout. It also checks that the static tmpavity field the host assigns is the new
 * instance; Friends_Tsk_Activity assigns Main.tmpavity instead. This class does not extend
 * WithBackend, so it sets Main's application context and web host itself before any activity is
 * built.
 */
package com.pellafen.nicecar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.pellafen.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each host screen sets its tmpavity and opens with its fragment's layout. */
@RunWith(RobolectricTestRunner.class)
public class HostActivitiesTest {

    private static Activity open(Class<? extends Activity> cls, int viewOfItsFragment) {
        Activity a = Robolectric.buildActivity(cls).setup().get();
        // The class name is the failure message, so a missing view names the screen at fault.
        assertNotNull(cls.getSimpleName(), a.findViewById(viewOfItsFragment));
        return a;
    }

    @Test
    public void eachHostOpensWithItsFragment() {
        Main.ApplicationContext = RuntimeEnvironment.getApplication();
        Main.webServerHost = "http://localhost:9/";
        assertSame(open(Car_Activity.class, R.id.noScrollgridview), Car_Activity.tmpavity);
        assertSame(open(Car_Edit_Activity.class, R.id.noScrollgridview), Car_Edit_Activity.tmpavity);
        assertSame(open(Car_PPL_Activity.class, R.id.list_view_ppl), Car_PPL_Activity.tmpavity);
        assertSame(open(PPL_DT_Activity.class, R.id.list_view_inx), PPL_DT_Activity.tmpavity);
        assertSame(open(Friends_Tsk_Activity.class, R.id.list_view_friends_tsk), Main.tmpavity);
    }
}
