/*
 * Lets the user pick a profile cover either from a paged grid of server templates or by uploading
 * a picture from the device. Either way, the activity returns the chosen image under the "bg"
 * extra with RESULT_OK and finishes. The grid shows the loaded templates, plus one trailing "load
 * more" cell while fewer than the server-reported total are loaded. Tapping that cell advances
 * mPage and appends the next page. Picking a local picture goes through the base class's
 * handleMultiSelectionImg(1) and the listener from getOnImagesSelectedListener, which uploads the
 * first selected path.
 */
package com.mivator.jiujiugk.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.CompatUtils;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;
import com.mivator.jiujiugk.widget.GlideRoundTransform;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserInfoChangeBg extends GetImageBaseActivity implements View.OnClickListener {
    /**
     * Template list that is passed to the adapter; pages are appended to it and never replaced.
     */
    private ArrayList<ModelPic> mPics;
    /**
     * Total template count reported by the server; getItemCount compares it with the loaded size
     * to decide whether a load-more cell exists.
     */
    private int mAllCount;
    private AdapterPic mAdapter;
    /**
     * 1-based page number of the most recently requested page.
     */
    private int mPage;

    /**
     * The context is cast to Activity, so it must be one; the result reaches the caller's
     * onActivityResult under requestCode.
     */
    public static void startActivityUserInfoChangeBg(Context context, int requestCode) {
        Intent intent = new Intent(context, ActivityUserInfoChangeBg.class);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("设置封面");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_change_bg);

        initView();
    }

    private void initView() {
        findViewById(R.id.ll_select).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_pics);
        recyclerView.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, 3));
        mPics = new ArrayList<>();
        mAdapter = new AdapterPic(mContext, mPics);
        mAdapter.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Positions below the list size are templates; the only other position is the
                // trailing load-more cell. With 9 of 20 loaded, there are 10 cells and tapping
                // position 9 requests page 2.
                if (position < mPics.size()) {
                    chooseImg(mPics.get(position).id, mPics.get(position).image);
                } else {
                    // The page is advanced before the request; onResultFail rolls it back so that
                    // the next tap retries the same page.
                    mPage++;
                    loadPic();
                }
            }
        });
        recyclerView.setAdapter(mAdapter);

        mPage = 1;
        loadPic();
    }

    @Override
    protected OnImagesSelectedListener getOnImagesSelectedListener() {
        return new OnImagesSelectedListener() {
            @Override
            public void onCameraGetImage(String imagePath, int listenerTag) {}

            @Override
            public void onImagesSelected(List<String> paths, int listenerTag) {
                if (paths.size() > 0) {
                    uploadImg(paths.get(0));
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select:
                handleMultiSelectionImg(1);
                break;
        }
    }

    private void loadPic() {
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "newuserinfo/template");
        urlParams.put("page", "" + mPage);
        new SimpleTextRequest().get(urlParams, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // Undoes the increment made by the load-more tap; page 1 is never decremented
                // below 1.
                if (mPage > 1) {
                    mPage--;
                }
                CommonMethod.showToast(mContext, encode == null ? "加载失败，请稍后再试" : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                // The count is refreshed on every page, and items are appended. If parsing yields
                // null, the list and the count stay unchanged.
                ModelItems<ModelPic> modelResult = ModelItems.fromJson(result, ModelPic.class);
                if (modelResult != null) {
                    mAllCount = modelResult.getCount();
                    mPics.addAll(modelResult.getItems());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     *  上传选中的图片
     */
    private void uploadImg(String imgPath) {
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "newuserinfo/uploadbg");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", "" + CommonField.user.getUser_id());
        String path;
        if (imgPath.indexOf("file://") == 0) {
            path = imgPath.substring(7);
        } else {
            path = imgPath;
        }
        File file = new File(path);
        // If the file does not exist, nothing is sent and no message is shown.
        if (file.exists()) {
            // The dialog is dismissed in both onError and onResponse.
            final AlertDialog progress = MyProgressDialog.createDialog(mContext, getString(R.string.submiting));
            progress.show();
            HttpUtils.uploadFile(urlParams, params, file, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    progress.dismiss();
                    CommonMethod.showToast(mContext, "上传图片失败，请稍后再试");
                }

                @Override
                public void onResponse(String response, int id) {
                    progress.dismiss();
                    ModelJsonEncode json = CommonMethod.getJsonEncode(response);
                    // Error 0 means success. The payload is 3DES-CBC decrypted with the response's
                    // iv and code, and its "image" field is returned to the caller. A JSON error
                    // is only logged, and the activity stays open.
                    if (json.getError() == 0) {
                        String result = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            changeBgSuccess(jsonObject.getString("image"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CommonMethod.showToast(mContext, "上传图片失败，请稍后再试");
                    }
                }

            });
        }
    }

    /**
     * 选择模板中的图片
     */
    private void chooseImg(int imgId, final String imgPath) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bg_id", "" + imgId);
        // Only bg_id is sent. On success, the image URL already held for that template is
        // returned, not anything read from the response.
        new SimpleTextRequest().execute("newuserinfo/choosebg", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                CommonMethod.showToast(mContext, encode == null ? "上传图片失败，请稍后再试" : encode.getMsg());
            }
            @Override
            public void onResultSuccess(String result) {
                changeBgSuccess(imgPath);
            }
        });
    }

    /**
     * Shared exit for both the template and upload paths: hands the image back under "bg" and
     * closes the screen.
     */
    private void changeBgSuccess(String imgPage) {
        Intent intent = new Intent();
        intent.putExtra("bg", imgPage);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * One template: id is sent as bg_id when chosen, and image is the URL shown in the grid and
     * returned on success.
     */
    private class ModelPic {
        int id;
        String image;
    }

    private class AdapterPic extends RecyclerViewBaseAdapter<ModelPic> {
        /**
         * Side length in pixels of every square cell, computed once from the screen width.
         */
        private int imgWidth;

        public AdapterPic(Context context, ArrayList<ModelPic> data) {
            super(context, data);

            WindowManager manager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
            Point point = new Point();
            manager.getDefaultDisplay().getSize(point);
            // Screen width minus 8dp on each side, split over three columns. For example, at
            // 1080px wide and 3x density: (1080 - 24*2) / 3 = 344.
            imgWidth = (point.x - CompatUtils.dp2px(mContext, 8) * 2) / 3;
        }

        @Override
        public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
            return new PicViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user_info_bg_img, parent, false));
        }

        @Override
        public void onBaseBindViewHolder(BaseViewHolder baseHolder, int position) {
            PicViewHolder holder = (PicViewHolder) baseHolder;
            // Every bound cell is reset to a square of imgWidth. A recycled view therefore regains
            // full size even if it was earlier collapsed to zero.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = imgWidth;
            params.height = imgWidth;
            holder.itemView.setLayoutParams(params);

            if (position < mData.size()) {
                holder.vLoadMore.setVisibility(View.GONE);
                ModelPic pic = mData.get(position);
                Glide.with(mContext).load(pic.image).bitmapTransform(new GlideRoundTransform(mContext, 10, 0)).into(holder.imageView);
                //加载更多
            } else if(mData.size() == mAllCount) {
                ViewGroup.LayoutParams params1 = holder.itemView.getLayoutParams();
                params1.width = 0;
                params1.height = 0;
                holder.itemView.setLayoutParams(params1);
            } else {
                // The load-more cell shows the total count over a placeholder background instead
                // of a template.
                holder.tvAllCount.setText("(全部" + mAllCount + "张)");
                holder.vLoadMore.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.mipmap.bg_user_info).bitmapTransform(new GlideRoundTransform(mContext, 10, 0)).into(holder.imageView);
            }
        }

        @Override
        public int getItemCount() {
            // Null data gives 0 items. Otherwise there is one extra cell while loaded < mAllCount,
            // e.g. 9 loaded of 20 gives 10. Before the first response both values are 0, so the
            // grid is empty.
            return mData == null ? 0 : mData.size() >= mAllCount ? mData.size() : mData.size() + 1;
        }

        class PicViewHolder extends BaseViewHolder {
            private ImageView imageView;
            private View vLoadMore;
            private TextView tvAllCount;

            public PicViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image);
                vLoadMore = itemView.findViewById(R.id.ll_load_more);
                tvAllCount = (TextView) itemView.findViewById(R.id.tv_all_count);
            }
        }
    }
}
