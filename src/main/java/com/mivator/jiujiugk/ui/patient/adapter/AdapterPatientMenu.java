/*
 * Feeds menu entries to a grid-style AdapterView. Each cell shows an icon resource, a title and a
 * badge. Cells are reused through the convertView and tag holder pattern. getList returns the same
 * backing list the adapter reads, so changes made through it appear once the cells are redrawn.
 */
package com.mivator.jiujiugk.ui.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelPatientMenu;

import java.util.List;

public class AdapterPatientMenu extends BaseAdapter{
    private List<ModelPatientMenu> list;

    private LayoutInflater mInflater;

    public AdapterPatientMenu(List<ModelPatientMenu> list, Context context){
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    public List<ModelPatientMenu> getList(){
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing; a negative position still goes
        // to list.get.
        if(position > list.size() - 1)
            return null;
        else
            return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow positions and are not tied to particular
        // entries when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        if(convertView == null){
            // Inflating with a null parent ignores the item layout's root layout params. The
            // holder is stored as the view's tag, so a recycled cell skips the findViewById
            // lookups.
            convertView = mInflater.inflate(R.layout.item_grid_menu, null);
            vHolder = new ViewHolder();
            vHolder.iv_menu = convertView.findViewById(R.id.iv_menu);
            vHolder.tv_menu = (TextView) convertView.findViewById(R.id.tv_menu);
            vHolder.point = (TextView) convertView.findViewById(R.id.tv_menu_point);
            convertView.setTag(vHolder);
        }else{
            vHolder = (ViewHolder) convertView.getTag();
        }
        ModelPatientMenu model = list.get(position);
        vHolder.iv_menu.setImageResource(model.getImg());
        vHolder.tv_menu.setText(model.getTitle_name());
        // Badge rules: a positive count shows the number (3 shows "3"), 0 hides the badge, and -1
        // shows "...". Any other negative value leaves the badge as the recycled cell last had it.
        if(model.getPoint_num()>0) {
            vHolder.point.setVisibility(View.VISIBLE);
            vHolder.point.setText(model.getPoint_num() + "");
        }else if (model.getPoint_num() == 0){
            vHolder.point.setVisibility(View.GONE);
        }else if (model.getPoint_num() == -1) {
            vHolder.point.setVisibility(View.VISIBLE);
            vHolder.point.setText("...");
        }
        return convertView;
    }

    private class ViewHolder{
        ImageView iv_menu;
        TextView tv_menu, point;
    }
}
