/*
 * Screen that reads an organization code from its launch intent and wires two buttons, each of
 * which starts another screen with that code attached. onCreate must set the layout and read the
 * extras before setupClickListeners runs, because the listeners look up views in that layout and
 * the launch methods read organizationCode at click time. View lookups go through findViewCached,
 * which remembers findViewById results by id.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;

import com.britera.sucworld.utils.DebugLog;

import java.util.HashMap;

public final class SaAutoAttendanceView extends AppCompatActivity {
   /**
    * Stays null unless onCreate finds extras; in that case null is what gets forwarded to both
    * follow-on screens.
    */
   private String organizationCode;
   private HashMap viewCache;

   /**
    * Static hooks that the anonymous listeners call, so the click handling stays separate from the
    * listener objects.
    */
   public static final void onReportsClick(SaAutoAttendanceView activity) {
      activity.openReportsDateSelection();
   }

   public static final void onClassMappingClick(SaAutoAttendanceView activity) {
      activity.openClassMappingSelection();
   }

   private final void setupClickListeners() {
      this.findViewCached(ViewIds.smartClassMappingBtnField).setOnClickListener(new View.OnClickListener() {
         public final void onClick(View it) {
            SaAutoAttendanceView.onClassMappingClick(SaAutoAttendanceView.this);
         }
      });
      this.findViewCached(ViewIds.reportsBtnField).setOnClickListener(new View.OnClickListener() {
         public final void onClick(View it) {
            SaAutoAttendanceView.onReportsClick(SaAutoAttendanceView.this);
         }
      });
   }

   private final void openReportsDateSelection() {
      Intent intent = new Intent(this, SaSmartAttendanceReportsDateSelectionView.class);
      intent.putExtra("OrganizationCode", this.organizationCode);
      intent.putExtra("CategoryID", 2);
      this.startActivity(intent);
   }

   private final void openClassMappingSelection() {
      Intent intent = new Intent(this, SaSmartClassMappingClassSelectionView.class);
      intent.putExtra("OrganizationCode", this.organizationCode);
      this.startActivity(intent);
   }

   /**
    * Creates the map on first use, then returns the stored view for the id or looks it up once and
    * stores it. A lookup that finds nothing stores null, so that id is searched again on the next
    * call.
    */
   public View findViewCached(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.sa_auto_attendance_view);
      DebugLog.logInfo("Activity", "SaAutoAttendanceView");
      Intent intent = this.getIntent();
      Bundle extras = intent.getExtras();
      if (extras != null) {
         this.organizationCode = extras.getString("OrganizationCode");
      }

      this.setupClickListeners();
   }
}
