// Stand-in for the Facebook SDK's CallbackManager (sign-in service, not rebuilt): the stand-in
// signs in without another activity, so there is no result to hand on.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Always false here, while the SDK returns true when a registered callback handles the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
