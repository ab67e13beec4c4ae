/*
 * Shows the details of one academic meeting and lets the user open a sign-up screen or share it.
 * The meeting comes either from a Serializable "meeting" extra or, when an int id extra is
 * present, from a GET request run on a thread pool. That request's Gson-parsed result is posted to
 * mHandler, so showMeetingInfo runs on the main thread. Scroll and touch listeners on the scroll
 * view drive the header: scrolling shifts the image at half speed and fades a background view,
 * while pulling down at the top stretches the header, which ZoomBackTask shrinks back on release.
 * mOldHeight, captured in onStart, is the resting header height that all these steps compare
 * against.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ThreadHelper;
import com.mivator.jiujiugk.comm.URLConnectionUtil;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.model.ModelAcademicMeeting;
import com.mivator.jiujiugk.model.ModelShare;
import com.mivator.jiujiugk.view.common.MyScrollView;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import java.util.ArrayList;

public class Activity_AcaMeetingInfo extends ActivityBase  implements View.OnClickListener,MyScrollView.OnScrollChangedListener,View.OnTouchListener{

    private ImageView mIV_image;
    private TextView mTV_title;
    private TextView mTV_host;
    private TextView mTV_fuzeren;
    private TextView mTV_fuzerendh;
    private TextView mTV_fuzerenem;
    private TextView mTV_cost;
    private TextView mTV_time;
    private TextView mTV_address;
    private TextView mTV_desc;
    private Button mbtn_apply;
    private RelativeLayout mrl_img;
    private MyScrollView msv_meetingInfo;
    private LinearLayout mll_meetingInfo;
    /**
     * Resting height of the header container, read from its layout params in onStart; zooming,
     * zoom-back and the fade are all measured against it.
     */
    private  int mOldHeight;
    private View mv_imgbg;
    /**
     * The one layout params object of mrl_img; zoomImg and ZoomBackTask both change its height and
     * reassign it to the view so the new size is laid out.
     */
    private LinearLayout.LayoutParams mrlLayoutParams;
    /**
     * Raw screen Y of the previous touch event, so each ACTION_MOVE sees only the distance moved
     * since the last event.
     */
    private float mLastY;
    private TextView mtv_dahuizhuxi;
    private TextView mtv_chengbanfang;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread building the
     * activity; what 0 carries a meeting in obj, any other what means failure.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                ModelAcademicMeeting meeting = (ModelAcademicMeeting) msg.obj;
                showMeetingInfo(meeting);
            }else {
                CommonMethod.showToast(Activity_AcaMeetingInfo.this,"加载数据失败");
                findViewById(R.id.btn_meetingInfo_apply).setEnabled(false);//如果加载数据失败，报名按钮禁用
            }

        }
    };
    private AlertDialog mProgressDialog;
    public static final String MEETING_ID = "id";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetying_info);
        initView();
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mrlLayoutParams = (LinearLayout.LayoutParams) mrl_img.getLayoutParams();
        mOldHeight = mrlLayoutParams.height;
    }

    private void initView() {
        msv_meetingInfo = (MyScrollView) findViewById(R.id.sv_meetingInfo);
        mll_meetingInfo = (LinearLayout) findViewById(R.id.ll_meetingInfo);

        mrl_img = (RelativeLayout) findViewById(R.id.rl_meetingInfo_img);
        mIV_image = (ImageView) findViewById(R.id.iv_meetingInfo_image);
        mTV_title = (TextView) findViewById(R.id.tv_meetingInfo_title);
        mTV_host = (TextView) findViewById(R.id.tv_meetingInfo_host);
        mTV_fuzeren = (TextView) findViewById(R.id.tv_meetingInfo_fuzeren);
        mTV_fuzerendh = (TextView) findViewById(R.id.tv_meetingInfo_fuzerendh);
        mTV_fuzerenem = (TextView) findViewById(R.id.tv_meetingInfo_fuzerenem);
        mTV_cost = (TextView) findViewById(R.id.tv_meetingInfo_cost);
        mTV_time = (TextView) findViewById(R.id.tv_meetingInfo_time);
        mTV_address = (TextView) findViewById(R.id.tv_meetingInfo_address);
        mTV_desc = (TextView) findViewById(R.id.tv_meetingInfo_description);
        mtv_dahuizhuxi = (TextView) findViewById(R.id.tv_meetingInfo_dahuizhuxi);
        mtv_chengbanfang = (TextView) findViewById(R.id.tv_meetingInfo_chengbanfang);
        mbtn_apply = (Button) findViewById(R.id.btn_meetingInfo_apply);
        findViewById(R.id.btn_meetingInfo_apply).setOnClickListener(this);
        msv_meetingInfo.setOnMyScrollChangedListener(this);
        msv_meetingInfo.setOnTouchListener(this);
        mv_imgbg = findViewById(R.id.v_meetingInfo_bg);
    }

    private void loadData(){
        // -1 stands for "no id extra", so a meeting id of -1 would fall through to the serialized
        // extra.
        int m_id = getIntent().getIntExtra(MEETING_ID, -1);
        if (m_id != -1) {//通过ID获取会议详情数据
            loadMeetingById(m_id);
        } else {//直接设置会议数据
            ModelAcademicMeeting meeting = (ModelAcademicMeeting) getIntent().getSerializableExtra("meeting");
            showMeetingInfo(meeting);
        }
    }

    /**
     * 通过ID获取会议详情
     * @param id 会议ID
     */
    private void loadMeetingById(int id) {
        mProgressDialog = MyProgressDialog.createDialog(this, "正在加载...");
        mProgressDialog.show();
        // Endpoint plus the id as query, e.g. id 12 gives the base domain followed by
        // /api/list_hyfbtj.php?id=12.
        String BASE_PATH = CommonField.BaseDomainName + "/api/list_hyfbtj.php?id="+id;
        ThreadHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                URLConnectionUtil.get(BASE_PATH, new URLConnectionUtil.RequestHandler() {
                    @Override
                    public void OnSuccess(int statusCode, String responseString) {
                        // Gson fills the hyfb array into ModelDataMeeting; only its first entry is
                        // used, and a null result or a missing or empty list counts as failure.
                        ModelDataMeeting data = new Gson().fromJson(responseString, ModelDataMeeting.class);

                        if (data!=null&&data.getHyfb()!=null&&data.getHyfb().size()>0){
                            ModelAcademicMeeting meeting = data.getHyfb().get(0);
                            Message msg = new Message();
                            msg.what=0;
                            msg.obj=meeting;
                            // what 0 makes the handler call showMeetingInfo on the main thread
                            // with this meeting.
                            mHandler.sendMessage(msg);
                            if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                        }else{
                            if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                            CommonMethod.showToast(Activity_AcaMeetingInfo.this,"加载数据失败");
                        }
                    }

                    @Override
                    public void OnError(int statusCode, String responseString) {
                        // Any nonzero what makes the handler show the failure toast and disable
                        // the apply button.
                        mHandler.sendEmptyMessage(1);
                        mProgressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 设置会议详情
     * @param meeting 会议数据
     */
    private void showMeetingInfo(final ModelAcademicMeeting meeting){
        // Each getter result is dereferenced by replace, so the meeting and every one of these
        // text fields must be non-null.
        ImageLoader.getInstance().displayImage(meeting.getHytupian(), mIV_image);
        // Turns literal backslash-n sequences from the server into real line breaks, e.g. "A\\nB"
        // shows as two lines.
        mTV_title.setText(meeting.getHyname().replace("\\n", "\n"));
        mTV_host.setText(meeting.getHyzhuban().replace("\\n", "\n"));
        mTV_fuzeren.setText(meeting.getHyfuzeren().replace("\\n", "\n"));
        mTV_fuzerendh.setText(meeting.getHyfzerendh().replace("\\n", "\n"));
        mTV_fuzerenem.setText(meeting.getHyfuzerenemail().replace("\\n", "\n"));
        mTV_cost.setText(meeting.getHyshoufei().replace("\\n", "\n"));
        mTV_time.setText(meeting.getHytime().replace("\\n", "\n"));
        mTV_address.setText(meeting.getHyaddress().replace("\\n", "\n"));
        String desc = meeting.getHyjianjie().replace("\\n", "\n");
        mTV_desc.setText(desc);
        mtv_dahuizhuxi.setText(meeting.getDahuizhuxi().replace("\\n", "\n"));
        mtv_chengbanfang.setText(meeting.getChengbanfang().replace("\\n", "\n"));

        // Sign-up is enabled only when shifoubaoming equals the string "是" exactly; any other
        // value, null included, disables the button with the closed label.
        if ("是".equals(meeting.getShifoubaoming())){
            mbtn_apply.setEnabled(true);
            mbtn_apply.setText("立即报名");
        }else{
            mbtn_apply.setEnabled(false);
            mbtn_apply.setText("报名已结束");
        }

        // The share icon is set only once data is shown, so its listener captures the loaded
        // meeting; the share title joins name, time and address.
        setTitleRightImage(R.drawable.ic_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelShare share = new ModelShare();
                share.setUrl(meeting.getHyfenxiang());
                share.setTitle(meeting.getHyname()+"，会议时间:"+meeting.getHytime()+"，会议地址:"+meeting.getHyaddress());
                share.setImg(meeting.getHytupian());
                CommonMethod.share(Activity_AcaMeetingInfo.this,share.title,share.url,share.img);
            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("会议架构师详情");
        setTitleLeftDefaultReturn();
    }

    @Override
    public void onClick(View v) {
        // Only the apply button is registered here; it passes the displayed title, after
        // line-break replacement, as meetingName.
        switch (v.getId()){
            case R.id.btn_meetingInfo_apply://报名
                Intent intent = new Intent(this,Activity_MeetingApply.class);
                intent.putExtra("meetingName",mTV_title.getText().toString());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onScrollChange(MyScrollView scrollView, int l, int t, int oldl, int oldt) {
        // Acts only while the content layout's Y is positive. The image moves by half the offset
        // with integer division, e.g. t 101 gives Y 50. The alpha is t/mOldHeight, so with a
        // resting height of 400 and t 200 the background is half opaque.
        if (mll_meetingInfo.getY()>0) {
            mIV_image.setY(t/2);
            mv_imgbg.setAlpha((float) t/mOldHeight);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning true for a move that was used as zoom stops the scroll view from scrolling;
        // false lets it handle the event as usual.
        switch (v.getId()) {
            case R.id.sv_meetingInfo:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Positive moveY means the finger moved down since the previous event.
                        float moveY = event.getRawY()-mLastY;
                        mLastY = event.getRawY();

                        // Stretches only while the image sits at Y 0 and the finger moves down,
                        // applying a tenth of the move, e.g. a 50 px drag grows the header by 5
                        // px.
                        if (mIV_image.getY()==0&& moveY>0){//下拉伸缩
                            mIV_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            zoomImg(moveY/10);
                            return true;
                        }else if(mIV_image.getY()==0&& moveY<0&&mOldHeight<mIV_image.getHeight()){//下拉拖回
                            zoomImg(moveY/10);
                            return true;
                        }else if (mOldHeight==mIV_image.getHeight()){//变回原样
                            mIV_image.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        break;
                    // Covers ACTION_UP, ACTION_CANCEL and other actions: if the header is still
                    // enlarged, its excess height is animated away.
                    default:
                        if (mrlLayoutParams.height>mOldHeight){
                            new ZoomBackTask().execute(mrl_img.getHeight()-mOldHeight);
                        }
                        break;
                }

                break;
        }
        return false;
    }

    /**
     * Counts the excess height down in 5 px steps every 10 ms on a background thread and publishes
     * each remaining excess. For example, 23 publishes 18, 13, 8 and 3, then returns 0.
     */
    private class ZoomBackTask extends AsyncTask<Integer,Integer,Integer>{
        @Override
        protected Integer doInBackground(Integer... params) {
            int i = params[0];
            while (true) {
                i-=5;
                if (i<=0) {
                    return 0;
                }
                publishProgress(i);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread, so the shared params can be changed and reapplied here.
            mrlLayoutParams.height=mOldHeight+values[0];
            mrl_img.setLayoutParams(mrlLayoutParams);
            mIV_image.setMinimumWidth(mrlLayoutParams.width-values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // result is always 0, so the header ends at exactly mOldHeight.
            mrlLayoutParams.height=mOldHeight+result;
            mrl_img.setLayoutParams(mrlLayoutParams);
            mIV_image.setMinimumWidth(mrlLayoutParams.width-result);
            mIV_image.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * The list_hyfbtj answer: the meeting as the one entry of its hyfb list.
     */
    private static class ModelDataMeeting {
        ArrayList<ModelAcademicMeeting> hyfb;

        public ArrayList<ModelAcademicMeeting> getHyfb() {
            return hyfb;
        }
    }

    /**
     * The int cast truncates toward zero, e.g. height 400 with +0.7 stays 400, while -0.7 gives
     * 399. Small downward moves can therefore leave the height unchanged, while small upward moves
     * still shrink it by 1.
     */
    private void zoomImg(float moveY) {
        mrlLayoutParams.height= (int) (mrlLayoutParams.height + moveY);
        mrl_img.setLayoutParams(mrlLayoutParams);
        // Minimum image width follows the params width shifted by the same delta as the height.
        mIV_image.setMinimumWidth((int) (mrlLayoutParams.width+moveY));
    }

}
