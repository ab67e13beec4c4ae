/*
 * Shows a four-column grid of image thumbnails fetched from the server and lets the user pick some
 * and download their full-size versions, with one progress notification per image. loadData parses
 * the reply into ModelListImg and appends its items to mImgList, which AdapterImageList binds.
 * Selection is kept in two places that must agree: the selected flag on each shared ModelImg, and
 * the mSelectedImg list. isSelectState is shared by the activity and the adapter, and after
 * initView it changes only through the adapter's setSelectState. A batch ends when
 * DownloadBroadcastRecover has counted as many success plus error broadcasts as there are selected
 * images; the selection is then cleared.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelImg;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.NotificationUtil;
import com.mivator.jiujiugk.common.OnNetworkConnected;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnClickListener for the bottom download view registered in initView.
 */
public class ActivityImageList extends BaseActivity implements View.OnClickListener {

    private LinearLayout mll_top;
    private TextView mtv_selectedNum;

    /**
     * Images chosen for download, in tap order. They are the same objects held in mImgList, so a
     * flag set through either list is seen by the adapter.
     */
    private ArrayList<ModelImg> mSelectedImg;
    /**
     * Every image loaded so far. Each loaded page is appended, and the adapter reads positions
     * from this list.
     */
    private ArrayList<ModelImg> mImgList;
    private AdapterImageList mAdapter;

    /**
     * True while the grid shows selection marks; clicks then toggle selection instead of opening
     * the viewer.
     */
    private boolean isSelectState;

    private DownloadBroadcastRecover mDownloadRecover;

    private NumberFormat mNumberFormat;//下载进度显示的数据格式

    private int mCurDownloadedNum;// 记录当前下载的图片张数
    private int mErrorImgNum;// 记录错误图片数目
    /**
     * Set to 1 in onCreate and sent as the page parameter by loadData.
     */
    private int mPage ;

