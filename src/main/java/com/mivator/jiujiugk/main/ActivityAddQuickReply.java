/*
 * Screen for creating or editing one quick-reply text, built on the multi-line edit form of its
 * superclass. onCreate reads an optional ModelQuickReply from the intent extra "content" and fills
 * the editor with it. submit then posts to quickReply/create when no reply was passed, and
 * otherwise to quickReply/update with that reply's id. When the server reports success, the screen
 * returns RESULT_OK and closes.
 */
package com.mivator.jiujiugk.main;

import android.app.Activity;
import android.os.Bundle;

import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.model.ModelQuickReply;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityAddQuickReply extends ActivityCommonUpdateMultiEdit {
	ModelQuickReply words;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This stays null when the screen is started without the extra, and that null is what
		// makes submit choose create instead of update.
		words = (ModelQuickReply) getIntent().getSerializableExtra("content");
		if (words!=null) {
			editText1.setText(words.getContent());
		}
	}
	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleCenterText("快捷回复");
	}
	/**
	 * 更新快捷回复
	 */
	private void updateWords() {
		String content = editText1.getText().toString().trim();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("r", "quickReply/update");
		// JSONObject.quote escapes the trimmed text and wraps it in quotes, so a value such as a"b
		// stays valid inside the JSON body.
		new SimpleTextHttpResponse().excute("quickReply/update"
		, String.format("{\"user_id\":%d,\"content\":%s,\"id\":%d}", CommonField.user.getUser_id(),JSONObject.quote(content),words.getId())
		, new SimpleTextHttpResponse.ISimpleResponseResult() {
					@Override
					public void resultSuceess(String result) {
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
	}

	/**
	 * 添加快捷回复
	 */
	private void addWords() {
		String content = editText1.getText().toString().trim();
		// Here user_id is sent as a JSON string, for example "42", while updateWords sends it as a
		// bare number.
		new SimpleTextHttpResponse().excute("quickReply/create"
		, String.format("{\"user_id\":\"%d\",\"content\":%s}",CommonField.user.getUser_id(),JSONObject.quote(content))
		, new SimpleTextHttpResponse.ISimpleResponseResult() {
					@Override
					public void resultSuceess(String result) {
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
	}

	@Override
	public void submit() {
		if (words==null) {
			addWords();
		}else{
			updateWords();
		}
	}
}
