package com.pellafen.nicecar;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pellafen.Main;
import com.pellafen.nicecar.fragments.frag_Friends_Tsk;

/**
 * Hosts frag_Friends_Tsk: the Facebook friends who are members, to invite. The fragment reaches
 * this screen through Main.tmpavity, as FriendsActivity's does.
 */
public class Friends_Tsk_Activity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both set before super.onCreate, which makes the fragment; it reaches this screen through
        // Main.tmpavity.
        Main.ApplicationContext = getApplicationContext();
        Main.tmpavity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment makeFragment() {
        return new frag_Friends_Tsk();
    }
}
