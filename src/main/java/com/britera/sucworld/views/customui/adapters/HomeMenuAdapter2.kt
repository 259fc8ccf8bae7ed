/*
 * Binds a fixed list of mixed menu models to rows of an icon plus a label in a RecyclerView, and
 * reports icon taps to a LoadListener. onCreateViewHolder inflates one shared row layout for every
 * position. onBindViewHolder tests the item's runtime type against a chain of `is` checks and
 * takes the first match. Nearly every branch turns the item's image name into a drawable id with
 * Resources.getIdentifier and shows menuName. MenuEntry5 instead resolves its label through
 * AppUtils.getStringByName, and OptionItem passes its position field straight to setImageResource.
 * The listener is optional and can be set at any time, since taps read it only when they happen.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.AdministrationMenuItem
import com.britera.sucworld.models.ClassMenuCard
import com.britera.sucworld.models.ClassMenuItem
import com.britera.sucworld.models.ClassMenuItem2
import com.britera.sucworld.models.ClassMenuItem3
import com.britera.sucworld.models.HomeMenuItem
import com.britera.sucworld.models.MenuCard
import com.britera.sucworld.models.MenuCard2
import com.britera.sucworld.models.MenuCard3
import com.britera.sucworld.models.MenuData
import com.britera.sucworld.models.MenuEntry
import com.britera.sucworld.models.MenuEntry2
import com.britera.sucworld.models.MenuEntry3
import com.britera.sucworld.models.MenuEntry4
import com.britera.sucworld.models.MenuEntry5
import com.britera.sucworld.models.MenuEntry6
import com.britera.sucworld.models.MenuGridItem
import com.britera.sucworld.models.MenuItem2
import com.britera.sucworld.models.MenuItem3
import com.britera.sucworld.models.MenuItem4
import com.britera.sucworld.models.MenuItem5
import com.britera.sucworld.models.MenuItem6
import com.britera.sucworld.models.MenuLink
import com.britera.sucworld.models.MenuLink2
import com.britera.sucworld.models.MenuOption
import com.britera.sucworld.models.MenuTile
import com.britera.sucworld.models.MenuTile3
import com.britera.sucworld.models.MenuTile4
import com.britera.sucworld.models.OptionItem
import com.britera.sucworld.models.PrintingMenuItem
import com.britera.sucworld.models.ScreenPrintingMenuItem
import com.britera.sucworld.utils.AppUtils

/**
 * context supplies the resources and package name for drawable lookups. dataList is read-only and
 * has no setter, so changing the menu means building a new adapter. Elements are typed Any, so
 * nothing checks at compile time that an element is one of the handled models.
 */
