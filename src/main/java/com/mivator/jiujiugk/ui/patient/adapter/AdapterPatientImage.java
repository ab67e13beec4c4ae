/*
 * Shows a list of patient image records as tiles, loading each image URL through the shared
 * GlideImageLoader. A tap on a tile is reported by adapter position to an optional listener. The
 * click handler reads mListener when the tap happens, so the listener can be set after the adapter
 * is built.
 */
package com.mivator.jiujiugk.ui.patient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelPatientImage;
import com.mivator.jiujiugk.common.GlideImageLoader;

import java.util.ArrayList;

public class AdapterPatientImage extends RecyclerView.Adapter<AdapterPatientImage.ImgItemViewHolder>{
    private Context mContext;
    private ArrayList<ModelPatientImage> mList = null;
    private OnImageViewClickListener mListener = null;
    public AdapterPatientImage(Context context, ArrayList<ModelPatientImage> list){
        this.mContext = context;
        // The caller's list is kept by reference, and count and binding read it directly, so
        // changes the caller makes show up once the adapter is notified.
        this.mList = list;
    }
    @Override
    public ImgItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_patient_img_item, parent,false);

        return new ImgItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImgItemViewHolder holder, int position) {
        GlideImageLoader.getInstance().displayImage(mContext, mList.get(position).getImg_url(), holder.imageView);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ImgItemViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        public ImgItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_img);
            // The listener is attached once per holder at creation. getAdapterPosition is read at
            // tap time, so a recycled holder reports the item it currently shows. It can return
            // RecyclerView.NO_POSITION (-1) while the item is being removed.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before setOnImageViewClickListener is called are ignored.
                    if(mListener != null){
                        mListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setOnImageViewClickListener(OnImageViewClickListener listener){
        this.mListener = listener;
    }
    public interface OnImageViewClickListener{
        public void onItemClick(int position);
    }
}
