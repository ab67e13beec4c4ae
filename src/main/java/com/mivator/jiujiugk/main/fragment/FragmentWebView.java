/*
 * Hosts a WebView in a fragment, loads pages with a version parameter appended, and catches custom
 * callback URLs. Those URLs can close the activity, return query parameters to the caller, open
 * the joint menu or photo viewer, or show a picture dialog. A chrome client is chosen by SDK
 * level. It stores the page's file-upload callback in mCallback (SDK 21 and up) or mUploadMsg (SDK
 * 11 to 20). Later, onActivityResult or the cancel broadcast answers that callback with the chosen
 * or captured image, or with null, and clears it. The receiver lives from onCreate to onDestroy,
 * and onCreateView must run before setUrl, onResume or onPause touch webView1.
 */
package com.mivator.jiujiugk.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.main.ActivityJointMenu;
import com.mivator.jiujiugk.main.ActivityPhotosSimple;
import com.mivator.jiujiugk.main.ActivityWebView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class FragmentWebView extends FragmentMyBase {

    private ProgressBar progressBar1;
    private WebView webView1;
    /**
     * Pending single-Uri upload callback from openFileChooser on older clients; every path that
     * answers it also nulls it, so it is answered at most once.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Pending multi-Uri callback from onShowFileChooser; wherever a result is delivered it is
     * checked before mUploadMsg.
     */
    private ValueCallback<Uri[]> mCallback;

    private ImageDialogCancelReceiver mImageDialogCancelReceiver;//广播接收者，用于当选择图片窗口关闭时，重置webview回调。避免接口可能出bug问题

    /**
     * Query string taken from the last camera callback URL; invokeCamerCallbackJs hands it back to
     * the page and resets it to null in its finally block.
     */
    private String params = null;
    public FragmentWebView() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the hosting activity here and unregistered in onDestroy, so the receiver
        // spans the whole fragment instance, not only its view.
        mImageDialogCancelReceiver = new ImageDialogCancelReceiver();
        getActivity().registerReceiver(mImageDialogCancelReceiver, new IntentFilter("IMAGE_DIALOG_CANCEL"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.mivator.jiujiugk.R.layout.fragment_webveiw, null);
        webView1 = (WebView) view.findViewById(com.mivator.jiujiugk.R.id.webview1);
        progressBar1 = (ProgressBar) view.findViewById(com.mivator.jiujiugk.R.id.progressbar1);
        // Exactly one chrome client is set by SDK level; below 11 none is set, so there are no
        // progress updates and no file chooser hooks.
        if (Build.VERSION.SDK_INT >= 21) {
            InitWebViewChromeClient();
        }else if (Build.VERSION.SDK_INT >= 16){
            InitWebViewChromeClientLow4();
        }else if (Build.VERSION.SDK_INT >= 11) {
            InitWebViewChromeClientLow();
        }

        webView1.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MyLog.i("shouldOverrideUrlLoading()\t" + url);
                // 如果遇到"gotoUserCenter"的回调，则返回到用户中心。
                if (url.toLowerCase().contains("xyCallBack://gotoUserCenter".toLowerCase())) {
                    getActivity().finish();
                    return true;
                }
                else if(url.toLowerCase().contains("xycallback://camera".toLowerCase())){
                    params = url.substring(url.indexOf('?') + 1);
                    MyLog.i(url + "\t" + params);
                    getActivity().showDialog(4097);//显示选择图片窗口
                    return true;
                }
                else if (url.toLowerCase().contains("xycallback://gotoJointMedicalHistory".toLowerCase())) {
                    // This local params shadows the field, so any stored camera parameters are
                    // left untouched.
                    String params = url.substring(url.indexOf('?') + 1);
                    // With is_new_record, the activity closes and the joint menu opens. Otherwise
                    // the raw query goes back to the caller as url_parameters with RESULT_OK.
                    if (params.contains("is_new_record")) {
                        getActivity().finish();
                        Intent intent = new Intent(mContext, ActivityJointMenu.class);
                        String[] str = params.split("&");
                        for (int i = 0; i < str.length; i++) {
                            if (str[i].contains("joint_medical_history_id")){
                                // Uses the first pair containing the key. For example,
                                // 'is_new_record=1&joint_medical_history_id=42' puts 42; if no
                                // pair has the key, the extra is simply not added.
                                intent.putExtra("Joint_medical_history_id", Integer.parseInt(str[i].replace("joint_medical_history_id=", "")));
                                break;
                            }
                        }
                        startActivity(intent);
                    }
                    else {
                        getActivity().getIntent().putExtra("url_parameters", params);
                        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                        getActivity().finish();
                    }
                    return true;
                } else if (url.toLowerCase().contains("photoView".toLowerCase()) && url.contains("src=")){
                    // Keeps everything from the first 'src=' to the end and strips each 'src='
                    // text. For example, '.../photoView?src=a.jpg' gives 'a.jpg', and any later
                    // query pairs stay attached to it.
                    String src = url.substring(url.indexOf("src=")).replace("src=","");
                    MyLog.i("url:"+url + "\n" + "src:" + src);
                    Intent intent = new Intent(mContext, ActivityPhotosSimple.class);
                    intent.putExtra("img_src", src);
                    startActivity(intent);
                    return true;
                }else{
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only when hosted by ActivityWebView is the page title copied into the title bar;
                // URLs containing 'gkjsb' also keep the screen on.
                if ((getActivity() instanceof ActivityWebView)) {
                    ActivityBase activityBase = (ActivityBase) getActivity();
                    activityBase.setTitleCenterText(view.getTitle());
                    if (url.contains("gkjsb")) {
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subresources are ignored; only a failed main-frame load is replaced
                // by the bundled error page.
                if (request.isForMainFrame()) {
                    webView1.loadUrl("file:///android_asset/error.html");
                }
            }
        });

        WebSettings webSettings = webView1.getSettings();
        // JavaScript must be on for the pages' scripts and for the javascript: call in
        // invokeCamerCallbackJs.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Database and app cache files share the app's base directory.
        webSettings.setDatabasePath(CommonMethod.getBaseDirectory(getContext()));
        webSettings.setAppCachePath(CommonMethod.getBaseDirectory(getContext()));

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // On success, request code 256 carries gallery paths and 257 a captured photo. Any other
        // result code answers the pending callback with null, which releases the page's chooser.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 256://从本地选择图片
                    List<String> imagePath = intent.getStringArrayListExtra("select_result");
                    // Each selected path becomes a file Uri, in order; the single-Uri callback can
                    // take only one, so it gets the first path.
                    Uri[] uris = new Uri[imagePath.size()];
                    if (mCallback != null) {
                        int i = 0;
                        for (String result : imagePath) {
                            Uri uri = Uri.fromFile(new File(result));
                            uris[i] = uri;
                            i++;
                        }
                        mCallback.onReceiveValue(uris);
                        mCallback = null;
                    } else if (mUploadMsg != null) {
                        mUploadMsg.onReceiveValue(Uri.fromFile(new File(imagePath.get(0))));
                        mUploadMsg = null;
                    }
                    break;
                case 257://拍摄图片
                    // The capture target is held by the hosting activity, which is cast to
                    // ActivityBase here.
                    Uri imageUri = ((ActivityBase) getActivity()).getImageUri();
                    if (mCallback != null){
                        mCallback.onReceiveValue(new Uri[]{imageUri});
                        mCallback = null;
                    } else if(mUploadMsg != null) {
                        mUploadMsg.onReceiveValue(imageUri);
                        mUploadMsg = null;
                    }
                    break;
                default:
                    break;
            }
        }else{
            if (mCallback != null){
                mCallback.onReceiveValue(null);
                mCallback = null;
            } else if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        }
    }

    /**
     * Reads the whole file into memory and Base64-encodes it, then calls the page's cameraCallback
     * with the data and the escaped params. Open and read errors are only logged. params is
     * cleared in every case, so each camera request is answered with its own parameters.
     */
    private void invokeCamerCallbackJs(String filepath) {
        // 转码Base64
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filepath));

            byte[] buf = new byte[bis.available()];
            bis.read(buf);

            String utfStr = Base64.encodeToString(buf, Base64.DEFAULT);

            bis.close();
            // js调用方法,返回值为空
            webView1.loadUrl(String.format("javascript:cameraCallback('%s','%s')", utfStr, escapeJsString(params)));
        } catch (FileNotFoundException e) {
            MyLog.e(e.toString(), e);
        } catch (IOException e) {
            MyLog.e(e.toString(), e);
        } finally {
            params = null;
        }
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '=' || c == '&' || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public WebView getWebView(){
        return webView1;
    }

    @Override
    public void onResume() {
        // The WebView is resumed before the fragment and paused before it, so its processing stops
        // while the fragment is not in the foreground.
        webView1.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        webView1.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView and nulls the field, then releases the receiver registered in
        // onCreate from the same activity.
        if (webView1 != null) {
            webView1.destroy();
            webView1 = null;
        }
        getActivity().unregisterReceiver(mImageDialogCancelReceiver);
        super.onDestroy();
    }

    /**
     * 加载网页，并附加版本参数
     */
    public void setUrl(String url) {
        // Null or empty URLs are ignored. The version is joined with '&' when a query exists, so
        // 'a.html?x=1' becomes 'a.html?x=1&v=android_' plus VersionName, and 'a.html' gets
        // '?v=android_' plus VersionName.
        if (url != null && url.length() > 0) {
            String param = url.contains("?") ? "&" : "?";
            url = url + param + "v=android_" + CommonField.VersionName;
            MyLog.i("url:" + url);
            webView1.loadUrl(url);
        }
    }

    private void InitWebViewChromeClient() {
        webView1.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Values strictly between 0 and 100 show the bar; 0 and 100 reset and hide it, so
                // it appears only while a page is loading.
                if (newProgress > 0 && newProgress < 100) {
                    progressBar1.setVisibility(View.VISIBLE);
                    progressBar1.setProgress(newProgress);
                } else {
                    progressBar1.setProgress(0);
                    progressBar1.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Andorid 5.0 以上版本适用。

                mCallback = valueCallback;
                // The image count is set to one before the picture dialog opens. Its result
                // arrives later through onActivityResult or the cancel broadcast. Returning true
                // means the stored callback must be answered later.
                CommonField.ImageCount = 1;

                getActivity().showDialog(4098);//显示选择图片窗口

                return true;
            }

        });
    }

    private void InitWebViewChromeClientLow() {
        webView1.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress > 0 && newProgress < 100) {
                    progressBar1.setVisibility(View.VISIBLE);
                    progressBar1.setProgress(newProgress);
                } else {
                    progressBar1.setProgress(0);
                    progressBar1.setVisibility(View.GONE);
                }
            }

            //3.0+
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                // The openFileChooser methods carry no @Override because they are not in
                // WebChromeClient's public API; they are matched by signature on those releases.
                mUploadMsg = valueCallback;
                CommonField.ImageCount = 1;

                getActivity().showDialog(4098);//显示选择图片窗口

            }
        });

    }

    private void InitWebViewChromeClientLow4() {
        webView1.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress > 0 && newProgress < 100) {
                    progressBar1.setVisibility(View.VISIBLE);
                    progressBar1.setProgress(newProgress);
                } else {
                    progressBar1.setProgress(0);
                    progressBar1.setVisibility(View.GONE);
                }
            }

            // Android 4.1-4.3 使用。
            public void openFileChooser(ValueCallback<Uri> valueCallback,
                                        String acceptType, String capture) {
                // Same flow as the 3.0 variant, but with the three-argument signature; acceptType
                // and capture are ignored.
                mUploadMsg = valueCallback;
                CommonField.ImageCount = 1;

                getActivity().showDialog(4098);//显示选择图片窗口
            }
        });
    }

    private class ImageDialogCancelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Mirrors the non-OK branch of onActivityResult, answering whichever callback is
            // pending with null.
            if(intent.getAction().equals("IMAGE_DIALOG_CANCEL")){//当选择图片窗口取消后，进行回调重置。防止发生如文件上传给webview回调无反馈造成按钮无响应等现象。
                if (mCallback != null) {
                    mCallback.onReceiveValue(null);
                    mCallback = null;
                } else if(mUploadMsg != null) {
                    mUploadMsg.onReceiveValue(null);
                    mUploadMsg = null;
                }
            }
        }
    }
}
