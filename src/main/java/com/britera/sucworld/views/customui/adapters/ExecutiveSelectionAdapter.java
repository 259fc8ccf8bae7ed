/*
 * Feeds an AdapterView with rows that show either an executive login (name plus login code) or a
 * named code (name only, in black, normal style). getView recycles row views through a holder
 * stored as the view's tag. On first inflation it saves the name field's original colors and
 * typeface. That lets a row last used for a NamedCode be restored when it later shows an
 * ExecutiveLogin.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ExecutiveLogin;
import com.britera.sucworld.models.NamedCode;

import java.util.List;

public class ExecutiveSelectionAdapter
  extends BaseAdapter
{
  private LayoutInflater inflater;
  private List<Object> items;

  public ExecutiveSelectionAdapter(Context context, Object dataList)
  {
    this.inflater = LayoutInflater.from(context);
    // This is an unchecked cast: the object passed must be a List, or this throws
    // ClassCastException. Elements may be ExecutiveLogin, NamedCode or anything else.
    this.items = ((List)dataList);
  }

  @Override
  public int getCount()
  {
    return this.items.size();
  }

  @Override
  public Object getItem(int position)
  {
    return this.items.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // Ids are positions, so they do not stay with an item if the list changes.
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent)
  {
      ExecutiveSelectionViewHolder holder = null;
      if (view == null) {
          holder = new ExecutiveSelectionViewHolder();
          view = this.inflater.inflate(R.layout.executive_selection_items, parent, false);
          holder.codeField = (TextView) view.findViewById(R.id.executive_code_field);
          holder.nameField = (TextView) view.findViewById(R.id.executive_name_field);
          // Captured from the freshly inflated layout before any binding alters them; these are
          // the defaults restored for ExecutiveLogin rows.
          holder.nameColors = holder.nameField.getTextColors();
          holder.nameTypeface = holder.nameField.getTypeface();
          view.setTag(holder);
      } else {
          holder = (ExecutiveSelectionViewHolder) view.getTag();
      }

      Object record = this.items.get(position);
      // Items that are neither ExecutiveLogin nor NamedCode leave the recycled row exactly as it
      // was.
      if ((record instanceof ExecutiveLogin)) {
          ExecutiveLogin executiveLogin = (ExecutiveLogin) record;
          holder.nameField.setText(executiveLogin.getName());
          holder.codeField.setText(executiveLogin.getLoginName());
          // Visibility, color and typeface are set in each branch because a recycled view may
          // still carry the other kind's settings.
          holder.codeField.setVisibility(View.VISIBLE);
          holder.nameField.setTextColor(holder.nameColors);
          holder.nameField.setTypeface(holder.nameTypeface);
      } else if (record instanceof NamedCode) {
          NamedCode aCode = (NamedCode) record;
          holder.nameField.setText(aCode.getName());
          holder.codeField.setVisibility(View.GONE);
          holder.nameField.setTextColor(Color.BLACK);
          // A null family with NORMAL gives the default typeface in plain style.
          holder.nameField.setTypeface((Typeface) null, Typeface.NORMAL);
      }

      return view;
  }

  public class ExecutiveSelectionViewHolder {
    TextView codeField;
    TextView nameField;
    ColorStateList nameColors;
    Typeface nameTypeface;
  }
}
