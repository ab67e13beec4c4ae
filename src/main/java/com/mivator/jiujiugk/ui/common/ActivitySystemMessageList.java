package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelRongMsg;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.UnreadMsgUtil;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the paged system message list from "push/listnew". A header row above it links to comments
 * and customer service, with unread badges for each.
 */
public class ActivitySystemMessageList extends BaseActivity implements View.OnClickListener {
    private ArrayList<ModelRongMsg> mList;
    private MessageListAdapter mAdapter;
    private PullToRefreshLayout refreshLayout;
    private int mPage;
    private int mRequestId;

    private TextView mtvUnreadMsg;
    private TextView mtvUnreadCoustomer;

    @Override
    protected void initTitle() {
        setTitleCenterText("消息");
        setTitleRightText("全部已读", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethod.getAlertDialog(mContext, "提示", "是否将全部消息标记为已读？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setAllReaded();
                    }
                }, "取消", null).show();

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_recycler_view);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.header_system_msg, null);
        initHeaderView(view);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pulling to refresh starts again at page 1, so the next non-empty response
                // replaces the list instead of appending to it.
                mPage = 1;
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mList = new ArrayList<>();
        mAdapter = new MessageListAdapter(mContext, recyclerView, mList);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // The page is advanced before the request is sent, so the callbacks see the page
                // being loaded.
                mPage++;
                loadData();
            }
        });
        recyclerView.setAdapter(mAdapter);
        // The header becomes adapter position 0, so every item's adapter position is one more than
        // its index in mList. The click handler relies on this offset.
        recyclerView.addHeaderView(view);

        mPage = 1;
        loadData();
    }

    private void initHeaderView(View headerView) {
        headerView.findViewById(R.id.ll_comment).setOnClickListener(this);
        headerView.findViewById(R.id.ll_contact_customer_service).setOnClickListener(this);
        mtvUnreadMsg = (TextView) headerView.findViewById(R.id.tv_unread_num);
        mtvUnreadCoustomer = (TextView) headerView.findViewById(R.id.tv_unread_customer);

        // Badge counts are read once from the shared fields when the header is built. A badge is
        // made visible only when its count is positive; otherwise it keeps the visibility set in
        // the layout.
        if (CommonField.UnreadMsgCountComment > 0) {
            mtvUnreadMsg.setVisibility(View.VISIBLE);
            mtvUnreadMsg.setText("" + CommonField.UnreadMsgCountComment);
        }

        if (CommonField.UnreadMsgCountService > 0) {
            mtvUnreadCoustomer.setVisibility(View.VISIBLE);
            mtvUnreadCoustomer.setText("" + CommonField.UnreadMsgCountService);
        }
    }

    private void loadData() {
        mAdapter.showLoading(true);
        final int requestId = ++mRequestId;
        HashMap<String, String> params = new HashMap<>();
        params.put("r", "push/listnew");
        params.put("page", "" + mPage);
        SimpleTextRequest textRequest = new SimpleTextRequest();
        textRequest.get(params, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode jsonEncode) {
                if (requestId != mRequestId) {
                    return;
                }
                CommonMethod.autoLoadMoreHandleJsonEncode(jsonEncode, refreshLayout, mAdapter, mPage);
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (requestId != mRequestId) {
                    return;
                }
                // The refresh indicator is finished on every successful response, including an
                // empty one.
                refreshLayout.refreshFinish(0);
                if (TextUtils.isEmpty(result)) return;
                ModelListMsg list = new Gson().fromJson(result, ModelListMsg.class);
                // An empty or unparsable page returns before the list is touched. An empty page 1
                // therefore leaves the previously shown items in place.
                if (list == null || list.getMessage() == null || list.getMessage().size() <= 0) {
                    return;
                }
                // The list is cleared only after page 1 returns data, so items stay visible until
                // they are replaced.
                if (mPage == 1) mList.clear();
                mList.addAll(list.getMessage());
                mAdapter.notifyDataChanged();
            }
        });
    }

    private void setAllReaded() {
        SimpleTextRequest textRequest = new SimpleTextRequest();
        textRequest.execute("push/allread", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode jsonEncode) {
                CommonMethod.showToast(mContext, jsonEncode == null ? "处理失败" : jsonEncode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                // After the server confirms, only the items already loaded are marked read
                // locally. No reload is done.
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).setIs_open(1);
                }
                mAdapter.notifyDataChanged();
                // The stored system unread count is reset to 0 to match the server state.
                UnreadMsgUtil.setUnreadNumSystem(mContext, 0);
                CommonMethod.showToast(mContext, "已全部标记为已读");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_comment:
                // Only the on-screen badge is cleared here. The shared count fields are not
                // changed in this class.
                mtvUnreadMsg.setText("0");
                mtvUnreadMsg.setVisibility(View.GONE);
                startActivity(new Intent(mContext, ActivityCommentMeList.class));
                break;
            case R.id.ll_contact_customer_service:
                mtvUnreadCoustomer.setText("0");
                mtvUnreadCoustomer.setVisibility(View.GONE);
                startActivity(new Intent(mContext, ActivityContactCustomerService.class));
                break;
        }
    }


    /**
     * Gson fills this model by field name, so the JSON keys must be "no_read_count" and "message".
     * If "message" is absent it stays null, which loadData checks for.
     */
    public class ModelListMsg {
        int no_read_count;

        public int getNo_read_count() {
            return no_read_count;
        }

        ArrayList<ModelRongMsg> message;

        public ArrayList<ModelRongMsg> getMessage() {
            return message;
        }
    }

    private class MessageListAdapter extends BaseAutoLoadMoreAdapter<ModelRongMsg> {
        MessageListAdapter(Context context, WrapRecyclerView recyclerView, ArrayList<ModelRongMsg> data) {
            super(context, recyclerView, data);
        }

        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
            return new MessageViewHolder(view);
        }

        @Override
        public int getItemHeight(RecyclerView.ViewHolder viewHolder) {
            // A measure spec of 0 is UNSPECIFIED with size 0 in both directions. The result is the
            // item's unconstrained natural height, not its height at the list width.
            viewHolder.itemView.measure(0, 0);
            return viewHolder.itemView.getMeasuredHeight();
        }

        @Override
        public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
            MessageViewHolder messageHolder = (MessageViewHolder) holder;
            ModelRongMsg data = mData.get(position);
            if (data != null) {
                messageHolder.tv_title.setText(data.getTitle());
                messageHolder.tv_content.setText(data.getContent());
                messageHolder.tv_date.setText(data.getTime());

                // An is_open of 1 means read: the title turns gray and the red point is
                // deselected. Any other value is shown as unread.
                if (data.getIs_open() == 1) {
                    messageHolder.tv_title.setTextColor(CommonMethod.getColor(mContext, R.color.color_text_gray));
                    messageHolder.redPoint.setSelected(false);
                } else {
                    messageHolder.tv_title.setTextColor(CommonMethod.getColor(mContext, R.color.color_text));
                    messageHolder.redPoint.setSelected(true);
                }
                // The last item hides its divider.
                if (position < mData.size() - 1) {
                    messageHolder.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    messageHolder.bottomLine.setVisibility(View.GONE);
                }
            }
        }

        public class MessageViewHolder extends BaseViewHolder {
            private TextView tv_date;
            private TextView tv_title;
            private TextView tv_content;
            private LinearLayout ll_msg;
            private View redPoint;
            private View bottomLine;

            public MessageViewHolder(View view) {
                super(view);
                tv_date = (TextView) view.findViewById(R.id.tv_msg_date);
                tv_title = (TextView) view.findViewById(R.id.tv_msg_title);
                tv_content = (TextView) view.findViewById(R.id.tv_msg_content);
                ll_msg = (LinearLayout) view.findViewById(R.id.ll_msg);
                redPoint = view.findViewById(R.id.point);
                bottomLine = view.findViewById(R.id.v_bottom_line);

                ll_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 位置减1，跳过列表头部视图
                        ModelRongMsg rongMsg = mData.get(getAdapterPosition() - 1);
                        CommonMethod.handlerSystemRongMsg(mContext, rongMsg);
                        CommonMethod.appMessageStatics("push/openadd", rongMsg.getId());
                        // The item is marked read locally at the same index as above. The refresh
                        // uses the raw adapter position because it is an adapter call and includes
                        // the header.
                        mData.get(getAdapterPosition() - 1).setIs_open(1);
                        notifyOneItemChanged(MessageViewHolder.this.getAdapterPosition());
                    }
                });
            }
        }
    }
}
