/*
 * Home menu screen for a school-level login. onCreate stores the session values from the launch
 * intent and prepares the grid list. It then reads a bundled JSON asset on an IO thread and, back
 * on the main thread, parses it and picks the item list that fits the role id. A tap on a tile is
 * routed by the tile's type to a handler that either asks to log out or starts the activity whose
 * simple name the tile carries, passing on the session values. The list, adapter and cached views
 * are shared between these steps through instance fields.
 */
package com.britera.sucworld.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.DashboardMenuItem;
import com.britera.sucworld.models.MenuTile2;
import com.britera.sucworld.models.SchoolDirectorData;
import com.britera.sucworld.models.TeacherMenuItem;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.AutoFitGridLayoutManager;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.SpacingItemDecoration;
import com.britera.sucworld.views.customui.adapters.HomeMenuAdapter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.text.StringsKt;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public final class TSchoolsHomeView extends AppCompatActivity {
   private String districtName;
   private int districtCode = -1;
   /**
    * Chooses the menu in applyMenuItems: 1 and 2 show director items, 10 shows model items, and
    * any other value falls to the management type check. It stays -1 only when the intent has no
    * extras, since Bundle.getInt gives 0 for a missing key.
    */
   private int roleId = -1;
   private String uniqueCode;
   private String managementType;
   private boolean isEditable = true;
   private String password;
   /**
    * Set only by applyMenuItems; the click listener reads it on each tap and ignores taps while it
    * is null.
    */
   private HomeMenuAdapter adapter;
   private HashMap viewCache;

   // Reads the menu asset off the main thread and fills the list with it.
   private final void loadDirectors() {
      // If the asset read returns null, RxJava 2 reports that as an error rather than an item, and
      // onError does nothing, so the list stays empty.
      io.reactivex.Observable.fromCallable(new Callable<String>() {
         public final String call() {
            return TSchoolsHomeView.this.readDirectorsAsset();
         }
      }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
         public void onComplete() {
         }

         public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            if(disposable.isDisposed()) {
               disposable.dispose();
            }

         }

         public void onNext(String result) {
            // An empty asset string is dropped here as well, leaving the list without an adapter.
            if(!TextUtils.isEmpty(result)) {
               TSchoolsHomeView.this.applyMenuItems(result);
            }

         }

         public void onError(Throwable error) {
         }
      });
   }

   private final String readDirectorsAsset() {
      AssetManager assetManager = this.getAssets();

      String json;
      // try-with-resources closes the asset stream on both paths; any open, read or decode failure
      // yields null.
      try (InputStream stream = assetManager.open("tschool_directors_items.json")) {
         StringWriter writer = new StringWriter();
         org.apache.commons.io.IOUtils.copy(stream, writer, "UTF-8");
         json = writer.toString();
      } catch (Exception exception) {
         json = null;
      }

      return json;
   }

   private final void setupList() {
      AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager(this, 300);
      RecyclerView menuList = (RecyclerView)this.findCachedView(ViewIds.menuItemsListField);
      if(menuList != null) {
         menuList.setLayoutManager(layoutManager);
      }

      // Each later call returns the same RecyclerView from the view cache, so every step
      // configures one list.
      RecyclerView animatedList = (RecyclerView)this.findCachedView(ViewIds.menuItemsListField);
      animatedList.setItemAnimator(new DefaultItemAnimator());
      ((RecyclerView)this.findCachedView(ViewIds.menuItemsListField)).addItemDecoration(new SpacingItemDecoration(10));
      ((RecyclerView)this.findCachedView(ViewIds.menuItemsListField)).setHasFixedSize(false);
      ((RecyclerView)this.findCachedView(ViewIds.menuItemsListField)).addOnItemTouchListener(new RecyclerItemClickListener(this, (RecyclerView)this.findCachedView(ViewIds.menuItemsListField), new RecyclerItemClickListener.OnItemClickListener() {
         public void onItemClick(View view, int position) {
            HomeMenuAdapter menuAdapter = TSchoolsHomeView.this.adapter;
            Object item;
            if(menuAdapter != null) {
               List items = menuAdapter.getItems();
               if(items != null) {
                  // The position indexes the adapter's current item list; tile types are checked
                  // in order, and a tap on any other type is ignored.
                  item = items.get(position);
                  if(item instanceof MenuTile2) {
                     TSchoolsHomeView.this.onDistrictSelected((MenuTile2)item);
                     return;
                  }

                  if(item instanceof DashboardMenuItem) {
                     TSchoolsHomeView.this.onModuleSelected((DashboardMenuItem)item);
                     return;
                  }

                  if(item instanceof TeacherMenuItem) {
                     TSchoolsHomeView.this.onClassSelected((TeacherMenuItem)item);
                     return;
                  }

                  return;
               }
            }
         }

         public void onItemLongClick(View view, int position) {
         }
      }));
   }

   private final void showLogoutDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(this.getString(R.string.dialog_message));
      builder.setMessage(this.getString(R.string.logout_message));
      // No closes the dialog through the shared listener; Yes starts the login screen first and
      // then dismisses.
      builder.setNegativeButton(this.getString(R.string.no_text), DismissClickListener.instance);
      builder.setPositiveButton(this.getString(R.string.yes_text), new DialogInterface.OnClickListener() {
         public final void onClick(DialogInterface dialog, int which) {
            TSchoolsHomeView.this.logoutSelected();
            dialog.dismiss();
         }
      });
      builder.show();
   }

   private final void onModuleSelected(DashboardMenuItem item) {
      String className = item.getClassName();
      Boolean isLogout = null;
      if(className != null) {
         // StringsKt.contains with ignoreCase false is case sensitive, so for example LogoutView
         // matches while logoutView does not.
         isLogout = StringsKt.contains(className, "Logout", false);
      }

      // A missing class name fails here, as in the original flow.
      if(isLogout.booleanValue()) {
         this.showLogoutDialog();
      } else {
         // The target is the package name plus .views. plus the tile's class name; with package
         // com.britera.sucworld and class name SurveyView it becomes
         // com.britera.sucworld.views.SurveyView. A class name that names no activity makes
         // startActivity throw.
         String targetClass = this.getPackageName() + ".views." + item.getClassName();
         Intent intent = new Intent();
         intent.setClassName(this.getPackageName(), targetClass);
         intent.putExtra("role_id", this.roleId);
         intent.putExtra("UniqueCode", this.uniqueCode);
         // OrganizationCode receives the same unique code, so the target can read either key.
         intent.putExtra("OrganizationCode", this.uniqueCode);
         intent.putExtra("IsEditable", this.isEditable);
         intent.putExtra("IsBackEnable", true);
         intent.putExtra("Password", this.password);
         this.startActivity(intent);
      }

   }

   private final void onClassSelected(TeacherMenuItem item) {
      String className = item.getClassName();
      Boolean isLogout = null;
      if(className != null) {
         isLogout = StringsKt.contains(className, "Logout", false);
      }

      if(isLogout.booleanValue()) {
         this.showLogoutDialog();
      } else {
         String targetClass = this.getPackageName() + ".views." + item.getClassName();
         // A fresh ClassDetails is sent as SelectedClassDetails, and ReceiverTypeID is always 5
         // from this handler.
         ClassDetails classDetails = new ClassDetails();
         Intent intent = new Intent();
         intent.setClassName(this.getPackageName(), targetClass);
         intent.putExtra("role_id", this.roleId);
         intent.putExtra("UniqueCode", this.uniqueCode);
         intent.putExtra("OrganizationCode", this.uniqueCode);
         intent.putExtra("IsEditable", this.isEditable);
         intent.putExtra("SelectedClassDetails", classDetails);
         intent.putExtra("ReceiverTypeID", 5);
         intent.putExtra("IsBackEnable", true);
         intent.putExtra("Password", this.password);
         this.startActivity(intent);
      }

   }

   private final void applyMenuItems(String json) {
      if(!TextUtils.isEmpty(json)) {
         // Gson maps the asset JSON onto SchoolDirectorData; each role branch then hands one of
         // its item lists to a new adapter.
         SchoolDirectorData data = new com.google.gson.Gson().fromJson(json, SchoolDirectorData.class);
         switch(this.roleId) {
         case 1:
            this.adapter = new HomeMenuAdapter(this, data.getSchoolDirectorItems());
            break;
         case 2:
            this.adapter = new HomeMenuAdapter(this, data.getSchoolDirectorItems());
            break;
         case 10:
            this.adapter = new HomeMenuAdapter(this, data.getSchoolDirectorModelItems());
            break;
         default:
            // For other roles a new adapter is built only when the management type equals TS MODEL
            // SCHOOLS exactly; otherwise the field keeps its old value, which is null on the first
            // load.
            if(TextUtils.equals(this.managementType, "TS MODEL SCHOOLS")) {
               this.adapter = new HomeMenuAdapter(this, data.getSchoolAdminItems());
            }
         }

         RecyclerView menuList = (RecyclerView)this.findCachedView(ViewIds.menuItemsListField);
         if(menuList != null) {
            menuList.setAdapter(this.adapter);
         }
      }

   }

   private final void onDistrictSelected(MenuTile2 item) {
      String className = item.getClassName();
      Boolean isLogout = null;
      if(className != null) {
         isLogout = StringsKt.contains(className, "Logout", false);
      }

      if(isLogout.booleanValue()) {
         this.showLogoutDialog();
      } else {
         String targetClass = this.getPackageName() + ".views." + item.getClassName();
         Intent intent = new Intent();
         intent.setClassName(this.getPackageName(), targetClass);
         intent.putExtra("role_id", this.roleId);
         intent.putExtra("UniqueCode", this.uniqueCode);
         // District tiles pass the district name and code instead of the editable and back flags
         // that the other tile types send.
         intent.putExtra("DistrictName", this.districtName);
         intent.putExtra("DistrictCode", this.districtCode);
         intent.putExtra("Password", this.password);
         this.startActivity(intent);
      }

   }

   private final void logoutSelected() {
      Intent intent = new Intent(this, LoginScreenView.class);
      // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above LoginScreenView when it is already
      // in the task, and EXIT true is passed along to it.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("EXIT", true);
      this.startActivity(intent);
   }

   // Looks up views by id once and keeps them for later calls.
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(id));
      // A null lookup result is cached as well, but get then yields null again, so the lookup
      // repeats next time.
      if(view == null) {
         view = this.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.tschools_home_view);
      DebugLog.logInfo("Activity", "TSchoolsHomeView");
      Intent intent = this.getIntent();
      Bundle extras = intent.getExtras();
      if(extras != null) {
         this.uniqueCode = extras.getString("UniqueCode");
         this.roleId = extras.getInt("role_id");
         this.districtName = extras.getString("DistrictName");
         this.districtCode = extras.getInt("DistrictCode");
         // The key contains a space, so the sender must use Management Type exactly for the role
         // fallback to match.
         this.managementType = extras.getString("Management Type");
         this.isEditable = extras.getBoolean("IsEditable");
         this.password = extras.getString("Password");
      }

      // setupList must come first so the RecyclerView has its layout manager, decoration and click
      // listener before the asynchronous load sets its adapter.
      this.setupList();
      this.loadDirectors();
   }
}
