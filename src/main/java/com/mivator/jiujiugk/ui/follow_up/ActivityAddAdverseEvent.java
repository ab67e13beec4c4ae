/*
 * Shows one adverse event for a patient record, either as an empty form to add it or, when an
 * event id is passed in, as details loaded from the server that the user may view, change, or
 * close with an outcome. initView reads the intent extras, binds the views and starts the detail
 * load. setData then picks read-only, modify or outcome mode from the returned event. Field taps
 * open single-choice dialogs or date pickers that fill the EditTexts and show or hide dependent
 * rows. submitData and submitOutcome send those texts to the server. The outcome form is a sliding
 * overlay, and its open flag also decides what the back key does.
 */
package com.mivator.jiujiugk.ui.follow_up;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelAdverseEvent;
import com.mivator.jiujiugk.bean.ModelFollowUp;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.MyAnimationUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.SingleSelectDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加不良事件
 */
public class ActivityAddAdverseEvent extends BaseActivity implements
        View.OnClickListener {

    /**
     * Intent extra key for the id of an existing event; if it is absent the screen starts a new
     * event.
     */
    public static final String ID = "averse_id";
    /**
     * Intent extra key for whether a loaded event opens straight in modify mode; defaults to
     * false.
     */
    public static final String CAN_EDIT = "can_edit";

    private EditText met_period;
    private EditText met_dec;
    private EditText met_startTime;
    private EditText met_endTime;
    private EditText met_characteristic;
    private EditText met_attackTimes;
    private EditText met_level;
    private EditText met_hasReport;
    private EditText met_isSerious;
    private EditText met_test;
    private EditText met_hasStep;
    private EditText met_stepInfo;
    private EditText met_outcome;
    private EditText met_outcomeAt;
    private EditText met_isExit;
    private EditText met_doc;
    private EditText met_date;
    private EditText met_note;
    private EditText met_info;

    /**
     * Patient record id read from the intent extra "id"; -1 means it was missing.
     */
    private int mWcUserId;
    /**
     * Titles of the follow-up periods in the same order as mDatas, so a dialog position is also an
     * index into mDatas.
     */
    private String[] mPeriods;
    private ArrayList<ModelFollowUp> mDatas;
    /**
     * Index of the chosen period in mDatas and mPeriods; -1 means none is chosen, and checkData
     * rejects that.
     */
    private int mCurPeriod;
    /**
     * Id of the event being viewed; -1 means a new event, and it is sent when modifying or closing
     * the event.
     */
    private int mId;
    private boolean mCanEdit;

    private LinearLayout mbtn_end;
    private LinearLayout mbtn_submit;
    private LinearLayout mll_outcomeInfo;
    private LinearLayout mll_endAdverse;
    private LinearLayout mll_endAdverseForm;

    /**
     * True while the outcome overlay is open, so onBackPressed closes the overlay instead of
     * leaving the screen.
     */
    private boolean misShowSubmitOutcome;

    @Override
    protected void initTitle() {
        setTitleCenterText("添加不良事件");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_adverse);
        initView();
    }

    /**
     * Reads the extras, binds the views, then starts the detail load. The load is asynchronous, so
     * the showCreateView call at the end always runs first, and the screen stays in editable
     * create mode until setData replaces that state.
     */
    private void initView() {
        // 获取数据
        mWcUserId = getIntent().getIntExtra("id", -1);
        // A missing record id or a missing period list shows the same error; an empty list gets
        // its own message, because an event needs a follow-up period.
        if (mWcUserId == -1) {
            CommonMethod.showTransferParameterError(this, "获取病历信息失败，请返回重试");
        } else {
            mDatas = (ArrayList<ModelFollowUp>) getIntent().getSerializableExtra("periods");
            if (mDatas != null) {
                if (mDatas.size() == 0) {
                    CommonMethod.showTransferParameterError(this, "请先完成一个随访，再添加不良事件");
                } else {
                    mPeriods = new String[mDatas.size()];
                    for (int i = 0; i < mDatas.size(); i++) {
                        mPeriods[i] = mDatas.get(i).getTitle();
                    }
                }
            } else {
                CommonMethod.showTransferParameterError(this, "获取病历信息失败，请返回重试");
            }
        }
        // Starts with no period chosen; setData or the period dialog sets it later.
        mCurPeriod = -1;
        mbtn_end = (LinearLayout) findViewById(R.id.btn_end);
        mbtn_submit = (LinearLayout) findViewById(R.id.btn_submit);
        mbtn_end.setOnClickListener(this);
        mbtn_submit.setOnClickListener(this);
        findViewById(R.id.btn_submit_2).setOnClickListener(this);
        findViewById(R.id.view_close).setOnClickListener(this);
        mll_outcomeInfo = (LinearLayout) findViewById(R.id.ll_outcome_info);
        mll_endAdverse = (LinearLayout) findViewById(R.id.ll_end_adverse);
        mll_endAdverseForm = (LinearLayout) findViewById(R.id.ll_end_adverse_form);
        // The outcome overlay stays hidden until btn_end opens it.
        mll_endAdverse.setVisibility(View.GONE);

        met_period = (EditText) findViewById(R.id.et_period);
        met_dec = (EditText) findViewById(R.id.et_dec);
        met_startTime = (EditText) findViewById(R.id.et_starttime);
        met_endTime = (EditText) findViewById(R.id.et_endtime);
        met_characteristic = (EditText) findViewById(R.id.et_characteristic);
        met_attackTimes = (EditText) findViewById(R.id.et_attack_times);
        met_level = (EditText) findViewById(R.id.et_level);
        met_hasReport = (EditText) findViewById(R.id.et_has_report);
        met_isSerious = (EditText) findViewById(R.id.et_is_serious);
        met_test = (EditText) findViewById(R.id.et_test);
        met_hasStep = (EditText) findViewById(R.id.et_has_step);
        met_stepInfo = (EditText) findViewById(R.id.et_step_info);

        met_outcome = (EditText) findViewById(R.id.et_outcome);
        met_outcomeAt = (EditText) findViewById(R.id.et_outcome_date);
        met_isExit = (EditText) findViewById(R.id.et_is_out_follow);
        met_doc = (EditText) findViewById(R.id.et_doc);
        met_date = (EditText) findViewById(R.id.et_date);
        met_note = (EditText) findViewById(R.id.et_note);
        met_info = (EditText) findViewById(R.id.et_info);

        // Only fields filled by a dialog or date picker get click listeners; description, attack
        // times, measure, doctor and the two notes are typed directly.
        met_period.setOnClickListener(this);
        met_startTime.setOnClickListener(this);
        met_endTime.setOnClickListener(this);
        met_characteristic.setOnClickListener(this);
        met_level.setOnClickListener(this);
        met_hasReport.setOnClickListener(this);
        met_isSerious.setOnClickListener(this);
        met_test.setOnClickListener(this);
        met_hasStep.setOnClickListener(this);

        met_outcome.setOnClickListener(this);
        met_outcomeAt.setOnClickListener(this);
        met_isExit.setOnClickListener(this);
        met_date.setOnClickListener(this);

        findViewById(R.id.btn_modify).setOnClickListener(this);

        // The saved-outcome summary is shown only by setData, for an event that already has an
        // outcome.
        mll_outcomeInfo.setVisibility(View.GONE);

        // An id of -1 skips loading, which leaves the blank create form.
        mId = getIntent().getIntExtra(ID, -1);
        mCanEdit = getIntent().getBooleanExtra(CAN_EDIT, false);
        if (mId != -1) {
            loadData(mId);
        }
        setCanEdit(mCanEdit);

        misShowSubmitOutcome = false;
        showCreateView();
    }

    /**
     * Enables or disables only the event fields and the create button. The outcome form fields and
     * the modify button are left to the callers.
     */
    private void setCanEdit(Boolean can_edit) {
        met_period.setEnabled(can_edit);
        met_dec.setEnabled(can_edit);
        met_startTime.setEnabled(can_edit);
        met_endTime.setEnabled(can_edit);
        met_characteristic.setEnabled(can_edit);
        met_attackTimes.setEnabled(can_edit);
        met_level.setEnabled(can_edit);
        met_hasReport.setEnabled(can_edit);
        met_isSerious.setEnabled(can_edit);
        met_test.setEnabled(can_edit);
        met_hasStep.setEnabled(can_edit);
        met_stepInfo.setEnabled(can_edit);
        if (can_edit) {
            mbtn_submit.setVisibility(View.VISIBLE);
        } else {
            mbtn_submit.setVisibility(View.GONE);
        }
    }

    /**
     * Create mode: editable fields, the add button shown and the modify button hidden.
     */
    private void showCreateView() {
        setCanEdit(true);
        mbtn_submit.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_modify).setVisibility(View.GONE);
    }

    /**
     * Modify mode: the same editable fields, but the modify button (submitData type 1) replaces
     * the add button.
     */
    private void showModifyView() {
        setCanEdit(true);
        mbtn_submit.setVisibility(View.GONE);
        findViewById(R.id.btn_modify).setVisibility(View.VISIBLE);
    }

    /**
     * Fills the form from a loaded event and picks the screen mode. Whether the event has an
     * outcome decides between editable and read-only with a summary.
     */
    private void setData(ModelAdverseEvent adverseEvent) {
        met_period.setText(adverseEvent.getTitle());
        // Finds the period index by comparing titles. If no follow-up title equals the event's
        // title, mCurPeriod keeps its old value, -1 on first load, and checkData then refuses to
        // submit until a period is picked again.
        if (mDatas != null) {
            for (int i = 0; i < mDatas.size(); i++) {
                ModelFollowUp followUp = mDatas.get(i);
                if (followUp.getTitle().equals(adverseEvent.getTitle())) {
                    mCurPeriod = i;
                    break;
                }
            }
        }
        met_dec.setText(adverseEvent.getDescribe());
        met_startTime.setText(adverseEvent.getStart_at());
        met_endTime.setText(adverseEvent.getOver_at());
        met_characteristic.setText(adverseEvent.getTrait());
        // The attack-count row applies only to the "阵发性" trait, matching what the trait dialog
        // does in onClick.
        if ("阵发性".equals(adverseEvent.getTrait())) {
            findViewById(R.id.ll_attack_times).setVisibility(View.VISIBLE);
            met_attackTimes.setText(adverseEvent.getAttack_times());
        } else {
            findViewById(R.id.ll_attack_times).setVisibility(View.GONE);
        }
        met_level.setText(adverseEvent.getDegree());
        met_hasReport.setText(adverseEvent.getReport());
        // A flag of 0 shows "否" and any other value shows "是"; the serious-event section below
        // opens only for exactly 1.
        met_isSerious.setText(adverseEvent.getIs_serious() == 0 ? "否"
                : "是");
        if (adverseEvent.getIs_serious() == 1) {
            findViewById(R.id.ll_serious).setVisibility(View.VISIBLE);
            met_test.setText(adverseEvent.getTest_relation());
            met_hasStep.setText(adverseEvent.getIs_measure() == 0 ? "否" : "是");
            if (adverseEvent.getIs_measure() == 1) {
                findViewById(R.id.ll_step).setVisibility(View.VISIBLE);
                met_stepInfo.setText(adverseEvent.getMeasure());
            } else {
                findViewById(R.id.ll_step).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.ll_serious).setVisibility(View.GONE);
        }

        // No outcome means the event is still open, so the close button is offered and editing is
        // still possible.
        if (TextUtils.isEmpty(adverseEvent.getOutcome())) {
            // 没有转归
            mbtn_end.setVisibility(View.VISIBLE);
            mll_outcomeInfo.setVisibility(View.GONE);
            // With CAN_EDIT the form opens in modify mode. Without it the fields are locked and a
            // title-bar edit icon switches to modify mode on request.
            if (mCanEdit) {
                showModifyView();
            } else {
                setCanEdit(false);
                findViewById(R.id.btn_modify).setVisibility(View.GONE);
                setTitleRightIcon0(R.mipmap.ic_edit_black, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showModifyView();
                    }
                });
            }
        } else {
            // An event with an outcome is final: the fields are locked, the close and modify
            // buttons and the edit icon are removed, and the saved outcome is shown in the
            // separate tv_* summary fields.
            setCanEdit(false);
            mbtn_end.setVisibility(View.GONE);
            mll_outcomeInfo.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_modify).setVisibility(View.GONE);
            hideTitleRightIcon0();
            EditText tv_outcome = (EditText) findViewById(R.id.tv_outcome);
            EditText tv_outcome_date = (EditText) findViewById(R.id.tv_outcome_date);
            EditText tv_is_out_follow = (EditText) findViewById(R.id.tv_is_out_follow);
            EditText tv_doc = (EditText) findViewById(R.id.tv_doc);
            EditText tv_date = (EditText) findViewById(R.id.tv_date);
            EditText tv_note = (EditText) findViewById(R.id.tv_note);
            EditText tv_info = (EditText) findViewById(R.id.tv_info);

            tv_outcome.setText(adverseEvent.getOutcome());
            tv_outcome_date.setText(adverseEvent.getOutcome_at());
            tv_is_out_follow.setText(adverseEvent.getIs_exit() == 0 ? "否" : "是");
            tv_doc.setText(adverseEvent.getSignature());
            tv_date.setText(adverseEvent.getSignature_at());
            // The note and extra-info rows are hidden when the saved text is empty, rather than
            // shown blank.
            if (TextUtils.isEmpty(adverseEvent.getNote())) {
                findViewById(R.id.ll_note).setVisibility(View.GONE);
            } else {
                findViewById(R.id.ll_note).setVisibility(View.VISIBLE);
                tv_note.setText(adverseEvent.getNote());
            }

            if (TextUtils.isEmpty(adverseEvent.getInfo())) {
                findViewById(R.id.ll_info).setVisibility(View.GONE);
            } else {
                findViewById(R.id.ll_info).setVisibility(View.VISIBLE);
                tv_info.setText(adverseEvent.getInfo());
            }
        }

    }

    /**
     * 检查数据
     */
    private boolean checkData() {
        // Checks only the two required fields, in order, and shows a toast for the first one that
        // is missing. The period needs both its text and a valid index, because submitData reads
        // the month from mDatas at that index.
        boolean can_submit = false;
        if (TextUtils.isEmpty(met_period.getText().toString()) || mCurPeriod == -1) {
            CommonMethod.showToast(mContext, "请选择随访阶段");
        } else if (TextUtils.isEmpty(met_dec.getText().toString())) {
            CommonMethod.showToast(mContext, "不良事件描述不能为空");
        } else {
            can_submit = true;
        }
        return can_submit;
    }

    /**
     * 提交不良事件
     *
     * @param type 0:添加 1：修改
     */
    private void submitData(int type) {
        // Every field is sent as its displayed text, empty or not, to one endpoint. The type value
        // tells the server whether to add or modify, and the id is added only for a modify.
        showProgressDialog(getString(R.string.submiting));
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("type", "" + type);
        if (type == 1) {
            data.put("id", "" + mId);
        }
        data.put("wc_user_id", "" + mWcUserId);
        // The period is sent as the month of the chosen follow-up, not as its title.
        data.put("time", ""
                + mDatas.get(mCurPeriod).getMonth());
        data.put("describe", met_dec.getText().toString());
        data.put("start_at", met_startTime.getText().toString());
        data.put("over_at", met_endTime.getText().toString());
        data.put("trait", met_characteristic.getText().toString());
        data.put("attack_times", met_attackTimes.getText().toString());
        data.put("degree", met_level.getText().toString());
        data.put("report", met_hasReport.getText().toString());
        // Only the text "是" is sent as "1". "否" and a field left empty, as the measure field is
        // for an event that is not serious, are sent as "0".
        data.put("is_serious",
                "是".equals(met_isSerious.getText().toString()) ? "1" : "0");
        data.put("test_relation", met_test.getText().toString());
        // The same rule applies to the measure flag: only "是" becomes "1".
        data.put("is_measure",
                "是".equals(met_hasStep.getText().toString()) ? "1" : "0");
        data.put("measure", met_stepInfo.getText().toString());
        new SimpleTextRequest().post("wcsystem/createadverseevent", data, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                dismissProgressDialog();
                CommonMethod.showToast(mContext, encode == null ? getString(R.string.submit_error) : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                dismissProgressDialog();
                // Result code 6 tells the caller that an event was added or modified, and then the
                // screen closes.
                setResult(6);
                finish();
            }
        });
    }

    /**
     * Fetches one event by id and passes it to setData. It is called at startup and again after an
     * outcome is saved, so the second call switches the screen into its read-only outcome view.
     */
    private void loadData(int id) {
        showProgressDialog(getString(R.string.loading));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", "" + id);
        new SimpleTextRequest().execute("wcsystem/adverseeventdetails", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                dismissProgressDialog();
                CommonMethod.showToast(mContext, encode == null ? getString(R.string.get_data_error) : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                dismissProgressDialog();
                // An empty body or a JSON null leaves the form as it is, with no error shown.
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    ModelAdverseEvent adverseEvent = gson.fromJson(result,
                            ModelAdverseEvent.class);
                    if (adverseEvent != null) {
                        setData(adverseEvent);
                    }
                }
            }
        });
    }

    /**
     * Requires outcome, outcome date, exit choice and doctor signature, checked in that order,
     * with a toast for the first missing one. The signature date, note and info are optional.
     */
    private boolean checkOutcome() {
        boolean can_submit = false;
        if (TextUtils.isEmpty(met_outcome.getText().toString())) {
            CommonMethod.showToast(mContext, "请选择不良事件的转归");
        } else if (TextUtils.isEmpty(met_outcomeAt.getText().toString())) {
            CommonMethod.showToast(mContext, "请选择转归时间");
        } else if (TextUtils.isEmpty(met_isExit.getText().toString())) {
            CommonMethod.showToast(mContext, "请选择患者是否退出随访");
        } else if (TextUtils.isEmpty(met_doc.getText().toString())) {
            CommonMethod.showToast(mContext, "请填写医师签名");
        } else {
            can_submit = true;
        }
        return can_submit;
    }

    /**
     * Sends the outcome for the current event id. The screen does not close, so the reloaded event
     * can show the saved outcome.
     */
    private void submitOutcome() {
        showProgressDialog(getString(R.string.submiting));
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("id", "" + mId);
        parameter.put("outcome", met_outcome.getText().toString());
        // Here only "否" maps to "0" and anything else to "1", the reverse of the is_serious rule.
        // checkOutcome ensures the field is not empty.
        parameter.put("is_exit",
                "否".equals(met_isExit.getText().toString()) ? "0" : "1");
        parameter.put("outcome_at", met_outcomeAt.getText().toString());
        parameter.put("signature", met_doc.getText().toString());
        parameter.put("signature_at", met_date.getText().toString());
        parameter.put("note", met_note.getText().toString());
        parameter.put("info", met_info.getText().toString());

        new SimpleTextRequest().post("wcsystem/regressionadverseevent", parameter, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                dismissProgressDialog();
                CommonMethod.showToast(mContext, encode == null ? getString(R.string.submit_error) : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                dismissProgressDialog();
                // After success the overlay is closed and the event reloaded. Result code 1 is set
                // but the activity stays open, so the caller gets it only when the user leaves.
                hideEndAdverseForm();
                loadData(mId);
                setResult(1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before each click so that dialogs and pickers are not covered.
        CommonMethod.hideInputMethod(mContext, v);
        switch (v.getId()) {
            case R.id.btn_submit:
                if (checkData()) {
                    submitData(0);
                }
                break;
            case R.id.btn_modify:
                if (checkData()) {
                    submitData(1);
                }
                break;
            case R.id.et_period:
                // 随访阶段
                if (mPeriods != null && mPeriods.length > 0) {
                    CommonMethod.showSingleSelectDialog(mContext, "选择随访进度",
                            mPeriods, new SingleSelectDialog.OnOptionItemClickListener() {

                                @Override
                                public void onOptionClicked(View v, int position) {
                                    met_period.setText(mPeriods[position]);
                                    // Stores the dialog position as the period index, which is
                                    // valid because mPeriods was built from mDatas in the same
                                    // order.
                                    mCurPeriod = position;
                                }
                            });
                } else {
                    CommonMethod.showToast(mContext, "获取随访进度失败,请返回重试");
                }
                break;
            case R.id.et_characteristic:
                // 不良事件特征
                CommonMethod.showSingleSelectDialog(mContext, "选择不良事件特征",
                        new String[]{"阵发性", "持续性"},
                        new SingleSelectDialog.OnOptionItemClickListener() {

                            @Override
                            public void onOptionClicked(View v, int which) {
                                // Option 0 is the episodic trait, the only one that shows the
                                // attack-count row. The attack count text is kept when the row is
                                // hidden, and submitData still sends it.
                                if (which == 0) {
                                    met_characteristic.setText("阵发性");
                                    findViewById(R.id.ll_attack_times).setVisibility(
                                            View.VISIBLE);
                                } else {
                                    met_characteristic.setText("持续性");
                                    findViewById(R.id.ll_attack_times).setVisibility(
                                            View.GONE);
                                }
                            }
                        });
                break;
            case R.id.et_level:
                // 不良事件程度
                final String[] levels = {"轻", "中", "重"};
                CommonMethod.showSingleSelectDialog(mContext, "选择不良事件程度",
                        levels, new SingleSelectDialog.OnOptionItemClickListener() {
                            @Override
                            public void onOptionClicked(View v, int which) {
                                met_level.setText(levels[which]);
                            }
                        });
                break;
            case R.id.et_has_report:
                // 有无报告
                final String[] hasReport = {"有", "无"};
                CommonMethod.showSingleSelectDialog(mContext, "有无报告", hasReport,
                        new SingleSelectDialog.OnOptionItemClickListener() {

                            @Override
                            public void onOptionClicked(View v, int which) {
                                met_hasReport.setText(hasReport[which]);
                            }
                        });
                break;
            case R.id.et_is_serious:
                // 是否严重不良事件
                final String[] isSerious = {"否", "是"};
                CommonMethod.showSingleSelectDialog(mContext, "是否属于严重不良事件",
                        isSerious, new SingleSelectDialog.OnOptionItemClickListener() {

                            @Override
                            public void onOptionClicked(View v, int which) {
                                met_isSerious.setText(isSerious[which]);
                                // Choosing "否" hides the serious-event section (test relation and
                                // measures). The texts already typed there are kept and still
                                // submitted.
                                if (which == 0) {
                                    findViewById(R.id.ll_serious).setVisibility(
                                            View.GONE);
                                } else {
                                    findViewById(R.id.ll_serious).setVisibility(
                                            View.VISIBLE);
                                }
                            }
                        });
                break;
            case R.id.et_test:
                // 与实验的关系
                final String[] rlTest = {"肯定有关", "很可能有关", "可能有关", "可能无关",
                        "无关"};
                CommonMethod.showSingleSelectDialog(mContext, "与实验的关系", rlTest,
                        new SingleSelectDialog.OnOptionItemClickListener() {

                            @Override
                            public void onOptionClicked(View v, int which) {
                                met_test.setText(rlTest[which]);
                            }
                        });
                break;
            case R.id.et_has_step:
                // 是否采取措施
                final String[] hasStep = {"否", "是"};
                CommonMethod.showSingleSelectDialog(mContext, "是否采取措施", hasStep,
                        new SingleSelectDialog.OnOptionItemClickListener() {

                            @Override
                            public void onOptionClicked(View v, int which) {
                                met_hasStep.setText(hasStep[which]);
                                // The measure text row is shown only when a measure was taken.
                                if (which == 0) {
                                    findViewById(R.id.ll_step).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.ll_step).setVisibility(
                                            View.VISIBLE);
                                }
                            }
                        });
                break;
            case R.id.et_outcome:
                // 选择转归
                final String[] outcomes = {"消失", "消失但有后遗症", "继续", "死亡", "未知"};
                CommonMethod.showSingleSelectDialog(mContext, "选择转归", outcomes,
                        new SingleSelectDialog.OnOptionItemClickListener() {
                            @Override
                            public void onOptionClicked(View v, int which) {
                                met_outcome.setText(outcomes[which]);
                                // Choosing death also sets the exit choice to "是". Other outcomes
                                // leave any earlier exit choice unchanged.
                                if ("死亡".equals(outcomes[which])) {
                                    met_isExit.setText("是");
                                }
                            }
                        });
                break;
            case R.id.et_outcome_date:
                // 选择转归日期
                CommonMethod.showDatePicker(mContext, met_outcomeAt, false);
                break;
            case R.id.et_is_out_follow:
                // 是否退出随访
                final String[] isExit = {"否", "是"};
                CommonMethod.showSingleSelectDialog(mContext, "是否退出转归", isExit,
                        new SingleSelectDialog.OnOptionItemClickListener() {
                            @Override
                            public void onOptionClicked(View v, int which) {
                                met_isExit.setText(isExit[which]);
                            }
                        });
                break;
            case R.id.et_starttime:
                // 不良事件开始时间
                CommonMethod.showDatePicker(mContext, met_startTime, true);
                break;
            case R.id.et_endtime:
                // 不良事件结束时间
                CommonMethod.showDatePicker(mContext, met_endTime, true);
                break;
            case R.id.et_date:
                // 医生签名日期
                CommonMethod.showDatePicker(mContext, met_date, false);
                break;
            case R.id.btn_end:
                // 不良事件转归
                showEndAdverseForm();
                break;
            case R.id.btn_submit_2:
                // 提交转归
                if (checkOutcome()) {
                    // The outcome is sent only after the user confirms, because an event with an
                    // outcome is shown read-only from then on. Cancel does nothing.
                    CommonMethod.getAlertDialog(mContext, "提示",
                            "确定提交转归信息？提交之后不良事件不能再进行修改", "确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    submitOutcome();
                                }
                            }, "取消", null).show();
                }
                break;

            // The overlay's close area closes the form without submitting; the typed outcome
            // fields are kept.
            case R.id.view_close:
                hideEndAdverseForm();
                break;
        }
    }


    // 显示转归的表单
    private void showEndAdverseForm() {
        // Makes the overlay visible before the animation so the slide can be seen. It starts a 300
        // ms move whose arguments are the reverse of those in hideEndAdverseForm.
        mll_endAdverse.setVisibility(View.VISIBLE);
        TranslateAnimation animation = MyAnimationUtils.moveAnimation(0f, 0f, 1f, 0f, 300, new AccelerateDecelerateInterpolator());
        mll_endAdverseForm.startAnimation(animation);

        misShowSubmitOutcome = true;
    }

    /**
     * Runs the reverse 300 ms move and hides the overlay only when it ends, so the form can be
     * seen sliding away.
     */
    private void hideEndAdverseForm() {
        TranslateAnimation hideanimation = MyAnimationUtils.moveAnimation(0f, 0f, 0f, 1f, 300, new AccelerateDecelerateInterpolator());
        hideanimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mll_endAdverse.setVisibility(View.GONE);
                // The flag is cleared only after the animation, so a back press during the slide
                // starts the hide again instead of leaving.
                misShowSubmitOutcome = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mll_endAdverseForm.startAnimation(hideanimation);
    }

    @Override
    public void onBackPressed() {
        // While the outcome overlay is open, back closes the overlay and the activity stays.
        if (misShowSubmitOutcome) {
            hideEndAdverseForm();
        } else {
            super.onBackPressed();
        }
    }
}
