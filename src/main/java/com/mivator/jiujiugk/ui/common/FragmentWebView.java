/*
 * Hosts a WebView page inside a fragment whose activity must be ActivityWebView (or a BaseActivity
 * for rotation), and turns custom-scheme links from the page into native actions: closing the
 * screen, picking images, opening records, photos, sign-up, tickets, sharing and generic jumps.
 * Several links carry an encrypted JSON payload in the query, which is decoded with ThreeDESUtil
 * and then parsed with JSONObject or Gson. The page's file-chooser callback is kept in mCallback
 * or mUploadMsg until the activity hands back a result through getPhotoImage, getCameraImage or
 * getImageCancel. Fullscreen video swaps the WebView out of its parent and forces landscape.
 * Downloads wait for storage permission, which goes through EasyPermissions. onCreateView must run
 * before setUrl or getWebView, because mWebView is assigned there.
 */
package com.mivator.jiujiugk.ui.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJump;
import com.mivator.jiujiugk.bean.ModelMeeting;
import com.mivator.jiujiugk.bean.ModelPaymentOrder;
import com.mivator.jiujiugk.bean.ModelPaymentType;
import com.mivator.jiujiugk.bean.ModelTechnology;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.CommonRecyclerViewAdapter;
import com.mivator.jiujiugk.common.MyLog;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.ui.joint_register.ActivityJointMenu;
import com.mivator.jiujiugk.ui.meeting.view.ActivityMeetingSignUp;
import com.mivator.jiujiugk.ui.technology.view.ActivityTechSignUp;
import com.mivator.jiujiugk.widget.ForbidScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that onRequestPermissionsResult can forward
 * permission results to onPermissionsGranted and onPermissionsDenied.
 */
public class FragmentWebView extends Fragment implements EasyPermissions.PermissionCallbacks{
    private WebView mWebView;
    private ProgressBar mWebViewProgress;
    /**
     * Holds the query part of the last camera link, which is everything after '?'. The shown code
     * only writes it.
     */
    private String params=null;
    private View mFullScreenView;//全屏视图
    /**
     * A non-null value means a fullscreen custom view is showing. onShowCustomView uses it to
     * refuse a second one.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;//全屏视图退出回调

    /**
     * Pending single-Uri chooser callback, set by the pre-Lollipop chrome clients. The result
     * methods check it only when mCallback is null.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Pending Lollipop+ chooser callback. Each result method delivers to it first and then clears
     * it.
     */
    private ValueCallback<Uri[]> mCallback;
    /**
     * Payment options rebuilt on each handleSignup call and shared with that call's dialog and its
     * click listeners.
     */
    private ArrayList<ModelPaymentType> mPaymentTypes;
    /**
     * Index of the selected payment option. A value of -1 means none is selected, which the
     * confirm button checks.
     */
    private int oldSelectPosition;

