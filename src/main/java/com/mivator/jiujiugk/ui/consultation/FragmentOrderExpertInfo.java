/*
 * Shows one consultation order passed in as the parcelable "order" argument: the other party's
 * avatar, name, department and hospital at the top, and the patient's details and images below.
 * initView reads the arguments, binds the views and then calls setData to fill them. The loading
 * label stays up until an order is found. Both setData and onClick compare the logged-in user's id
 * with the order's doctor id to pick the counterpart: the expert when the user is the doctor, and
 * the doctor otherwise. The host can hide or show the call icon through showPhoneView.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelAdvisoryOrder;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.common.ActivityCallPhone;

import java.util.ArrayList;

public class FragmentOrderExpertInfo extends Fragment implements View.OnClickListener{

    /**
     * Set in onCreateView and used by the image loader, the grid layout manager and the gray
     * placeholder colour.
     */
    private Context mContext;
    private ImageView miv_expertAvatar,miv_call_phone;
    private TextView mtv_expertName,mtv_expertTitle,mtv_expertHospital,
            mtv_pName,mtv_pAge,mtv_pWeight,mtv_xbs,mtv_sysjc,mtv_cbzd,mtv_bz;
    private TextView mtv_loading;
    private LinearLayout mll_expertInfo,mll_patientInfo;
    /**
     * Set only when the arguments carry an order; setData and onClick both read it.
     */
    private ModelAdvisoryOrder mOrder;
    private AdapterImageList mAdapterImg;
    /**
     * The same list object is handed to the adapter, so setData must change it in place and then
     * notify the adapter.
     */
    private ArrayList<String> mImgList;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_expert_info, null);
        mContext = getContext();
        initView(view);
        return view;
    }

    private void initView(View view) {

        mtv_loading = (TextView)view.findViewById(R.id.tv_loading);
        mll_expertInfo = (LinearLayout)view.findViewById(R.id.ll_expert_info);
        mll_patientInfo = (LinearLayout)view.findViewById(R.id.ll_patient_info);
        // The initial state is the loading label alone. With no arguments it stays that way, and
        // with a null order only its text changes.
        mtv_loading.setVisibility(View.VISIBLE);
        mll_expertInfo.setVisibility(View.GONE);
        mll_patientInfo.setVisibility(View.GONE);
        miv_call_phone = (ImageView)view.findViewById(R.id.iv_call_phone);
        miv_call_phone.setOnClickListener(this);
        PullToRefreshLayout refreshLayout = (PullToRefreshLayout)view.findViewById(R.id.ptrl_order_expert_info);
        // Both pull directions are turned off, so this layout never starts a refresh or a
        // load-more.
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setPullUpEnable(false);

        Bundle bundle = getArguments();
        if (bundle != null){
            mOrder = bundle.getParcelable("order");
            if (mOrder == null){
                mtv_loading.setText("获取订单信息失败，请返回重试");
                return;
            }

            mtv_expertName = (TextView)view.findViewById(R.id.tv_expert_name);
            mtv_expertTitle = (TextView)view.findViewById(R.id.tv_expert_title);
            mtv_expertHospital = (TextView)view.findViewById(R.id.tv_expert_hospital);
            miv_expertAvatar = (ImageView)view.findViewById(R.id.iv_expert);

            mtv_pName = (TextView)view.findViewById(R.id.tv_patient_name);
            mtv_pAge = (TextView)view.findViewById(R.id.tv_patient_age);
            mtv_pWeight = (TextView)view.findViewById(R.id.tv_patient_weight);
            mtv_sysjc = (TextView)view.findViewById(R.id.tv_sysjc);
            mtv_cbzd = (TextView)view.findViewById(R.id.tv_cbzd);
            mtv_xbs = (TextView)view.findViewById(R.id.tv_xbs);
            mtv_bz = (TextView)view.findViewById(R.id.tv_bz);

            RecyclerView rv_imgs = (RecyclerView)view.findViewById(R.id.rv_imgs);
            // The grid has four columns, so six images fill two rows: four on the first and two on
            // the second.
            RecyclerView.LayoutManager manager = new GridLayoutManager(mContext , 4);
            rv_imgs.setLayoutManager(manager);

            mImgList = new ArrayList<>();
            mAdapterImg = new AdapterImageList(mContext,mImgList);
            // The flag is set before setAdapter, because RecyclerView rejects changing stable ids
            // once the adapter has registered observers.
            mAdapterImg.setHasStableIds(true);
            rv_imgs.setAdapter(mAdapterImg);
            rv_imgs.setFocusable(false);

            setData(view);
        }


    }

    /**
     * Reveals both info blocks, then fills each field. An empty counterpart field gets the gray
     * placeholder, while an empty patient field hides its whole row container. The image block is
     * shown only when the list is non-empty and its first entry is non-empty.
     */
    private void setData(View view) {
        mtv_loading.setVisibility(View.GONE);
        mll_expertInfo.setVisibility(View.VISIBLE);
        mll_patientInfo.setVisibility(View.VISIBLE);

        // This is the same role test that onClick uses, so the person shown here is also the
        // person who gets called.
        if (CommonField.user.getUser_id() == mOrder.getDoctor_id()){
            //设置专家信息
            GlideImageLoader.getInstance().displayCircleImage(mContext,mOrder.getExpert_avatar(),miv_expertAvatar);
            Log.d("test", "setData: "+mOrder.getExpert_avatar());
            Log.d("test", "setData name: "+mOrder.getExpert_name());
            if (!TextUtils.isEmpty(mOrder.getExpert_name()))
                mtv_expertName.setText(mOrder.getExpert_name());
            else
                setTextViewNull(mtv_expertName);
            if (!TextUtils.isEmpty(mOrder.getExpert_hospital_department()))
                mtv_expertTitle.setText(mOrder.getExpert_hospital_department());
            else
                setTextViewNull(mtv_expertTitle);
            if (!TextUtils.isEmpty(mOrder.getExpert_hospital_id()))
                mtv_expertHospital.setText(mOrder.getExpert_hospital_id());
            else
                setTextViewNull(mtv_expertHospital);

        }else{
            //设置医生信息
            GlideImageLoader.getInstance().displayCircleImage(mContext,mOrder.getDoctor_avatar(),miv_expertAvatar);
            if (!TextUtils.isEmpty(mOrder.getDoctor_name()))
                mtv_expertName.setText(mOrder.getDoctor_name());
            else
                setTextViewNull(mtv_expertName);
            if (!TextUtils.isEmpty(mOrder.getDoctor_hospital_department()))
                mtv_expertTitle.setText(mOrder.getDoctor_hospital_department());
            else
                setTextViewNull(mtv_expertTitle);
            if (!TextUtils.isEmpty(mOrder.getDoctor_hospital_id()))
                mtv_expertHospital.setText(mOrder.getDoctor_hospital_id());
            else
                setTextViewNull(mtv_expertHospital);
        }

        //设置病人信息
        if (!TextUtils.isEmpty(mOrder.getPatient_name()))
            mtv_pName.setText(mOrder.getPatient_name());
        else
            view.findViewById(R.id.ll_name).setVisibility(View.GONE);

        // The age gets a unit suffix, so "45" displays as "45 岁". The weight below works the same
        // way with " kg".
        if (!TextUtils.isEmpty(mOrder.getPatient_age()))
            mtv_pAge.setText(mOrder.getPatient_age()+" 岁");
        else
            view.findViewById(R.id.ll_age).setVisibility(View.GONE);

        if (!TextUtils.isEmpty(mOrder.getPatient_weight()))
            mtv_pWeight.setText(mOrder.getPatient_weight()+" kg");
        else
            view.findViewById(R.id.ll_weight).setVisibility(View.GONE);

        if (!TextUtils.isEmpty(mOrder.getCheck()))
            mtv_sysjc.setText(mOrder.getCheck());
        else
            view.findViewById(R.id.ll_sysjc).setVisibility(View.GONE);

        if (!TextUtils.isEmpty(mOrder.getDiagnose()))
            mtv_cbzd.setText(mOrder.getDiagnose());
        else
            view.findViewById(R.id.ll_cbzd).setVisibility(View.GONE);

        if (!TextUtils.isEmpty(mOrder.getMedical_history()))
            mtv_xbs.setText(mOrder.getMedical_history());
        else
            view.findViewById(R.id.ll_xbs).setVisibility(View.GONE);

        if (!TextUtils.isEmpty(mOrder.getNote()))
            mtv_bz.setText(mOrder.getNote());
        else
            view.findViewById(R.id.ll_bz).setVisibility(View.GONE);

        // Only the first entry is checked, but the whole list is copied. For example, ["a", ""]
        // shows both cells, while ["", "b"] hides the block.
        if(mOrder.getImgs() != null && mOrder.getImgs().size() > 0){
            //图片列表
            if (!TextUtils.isEmpty(mOrder.getImgs().get(0))){
                view.findViewById(R.id.ll_imgs).setVisibility(View.VISIBLE);
                mImgList.clear();
                mImgList.addAll(mOrder.getImgs());
                mAdapterImg.notifyDataSetChanged();
            }else
                view.findViewById(R.id.ll_imgs).setVisibility(View.GONE);
        }else {
            view.findViewById(R.id.ll_imgs).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The id, name and avatar extras come from the side of the order that setData did not
        // treat as the user.
        if (view.getId() == R.id.iv_call_phone){
            //打开通话页面，对方为订单中的另一方
            Intent intent = new Intent(getActivity(), ActivityCallPhone.class);
            if (CommonField.user.getUser_id() == mOrder.getDoctor_id()){
                intent.putExtra("id",mOrder.getExpert_id());
                intent.putExtra("name",mOrder.getExpert_name());
                intent.putExtra("img_url",mOrder.getExpert_avatar());
            }else {
                intent.putExtra("id",mOrder.getDoctor_id());
                intent.putExtra("name",mOrder.getDoctor_name());
                intent.putExtra("img_url",mOrder.getDoctor_avatar());
            }

            startActivity(intent);
        }
    }

    /**
     * When called before onCreateView has bound the icon, this does nothing, and the requested
     * state is not remembered for later.
     */
    public void showPhoneView(boolean isShow) {
        if (miv_call_phone != null){
            if (isShow)
                miv_call_phone.setVisibility(View.VISIBLE);
            else
                miv_call_phone.setVisibility(View.GONE);
        }
    }

    /**
     * The gray colour stays on the view after the placeholder text is set. Any later setText on
     * the same view keeps that colour.
     */
    private void setTextViewNull(TextView textview){
        textview.setTextColor(CommonMethod.getColor(mContext,R.color.color_text_gray));
        textview.setText("<空>");
    }
}
