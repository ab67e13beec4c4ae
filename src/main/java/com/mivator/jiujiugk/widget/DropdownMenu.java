/*
 * Builds a PopupWindow that holds a ListView of menu rows. The nested Builder collects either
 * plain strings or ModelMenu entries, plus a click listener, a background, a width and a text
 * color. create() sizes the popup from the screen size taken in the Builder constructor, fills the
 * list through an inner adapter, and wires clicks to call the listener and then dismiss. The
 * window subclass only forwards its constructors, and create() returns the popup without showing
 * it.
 */
package com.mivator.jiujiugk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMenu;

import java.util.ArrayList;

public class DropdownMenu extends PopupWindow {
    
    public DropdownMenu(Context context) {
        super(context);
    }

    public DropdownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropdownMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DropdownMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DropdownMenu() {
        super();
    }

    public DropdownMenu(View contentView) {
        super(contentView);
    }

    public DropdownMenu(int width, int height) {
        super(width, height);
    }

    public DropdownMenu(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public DropdownMenu(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * Holds settings until create(); each setter returns the Builder for chaining.
     */
    public static class Builder {

        private Context mContext;
        private String[] mstr_menu;
        private ArrayList<ModelMenu> mMenuList;
        private OnMenuItemClickListener mListener;
        private Drawable mDrawable;
        private int mMenuWidth;
        private int mTextColor;
        private int w,h;

        public Builder(Context context) {
            mContext = context;
            // -1000 marks that no text color was chosen, so rows keep the color from their layout.
            mTextColor = -1000;
            // The context must be an Activity or the cast throws; the screen size is taken once
            // here and used for the default width and for the height of long lists.
            w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            h = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        }

        public Builder setMenuItem(String[] menu) {
            this.mstr_menu = menu;
            return this;
        }

        /**
         * If a non-empty string array is also set, the array wins in create().
         */
        public Builder setMenuItem(ArrayList<ModelMenu> menu) {
            this.mMenuList = menu;
            return this;
        }

        public Builder setOnItemClickListener(OnMenuItemClickListener listener) {
            this.mListener = listener;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable drawable) {
            this.mDrawable = drawable;
            return this;
        }

        /**
         * 0 (never set) and -1 both select the default of a third of the screen width.
         */
        public Builder setWidth(int width) {
            this.mMenuWidth = width;
            return this;
        }

        public Builder setTextColor(int textcolor) {
            this.mTextColor = textcolor;
            return this;
        }

        public DropdownMenu create() {
            final DropdownMenu menu = new DropdownMenu(mContext);

            // Height wraps content unless there are more than five entries. Example: on a 1080 x
            // 1920 screen with six entries and no width set, the popup is 360 x 640.
            menu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            if (mMenuWidth == 0 || mMenuWidth == -1)
            menu.setWidth(w / 3);
            else
                menu.setWidth(mMenuWidth);
            if ((mstr_menu != null && mstr_menu.length > 5) || (mMenuList != null && mMenuList.size() > 5))
            menu.setHeight(h / 3);
            // Makes the popup take focus and receive touches outside its bounds.
            menu.setFocusable(true);
            menu.setOutsideTouchable(true);
            if (mDrawable != null) {
                menu.setBackgroundDrawable(mDrawable);
            } else {
                menu.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_black_round));
            }
            ListView listView = new ListView(mContext);
            listView.setVerticalScrollBarEnabled(false);
            // Strings are copied into a new list. If neither source has entries, no adapter is set
            // and the list shows nothing.
            if (mstr_menu != null && mstr_menu.length > 0) {
                ArrayList<String> items = new ArrayList<>();
                for (String m:mstr_menu){
                    items.add(m);
                }
                MenuItemAdapter menuItemAdapter = new MenuItemAdapter(mContext, items);
                listView.setAdapter(menuItemAdapter);
            } else if (mMenuList != null && mMenuList.size() > 0) {
                MenuItemAdapter menuItemAdapter = new MenuItemAdapter(mContext, mMenuList, 1);
                listView.setAdapter(menuItemAdapter);
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    // The listener runs before dismissal and gets the row view and its position in
                    // whichever source filled the list.
                    if (mListener != null)
                        mListener.onItemClick(view, position);
                    if (menu.isShowing())
                        menu.dismiss();
                }
            });

            menu.setContentView(listView);

            return menu;
        }

        /**
         * An inner class rather than a static one, so getView can read the Builder's mTextColor.
         * Type 0 reads list and type 1 reads mMenuList.
         */
        private class MenuItemAdapter extends BaseAdapter {

            private Context context;
            private ArrayList<String> list;
            private ArrayList<ModelMenu> mMenuList;
            private int type;

            public MenuItemAdapter(Context context, ArrayList<String> list) {
                this.context = context;
                this.list = list;
                this.type = 0;
            }
            /**
             * Sets type 1 whatever value is passed as the third argument.
             */
            public MenuItemAdapter(Context context, ArrayList<ModelMenu> list, int type) {
                this.context = context;
                this.mMenuList = list;
                this.type = 1;
            }
            @Override
            public int getCount() {
                // Returns 0 when the list for the current type is null.
                int size = 0;
                if (type == 0) {
                    if (list != null) {
                        size = list.size();
                    }
                } else {
                    if (mMenuList != null) {
                        size = mMenuList.size();
                    }
                }
                return size;
            }

            @Override
            public Object getItem(int position) {
                Object item = null;
                if (type == 0) {
                    if (list != null) {
                        item = list.get(position);
                    }
                } else {
                    if (mMenuList != null) {
                        item = mMenuList.get(position);
                    }
                }
                return item;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when given one; otherwise it inflates with no parent, so
                // the root's layout_ attributes in item_menu are not applied.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, null);
                }

                TextView textView = (TextView) convertView.findViewById(R.id.tv_text);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_menu);
                // Skipped while mTextColor still holds the -1000 marker.
                if (mTextColor !=-1000){
                    textView.setTextColor(mTextColor);
                }
                // Visibility is set on every bind because rows are reused. String rows hide the
                // icon, and ModelMenu rows show m.getImg() as a drawable resource.
                if (type == 0) {
                    imageView.setVisibility(View.GONE);
                    textView.setText(list.get(position));
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    ModelMenu m = mMenuList.get(position);
                    imageView.setImageResource(m.getImg());
                    textView.setText(m.getText());
                }


                return convertView;
            }

        }
    }

    /**
     * Called with the clicked row view and its position.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(View v, int position);
    }
}