    /**
     * Request code for the storage permission. The two permission callbacks compare against it.
     */
    private static final int RequestWriteStorege = 256;
    /**
     * Download arguments parked here while the permission request is pending, so
     * onPermissionsGranted can start the same download.
     */
    private String downloadUrl;
    private String downloadContentDisposition;
    public FragmentWebView() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from XML are not applied
        // against the container.
        View view = inflater.inflate(R.layout.fragment_web_view, null);
        initView(view);
        return view;
    }
    private void initView(View view) {
        mWebView = view.findViewById(R.id.webview);
        mWebViewProgress = view.findViewById(R.id.pb_webview);
        // The WebViewClient and settings are installed before the chrome client; the two are
        // independent, so this order only groups setup.
        initWebView();
        // Exactly one chrome client is chosen by API level. Below Honeycomb none is set, so there
        // are no progress updates, file chooser or fullscreen there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            InitWebViewChromeClient();
        else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            InitWebViewChromeClientLow4();
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            InitWebViewChromeClientLow();


        /*webview下载监听*/
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                String str_contentDisposition=url.substring(url.lastIndexOf("/"));
                // API 23 is where runtime permissions start; older devices download straight away.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        CommonMethod.downloadFile(getContext(),url,str_contentDisposition);
                    } else {
                        // Saved so onPermissionsGranted can resume with the same URL and name
                        // after the user answers.
                        downloadUrl=url;
                        downloadContentDisposition=str_contentDisposition;
                        EasyPermissions.requestPermissions(getContext(),"需要请求存储读写权限",RequestWriteStorege,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }else{
                    CommonMethod.downloadFile(getContext(),url,str_contentDisposition);
                }
            }
        });

    }

    public void initWebView() {

        // Routes in-page navigation. Returning true consumes the URL, so the WebView does not load
        // it; returning false lets it load normally.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//检测跳转
                // Each branch lowercases both sides and uses contains, so a scheme matches
                // anywhere in the URL and in any case. The first matching branch wins.
                boolean isCustomUrlScheme = false;

                // Lowercasing the mixed-case literal makes it match any capitalization of this
                // scheme.
                if (url.toLowerCase().contains("xyCallBack://gotoUserCenter".toLowerCase())) {
                    getActivity().finish();
                    isCustomUrlScheme = true;
                }
                else if (url.toLowerCase().contains("xycallback://camera".toLowerCase())) { //选择照片
                    // If the URL has no '?', indexOf gives -1 and the +1 makes this the whole URL.
                    params = url.substring(url.indexOf('?') + 1);
                    showSelectImageDialog();
                    isCustomUrlScheme = true;
                }
                else if (url.toLowerCase().contains("xycallback://gotoJointMedicalHistory".toLowerCase())) { //跳转到病历发表页面

                    // Query string after '?', split below on '&' into key=value pairs.
                    String paras = url.substring(url.indexOf('?') + 1);
                    if (paras.contains("is_new_record")){ //跳转到新病历
                        // finish only schedules teardown, so getContext and startActivity below
                        // still work.
                        getActivity().finish();
                        Intent it = new Intent(getContext(), ActivityJointMenu.class);
                        // For "a=1&joint_medical_history_id=42" the loop picks the second pair and
                        // passes 42. A non-numeric id makes parseInt throw NumberFormatException.
                        String[] keys = paras.split("&");
                        for (int i = 0; i < keys.length;i++){
                            if (keys[i].contains("joint_medical_history_id")){
                                it.putExtra("Joint_medical_history_id", Integer.parseInt(keys[i].replace("joint_medical_history_id=","")));
                                break;
                            }
                        } // 解析出病历id

                        startActivity(it);
                        isCustomUrlScheme = true;
                    }else{ //从已有病历进入后跳转.
                        // Returns the raw query string to the caller in the launching intent, with
                        // RESULT_OK, and then closes this screen.
                        Intent it = getActivity().getIntent();
                        it.putExtra("url_parameters", paras);
                        getActivity().setResult(getActivity().RESULT_OK, it);
                        getActivity().finish(); //返回上一个页面
                        isCustomUrlScheme = true;
                    }
                }
                else if (url.toLowerCase().contains("photoView".toLowerCase()) && url.contains("src=")) {//查看大图
                    String src = url.substring(url.indexOf("src=")).replace("src=","");
                    MyLog.i("url:"+url+"\nsrc:"+src);
                    Intent intent=new Intent(getContext(),ActivityPhotosSimple.class);
                    intent.putExtra("img_src",src);
                    startActivity(intent);
                    isCustomUrlScheme = true;
                }
                else if(url.toLowerCase().contains("jiujiumed://closewebview")){
                    getActivity().finish();
                    isCustomUrlScheme=true;
                }
                else if (url.toLowerCase().contains("jiujiugk://signup/tech")){//技术报名 付费
                    // Type 1 selects the technology models in handleSignup; type 0 below selects
                    // the meeting models.
                    handleSignup(url,1);
                    isCustomUrlScheme=true;
                }
                else if (url.toLowerCase().contains("jiujiugk://signup/meeting")){//会议报名 付费
                    handleSignup(url,0);
                    isCustomUrlScheme=true;
                }
                else if (url.toLowerCase().contains("jiujiugk://share")){//分享
                    // This local params shadows the field of the same name; the field is not
                    // touched here.
                    String str_params=url.substring(url.indexOf('?')+1);
                    String[] params=str_params.split("&");
                    // With fewer than two '&' parts nothing is shared, but the URL is still
                    // consumed.
                    if(params.length>1) {
                        //0,加密数据,1,参数iv
                        String str_share = ThreeDESUtil.des3DecodeCBC(params[0],params[1]);
                        try {
                            // The decoded JSON must hold share_url, small_img, title and des. If
                            // any key is missing, a JSONException skips the share.
                            JSONObject jsonObject=new JSONObject(str_share);
                            String share_url=jsonObject.getString("share_url");
                            String small_img=jsonObject.getString("small_img");
                            String title=jsonObject.getString("title");
                            String des=jsonObject.getString("des");

                            CommonMethod.share(getActivity(),title,share_url,small_img,des);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    isCustomUrlScheme=true;

                }
                else if (url.toLowerCase().contains("jiujiugk://ticket")){
                    String str_params=url.substring(url.indexOf('?')+1);
                    String[] params=str_params.split("&");
                    if(params.length>1) {
                        //0,加密数据,1,参数iv
                        String str_order = ThreeDESUtil.des3DecodeCBC(params[0],params[1]);
                        // The null check covers Gson returning null for null or empty input.
                        ModelPaymentOrder order=new Gson().fromJson(str_order,ModelPaymentOrder.class);
                        if(order!=null){
                            // Opens the ticket screen for the order's serial number and type id.
                            ActivityTicket.startActivityTick(getContext(),order.getOrder_sn(),order.getType_id());
                        }
                    }
                    isCustomUrlScheme=true;
                }
                else if(url.toLowerCase().contains("jiujiugk://dojump")){
                    String str_params=url.substring(url.indexOf('?')+1);
                    String[] params=str_params.split("&");
                    if(params.length>1){
                        //0,加密数据,1,参数iv
                        String str_data=ThreeDESUtil.des3DecodeCBC(params[0],params[1]);
                        // The decoded JSON is mapped to ModelJump, and CommonMethod.doJump decides
                        // the destination.
                        ModelJump jump=new Gson().fromJson(str_data,ModelJump.class);
                        if(jump!=null){
                            CommonMethod.doJump(getContext(),jump);
                        }

                    }
                    isCustomUrlScheme=true;
                }
                // URLs that match no branch return false and load in the WebView.
                return isCustomUrlScheme;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each page load, so the close icon, title and keep-screen-on flag
                // track the current page.
                super.onPageFinished(view, url);

                // When there is history to go back through, a second close icon lets the user
                // leave the activity in one tap. Otherwise, passing -1 and null hides it.
                if (mWebView.canGoBack()){
                    // Unchecked cast, so the host must be ActivityWebView here. The later branch
                    // checks with instanceof first.
                    ActivityWebView activity = (ActivityWebView) getActivity();
                    if (activity != null) {
                        activity.setTitleLeftIcon1(R.mipmap.navibar_close, new View.OnClickListener() {  //让第二个左侧返回按键显示
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        });
                    }
                }else {
                    ActivityWebView activity = (ActivityWebView) getActivity();
                    if (activity != null) {
                        activity.setTitleLeftIcon1(-1, null); //让第二个左侧返回按键隐藏
                    }
                }

                if (getActivity() instanceof ActivityWebView) { //修改标题栏
                    ActivityWebView activity = (ActivityWebView) getActivity();
                    if (activity != null) {
                        // The toolbar title mirrors the HTML document title of the finished page.
                        activity.setTitleCenterText(view.getTitle());

                        // Pages whose URL contains "gkjsb" keep the screen on. This class never
                        // clears the flag afterwards.
                        if (url.contains("gkjsb")) //禁止锁屏
                        {
                            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

        // JavaScript and DOM storage are on so pages can run scripts and use localStorage.
        // Single-column layout and overview mode fit content to the screen width.
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //不使用缓存
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        mWebSettings.setDomStorageEnabled(true);//存储
    }

    public WebView getWebView(){
        return mWebView;
    }

    public void setUrl(String url){
        if (url != null && url.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + "v=android_" + CommonField.VersionName+"&num="+(CommonField.WebViewRequestCount++);
            //webview访问次数+1
            mWebView.loadUrl(url);
        }
    }

    //获取相册照片
    public void getPhotoImage(List<String> paths){
        // Sized before the null check, so an empty list produces an empty array for the Lollipop
        // callback.
        Uri[] uris=new Uri[paths.size()];
        if (mCallback != null) {
            int i=0;
            for (String path:paths){
                Uri uri = Uri.parse(path);
                uris[i]=uri;
                i++;
            }
            // Every path is parsed into a Uri in list order and delivered in one call. Clearing
            // the field afterwards makes sure each callback receives only one value.
            mCallback.onReceiveValue(uris);
            mCallback = null;
        }

        else if (mUploadMsg != null) {
            // The old single-Uri API takes only the first path; an empty list here throws
            // IndexOutOfBoundsException.
            mUploadMsg.onReceiveValue(Uri.parse(paths.get(0)));
            mUploadMsg = null;
        }
    }

    //获取照片取消
    public void getImageCancel(){
        if (mCallback != null) {
            // Delivering null tells the WebView the choice was cancelled. Without any value the
            // page's file input could not open the chooser again.
            mCallback.onReceiveValue(null);
            mCallback = null;
        }
        else if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        }
    }

    //获取拍照结果
    public void getCameraImage(String imagePath){
        // A camera capture is one image, so the Lollipop path wraps it in a one-element array.
        Uri imageUri= Uri.parse(imagePath);
        if (mCallback != null) {
            mCallback.onReceiveValue(new Uri[]{imageUri});
            mCallback = null;
        }
        else if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(imageUri);
            mUploadMsg = null;
        }
    }

    /**
     * Returns non-null only while a fullscreen custom view is showing, between onShowCustomView
     * and onHideCustomView.
     */
    public WebChromeClient.CustomViewCallback getCustomViewCallback(){
        return mCustomViewCallback;
    }
    //屏幕旋转
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the window and toolbar, and landscape goes fullscreen and hides the
        // toolbar. Each case clears the opposing flag first so the two are never both set. The
        // host must be a BaseActivity.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                ((BaseActivity) getActivity()).showToolbar();

                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((BaseActivity) getActivity()).hideToolbar();

                break;

            default:
                break;
        }
    }

    /**
     * Lollipop+ client: progress bar, array-based file chooser and fullscreen custom views.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void InitWebViewChromeClient(){
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only values strictly between 0 and 100 show the bar. For example 40 shows it at
                // 40, while 0 or 100 resets it to 0 and hides it.
                if (newProgress > 0 && newProgress < 100) {
                    mWebViewProgress.setVisibility(View.VISIBLE);
                    mWebViewProgress.setProgress(newProgress);
                } else {
                    mWebViewProgress.setProgress(0);
                    mWebViewProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mCallback = filePathCallback;
                showSelectImageDialog();
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // While one fullscreen view is active, a new request is dismissed at once through
                // its own callback, and the current state is kept.
                if (mCustomViewCallback != null) {
                    callback.onCustomViewHidden();
                    return;
                } else {
                    // The custom view replaces the WebView in the same parent; addView appends it
                    // as the last child. The host must be ActivityWebView.
                    ViewGroup parent = (ViewGroup) mWebView.getParent();
                    parent.removeView(mWebView);
                    parent.addView(view);
                    mFullScreenView = view;
                    mCustomViewCallback = callback;
                    ((ActivityWebView)getActivity()).showFullScreenBack();
                    // Forces landscape. onHideCustomView sets portrait afterwards rather than
                    // restoring the previous orientation.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            @Override
            public void onHideCustomView() {
                // The mFullScreenView guard makes repeat calls do nothing once the WebView is
                // back.
                if (null != mFullScreenView) {
                    if (mCustomViewCallback != null) {
                        // The callback is told the view is hidden before the views are swapped
                        // back, and it is cleared so a later onShowCustomView is accepted.
                        mCustomViewCallback.onCustomViewHidden();
                        mCustomViewCallback = null;
                    }
                    ViewGroup parent = (ViewGroup) mFullScreenView.getParent();
                    parent.removeView(mFullScreenView);
                    parent.addView(mWebView);
                    mFullScreenView = null;
                    ((ActivityWebView)getActivity()).hideFullScreenBack();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    /**
     * Jelly Bean to KitKat client. It has the same progress and fullscreen handling as the
     * Lollipop client, but uses the single-Uri chooser.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void InitWebViewChromeClientLow4() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress > 0 && newProgress < 100) {
                    mWebViewProgress.setVisibility(View.VISIBLE);
                    mWebViewProgress.setProgress(newProgress);
                } else {
                    mWebViewProgress.setProgress(0);
                    mWebViewProgress.setVisibility(View.GONE);
                }
            }

            // For Android  >= 4.1
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMsg = uploadMsg;
                showSelectImageDialog();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (mCustomViewCallback != null) {
                    callback.onCustomViewHidden();
                    return;
                } else {
                    ViewGroup parent = (ViewGroup) mWebView.getParent();
                    parent.removeView(mWebView);
                    parent.addView(view);
                    mFullScreenView = view;
                    mCustomViewCallback = callback;
                    ((ActivityWebView)getActivity()).showFullScreenBack();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            @Override
            public void onHideCustomView() {
                if (null != mFullScreenView) {
                    if (mCustomViewCallback != null) {
                        mCustomViewCallback.onCustomViewHidden();
                        mCustomViewCallback = null;
                    }
                    ViewGroup parent = (ViewGroup) mFullScreenView.getParent();
                    parent.removeView(mFullScreenView);
                    parent.addView(mWebView);
                    mFullScreenView = null;
                    ((ActivityWebView)getActivity()).hideFullScreenBack();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    /**
     * Honeycomb client with only progress and the one-argument chooser; it has no fullscreen video
     * handling.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void InitWebViewChromeClientLow() {
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress > 0 && newProgress < 100) {
                    mWebViewProgress.setVisibility(View.VISIBLE);
                    mWebViewProgress.setProgress(newProgress);
                } else {
                    mWebViewProgress.setProgress(0);
                    mWebViewProgress.setVisibility(View.GONE);
                }
            }
            // For Android 3.0 - 4.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // The callback stays pending until one of the result methods answers it.
                mUploadMsg = uploadMsg;
                showSelectImageDialog();
            }
        });
    }

    /**
     * The host must be ActivityWebView. The chooser callback stored earlier stays pending until
     * one of the three result methods runs.
     */
    private void showSelectImageDialog(){
        ((ActivityWebView)getActivity()).showSelectionImgDialog(1,0);
    }

    /**
     * Decodes the encrypted query of a sign-up link. With no payment name it opens the meeting or
     * technology sign-up directly with id -1; otherwise it shows a bottom dialog for picking a
     * paid option first.
     */
    private void handleSignup(String url,int type){
        // Reset per call so a selection from an earlier dialog cannot carry over.
        oldSelectPosition=-1;
        String seleterTitle="";
        String notApply="下一步";
        mPaymentTypes= new ArrayList<>();
        String str_params=url.substring(url.indexOf('?')+1);
        String[] params=str_params.split("&");
        if(params.length>1){
            //0,加密数据,1,参数iv
            String str_order=ThreeDESUtil.des3DecodeCBC(params[0],params[1]);
            try {
                JSONObject jsonObject=new JSONObject(str_order);
                // Requires payment_name, not_apply and items. Each item needs payment_id,
                // title_name and payment_money, and is_apply defaults to 0 when absent. A
                // JSONException stops parsing and keeps whatever was read so far.
                seleterTitle=jsonObject.getString("payment_name");
                notApply=jsonObject.getString("not_apply");
                JSONArray array=jsonObject.getJSONArray("items");
                for(int i=0;i<array.length();i++){
                    JSONObject object=array.getJSONObject(i);
                    ModelPaymentType paymentType=new ModelPaymentType(object.getInt("payment_id"),object.getString("title_name"),object.getString("payment_money"),object.has("is_apply")?object.getInt("is_apply"):0);
                    mPaymentTypes.add(paymentType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ModelMeeting modelMeeting=null;
            ModelTechnology modelTechnology=null;
            if(type==0){
                // The same decoded JSON is also mapped onto the model for the chosen type.
                modelMeeting=new Gson().fromJson(str_order,ModelMeeting.class);
            }else if(type==1){
                modelTechnology=new Gson().fromJson(str_order,ModelTechnology.class);
            }
            // An empty payment name means no price choice, so the matching sign-up screen opens
            // directly with payment id -1.
            if(TextUtils.isEmpty(seleterTitle)){
                if(type==0&&modelMeeting!=null){
                    ActivityMeetingSignUp.startActivityMeetingSignUp(getContext(),modelMeeting,-1);
                }else if(type==1&&modelTechnology!=null){
                    ActivityTechSignUp.startActivityTechSignUp(getContext(),modelTechnology,-1);
                }
            }else {
                // Effectively-final copies so the anonymous listeners below can capture them.
                String finalSeleterTitle = seleterTitle;
                ModelMeeting finalModelMeeting = modelMeeting;
                ModelTechnology finalModelTechnology = modelTechnology;
                String finalNotApply = notApply;
                NiceDialog.init()
                        .setLayoutId(R.layout.view_select_cost_type)
                        .setConvertListener(new ViewConvertListener() {
                            @Override
                            protected void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                                TextView title=holder.getView(R.id.tv_title);
                                title.setText(finalSeleterTitle);
                                TextView tv_count=holder.getView(R.id.tv_count);
                                RecyclerView recyclerView=holder.getView(R.id.rv_cost_type);
                                // Up to five options use a non-scrolling list. More options get a
                                // scrolling list fixed at half the screen height minus 50 px, so a
                                // 1920 px tall display gives 910.
                                if(mPaymentTypes.size()<=5){
                                    recyclerView.setLayoutManager(new ForbidScrollLinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                                }else {
                                    WindowManager wm =(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
                                    Point point=new Point();
                                    if (wm != null){
                                        wm.getDefaultDisplay().getSize(point);
                                    }
                                    LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)recyclerView.getLayoutParams();
                                    params.height=point.y/2-50;
                                    recyclerView.setLayoutParams(params);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                }
                                CommonRecyclerViewAdapter adapter=new CommonRecyclerViewAdapter(getContext(),mPaymentTypes,R.layout.item_payment_type,9);
                                recyclerView.setAdapter(adapter);
                                TextView tvOk=holder.getView(R.id.tv_ok);
                                adapter.setOnItemClickListener(new CommonRecyclerViewAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // Tapping the selected row again does nothing. Otherwise
                                        // the old row is deselected, with a bounds check since it
                                        // starts at -1, and the new one is marked.
                                        if(position!=oldSelectPosition) {
                                            if(oldSelectPosition>-1&&oldSelectPosition<mPaymentTypes.size())
                                                mPaymentTypes.get(oldSelectPosition).setSelected(false);
                                            mPaymentTypes.get(position).setSelected(true);
                                            tv_count.setText("￥"+ mPaymentTypes.get(position).getPayment_money());
                                            // Only options with is_apply equal to 1 enable the
                                            // confirm button. Others show the not_apply text and
                                            // disable it.
                                            if(mPaymentTypes.get(position).getIs_apply()==1){
                                                tvOk.setText("下一步");
                                                tvOk.setEnabled(true);
                                            }else{
                                                tvOk.setText(finalNotApply);
                                                tvOk.setEnabled(false);
                                            }
                                            oldSelectPosition=position;
                                        }
                                    }
                                });

                                holder.getView(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                holder.getView(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Without a selection this only closes the dialog.
                                        // payment_money is parsed as a float, so "99.00" gives
                                        // 99.0, and non-numeric text throws NumberFormatException.
                                        if (oldSelectPosition>-1) {
                                            if (type==0&&finalModelMeeting!=null){
                                                finalModelMeeting.setMoney_amount(Float.parseFloat(mPaymentTypes.get(oldSelectPosition).getPayment_money()));
                                                ActivityMeetingSignUp.startActivityMeetingSignUp(getContext(),finalModelMeeting,mPaymentTypes.get(oldSelectPosition).getId());
                                            }else if(type==1&&finalModelTechnology!=null){
                                                finalModelTechnology.setMoney_amount(Float.parseFloat(mPaymentTypes.get(oldSelectPosition).getPayment_money()));
                                                ActivityTechSignUp.startActivityTechSignUp(getContext(),finalModelTechnology,mPaymentTypes.get(oldSelectPosition).getId());
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                // Preselects the first applicable option by calling the click
                                // listener directly with a null view. If no option applies,
                                // nothing is selected and the total stays as laid out.
                                for(int i=0;i<mPaymentTypes.size();i++){
                                    if(mPaymentTypes.get(i).getIs_apply()==1){
                                        adapter.getOnItemClickListener().onItemClick(null,i);
                                        break;
                                    }
                                }
                            }
                        })
                        .setShowBottom(true)
                        .show(getFragmentManager());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which calls back into onPermissionsGranted or
        // onPermissionsDenied with this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if(requestCode==RequestWriteStorege){
            // Resumes the download saved when the permission request started.
            CommonMethod.downloadFile(getContext(),downloadUrl,downloadContentDisposition);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if(requestCode==RequestWriteStorege){
            // On denial the user sees a dialog about granting storage access, and no download
            // starts.
            CommonMethod.showGetPermissionDialog(getContext(),"读取存储权限");
        }
    }
}
