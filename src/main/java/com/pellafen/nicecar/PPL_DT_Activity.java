/*
 * Supplies HostActivity with a new frag_PPL_DT, setting the static tmpavity first because
 * super.onCreate makes the fragment straight away.
 */
package com.pellafen.nicecar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pellafen.nicecar.fragments.frag_PPL_DT;

/**
 * Hosts frag_PPL_DT: the profile and posts of the member Main.PPL_DT_MB_SEQ.
 */
public class PPL_DT_Activity extends HostActivity {
    public static Activity tmpavity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tmpavity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment makeFragment() {
        return new frag_PPL_DT();
    }
}
