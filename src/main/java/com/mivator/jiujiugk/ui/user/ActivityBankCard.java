/*
 * Shows the user's bank cards in a list and returns a tapped card to the caller as the "bank_card"
 * extra with RESULT_OK. initView binds the adapter to mList and then calls loadData, which
 * replaces the list contents with the server's card list and gives each card a colour derived from
 * its bank name. Adding a card goes through ActivityAddBankCard with request code 0, and the card
 * it returns is appended locally. Deleting asks for confirmation, calls the server, removes the
 * card by id, and broadcasts the removed id.
 */
package com.mivator.jiujiugk.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelBankCard;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.ForbidScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityBankCard extends BaseActivity implements View.OnClickListener {
    private ArrayList<ModelBankCard> mList;
    private AdapterBankCard mAdapter;

    /**
     * The context is cast to Activity, so callers must pass an Activity; the chosen card arrives
     * in that Activity's onActivityResult.
     */
    public static void startActivityBankCardForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, ActivityBankCard.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("银行卡");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);

        initView();
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_bank_card);
        recyclerView.setLayoutManager(new ForbidScrollLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The adapter holds this same list object, and every later change mutates it in place and
        // then calls notifyDataSetChanged; assigning a new list to mList would leave the adapter
        // showing the old one.
        mList = new ArrayList<>();
        mAdapter = new AdapterBankCard(mList, mContext);
        mAdapter.setOnBankCardClickListener(new AdapterBankCard.OnBankCardClickListener() {
            @Override
            public void onBankCardClick(int position) {
                ModelBankCard bankCard = mList.get(position);
                if (bankCard != null) {
                    Intent intent = new Intent();
                    intent.putExtra("bank_card", bankCard);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onDelClick(final int position) {
                CommonMethod.getAlertDialog(mContext, "提示", "确定删除该银行吗？",
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The card is looked up only when the user confirms, using the
                                // position captured when the delete button was tapped.
                                ModelBankCard bankCard = mList.get(position);
                                delCard(position, bankCard.getId());
                            }
                        },
                        "取消", null).show();
            }
        });
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.ll_add_back_card).setOnClickListener(this);

        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_back_card:
                // Request code 0 must match the case 0 branch in onActivityResult, which appends
                // the returned card.
                ActivityAddBankCard.startActivityAddBankCardForResult(this, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Unlike loadData, this path does not set card_color on the appended card.
                    ModelBankCard bankCard = data.getParcelableExtra("bank_card");
                    if (bankCard != null) {
                        mList.add(bankCard);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    private void loadData() {
        new SimpleTextRequest().execute("bankcard/cardlist", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                // If parsing yields null the list is left unchanged; onResultFail is empty, so a
                // failed first load leaves the list empty with no message.
                ModelItems<ModelBankCard> modelResult = ModelItems.fromJson(result, ModelBankCard.class);
                if (modelResult != null) {
                    mList.clear();
                    mList.addAll(modelResult.getItems());
                    for (int i = 0; i < mList.size(); i++) {
                        // Each card's colour comes from CommonMethod.getBankColor applied to its
                        // bank name, for example two cards of the same bank get the same colour.
                        mList.get(i).setCard_color(CommonMethod.getBankColor(mList.get(i).getBank_name()));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResultFail(ModelJsonEncode encode) {

            }
        });
    }

    // 删除银行卡
    private void delCard(final int position, final int cardId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("card_id", "" + cardId);
        new SimpleTextRequest().execute("bankcard/delcard", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                // The card is removed by matching its id rather than by position, so the right
                // card is removed even if the list changed while the request ran; only the first
                // match is removed.
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getId() == cardId) {
                        mList.remove(i);
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Other receivers registered for this action get the deleted card's id in the
                // "card_id" extra.
                Intent intent = new Intent("com.mivator.jiujiugk.del_bank_card");
                intent.putExtra("card_id", cardId);
                sendBroadcast(intent);
                CommonMethod.showToast(mContext, "删除成功");
            }

            @Override
            public void onResultFail(ModelJsonEncode encode) {
                CommonMethod.showToast(mContext, encode == null ? "删除失败,轻稍后再试" : encode.getMsg());
            }
        });
    }

}
