package com.pellafen.nicecar;

import android.view.Menu;
import android.view.MenuItem;

/**
 * A screen that hosts a car form, posting or editing: its send action sends the form, and back
 * from the album or the gallery its photo grid shows what Bimp now holds.
 */
abstract class FormActivity extends HostActivity {

    /** Runs the form's send_evn(). */
    protected abstract void send();

    /** Updates the form's photo grid, once the form has made it. */
    protected abstract void showPhotos();

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return, so photos added in the album or dropped in the gallery show.
        showPhotos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.car_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items, Up included, fall to HostActivity, which handles Up as back.
        if (item.getItemId() == R.id.car_send) {
            send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
