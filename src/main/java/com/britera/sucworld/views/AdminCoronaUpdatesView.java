/*
 * Screen with two buttons that both open the corona state screen; they differ only in the
 * IsDistrictsSelected value they pass. setContentView must run before setupClickListeners, because
 * the buttons are fetched through findCachedView. findCachedView stores findViewById results in a
 * map that is created on first use.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.utils.DebugLog;

import java.util.HashMap;

public final class AdminCoronaUpdatesView extends AppCompatActivity {
   /**
    * Each button sets this just before openCoronaStateView reads it: false for the state button,
    * true for the district button.
    */
   private boolean isDistrictsSelected;
   private HashMap viewCache;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.admin_corona_updates_view);
      DebugLog.logInfo("Activity", AdminCoronaUpdatesView.class.getSimpleName());
      this.setupClickListeners();
   }

   private void openCoronaStateView() {
      Intent intent = new Intent(this, AdminCoronaStateView.class);
      intent.putExtra("IsDistrictsSelected", this.isDistrictsSelected);
      this.startActivity(intent);
   }

   private void setupClickListeners() {
      ((Button)this.findCachedView(ViewIds.coronaStateBtnField)).setOnClickListener(new View.OnClickListener() {
         public final void onClick(View it) {
            AdminCoronaUpdatesView.this.isDistrictsSelected = false;
            AdminCoronaUpdatesView.this.openCoronaStateView();
         }
      });
      ((Button)this.findCachedView(ViewIds.coronaDistrictBtnField)).setOnClickListener(new View.OnClickListener() {
         public final void onClick(View it) {
            AdminCoronaUpdatesView.this.isDistrictsSelected = true;
            AdminCoronaUpdatesView.this.openCoronaStateView();
         }
      });
   }

   /**
    * Looks the view up only on the first request for an id and keys the map by the boxed id. If
    * findViewById returns null, that null is stored but treated as a miss, so the next call looks
    * the view up again.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view;
      if ((View)this.viewCache.get(id) == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      } else {
         view = (View)this.viewCache.get(id);
      }

      return view;
   }

}
