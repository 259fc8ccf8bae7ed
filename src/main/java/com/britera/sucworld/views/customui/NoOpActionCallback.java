/*
 * Action mode callback whose onCreateActionMode returns false, which stops the text selection
 * action mode from starting; the other callbacks do nothing. The package-private constructor
 * limits creation to this package.
 */
package com.britera.sucworld.views.customui;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public final class NoOpActionCallback implements ActionMode.Callback {

    NoOpActionCallback() {
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    public void onDestroyActionMode(ActionMode mode) {
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }
}
