/*
 * RecyclerView adapter for a home-screen menu of tiles, each with an icon and a label. The list
 * may hold MenuTile2, DashboardMenuItem or TeacherMenuItem items, and onBindViewHolder treats all
 * three the same way: it turns the item's image name into a drawable resource id and sets its menu
 * name as the label. The holder looks up its icon and text views once, and a null list counts as
 * empty.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.DashboardMenuItem;
import com.britera.sucworld.models.MenuTile2;
import com.britera.sucworld.models.TeacherMenuItem;

import java.util.List;

public final class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.HomeMenuViewHolder> {
   /**
    * Used while binding to resolve drawable names against this app's package.
    */
   private final Context context;
   private final LayoutInflater inflater;
   private final List<?> items;
   @Override
   public HomeMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new HomeMenuViewHolder(this.inflater.inflate(R.layout.home_menu_list_items, parent, false));
   }

   @Override
   public void onBindViewHolder(HomeMenuViewHolder viewHolder, int position) {
      int imgId;
      Object data = ( items != null ? items.get(position) : null );
      if (data instanceof MenuTile2) {
         // getIdentifier finds a drawable by its resource name at run time, so getImage must
         // return a bare resource name such as "ic_home" for res/drawable/ic_home.png; a name with
         // no matching drawable gives 0.
         imgId = context.getResources().getIdentifier(((MenuTile2) data).getImage(), "drawable", context.getPackageName());
         ImageView iconView = viewHolder.getIconView();
         if (iconView != null) {
            iconView.setImageResource(imgId);
         }

         TextView textView = viewHolder.getTextView();
         if (textView != null) {
            textView.setText(((MenuTile2)data).getMenuName());
         }
      } else if (data instanceof DashboardMenuItem) {
         imgId = context.getResources().getIdentifier(((DashboardMenuItem)data).getImage(), "drawable", context.getPackageName());
         ImageView iconView = viewHolder.getIconView();
         if (iconView != null) {
            iconView.setImageResource(imgId);
         }

         TextView textView = viewHolder.getTextView();
         if (textView != null) {
            textView.setText(((DashboardMenuItem)data).getMenuName());
         }
      } else {
         // An item that is none of the three types leaves the holder showing whatever it was last
         // bound to.
         if (data instanceof TeacherMenuItem) {
            imgId = context.getResources().getIdentifier(((TeacherMenuItem)data).getImage(), "drawable", context.getPackageName());
            ImageView iconView = viewHolder.getIconView();
            if (iconView != null) {
               iconView.setImageResource(imgId);
            }
            TextView textView = viewHolder.getTextView();
            if (textView != null) {
               textView.setText(((TeacherMenuItem)data).getMenuName());
            }

         }

      }
   }
   
   @Override
   public int getItemCount() {
      return (this.items != null ? this.items.size() : 0);
   }

   public HomeMenuAdapter( Context context,  List<?> items) {
      super();
      this.context = context;
      this.items = items;
      this.inflater = LayoutInflater.from(context);
   }

   public final class HomeMenuViewHolder extends RecyclerView.ViewHolder{
      private final ImageView iconView;
      private final TextView textView;
      public final ImageView getIconView() {
         return iconView;
      }

      public final TextView getTextView() {
         return this.textView;
      }

      public HomeMenuViewHolder( View itemView) {
         super(itemView);
         // The ids come from ViewIds; a lookup yields null if home_menu_list_items lacks that id,
         // and the bind method checks for this.
         this.iconView =(ImageView) itemView.findViewById(ViewIds.home_menu_image_icon);
         this.textView =(TextView) itemView.findViewById(ViewIds.home_menu_text_field);
      }
   }

   /**
    * Returns the adapter's own list and not a copy, so callers share the same items the adapter
    * binds from.
    */
   public final List<?> getItems() {
      return this.items;
   }
}
