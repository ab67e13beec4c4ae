/*
 * Feeds a grid with one cell per image in the list the adapter was given, followed by an add cell
 * while fewer than mMaxCount images are chosen. The list is held by reference, so callers change
 * it in place and then refresh the adapter.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.GlideImageLoader;

import java.util.ArrayList;

/**
 * 选择图片的网格：已选的图片，之后一格为添加按钮（已到上限时不显示）
 */
public class AdapterImageGridView extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mImgs;
    private int mMaxCount;

    public AdapterImageGridView(Context context, ArrayList<String> imgs) {
        // With no limit the add cell always shows.
        this(context, imgs, Integer.MAX_VALUE);
    }

    public AdapterImageGridView(Context context, ArrayList<String> imgs, int maxCount) {
        mContext = context;
        mImgs = imgs;
        mMaxCount = maxCount;
    }

    @Override
    public int getCount() {
        // With a limit of 9: 3 images give 4 cells, the last being the add cell; 9 images give 9
        // cells and no add cell.
        return mImgs.size() < mMaxCount ? mImgs.size() + 1 : mImgs.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item, so null marks it.
        return position < mImgs.size() ? mImgs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_patient_img_item, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_img);
        // Both branches set the image, so a recycled cell never keeps a picture from an earlier
        // position.
        if (position < mImgs.size()) {
            GlideImageLoader.getInstance().displayImage(mContext, mImgs.get(position), imageView);
        } else {
            imageView.setImageResource(R.mipmap.ic_add_img);
        }
        return convertView;
    }
}
