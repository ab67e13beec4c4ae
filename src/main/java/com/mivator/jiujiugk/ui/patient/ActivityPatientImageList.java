/*
 * Shows a patient's images from the endpoint chosen by the intent's type, sending patient_id, and
 * replaces the list only when the server returns a non-empty result. The add menu either picks
 * from the gallery (request 256) or takes a photo (request 257, after the camera permission on API
 * 23 and up). The picked or captured path goes to ActivityAddPatientImg, together with the type
 * and the patient id, under request code 0. When that screen returns RESULT_OK, the default branch
 * reloads the list. imageUri is saved with the instance state so the camera result can still be
 * read after the activity is recreated.
 */
package com.mivator.jiujiugk.ui.patient;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelPatientImages;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.patient.adapter.AdapterPatientImages;
import com.mivator.jiujiugk.widget.DropdownMenu;
import com.mivator.jiujiugk.widget.RecyclerViewDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists one patient's images as either hospital record pages (type 0) or imaging files (type 1),
 * grouped by date (AdapterPatientImages). Only those two type values set a title and an endpoint.
 * Users other than the owning expert can add images from the gallery or the camera.
 */
public class ActivityPatientImageList extends BaseActivity {
    /**
     * The adapter holds this same list, and loadData changes it in place before notifying, so the
     * reference must stay the same.
     */
    private ArrayList<ModelPatientImages> mImgList;
    private AdapterPatientImages mAdapter;
    /**
     * mpatient_id is -1 when the extra is missing, and loadData then sends no request.
     */
    private int mType, mpatient_id;
    private Uri imageUri;

    private final String R_PATIENT_HOSPITAL_MEDICAL = "hospitalMedicalHistoryImage/list";
    private final String R_PATIENT_IMG = "medicalImage/list";
    /**
     * Set only when the type is 0 or 1.
     */
    private String mstr_interface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restores the photo location if the activity was recreated while the camera was open, so
        // the 257 result can still find the file.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        setContentView(R.layout.activity_patient_img);
        initView();
        loadData();
    }

    private void initView() {
        // Both list types share this RecyclerView and its date-grouped adapter.
        RecyclerView mrv_imgs = (RecyclerView) findViewById(R.id.rv_patient_imgs);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mrv_imgs.setLayoutManager(manager);
        mrv_imgs.addItemDecoration(new RecyclerViewDecoration(mContext, LinearLayoutManager.VERTICAL));
        // 接收参数
        Intent intent = getIntent();
        // 0 means hospital records and 1 means imaging. It also selects the title and the route.
        mType = intent.getIntExtra("type", 0);
        // A missing patient id becomes -1 and suppresses loading.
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
                            // Request code 256 marks a gallery pick in onActivityResult.
                            startActivityForResult(intent, 256);

                        } else {
                            // On API 23 and up this branch only asks for the camera permission,
                            // with request code 0. getCameraImg runs from onRequestPermissionsResult.
                            if (Build.VERSION.SDK_INT >= 23) {
                                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA}, 0);
                            } else {
                                getCameraImg();
                            }
                        }


                    }
                }).create();
                View titleRightImage = findViewById(R.id.iv_title_right0);
                // The x offset is the icon width minus the menu width. For example, a 300px menu
                // and a 60px icon give -240, shifting the menu left by that much. The menu sits 40
                // pixels lower.
                menu.showAsDropDown(titleRightImage, -menu.getWidth() + titleRightImage.getWidth(), 40);
            }
        };
        // The add button appears only when an expert id was passed in (> 0) and it differs from
        // the signed-in user's id. A missing extra defaults to -1 and hides it.
        if (expert_id > 0 && expert_id != CommonField.user.getUser_id()) {
            setTitleRightIcon0(R.mipmap.ic_add_img, add_clickListener);
        }
        if (mType == 0) {
            setTitleCenterText("医院病历");
            mstr_interface = R_PATIENT_HOSPITAL_MEDICAL;
        } else if (mType == 1) {
            setTitleCenterText("影像资料");
            mstr_interface = R_PATIENT_IMG;
        }
        // The adapter starts empty and is filled by loadData.
        mImgList = new ArrayList<>();
        mAdapter = new AdapterPatientImages(mContext, mImgList);
        mrv_imgs.setAdapter(mAdapter);
    }

    private void loadData() {
        if (mpatient_id != -1) {
            HashMap<String, String> params = new HashMap<>();
            params.put("patient_id", "" + mpatient_id);
            new SimpleTextRequest().execute(mstr_interface, params,
                    new SimpleTextRequest.RequestCallback() {
                        @Override
                        public void onResultSuccess(String result) {
                            ModelItems<ModelPatientImages> data = ModelItems.fromJson(result, ModelPatientImages.class);
                            // An empty or unparsable result leaves whatever list is already on
                            // screen.
                            if (data != null && data.getItems() != null && data.getItems().size() > 0) {
                                mImgList.clear();
                                mImgList.addAll(data.getItems());
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onResultFail(ModelJsonEncode json) {
                            // Only error 1006 shows the server message.
                            if (json != null && json.getError() == 1006) {
                                CommonMethod.showToast(mContext, json.getMsg());
                            }
                        }

                    });

        }
    }

    /**
     * 拍照：照片写入新建的文件，返回后由 imageUri 读出（请求码 257）
     */
    private void getCameraImg() {
        // imageUri keeps a plain file URI so that onActivityResult can read its path, while the
        // camera is handed the URI from getFileUri.
        File imgFile = CommonMethod.createNewImageFile(mContext);
        imageUri = Uri.fromFile(imgFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CommonMethod.getFileUri(mContext, imgFile));
        startActivityForResult(intent, 257);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the photo location across recreation of the activity. onCreate reads it back.
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 matches the camera permission request above. A denial, or an empty result array,
        // does nothing.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getCameraImg();
        }
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 257:
                    Intent intent = new Intent(mContext, ActivityAddPatientImg.class);
                    intent.putExtra("type",mType);
                    // Reads the path of the file URI set in getCameraImg or restored in onCreate.
                    intent.putExtra("imgPath", imageUri.getPath());
                    intent.putExtra("patient_id", mpatient_id);
                    // Request code 0 comes back through the default branch, which reloads the
                    // list.
                    startActivityForResult(intent, 0);
                    break;
                case 256:
                    String fileStrName = CommonMethod.getFetchImagePath(mContext, data);
                    // The extension test is case sensitive and accepts only all-lowercase or
                    // all-uppercase png, jpg and jpeg. For example, "a.Jpg" is rejected and shows
                    // the toast.
                    if (fileStrName != null && (fileStrName.endsWith(".png") || fileStrName.endsWith(".PNG")|| fileStrName.endsWith(".jpg") || fileStrName.endsWith(".JPG")
                            || fileStrName.endsWith(".JPEG") || fileStrName.endsWith(".jpeg"))) {
                        Intent intent1 = new Intent(mContext, ActivityAddPatientImg.class);
                        intent1.putExtra("type",mType);
                        intent1.putExtra("imgPath", fileStrName);
                        intent1.putExtra("patient_id", mpatient_id);
                        startActivityForResult(intent1, 0);
                    } else {
                        Toast.makeText(this, "图片格式不正确，请选择png/jpg的图片文件", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    // This branch handles the return from ActivityAddPatientImg (code 0) and
                    // fetches the list again.
                    loadData();
                    break;
            }
        }

    }
}
