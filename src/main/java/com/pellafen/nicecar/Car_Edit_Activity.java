/*
 * Supplies HostActivity with a new frag_Car_Edit, kept in the static field of so that send() and
 * showPhotos() reach the form. tmpavity is set first because super.onCreate makes the fragment.
 */
package com.pellafen.nicecar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pellafen.nicecar.fragments.frag_Car_Edit;

/**
 * Hosts frag_Car_Edit, the form that edits the post Main.INX_CAR_DT/NO; FormActivity sends it
 * and updates its photos.
 */
public class Car_Edit_Activity extends FormActivity {
    public static frag_Car_Edit of = null;
    public static Activity tmpavity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tmpavity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment makeFragment() {
        of = new frag_Car_Edit();
        return of;
    }

    @Override
    protected void send() {
        of.send_evn();
    }

    @Override
    protected void showPhotos() {
        // The form's adapter stays null until the form builds it, and onResume can come before
        // that.
        if (of.adapter != null) {
            of.adapter.update();
        }
    }
}
