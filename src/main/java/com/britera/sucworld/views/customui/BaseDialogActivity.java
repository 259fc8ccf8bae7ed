package com.britera.sucworld.views.customui;

import android.support.v7.app.AppCompatActivity;

import com.britera.sucworld.callbacks.LoadListener;

/**
 * Base of the screens that open dialog fragments and hear their results: the activity is the
 * dialogs' LoadListener. Subclasses override onResult for the results they act on.
 */
public class BaseDialogActivity extends AppCompatActivity implements LoadListener {

    @Override
    public void onStart2() {
    }

    @Override
    public void onResult(Object result) {
    }
}