class HomeMenuAdapter2(private val context: Context, private val dataList: List<Any>) : RecyclerView.Adapter<HomeMenuAdapter2.MenuViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Null until setInterfaceListener runs. While it is null, icon taps do nothing because of the
     * safe call in the click handler.
     */
    private var listener:LoadListener?=null

    /**
     * Replacing the listener affects rows already bound, because each click handler looks up this
     * field at tap time rather than capturing it.
     */
    fun setInterfaceListener(interfaceListener: LoadListener) {
        listener = interfaceListener
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(viewHolderItem: MenuViewHolder, position: Int) {
        // The position is stored on the icon so the click lambda reads the index this holder was
        // last bound to. A recycled holder gets a new tag on rebind, so a tap reports the item
        // currently shown. Only the icon gets a handler, so tapping the label does nothing here.
        viewHolderItem.iconView?.tag=position
        viewHolderItem.iconView?.setOnClickListener {
            val tappedPosition=it.tag as Int
            // The raw model object goes to the listener, so the receiver has to check its type the
            // same way this method does. For example, a tap on row 3 whose element is a MenuLink
            // delivers that MenuLink.
            listener?.onResult(dataList[tappedPosition])
        }
        val item = dataList[position]
        // The first matching branch wins. If one listed model extends another, it is handled by
        // whichever check comes earlier. An element whose type no branch names leaves the icon and
        // label as the recycled holder last set them.
        if(item is HomeMenuItem)
        {
            // getIdentifier looks the drawable up by name. For example, item.image "home_icon"
            // resolves to the drawable named home_icon in this app's package. A name with no
            // matching drawable returns 0, and that 0 is passed on to setImageResource.
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName
        }
        else if(item is MenuEntry5)
        {
            // The icon lookup matches the other branches. Only the label differs: menuName is
            // passed by name to AppUtils.getStringByName.
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            // The label is resolved before the text view is checked.
            val menuName = AppUtils.getStringByName(context,item.menuName)
            // Unlike the other branches, the text shown is whatever getStringByName returns, not
            // menuName itself.
            viewHolderItem.textView?.text = menuName


        }
        else if(item is MenuOption)
        {
            // MenuOption and the branches after it repeat the same two steps: drawable from image
            // and label from menuName. They differ only in which type check they follow.
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName
        }
        else if(item is ClassMenuItem)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName
        }
        else if(item is MenuCard2)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName
        }
        else if(item is MenuLink2)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName
        }

        else if(item is MenuEntry6)
        {
            // Each branch reads image and menuName through its own smart-cast type, which is why
            // the identical lookup is written out once per model.
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName
        }

        else if(item is MenuCard3)
        {

            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName
        }

        else if(item is MenuLink)
        {

            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName


        }
        else if(item is MenuEntry4)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName


        }
        else if(item is ClassMenuItem2)
        {
            // The lookups run on every bind, so scrolling repeats getIdentifier for each newly
            // bound row rather than caching the id.
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName
        }else if(item is MenuGridItem)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName
        }else if(item is AdministrationMenuItem)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName
        }
        else if(item is MenuItem4)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName
        }
        else if(item is MenuItem2)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName
        }

        else if(item is MenuEntry)
        {
            // MenuEntry is checked after MenuEntry4, MenuEntry5 and MenuEntry6, and before
            // MenuEntry3 and MenuEntry2. Reordering the checks can change which branch handles an
            // element that passes more than one of them.
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName
        }
        else if(item is PrintingMenuItem)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName

        }

        else if(item is MenuEntry3)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName

        }
        else if(item is ScreenPrintingMenuItem)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName
        }
        else if(item is MenuItem3)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName

        }
        else if(item is MenuData)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName


        }
        else if(item is MenuEntry2)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName

        }
        else if(item is ClassMenuCard)
        {

            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName

        }
        else if(item is MenuItem5)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName

        }
        else if(item is MenuCard)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName

        }
        else if(item is MenuTile)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName


        }
        else if(item is MenuTile4)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName

        }
        else if(item is ClassMenuItem3)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName

        }
        else if(item is MenuTile3)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName

        }
        else if(item is MenuItem6)
        {
            val imgResource = context.resources.getIdentifier(item.image, "drawable", context.packageName)
            viewHolderItem.iconView?.setImageResource(imgResource)
            viewHolderItem.textView?.text = item.menuName

        }else if(item is OptionItem)
        {
            // OptionItem is the only branch with no name lookup. Its position field is used
            // directly as the image resource id, and name, not menuName, supplies the label. So
            // position has to hold a drawable id here, not a list index.
            viewHolderItem.iconView?.setImageResource(item.position)
            viewHolderItem.textView?.text = item.name
        }
    }

    /**
     * getItemViewType is not overridden, so every position gets the same layout and viewType goes
     * unused.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {

        val view = inflater.inflate(R.layout.home_menu_list_items, parent, false)
        return MenuViewHolder(view)

    }

    /**
     * view!! throws a NullPointerException if a null view is passed. Either lookup returns null
     * when the row layout lacks that ViewIds id, which is why binding reaches both views through
     * safe calls.
     */
    inner class MenuViewHolder(view:View?) : RecyclerView.ViewHolder(view!!) {
        val iconView = itemView.findViewById<ImageView>(ViewIds.home_menu_image_icon)
        val textView = itemView.findViewById<TextView>(ViewIds.home_menu_text_field)
    }

}
