/*
 * Toilet category screen that offers common and girls toilets and opens the detail screen for the
 * chosen one. onCreate reads the school code and edit flag from the launch intent and then wires
 * both buttons. Each button forwards those two values, plus a girls-selected flag, to
 * TSchoolToiletsTwoView.
 */
package com.britera.sucworld.views;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.utils.DebugLog;

import java.util.HashMap;

public final class TSchoolToiletsView extends AppCompatActivity {
   private String uniqueCode;
   /**
    * Stays true when the activity is started with no extras; with extras present but no IsEditable
    * key, Bundle.getBoolean gives false.
    */
   private boolean isEditable = true;
   private HashMap viewCache;

   private final void bindButtons() {
      Button commonButton = (Button)this.findCachedView(ViewIds.commonToiletsBtnField);
      // Each button is wired only if the layout contains it, so a layout without one of them
      // simply leaves that option inactive.
      if(commonButton != null) {
         commonButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
               TSchoolToiletsView.this.startTwoView(false);
            }
         });
      }

      Button girlsButton = (Button)this.findCachedView(ViewIds.girlsToiletsBtnField);
      if(girlsButton != null) {
         girlsButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
               TSchoolToiletsView.this.startTwoView(true);
            }
         });
      }

   }

   /**
    * Sends the values onCreate read; the flag is true from the girls button and false from the
    * common button.
    */
   private final void startTwoView(boolean isGirlsToiletsSelected) {
      Intent intent = new Intent(this, TSchoolToiletsTwoView.class);
      intent.putExtra("UniqueCode", this.uniqueCode);
      intent.putExtra("IsEditable", this.isEditable);
      intent.putExtra("IsGirlsToiletsSelected", isGirlsToiletsSelected);
      this.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
   }

   // Looks up views by id once and keeps them for later calls.
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // A null findViewById result is stored too, but get then returns null again, so the lookup
      // repeats on the next call.
      View view = (View)this.viewCache.get(Integer.valueOf(id));
      if(view == null) {
         view = this.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.tschool_toilets_view);
      DebugLog.logInfo("Activity", "TSchoolToiletsView");
      Intent intent = this.getIntent();
      Bundle extras = intent.getExtras();
      if(extras != null) {
         this.uniqueCode = extras.getString("UniqueCode");
         this.isEditable = extras.getBoolean("IsEditable");
      }

      this.bindButtons();
   }
}
