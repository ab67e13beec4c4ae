/*
 * Collects a patient's details and a set of images for a surgery request, checks them, and sends
 * them in two stages. onClick runs checkData and then submitData, which encrypts the form fields
 * as JSON with a fresh IV and posts them. The id in the decrypted reply is passed to uploadImage
 * once for each selected image. Each finished upload, whether it succeeded or failed, raises
 * mUploadedImageCount. The callback that brings the count to mImgPathList.size() signals mHandler.
 * Message 0 leads to uploadSuccess and message 1 to uploadFail, and each of these closes the
 * progress dialog and reports the result. onActivityResult keeps the two image lists in step, and
 * those lists back the grid.
 */
package com.mivator.jiujiugk.main.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterImageGridView;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyProgressDialog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.comm.http.RequestParams;
import com.mivator.jiujiugk.comm.http.TextHttpResponseHandler;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.main.ActivityPicture;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelStationOperation;
import com.mivator.jiujiugk.view.common.SelectDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class Activity_StationOperation extends ActivityBase implements View.OnClickListener {
    private EditText       mET_name;
    /**
     * This is a TextView, not an EditText, so its text is set only by the sex dialog. submitData
     * reads it back and compares it with "女".
     */
    private TextView       mET_sex;
    private EditText       mET_age;
    private EditText       mET_weight;
    private EditText       mET_history;
    private EditText       mET_diagnose;
    private EditText       mET_check;
    private EditText       mET_note;
    private GridView       mGV_img;

    /**
     * Holds the 1-based positions of images whose upload failed in the current submission.
     * uploadSuccess lists them in its toast, and submitData clears them at the start of each
     * submit.
     */
    private ArrayList<Integer> mFailedImgList;
    /**
     * Holds file URI strings for the grid adapter and stays index-aligned with mImgPathList, which
     * holds the matching file paths used for preview and upload.
     */
    private ArrayList<String> mImgUriList;
    private ArrayList<String> mImgPathList;
    private AdapterImageGridView mAdapter;

    private MyProgressDialog mProgressDialog;

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private final int DialogSetSex = 0x1011;
    /**
     * Request code for the picture preview screen. Its result carries the path of an image to
     * remove from both lists.
     */
    private final int DELETE_PICTURE=0x0106;
    /**
     * Counts images whose upload has ended either way in the current submission. It is compared
     * with mImgPathList.size() to detect the last one.
     */
    private int mUploadedImageCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_operation);
        initView();
    }

    private void initView() {
        mET_name = (EditText) findViewById(R.id.et_oper_name);
        mET_sex = (TextView) findViewById(R.id.tv_oper_sex);
        mET_sex.setOnClickListener(this);
        mET_age = (EditText) findViewById(R.id.et_oper_age);
        mET_weight = (EditText) findViewById(R.id.et_oper_weight);
        mET_history = (EditText) findViewById(R.id.et_oper_history);
        mET_diagnose = (EditText) findViewById(R.id.et_oper_diagnose);
        mET_check = (EditText) findViewById(R.id.et_oper_check);
        mET_note = (EditText) findViewById(R.id.et_oper_note);
        mGV_img=(GridView) findViewById(R.id.gv_oper_img);

        mFailedImgList=new ArrayList<Integer>();
        mImgUriList = new ArrayList<String>();
        mImgPathList = new ArrayList<String>();
        // The adapter is built on mImgUriList, and each later change to that list is followed by
        // notifyDataSetChanged.
        mAdapter=new AdapterImageGridView(this, mImgUriList);
        mGV_img.setAdapter(mAdapter);
        mGV_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the last cell is the "add image" entry
                if(position==mImgUriList.size()){
                    showGetImgDialog(4098,10);
                }else{
                    // Any other cell opens the preview for the image at the same index of
                    // mImgPathList, which relies on both lists being aligned. The result comes
                    // back under DELETE_PICTURE.
                    Intent intent = new Intent(mContext, ActivityPicture.class);
                    intent.putExtra("imagePath", mImgPathList.get(position));
                    startActivityForResult(intent, DELETE_PICTURE);
                }
            }
        });

        findViewById(R.id.btn_oper_submit).setOnClickListener(this);
    }

    /**
     * 提交数据
     */
    private void submitData(){
        // The dialog is kept in a field so that uploadSuccess or uploadFail can dismiss it later
        // from the handler.
        mProgressDialog = MyProgressDialog.createDialog(this, "正在提交数据...");
        mProgressDialog.show();
        // Resetting both counters means a repeated submit after a partial failure counts only its
        // own uploads.
        mUploadedImageCount=0;
        mFailedImgList.clear();
        HashMap<String, String> params =new HashMap<>();
        params.put("user_id",CommonField.user.getUser_id()+"");
        params.put("patient_name",mET_name.getText().toString());
        // Sex is sent as a code: "女" becomes "2", and any other text, including "男", becomes "1".
        if ("女".equals(mET_sex.getText().toString())) {
            params.put("patient_sex","2");
        }else{
            params.put("patient_sex","1");
        }
        params.put("patient_age",mET_age.getText().toString());
        params.put("patient_weight",mET_weight.getText().toString());
        params.put("medical_history",mET_history.getText().toString());
        params.put("diagnose",mET_diagnose.getText().toString());
        params.put("check",mET_check.getText().toString());
        // An empty note is sent as "无" instead of an empty string.
        if (TextUtils.isEmpty(mET_note.getText().toString())) {
            params.put("note","无");
        }else{
            params.put("note",mET_note.getText().toString());
        }
        // Each request gets its own IV, which is sent beside the ciphertext as "iv" so the
        // matching "code" can be decrypted.
        String iv =CommonMethod.getKeyIV();
        String code = ThreeDESUtil.des3EncodeCBC(iv,getJsonByMap(params));
        Map<String,String> map=new HashMap<>();
        map.put("r", "compoundSurgery/create");
        RequestParams paras=new RequestParams();
        paras.put("iv", iv);
        paras.put("code", code);

        HttpUtil.post(map, paras, new MyTextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Log.d("test", responseString);
                JsonEncode json = CommonMethod.getJsonEncode(responseString);
                // Image uploads start only when the error is 0 and both code and iv are present,
                // because every upload needs the record id from this reply.
                if (json!=null && json.getError() == 0) {
                    if (json.getCode() != null && json.getIv() != null) {
                        String data = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
                        ModelStationOperation md = new Gson().fromJson(data, ModelStationOperation.class);
                        if (md != null) {
                            int id = md.getId();
                            // Completion is tracked by counting finished uploads, not by which
                            // image finishes.
                            if(mImgPathList.size()>0){
                                for(String imgpath:mImgPathList){
                                    uploadImage(imgpath,id);
                                }
                            }
                        }
                    }
                }else{
                    String msg;
                    if(json==null){
                        msg="服务器无响应";
                    }else{
                        msg=json.getMsg();
                    }
                    Log.d("test",msg);
                    Toast.makeText(Activity_StationOperation.this,msg,Toast.LENGTH_SHORT).show();
                    // Message 1 makes the handler call uploadFail, which dismisses the progress
                    // dialog and shows a failure toast.
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.d("test","fail---"+statusCode);
                Log.d("test",""+responseString);
                Toast.makeText(Activity_StationOperation.this,"提交数据失败,请稍后再试",Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 上传图片
     * @param imagePath
     * @param activityId
     */
    private void uploadImage(String imagePath,final int activityId) {
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inTempStorage = new byte[100 * 1024];
        opts.inDither = false;
        // The bitmap is decoded downsampled toward a 240 by 400 target. For example, a scale of 4
        // decodes a 2000x3000 photo at about 500x750.
        opts.inSampleSize = CommonMethod.getImageScale(imagePath, 240, 400);
        opts.inJustDecodeBounds = false;
        Bitmap resizeBmp=null;
        File imagefile = new File(imagePath);
        // This is the 1-based grid position used in the failure message. indexOf returns the first
        // match, so a path added twice reports the same number both times.
        final int imageNo = mImgPathList.indexOf(imagePath)+1;
        FileInputStream fis = null;
        // Any read or decode failure leaves resizeBmp null, and that case is counted as a failed
        // image further down.
        try {
            fis = new FileInputStream(imagefile);
            resizeBmp = BitmapFactory.decodeStream(fis,null, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        String iv =CommonMethod.getKeyIV();
        // Each upload request carries the record id from submitData, encrypted under its own IV,
        // which binds the image to that record.
        String code = ThreeDESUtil.des3EncodeCBC(iv,"{\"id\":"+activityId+"}");
        Map<String,String> map=new HashMap<>();
        map.put("r", "compoundSurgery/Update");
        map.put("iv", iv);
        map.put("code", code);

        if(resizeBmp!=null){
            HttpUtil.uploadImage(resizeBmp,map,1,0,new TextHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    mUploadedImageCount++;
                    mFailedImgList.add(imageNo);
                    Log.d("test","fail:"+ responseString);
                    // Whichever callback brings the count to the list size sends message 0, so
                    // uploadSuccess runs after the last image no matter how many failed.
                    if(mUploadedImageCount==mImgPathList.size()){
                        mHandler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Log.d("test","success:"+ response);
                    mUploadedImageCount++;
                    JsonEncode json = CommonMethod.getJsonEncode(response);
                    // An HTTP success is not enough: a reply that does not parse, or has a nonzero
                    // error, also marks the image as failed.
                    if(json!=null && json.getError()==0){
                        String code = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
                        Log.d("test",code);
                    }else{
                        Log.d("test",(json==null?"null":json.getError()+"--"+ json.getMsg()) +"--"+statusCode);
                        mFailedImgList.add(imageNo);
                    }
                    if(mUploadedImageCount==mImgPathList.size()){
                        mHandler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Gives the percentage for this single upload; for example, 51200 of 204800
                    // bytes gives 25. Multiplying by 100.0 keeps the arithmetic in double, so the
                    // result is not truncated to 0 before the division.
                    int progress = (int) ((bytesWritten*100.0)/totalSize);
                    setUploadProgress(progress);
                }
            });
        }else{
            // An image that could not be decoded is counted and recorded as failed without any
            // request, so the completion count still reaches the list size.
            mUploadedImageCount++;
            mFailedImgList.add(imageNo);
            if(mUploadedImageCount==mImgPathList.size()){
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Carries results from the network callbacks to the UI. It receives 0 after the last image
     * upload ends and 1 when the record itself could not be created.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    uploadSuccess();
                    break;
                case 1:
                    uploadFail();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initTitle() {
        setTitleCenterText("预约专家手术");
        setTitleLeftDefaultReturn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves both image lists unchanged.
        if (resultCode!=RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // images picked from the gallery
            case 256:
                List<String> paths = data.getStringArrayListExtra("select_result");
                for(String path:paths){
                    // Only paths ending in png, jpg or jpeg, all lower case or all upper case, are
                    // accepted, so a mixed case such as ".Jpg" is rejected. Each rejected path
                    // shows its own toast.
                    if (path!=null && (path.endsWith(".png")||path.endsWith(".PNG")||path.endsWith(".jpg")||path.endsWith(".JPG")||path.endsWith(".JPEG")||path.endsWith(".jpeg"))) {
                        Uri uri = Uri.fromFile(new File(path));
                        mImgUriList.add(uri.toString());
                        mImgPathList.add(path);
                        mAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(this, "图片格式不正确，请选择png/jpg的图片文件", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // photo taken with the camera
            case 257:
                // The camera photo's location is read from imageUri, not from the result intent,
                // and nothing is added when imageUri is null.
                if(imageUri!=null){
                    Uri uri = Uri.fromFile(new File(imageUri.getPath()));
                    mImgPathList.add(imageUri.getPath());
                    mImgUriList.add(uri.toString());
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case DELETE_PICTURE:
                String imgPath = data.getStringExtra("imgPath");
                // Removal goes by value. The path is removed from mImgPathList, and its file URI
                // is rebuilt the same way it was added, so the matching string leaves mImgUriList
                // and the two lists stay aligned.
                mImgPathList.remove(imgPath);
                Uri uri=Uri.fromFile(new File(imgPath));
                mImgUriList.remove(uri.toString());
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_oper_submit:
                if(checkData()){
                    submitData();
                }
                break;
            case R.id.tv_oper_sex:
                showDialog(DialogSetSex);
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DialogSetSex:
                SelectDialog.Builder builderSex = new SelectDialog.Builder(mContext);
                builderSex.setTitle("修改性别").
                        setOption(new String[]{"男","女"}).
                        setOnOptionClickListener(new SelectDialog.OnOptionClickListener() {
                            @Override
                            public void onOptionClick(View v, int which) {
                                int sex;
                                // Option 0 ("男") maps to 1 and any other option maps to 2. Only
                                // the label text is kept, and submitData turns it back into a
                                // code.
                                if(which==0){
                                    sex=1;
                                }else{
                                    sex=2;
                                }
                                mET_sex.setText(sex==1?"男":"女");
                            }
                        });
                dialog = builderSex.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }


    /** *将map转为jsonString */
    private String getJsonByMap(HashMap<String, String> data){
        // Keys are written inside quotes as they are, while each value goes through Gson.toJson,
        // which quotes and escapes it. For example, note=a"b becomes "note":"a\"b". The order of
        // fields follows HashMap iteration.
        StringBuffer sb=new StringBuffer();
        sb.append("{");
        for(Map.Entry<String, String> entry:data.entrySet()){
            sb.append("\"");
            sb.append(entry.getKey());
            sb.append("\":");
            sb.append(new Gson().toJson(entry.getValue()));
            sb.append(",");
        }
        // This cuts the trailing comma, so the map must not be empty. With no entries, lastIndexOf
        // returns -1 and substring throws.
        int pos = sb.lastIndexOf(",");
        String result = sb.substring(0, pos)+"}";
        Log.d("test",result);
        return  result;
    }

    private boolean checkData(){
        // The checks run in a fixed order, and only the first failing one shows a toast. At least
        // one image is required, so submitData is reached only with images to upload.
        boolean isOK=false;
        if (!CommonMethod.isNetworkConnections(this)) {
            Toast.makeText(this, "网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(mET_name.getText().toString())) {
            Toast.makeText(this, "患者名称不能为空", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(mET_sex.getText().toString())) {
            Toast.makeText(this, "患者性别不能为空", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(mET_age.getText().toString())) {
            Toast.makeText(this, "患者年龄不能为空", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(mET_weight.getText().toString())) {
            Toast.makeText(this, "患者体重不能为空", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(mET_history.getText().toString())) {
            Toast.makeText(this, "病史不能为空", Toast.LENGTH_SHORT).show();
        }else if (mImgPathList.size()<=0) {
            Toast.makeText(this, "影像资料不能为空", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(mET_diagnose.getText().toString())) {
            Toast.makeText(this, "初步诊断不能为空", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(mET_check.getText().toString())) {
            Toast.makeText(this, "实验室检查不能为空", Toast.LENGTH_SHORT).show();
        }else{
            isOK=true;
        }

        return isOK;
    }

    private void uploadSuccess(){
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Failed images are listed by number, so failures at positions 2 and 4 show as 【2,4】. The
        // screen stays open so the user can submit again.
        if(mFailedImgList.size()>0){
            StringBuffer buffer=new StringBuffer();
            buffer.append("【");
            for(int i=0;i<mFailedImgList.size();i++){
                if(i<mFailedImgList.size()-1){
                    buffer.append(mFailedImgList.get(i)+",");
                }else{
                    buffer.append(mFailedImgList.get(i));
                }
            }
            buffer.append("】");
            CommonMethod.showToast(this,"图片"+ buffer.toString()+"上传失败", Gravity.CENTER);
        }else{
            CommonMethod.showToast(this,"提交数据成功,请等待后台处理完成", Gravity.CENTER);
            // The activity closes only when every image upload succeeded.
            finish();
        }
    }

    private void uploadFail(){
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        Toast.makeText(this, "提交数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
    }

}
