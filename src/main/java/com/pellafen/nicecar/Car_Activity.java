/*
 * Supplies HostActivity with a new frag_Car, kept in the static field of so that send() and
 * showPhotos() reach the form. tmpavity is set first because super.onCreate makes the fragment.
 */
package com.pellafen.nicecar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pellafen.nicecar.fragments.frag_Car;

/**
 * Hosts frag_Car, the form that posts a car; FormActivity sends it and updates its photos.
 */
public class Car_Activity extends FormActivity {
    public static frag_Car of = null;
    public static Activity tmpavity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tmpavity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment makeFragment() {
        of = new frag_Car();
        return of;
    }

    @Override
    protected void send() {
        of.send_evn();
    }

    @Override
    protected void showPhotos() {
        // The form's adapter is null until the form builds it, and onResume can come before that.
        if (of.adapter != null) {
            of.adapter.update();
        }
    }
}
