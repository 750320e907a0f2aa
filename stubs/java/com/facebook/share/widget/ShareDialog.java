// Stand-in for the Facebook SDK's ShareDialog (share service, not rebuilt): records what is shared,
// with no network.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    /** Everything shown so far, in order. */
    public static final List<ShareContent> shared = new ArrayList<>();

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> type) {
        return true;
    }

    public static void show(Activity activity, ShareContent content) {
        shared.add(content);
    }
}
