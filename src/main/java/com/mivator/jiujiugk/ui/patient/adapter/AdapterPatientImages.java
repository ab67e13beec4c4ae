/*
 * Groups patient images by date. Each outer row shows a date and a nested four-column grid driven
 * by AdapterPatientImage. Tapping an image in a grid opens ActivityViewImg with that group's whole
 * image list and the tapped index, so the viewer works within the same date group.
 */
package com.mivator.jiujiugk.ui.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelPatientImage;
import com.mivator.jiujiugk.bean.ModelPatientImages;
import com.mivator.jiujiugk.ui.common.ActivityViewImg;

import java.util.ArrayList;

public class AdapterPatientImages extends RecyclerView.Adapter<AdapterPatientImages.PatientImageViewHolder>{
    private Context mContext;
    private ArrayList<ModelPatientImages> mList;
    public AdapterPatientImages(Context context, ArrayList<ModelPatientImages> list){
        this.mContext = context;
        this.mList = list;
    }
    @Override
    public PatientImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_patient_image, parent, false);
        return new PatientImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PatientImageViewHolder holder, int position) {
        final ModelPatientImages model = mList.get(position);
        // The inner RecyclerView is cleared of children left from the previous bind, and a new
        // inner adapter is built for this group on every bind.
        holder.rv_imgs.removeAllViews();
        AdapterPatientImage adapter_item = new AdapterPatientImage(mContext, model.getImages());
        adapter_item.setOnImageViewClickListener(new AdapterPatientImage.OnImageViewClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(mContext, ActivityViewImg.class);
                intent.putExtra("patient_img_list", model.getImages());
                intent.putExtra("img_unm", position);
                // The extras are unmarshalled with the class loader that loaded ModelPatientImage,
                // so the receiving side can rebuild the list elements.
                intent.setExtrasClassLoader(ModelPatientImage.class.getClassLoader());
                mContext.startActivity(intent);
            }
        });
        holder.tv_date.setText(model.getTime());
        holder.rv_imgs.setAdapter(adapter_item);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class PatientImageViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_date;
        private RecyclerView rv_imgs;
        public PatientImageViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.tv_patient_img_date);
            rv_imgs = (RecyclerView) itemView.findViewById(R.id.rv_patient_img_items);
            // The layout manager is set once per holder. Each inner grid therefore lays out four
            // images per row; for example, 6 images take two rows of 4 and 2.
            GridLayoutManager manager = new GridLayoutManager(mContext,4);
            rv_imgs.setLayoutManager(manager);
        }
    }
}
