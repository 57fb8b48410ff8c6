/*
 * Binds MenuData items to pop-up menu rows, each showing an icon drawable and a name. The list can
 * be swapped at any time through updateDates. Rows reuse their views through a ViewHolder kept in
 * the view's tag.
 */
package com.solnevik.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevik.R;
import com.solnevik.entity.MenuData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the title-bar pop-up menu (DialogActivity): the item's icon and name.
 */
public class MenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Never null: updateDates puts an empty list in place of null, so getCount can call size()
     * directly.
     */
    private List<MenuData> list = new ArrayList<MenuData>();

    public MenuAdapter(Context context, List<MenuData> list) {
        this.inflater = LayoutInflater.from(context);
        // The constructor goes through updateDates, so a null list passed here also becomes empty.
        updateDates(list);
    }

    public void updateDates(List<MenuData> list) {
        // The caller's list is kept by reference; notifyDataSetChanged then makes the attached
        // list redraw.
        this.list = list != null ? list : new ArrayList<MenuData>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MenuData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is created only together with a new view, so the tag of any recycled view is
        // always a ViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_menu, parent, false);
            holder = new ViewHolder();
            holder.menuPic = (ImageView) convertView.findViewById(R.id.menu_pic);
            holder.menuName = (TextView) convertView.findViewById(R.id.menu_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuData item = list.get(position);
        // The icon is set as a ready drawable, so no loading happens here.
        holder.menuPic.setImageDrawable(item.getMenuPic());
        holder.menuName.setText(item.getMenuName());
        return convertView;
    }

    static class ViewHolder {
        ImageView menuPic;
        TextView menuName;
    }
}
