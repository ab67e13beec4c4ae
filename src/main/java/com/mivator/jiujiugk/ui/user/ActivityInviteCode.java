/*
 * Screen for submitting an invite code. The submit button stays disabled until the field has text,
 * and a click checks the trimmed code before it is sent to the server. Success shows a toast and
 * closes the screen. Failure shows a toast and keeps the screen open for another try.
 */
package com.mivator.jiujiugk.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.TextWatcherBase;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.HashMap;

/**
 * 提交邀请码
 */
public class ActivityInviteCode extends BaseActivity implements View.OnClickListener {
	private EditText met_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_code);
		initView();
	}

	private void initView() {
		met_code = (EditText) findViewById(R.id.et_inviteCode);
		// Limits the keyboard to digits.
		met_code.setInputType(InputType.TYPE_CLASS_NUMBER);
		final Button btn = (Button) findViewById(R.id.btn_invite_submit);
		// Disabled until the field has text. The watcher enables it for any length above zero,
		// including spaces only, which checkCode then rejects after trimming.
		btn.setEnabled(false);
		met_code.addTextChangedListener(new TextWatcherBase() {
			@Override
			public void afterTextChanged(Editable s) {
				btn.setEnabled(s.length() > 0 ? true : false);
			}
		});
		btn.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		setTitleCenterText("邀请码");
		setTitleLeftDefaultReturn();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_invite_submit:
				if (checkCode())
					submit();
				break;
		}
	}

	private boolean checkCode() {
		boolean valid;
		if (TextUtils.isEmpty(met_code.getText().toString().trim())) {
			CommonMethod.showToast(this, "邀请码不能为空");
			valid = false;
		} else {
			valid = true;
		}
		return valid;
	}

	private void submit() {
		final String scode;
		scode = met_code.getText().toString().trim();
		HashMap<String, String> params = new HashMap<>();
		// The trimmed code is sent as code_id to the invate/code path.
		params.put("code_id", scode.trim());
		new SimpleTextRequest().execute("invate/code", params, new SimpleTextRequest.RequestCallback() {
			@Override
			public void onResultSuccess(String json) {
				CommonMethod.showToast(ActivityInviteCode.this, "提交成功");
				finish();
			}

			@Override
			public void onResultFail(ModelJsonEncode json) {
				CommonMethod.showToast(ActivityInviteCode.this, "提交失败，请稍后再试");
			}
		});
	}
}
