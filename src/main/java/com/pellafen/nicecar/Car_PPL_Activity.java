/*
 * Supplies HostActivity with a new frag_Car_PPL, setting the static tmpavity first because
 * super.onCreate makes the fragment at once.
 */
package com.pellafen.nicecar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pellafen.nicecar.fragments.frag_Car_PPL;

/**
 * Hosts frag_Car_PPL: the likers of the post Main.INX_CAR_SEQ.
 */
public class Car_PPL_Activity extends HostActivity {
    public static Activity tmpavity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tmpavity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment makeFragment() {
        return new frag_Car_PPL();
    }
}