    /**
     * Display width in pixels, used to size each grid cell as a square of one quarter of it.
     */
    private int mWindowWidth;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_list);
        // initView must run first because it creates mSelectedImg, mImgList and mAdapter, which
        // loadData's callback and onResume use.
        initView();
        // One receiver takes both the success and the error action, so a batch with failed images
        // can still reach its total.
        mDownloadRecover = new DownloadBroadcastRecover();
        IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.download_img");
        filter.addAction("com.mivator.jiujiugk.download_img_error");
        registerReceiver(mDownloadRecover, filter);
        mCurDownloadedNum = 0;
        mPage = 1;
        loadData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mDownloadRecover);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts that arrive while the activity is in the background are still counted. The
        // count restarts on return only when no batch is pending.
        if (mSelectedImg.isEmpty()) {
            mCurDownloadedNum = 0;
            mErrorImgNum = 0 ;
        }
    }

    private void initView() {
        // For example, a width of 1080 gives cells of 270 pixels.
        mWindowWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Percent format with exactly two decimals and no grouping; a progress of 37 is passed as
        // 0.37 and shows as 37.00% in an English locale.
        mNumberFormat = NumberFormat.getPercentInstance();
        mNumberFormat.setMinimumFractionDigits(2);
        mNumberFormat.setMaximumFractionDigits(2);
        mNumberFormat.setGroupingUsed(false);

        mll_top = (LinearLayout) findViewById(R.id.ll_img_top);
        mtv_selectedNum = (TextView) findViewById(R.id.tv_img_select_num);
        findViewById(R.id.tv_download).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_imgs);
        TextView textView = (TextView) findViewById(R.id.tv_patient_imgs);
        // The patient-images header from the shared layout is hidden on this screen.
        textView.setVisibility(View.GONE);
        // Four columns match the mWindowWidth / 4 cell size set in onCreateViewHolder.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        recyclerView.setLayoutManager(layoutManager);

        mSelectedImg = new ArrayList<>();
        mImgList = new ArrayList<>();
        mAdapter = new AdapterImageList();
        mAdapter.setHasStableIds(true);
        recyclerView.setAdapter(mAdapter);

        isSelectState = false;
        // 设置状态 未选择状态
        changeCurrentState();
    }

    @OnNetworkConnected
    private void loadData() {
        // The request names the list route in "r" and sends the current page number.
        HashMap<String,String> urlparams = new HashMap<>();
        urlparams.put("r","onloadimgs/list");
        urlparams.put("page",mPage+"");
        new SimpleTextRequest().get(urlparams, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                // Gson maps the reply's items array to ModelListImg.items. A null result or
                // missing items leaves the grid unchanged.
                ModelListImg imgs  = new Gson().fromJson(result,ModelListImg.class);
                if(imgs !=null && imgs.items!=null){
                    // Appends rather than replaces, so loading another page extends the grid.
                    mImgList.addAll(imgs.items);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Writes the selection count, for example 已选择 3, to both the title and the bottom counter.
     */
    private void changeCurrentState() {
        setTitleCenterText("已选择 " + mSelectedImg.size());
        mtv_selectedNum.setText("已选择 "+mSelectedImg.size());
        if (isSelectState) {
        }
    }

    /**
     * 清空所有数据
     */
    private void clearSelected() {
        // Flags are reset before the list is cleared. These objects are still in mImgList, and the
        // adapter draws marks from the flag.
        for (ModelImg img : mSelectedImg) {
            img.setSelected(false);
        }
        mSelectedImg.clear();
        // Rebinds every cell so no marks remain. isSelectState is not changed here.
        mAdapter.notifyDataSetChanged();
        mtv_selectedNum.setText("已选择 "+mSelectedImg.size());
        setTitleCenterText("已选择 "+mSelectedImg.size());
    }

    /**
     * 下载图片
     */
    private void downloadImgs() {
        // Three checks run in order: storage mounted, then storage permission, then a non-empty
        // selection. Each failure gives its own message or dialog.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (CommonMethod.checkSDCardPermission()) {
                if (mSelectedImg.size() > 0) {
                    // 开始下载
                    final NotificationUtil util = NotificationUtil.getInstance(mContext);
                    // Notification ids run 1..n in selection order, so each download updates only
                    // its own notification.
                    int id = 0;
                    for (ModelImg img : mSelectedImg) {
                        final int notifi_id = ++id;
                        util.showProgressNotification(mContext, notifi_id, "正在下载...");
                        // Save path is the SD base directory plus the URL's last segment with its
                        // slash; for example, a URL ending in /photos/a.jpg is saved as base +
                        // /a.jpg.
                        final String savePath = CommonMethod.getSDCardBaseDirectory() + img.getBigger().substring(img.getBigger().lastIndexOf("/"));
                        CommonMethod.downloadImage(img.getBigger(), savePath, mContext, new NotificationUtil.OnProgressListener() {
                            @Override
                            public void onProgress(int progress) {
                                // Progress is divided by 100 for the percent formatter; 50 shows
                                // as 下载进度：50.00%.
                                util.updateNotiProgress(mContext, notifi_id, progress, "下载进度：" + mNumberFormat.format((float) progress / 100));
                            }

                            @Override
                            public void onStop() {
                                // The media-scan broadcast is sent only if the file exists on
                                // disk, so the gallery can index it. The notification is completed
                                // either way. The batch counters are driven by the receiver, not
                                // here.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                File file = new File(savePath);
                                if (file.exists()) {
                                    Uri uri = Uri.fromFile(file);
                                    intent.setData(uri);
                                    mContext.sendBroadcast(intent);
                                }
                                util.downloadComplate(notifi_id);
                            }
                        });
                    }
                } else {
                    CommonMethod.showToast(mContext, "请先选择图片,在进行下载");
                }
            } else {
                // Offers to open this app's system details page so the user can grant storage
                // permission. Cancel only dismisses the dialog.
                CommonMethod.getAlertDialog(mContext, "权限申请", getString(R.string.getSDCardPer), "去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        } else {
            CommonMethod.showToast(mContext, getString(R.string.noSDCard));
        }

    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        // The title button acts like the bottom download view: outside selection mode it turns
        // selection on, inside it starts the download.
        setTitleRightText("下载", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectState) {
                    downloadImgs();
                } else {
                    mAdapter.setSelectState(true);
                    changeCurrentState();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back leaves the mode and drops the selection instead of closing the
        // screen.
        if (isSelectState) {
            mAdapter.setSelectState(false);
            clearSelected();
            changeCurrentState();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Same two-step behaviour as the title's 下载 button.
        switch (v.getId()) {
            case R.id.tv_download:
                if (isSelectState) {
                    downloadImgs();
                } else {
                    mAdapter.setSelectState(true);
                    changeCurrentState();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 下载监听广播
     */
    private class DownloadBroadcastRecover extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each success counts one. When successes plus errors equal the selection size, the
            // batch is done: counters reset and the selection is cleared. For example, with 3
            // selected, 2 successes and 1 error finish on the third broadcast.
            if (intent.getAction().equals("com.mivator.jiujiugk.download_img")) {
                mCurDownloadedNum++;
                if (mCurDownloadedNum +mErrorImgNum == mSelectedImg.size()) {
                    // 下载完成
                    mCurDownloadedNum = 0;
                    mErrorImgNum = 0 ;
                    clearSelected();
                    CommonMethod.showToast(mContext, "图片下载完成，" + CommonMethod.getSDCardBaseDirectory());

                }
            } else if (intent.getAction().equals("com.mivator.jiujiugk.download_img_error")) {
                // 错误的广播也需要计数，不然会一直等等下去
                mErrorImgNum ++;
                // Mirrors the success branch. The toast shown depends on the type of the last
                // broadcast, so a batch whose final broadcast is an error shows the failure
                // message.
                if (mCurDownloadedNum + mErrorImgNum == mSelectedImg.size()) {
                    clearSelected();
                    mErrorImgNum = 0;
                    mCurDownloadedNum = 0;
                    CommonMethod.showToast(mContext, "下载失败，请稍后再试");
                }
            }
        }
    }

    /**
     * Gson target for the list reply; only its items array is read.
     */
    private class ModelListImg{
        ArrayList<ModelImg> items;
    }

    /**
     * Binds mImgList to square cells. The listeners capture the bound ModelImg and holder
     * directly.
     */
    private class AdapterImageList extends
            RecyclerView.Adapter<AdapterImageList.ImageListViewHolder> {

        @Override
        public ImageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_patient_img_item, parent, false);
            ViewGroup.LayoutParams itemParams = view.getLayoutParams();
            // Width and height are both a quarter of the screen width, giving square cells.
            itemParams.width = mWindowWidth /4 ;
            itemParams.height = mWindowWidth / 4;
            view.setLayoutParams(itemParams);
            return new ImageListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ImageListViewHolder holder, final int position) {
            final ModelImg img = mImgList.get(position);
            // The image load and click listeners are set only when this holder last showed a
            // different thumbnail URL (kept under a tag key, as Glide owns the view's plain tag).
            // The selection mark below is refreshed on every bind.
            if(!img.getLittle().equals(holder.imageView.getTag(R.id.iv_img))) {
                holder.imageView.setTag(R.id.iv_img, img.getLittle());
                GlideImageLoader.getInstance().displayImage(mContext, img.getLittle(), holder.imageView);
                // 长按图片开始选择
                holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long press acts only outside selection mode. It vibrates for 100 ms,
                        // turns selection on and selects the pressed image, then returns true so
                        // no click follows. Inside selection mode it returns false and the normal
                        // click toggles the image.
                        if (!isSelectState) {
                            CommonMethod.doVibrator(mContext, 100L);
                            // setSelectState rebinds all cells. The flag set just below is in
                            // place before that rebind runs, so this cell also shows its mark
                            // then.
                            setSelectState(true);
                            changeCurrentState();
                            img.setSelected(true);
                            holder.tv_select.setSelected(true);
                            holder.tv_select.setText("√");
                            mSelectedImg.add(img);
                            mtv_selectedNum.setText("已选择 "+mSelectedImg.size());
                            setTitleCenterText("已选择 "+ mSelectedImg.size());
                            return true;
                        }
                        return false;
                    }
                });

                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In selection mode a click toggles both the image's flag and its
                        // membership in mSelectedImg, then refreshes both counters.
                        if (isSelectState) {
                            if (img.isSelected()) {
                                img.setSelected(false);
                                holder.tv_select.setSelected(false);
                                holder.tv_select.setText("");
                                mSelectedImg.remove(img);
                                setTitleCenterText("已选择 "+ mSelectedImg.size());
                                mtv_selectedNum.setText("已选择 "+mSelectedImg.size());
                            } else {
                                img.setSelected(true);
                                holder.tv_select.setSelected(true);
                                holder.tv_select.setText("√");
                                mSelectedImg.add(img);
                                setTitleCenterText("已选择 " + mSelectedImg.size());
                                mtv_selectedNum.setText("已选择 " + mSelectedImg.size());
                            }
                        } else {
                            // Outside selection mode, opens the viewer with the whole list and the
                            // tapped index.
                            Intent intent = new Intent(mContext, ActivityViewImg.class);
                            intent.putExtra("img_url_list", mImgList);
                            intent.putExtra("img_unm", position);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
            // 判断是否处于选择状态
            if (isSelectState) {
                holder.tv_select.setVisibility(View.VISIBLE);
                if (img.isSelected()) {
                    holder.tv_select.setSelected(true);
                    holder.tv_select.setText("√");
                } else {
                    holder.tv_select.setSelected(false);
                    holder.tv_select.setText("");
                }
            } else {
                holder.tv_select.setVisibility(View.GONE);
            }
        }

        /**
         * Writes the activity's isSelectState and rebinds every cell so the marks appear or
         * disappear at once.
         */
        private void setSelectState(boolean isSelectedState) {
            isSelectState = isSelectedState;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mImgList == null ? 0 : mImgList.size();
        }

        public class ImageListViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView tv_select;

            public ImageListViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.iv_img);
                tv_select = (TextView) itemView.findViewById(R.id.tv_img_select);
            }
        }
    }
}
