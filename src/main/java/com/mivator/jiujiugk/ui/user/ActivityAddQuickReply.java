/*
 * Provides the add/edit quick-reply screen on top of ActivityCommonUpdateText, using its editText1
 * field and submit hook. If the launching intent carries a ModelQuickReply under "content", the
 * text is prefilled and submitting posts to "quickReply/update" with that reply's id. Otherwise
 * submitting posts to "quickReply/create". Either success returns RESULT_OK and closes.
 */
package com.mivator.jiujiugk.ui.user;

import android.os.Bundle;

import com.mivator.jiujiugk.bean.ModelQuickReply;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityCommonUpdateText;

import java.util.HashMap;

/**
 * 功能描述：添加/修改快捷回复
 */
public class ActivityAddQuickReply extends ActivityCommonUpdateText {

    /**
     * Null means create mode, non-null means edit mode; submit picks the endpoint from this.
     */
    ModelQuickReply  words;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate runs first, and editText1 is only touched after it.
        words=getIntent().getParcelableExtra("content");

        if(words!=null){
            editText1.setText(words.getContent());
        }
    }


    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleCenterText("快捷回复");
    }


    private void updateWords(){
        String content = editText1.getText().toString().trim();
        HashMap<String,String> map=new HashMap<>();

        map.put("content",content);
        // Only reached when words is non-null, as submit guarantees.
        map.put("id", words.getId()+"");

        new SimpleTextRequest().execute("quickReply/update", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String s) {
                // No failure callback is overridden, so on error nothing here runs and the screen
                // stays open.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void addWords(){
        String content = editText1.getText().toString().trim();
        HashMap<String,String> map=new HashMap<>();
        map.put("content",content);
        new SimpleTextRequest().execute("quickReply/create", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String s) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void submit() {
        if(words==null){
            addWords();
        }else{
            updateWords();
        }
    }
}
