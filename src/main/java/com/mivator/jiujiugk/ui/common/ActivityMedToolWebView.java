/*
 * Shows a tool page, passed in the intent as a ModelMedTool, inside a WebView, and offers to share
 * a link built from the tool's id. It also tracks the tool's collection flag. mOldCollect keeps
 * the value at entry, and collectTool updates mCurCollect from the server's reply. On back, a
 * result code tells the caller whether the flag changed.
 */
package com.mivator.jiujiugk.ui.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMedTool;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMedToolWebView extends BaseActivity {

    /**
     * Intent extra key under which the caller passes the Serializable ModelMedTool.
     */
    public static final String MEDTOOL = "medtool";
    /**
     * Result code returned only when the collection flag differs from its value at entry.
     */
    public static final int RESULT_COLLECT_CHANGEED = 1;
    /**
     * Base of the shared link; onClick appends ?id= and the tool id.
     */
    private static final String SHARED_URL = "https://app.medtools.example/tool/score/Pub/tool.html";
    private ModelMedTool mTool;
    private int mOldCollect;// 记录原来的收藏状态
    private int mCurCollect;// 记录当前的收藏状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web_view);
        initView();
    }

    @Override
    protected void initTitle() {

    }

    private void initView() {
        // If the extra is missing, nothing is set up. Both collect fields stay 0, so back returns
        // no result.
        mTool = (ModelMedTool) getIntent().getSerializableExtra(MEDTOOL);
        if (mTool != null) {
            mOldCollect = mTool.getCollection();
            mCurCollect = mOldCollect;
            WebView mwebView = (WebView) findViewById(R.id.webview);
            WebSettings settings = mwebView.getSettings();
            // Scripts and DOM storage are enabled for the page. LOAD_NO_CACHE fetches it fresh on
            // each load.
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setLoadWithOverviewMode(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDomStorageEnabled(true);
            mwebView.loadUrl(mTool.getSrc_url());
            setTitleRightIcon0(R.mipmap.navibar_share_b, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the WebView's title at click time, so sharing before the page has
                    // loaded sends whatever title it has then.
                    CommonMethod.share(ActivityMedToolWebView.this,
                            mwebView.getTitle(),
                            SHARED_URL + "?id=" + mTool.getId(),
                            "");
                }
            });
            setTitleCenterText(mTool.getName());
        }
    }

    @Override
    public void onBackPressed() {
        // For example, entering at 0 and ending at 1 returns code 1; toggling back to 0 returns
        // none. The result is set before super.onBackPressed finishes the activity.
        if(mOldCollect != mCurCollect){
            setResult(RESULT_COLLECT_CHANGEED);
        }
        super.onBackPressed();
    }

    /**
     * Sends the tool id as zi_id to collection/update. The new state is taken from the reply, not
     * decided on the client.
     */
    private void collectTool() {
        HashMap<String, String> params = new HashMap<>();
        params.put("zi_id", mTool.getId() + "");
        new SimpleTextRequest().execute("collection/update", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // 1收藏 0 取消收藏
                    if (jo.getInt("collection") == 1) {
                        mCurCollect = 1;
                        // The icon and its listener are replaced together, so the next tap calls
                        // collectTool again to switch the state back.
                        setTitleRightIcon0(R.mipmap.icon_collected_white, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 点击取消收藏
                                collectTool();
                            }
                        });
                    } else {
                        mCurCollect = 0;
                        setTitleRightIcon0(R.mipmap.ic_uncollect, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                collectTool();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed reply leaves mCurCollect and the icon unchanged.
                    e.printStackTrace();
                }
            }
        });
    }


}
