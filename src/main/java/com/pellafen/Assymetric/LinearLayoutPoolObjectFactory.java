/*
 * Factory that builds a new LinearLayout from the held Context, with a null attribute set, on
 * every createObject call.
 */
package com.pellafen.Assymetric;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutPoolObjectFactory implements PoolObjectFactory<LinearLayout> {

    private final Context context;

    public LinearLayoutPoolObjectFactory(Context context) {
        this.context = context;
    }

    @Override
    public LinearLayout createObject() {
        LinearLayout ll = new LinearLayout(context, null);
        return ll;
    }

}
