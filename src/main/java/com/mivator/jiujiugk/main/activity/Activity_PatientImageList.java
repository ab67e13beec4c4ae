package com.mivator.jiujiugk.main.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.DropdownMenu;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelMedicalImage;
import com.mivator.jiujiugk.view.common.RecyclerViewDecoration;

import java.util.ArrayList;

/**
 * Lists one patient's images as either hospital record pages (type 0) or imaging files (type 1).
 * Only those two type values set a title, an endpoint and an adapter. Users other than the owning
 * expert can add images from the gallery or the camera.
 */
public class Activity_PatientImageList extends ActivityBase {
    private ArrayList<ModelMedicalImage> mImgList;
    private ArrayList<ModelHospitalImage> mHospitalImgList;
    private ImgsViewAdapter mAdapter;
    private HospitalImgsViewAdapter mHospitalImgAdapter;
    private int mType, mpatient_id;

    private final String R_PATIENT_HOSPITAL_MEDICAL = "hospitalMedicalHistoryImage/list";
    private final String R_PATIENT_IMG = "medicalImage/list";
    private String mstr_interface;
    // Option 参数
    private DisplayImageOptions mOptions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_img);
        initView();
        loadData();
    }

    private void initView() {
        // Both list types share this RecyclerView. Only the adapter chosen by mType is attached.
        RecyclerView mrv_imgs = (RecyclerView) findViewById(R.id.rv_patient_imgs);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mrv_imgs.setLayoutManager(manager);
        mrv_imgs.addItemDecoration(new RecyclerViewDecoration(mContext, LinearLayoutManager.VERTICAL));
        // 接收参数
        Intent intent = getIntent();
        // 0 means hospital records and 1 means imaging. It also selects the JSON model in
        // loadData.
        mType = intent.getIntExtra("type", 0);
        mpatient_id = intent.getIntExtra("patient_id", -1);
        int expert_id = intent.getIntExtra("expert_id", -1);

        View.OnClickListener add_clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DropdownMenu menu = new DropdownMenu.Builder(mContext).setMenuItem(new String[]{"本地上传", "拍照"}).setOnItemClickListener(new DropdownMenu.OnMenuItemClickListener() {

                    @Override
                    public void onItemClick(View v, int position) {

                        if (position == 0) {
                            // 直接调用系统的图片选择Activity
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            // 256 is the gallery request code matched in onActivityResult.
                            startActivityForResult(intent, 256);

                        } else {
                            // On API 23 and up this branch only asks for the camera permission,
                            // with request code 0. getCameraImg is not called here.
                            if (Build.VERSION.SDK_INT >= 23) {
                                // mContext must be this Activity for the cast to hold.
                                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA}, 0);
                            } else {
                                getCameraImg();
                            }
                        }


                    }
                }).create();
                // The x offset lines up the right edges of the menu and the title icon. For
                // example, a 300 px menu under a 60 px icon gives x = -300 + 60 = -240. The y
                // offset is a fixed 40 px.
                menu.showAsDropDown(getTitleRightImage(), -menu.getWidth() + getTitleRightImage().getWidth(), 40);
            }
        };
        // The add button appears only when an expert id was passed in (> 0) and it differs from
        // the signed-in user's certi_id. A missing extra defaults to -1 and hides it.
        if (expert_id > 0 && expert_id != CommonField.user.getCerti_id()) {
            setTitleRightImage(R.drawable.ic_add, add_clickListener);
        }
        if (mType == 0) {
            setTitleCenterText("医院病历");
            mstr_interface = R_PATIENT_HOSPITAL_MEDICAL;
            mHospitalImgList = new ArrayList<>();
            mHospitalImgAdapter = new HospitalImgsViewAdapter(mContext, mHospitalImgList);
            mHospitalImgAdapter.setOnImgItemClickListener(new OnImgItemClickListener() {

                @Override
                public void onItemImgClick(View view, int position) {
                    // The position comes from getAdapterPosition and indexes the same list the
                    // adapter shows.
                    ModelHospitalImage modelMedicalImage = mHospitalImgList.get(position);
                    Intent intent = new Intent(mContext, ActivityViewImg.class);
                    intent.putExtra("img_url", modelMedicalImage.img_url);
                    intent.putExtra("date", modelMedicalImage.treat_at);
                    // The note extra key is upper case "NOTE", unlike the other two keys.
                    intent.putExtra("NOTE", modelMedicalImage.note);
                    startActivity(intent);
                }
            });
            mrv_imgs.setAdapter(mHospitalImgAdapter);
        } else if (mType == 1) {
            setTitleCenterText("影像资料");
            mstr_interface = R_PATIENT_IMG;
            mImgList = new ArrayList<>();
            mAdapter = new ImgsViewAdapter(mContext, mImgList);
            mAdapter.setOnImgItemClickListener(new OnImgItemClickListener() {

                @Override
                public void onItemImgClick(View view, int position) {
                    ModelMedicalImage modelMedicalImage = mImgList.get(position);
                    Intent intent = new Intent(mContext, ActivityViewImg.class);
                    intent.putExtra("img_url", modelMedicalImage.getImg_url());
                    intent.putExtra("date", modelMedicalImage.getShoot_at());
                    intent.putExtra("NOTE", modelMedicalImage.getNote());
                    startActivity(intent);
                }
            });
            mrv_imgs.setAdapter(mAdapter);
        }
        // 初始化参数
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.bg_loading)      // resource or drawable
                .showImageOnFail(R.mipmap.bg_loading)             // resource or drawable
                .showImageForEmptyUri(R.mipmap.bg_loading)            // resource or drawable
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

    }

    private void loadData() {
        // The patient_id extra defaults to -1, and then nothing is requested and the list stays
        // empty.
        if (mpatient_id != -1) {
            // The body is built by hand, for example patient_id 12 gives {"patient_id":12}.
            new SimpleTextHttpResponse().excute(mstr_interface,
                    String.format("{\"patient_id\":%d}", mpatient_id),
                    new SimpleTextHttpResponse.ISimpleResponseResult() {
                        @Override
                        public void resultSuceess(String result) {
                            // mType picks the model class. Each branch fills only the list and
                            // adapter that initView created for that same type.
                            if (mType == 0) {
                                ModelListMedicalHospitalImg data = new Gson().fromJson(result, ModelListMedicalHospitalImg.class);
                                // A null or empty item list leaves the rows already shown in place
                                // rather than clearing them.
                                if (data != null && data.items != null && data.items.size() > 0) {
                                    mHospitalImgList.clear();
                                    mHospitalImgList.addAll(data.items);
                                    if (mHospitalImgAdapter != null)
                                        mHospitalImgAdapter.notifyDataSetChanged();
                                }
                            } else if (mType == 1) {
                                ModelListMedicalImg data = new Gson().fromJson(result, ModelListMedicalImg.class);
                                if (data != null && data.items != null && data.items.size() > 0) {
                                    mImgList.clear();
                                    mImgList.addAll(data.items);
                                    if (mAdapter != null)
                                        mAdapter.notifyDataSetChanged();
                                }
                            }


                        }

                        @Override
                        public void resultError(JsonEncode json) {
                            super.resultError(json);
                            // Only error 1006 shows the server message. Other errors get just the
                            // base class handling.
                            if (json.getError() == 1006) {
                                CommonMethod.showToast(mContext, json.getMsg());
                            }
                        }

                    });

        }
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // 257 is the camera result. The photo path comes from imageUri, not from the
                // returned Intent.
                case 257:
                    Intent intent = new Intent(mContext, Activity_AddPatientImg.class);
                    intent.putExtra("type",mType);
                    intent.putExtra("imgPath", imageUri.getPath());
                    intent.putExtra("patient_id", mpatient_id);
                    // Request code 0 falls through to the default case on return. That reloads the
                    // list after an image is added.
                    startActivityForResult(intent, 0);
                    break;
                case 256:
                    String fileStrName = CommonMethod.getFetchImagePath(mContext, data);
                    // The extension check is case sensitive. Only all-lower or all-upper .png,
                    // .jpg and .jpeg pass, so ".Jpg" or ".webp" are rejected, and so is a null
                    // path.
                    if (fileStrName != null && (fileStrName.endsWith(".png") || fileStrName.endsWith(".PNG")|| fileStrName.endsWith(".jpg") || fileStrName.endsWith(".JPG")
                            || fileStrName.endsWith(".JPEG") || fileStrName.endsWith(".jpeg"))) {
                        Intent intent1 = new Intent(mContext, Activity_AddPatientImg.class);
                        intent1.putExtra("type",mType);
                        intent1.putExtra("imgPath", fileStrName);
                        intent1.putExtra("patient_id", mpatient_id);
                        startActivityForResult(intent1, 0);
                    } else {
                        Toast.makeText(this, "图片格式不正确，请选择png/jpg的图片文件", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Any other OK result, including request code 0 from Activity_AddPatientImg,
                // reloads the list from the server.
                default:
                    loadData();
                    break;
            }
        }

    }

    // 字段名与服务器json字段对应，不要修改
    private class ModelListMedicalImg {
        /**
         * Gson fills this by field name, so the name must stay "items".
         */
        private ArrayList<ModelMedicalImage> items;
    }

    // 字段名与服务器json字段对应，不要修改
    private class ModelHospitalImage {
        // 为病历图片表id
        private String hospitalMedicalHistoryImage_id;
        private String patient_id;
        private String img_url;
        private String note;
        private String treat_at;
    }

    // 字段名与服务器json字段对应，不要修改
    private class ModelListMedicalHospitalImg {
        private ArrayList<ModelHospitalImage> items;
    }

    // 定义接口
    private interface OnImgItemClickListener {
        void onItemImgClick(View view, int position);
    }

    /**
     * 定义内部类  封装 影像资料的 显示内容
     */
    private class ImgsViewAdapter extends RecyclerView.Adapter<ImgsViewAdapter.ImgsViewHolder> {

        private ArrayList<ModelMedicalImage> list;
        private Context context;
        private OnImgItemClickListener mListener;

        public ImgsViewAdapter(Context context, ArrayList<ModelMedicalImage> items) {
            super();
            this.context = context;
            list = items;
        }

        @Override
        public ImgsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_medical_img, parent, false);
            return new ImgsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ImgsViewHolder holder, int position) {
            ModelMedicalImage image = list.get(position);
            ImageLoader.getInstance().displayImage(image.getImg_url(), holder.iv_img, mOptions);
            holder.tv_time.setText(image.getShoot_at());
            holder.tv_name.setText(image.getNote());
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return list == null ? 0 : list.size();
        }

        public void setOnImgItemClickListener(OnImgItemClickListener listener) {
            this.mListener = listener;
        }

        /**
         * 自定义内部类
         */

        public class ImgsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView iv_img;
            TextView tv_time, tv_name;

            public ImgsViewHolder(View itemView) {
                super(itemView);
                iv_img = (ImageView) itemView.findViewById(R.id.iv_medical_img);
                tv_time = (TextView) itemView.findViewById(R.id.tv_img_time);
                tv_name = (TextView) itemView.findViewById(R.id.tv_img_name);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Clicks are dropped until a listener is set.
                if (mListener != null) {
                    mListener.onItemImgClick(v, getAdapterPosition());
                }
            }
        }
    }

    /**
     * Same row layout as ImgsViewAdapter, but for hospital record pages. Fields are read directly,
     * and treat_at is shown as the time.
     */
    private class HospitalImgsViewAdapter extends RecyclerView.Adapter<HospitalImgsViewAdapter.ImgsViewHolder> {

        private ArrayList<ModelHospitalImage> list;
        private Context context;
        private OnImgItemClickListener mListener;

        public HospitalImgsViewAdapter(Context context, ArrayList<ModelHospitalImage> items) {
            super();
            this.context = context;
            list = items;
        }

        @Override
        public ImgsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_medical_img, parent, false);
            return new ImgsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ImgsViewHolder holder, int position) {
            ModelHospitalImage image = list.get(position);
            ImageLoader.getInstance().displayImage(image.img_url, holder.iv_img, mOptions);
            holder.tv_time.setText(image.treat_at);
            holder.tv_name.setText(image.note);
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public void setOnImgItemClickListener(OnImgItemClickListener listener) {
            this.mListener = listener;
        }

        /**
         * 自定义内部类
         */

        public class ImgsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView iv_img;
            TextView tv_time, tv_name;

            public ImgsViewHolder(View itemView) {
                super(itemView);
                iv_img = (ImageView) itemView.findViewById(R.id.iv_medical_img);
                tv_time = (TextView) itemView.findViewById(R.id.tv_img_time);
                tv_name = (TextView) itemView.findViewById(R.id.tv_img_name);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemImgClick(v, getAdapterPosition());
                }
            }
        }
    }

}
