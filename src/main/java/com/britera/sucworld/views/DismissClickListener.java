/*
 * Shared, stateless dialog button listener whose only action is closing the dialog it was clicked
 * in.
 */
package com.britera.sucworld.views;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
   public static final DismissClickListener instance = new DismissClickListener();

   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
