/*
 * Shows the logged-in user's consultation orders of one type in a paged list, loaded from the
 * "task/precontractlist" endpoint. A pull-down refresh resets to page 1, and the adapter's
 * auto-load-more advances mPage. Both paths go through loadData, which uses mRequestId so that
 * only the newest request's callback changes the list. Tapping a row clears its unread mark,
 * fetches the order's latest status, and then opens the chat, the payment page or the detail page.
 * The host can reset or patch the list afterwards through reloadData, removeData and finishOrder.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelAdvisoryOrder;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ConsultationUtils;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.UnreadMsgUtil;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentOrderMyList extends Fragment {
    /**
     * Order type taken from the "type" argument, 0 when it is absent. It is sent as type_id with
     * every list request and passed on to the detail page.
     */
    private int mType = 0;
    private AdapterMyOrder mAdapter;
    private ArrayList<ModelAdvisoryOrder> mOrderList;
    /**
     * One-based page for the next request. It is reset to 1 by refresh and reloadData, and
     * increased by the adapter's load-more.
     */
    private int mPage;
    /**
     * Counts the requests issued. Each callback checks it to tell whether it belongs to the latest
     * request.
     */
    private int mRequestId;
    private PullToRefreshLayout refreshLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.refresh_recycler_view,null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mPage = 1;
        refreshLayout = (PullToRefreshLayout)view.findViewById(R.id.pull_refresh_layout);
        WrapRecyclerView recyclerView = (WrapRecyclerView)view.findViewById(R.id.refresh_rv);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        Bundle data = getArguments();
        if (data != null){
            //有数据传入
            mType = data.getInt("type",0);
        }

        mOrderList = new ArrayList<>();
        mAdapter = new AdapterMyOrder(getContext(),recyclerView,mOrderList);
        // Load-more advances the page before loading, so page 2 is requested after page 1 has been
        // shown.
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mPage ++;
                loadData();
            }
        });

        recyclerView.setAdapter(mAdapter);
        // Pull-up is disabled, which leaves the empty onLoadMore below unused; further pages come
        // only from the adapter's load-more listener.
        refreshLayout.setPullUpEnable(false);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mPage = 1;
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        loadData();

    }

    /**
     * Opens the detail page with request code 20. It passes the type, the order id and the row
     * position so the result can refer to this row.
     */
    private void startInfoPage(int orderid,int i){
        Intent intent = new Intent(getContext(), ActivityOrderExpertInfo.class);
        intent.putExtra("type",mType);
        intent.putExtra("id",orderid);
        intent.putExtra("position",i);
        startActivityForResult(intent,20);
    }

    public void loadData(){
        mAdapter.showLoading(true);
        // Each call takes a new number and keeps its own copy. If a refresh (request 4) starts
        // while page 3 is still loading (request 3), the late page 3 reply sees 3 != 4 and is
        // dropped.
        final int requestId = ++mRequestId;
        HashMap<String,String> urlParams = new HashMap<>();
        urlParams.put("r","task/precontractlist");
        urlParams.put("page",""+mPage);
        HashMap<String,String> params = new HashMap<>();
        params.put("type_id",""+mType);
        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                if (requestId != mRequestId) {
                    return;
                }

                Log.d("test", "onResultSuccess: "+result);
                if (refreshLayout != null) {
                    refreshLayout.refreshFinish(0);
                }

                if (!TextUtils.isEmpty(result)){
                    ModelOrderList modelOrderList = new Gson().fromJson(result,ModelOrderList.class);
                    if (modelOrderList != null){
                        // Page 1 replaces the list, and later pages are added to the end of it.
                        if (mPage ==1 ){
                            mOrderList.clear();
                        }
                        mOrderList.addAll(modelOrderList.items);
                        mAdapter.notifyDataChanged();
                    }
                }
            }

            @Override
            public void onResultFail(ModelJsonEncode encode) {
                if (requestId != mRequestId) {
                    return;
                }
                // The shared handler gets the page before it is rolled back. The rollback means a
                // failed page 3 leaves mPage at 2, so the next load-more asks for page 3 again.
                CommonMethod.autoLoadMoreHandleJsonEncode(encode,refreshLayout,mAdapter,mPage);
                if (mPage > 1) {
                    mPage--;
                }
            }
        });
    }

    /**
     * Restarts from page 1. The request-id check drops any reply still pending from earlier pages.
     */
    public void reloadData(){
        mPage = 1;
        loadData();
    }

    /**
     * Gson target for the list reply; the JSON "items" array fills this field.
     */
    private class ModelOrderList{
        ArrayList<ModelAdvisoryOrder> items;
    }

    private interface OnItemClickLisener{
        void OnItemClicked(int position);
    }

    /**
     * Handles a row tap in two steps. The unread mark is cleared locally and reported to the host,
     * which must be an ActivityOrderMyList because of the cast. Then the latest status is fetched
     * and the next screen is chosen.
     */
    private class OnItemClickListenerI implements OnItemClickLisener{
        @Override
        public void OnItemClicked(final int position) {
            final ModelAdvisoryOrder order = mOrderList.get(position);
            if (order != null){
                //更新未通知消息的数量
                if (order.getTo_view() != 0){
                    //减少未读消息数量
                    ((ActivityOrderMyList)getActivity()).afterReadOne(order.getType_id());
                    // Only type 0 also lowers the stored order unread count, by one from the
                    // current CommonField value.
                    if (order.getType_id() == 0){
                        UnreadMsgUtil.setUnreadNumOrder(getContext(), CommonField.UnreadMsgCountOrder - 1);
                    }

                    mOrderList.get(position).setTo_view(0);
                    mAdapter.notifyDataChanged();
                }

                //请求最新订单信息
                if (CommonMethod.isNetworkConnections(getContext())){
                    HashMap<String,String> params = new HashMap<>();
                    params.put("order_sn",order.getOrder_sn());
                    new SimpleTextRequest().execute("subscribe/getorderstatus", params, new SimpleTextRequest.RequestCallback() {
                        @Override
                        public void onResultSuccess(String result) {
                            if (!TextUtils.isEmpty(result)){
                                ModelAdvisoryOrder order1 = new Gson().fromJson(result,ModelAdvisoryOrder.class);
                                // The status fields come from the fresh reply, while the type, id
                                // and amount come from the cached row. Status 99 is the ended
                                // state that finishOrder also sets. A live type 1 order with
                                // pay_status 2 goes straight to chat and its unread chat count
                                // drops to 0.
                                if (order1.getOrder_status() != 99 && order.getType_id() == 1 &&  order1.getPay_status() == 2){
                                    //直接开启聊天
                                    ConsultationUtils.getOrderInfoStartConsultation(getContext(), order.getOrder_sn(),1,order.getConversation_num());
                                    //im消息未读数量置为0
                                    mOrderList.get(position).setConversation_num(0);
                                    mAdapter.notifyOneItemChanged(position);
                                }else if (order1.getOrder_status() != 99 && CommonField.user.getUser_id() == order.getDoctor_id()){
                                    //医生，跳转支付页面
                                    if ((order.getType_id() == 1 && order1.getPay_status() == 0) || (order.getType_id() == 0 && order1.getPay_status() == 0 && order1.getAgreed() == 1)){
                                        ActivityAdvisoryPay.listDoPay(getContext(),order.getOrder_amount(),order.getType_id(),order.getId(),order.getOrder_sn(),order.getName(),position);
                                    }else{
                                        startInfoPage(order.getId(),position);
                                    }
                                }else {
                                    //打开订单详情页面
                                    startInfoPage(order.getId(),position);
                                }
                            }
                        }
                    });

                }else {
                    CommonMethod.showToast(getContext(),getString(R.string.str_no_network));
                }


            }

        }
    }

    private class AdapterMyOrder extends BaseAutoLoadMoreAdapter<ModelAdvisoryOrder>{
        private OnItemClickListenerI onItemClickListenerI = new OnItemClickListenerI();

        public AdapterMyOrder(Context context, WrapRecyclerView recyclerView, ArrayList<ModelAdvisoryOrder> data) {
            super(context, recyclerView, data);
        }

        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_my_order,parent,false);
            return new OrderViewHolder(v);
        }

        @Override
        public int getItemHeight(RecyclerView.ViewHolder holder) {
            // Measuring with both specs at 0 means unspecified, so the row reports its natural
            // height.
            holder.itemView.measure(0,0);
            return holder.itemView.getMeasuredHeight();
        }

        @Override
        public void onBindBaseViewHolder(BaseViewHolder baseHolder, final int position) {
            OrderViewHolder holder = ((OrderViewHolder) baseHolder);
            ModelAdvisoryOrder order = mData.get(position);
            if (order != null){
                //显示头像信息
                GlideImageLoader.getInstance().displayCircleImage(mContext,order.getAvatar(),holder.iv_avatar);

                // When the user is neither the doctor nor the expert, the name label is left
                // untouched.
                if (CommonField.user.getUser_id() == order.getDoctor_id()){
                    holder.tv_expertName.setText("专家: "+order.getName());
                }else if(CommonField.user.getUser_id() == order.getExpert_id()){
                    holder.tv_expertName.setText("医生: "+order.getName());
                }

                // The dot flags unread for the viewing side: to_view 2 marks it for the doctor,
                // and 1 marks it for the expert. Any other combination hides it, also on a
                // recycled row that showed it.
                if (order.getTo_view() == 0){
                    holder.point.setVisibility(View.GONE);
                }else if ((CommonField.user.getUser_id() == order.getDoctor_id() && order.getTo_view() == 2)
                        || (CommonField.user.getUser_id() == order.getExpert_id() && order.getTo_view() == 1)){
                    holder.point.setVisibility(View.VISIBLE);
                }else {
                    holder.point.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(order.getPatient_name()))
                    holder.tv_patientName.setText("患者: "+order.getPatient_name());
                else
                    holder.tv_patientName.setText(" ");

                if (!TextUtils.isEmpty(order.getDiagnose()))
                    holder.tv_diagnosis.setText("初步诊断: "+order.getDiagnose());
                else
                    holder.tv_diagnosis.setText("");
                holder.tv_time.setText(order.getCreated_at());

                handlerOrderState(order,holder);

                // The listener captures the position from this binding, and OnItemClicked uses it
                // to index mOrderList.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListenerI != null)
                            onItemClickListenerI.OnItemClicked(position);
                    }
                });
            }

        }

        public class OrderViewHolder extends BaseViewHolder{
            TextView tv_expertName,tv_patientName,tv_state,tv_diagnosis,tv_time,tvUnreadNum;
            ImageView iv_avatar;
            View point;
            public OrderViewHolder(View itemView) {
                super(itemView);

                tv_expertName = (TextView)itemView.findViewById(R.id.tv_expert_name);
                tv_patientName = (TextView)itemView.findViewById(R.id.tv_patient_name);
                tv_state = (TextView)itemView.findViewById(R.id.tv_state);
                tv_time = (TextView)itemView.findViewById(R.id.tv_time);
                iv_avatar = (ImageView)itemView.findViewById(R.id.iv_avatar);
                tv_diagnosis = (TextView)itemView.findViewById(R.id.tv_diagnosis);
                tvUnreadNum = (TextView) itemView.findViewById(R.id.tv_unread_num);
                point = itemView.findViewById(R.id.v_point);
            }
        }

    }

    /**
     * Ended orders (status 99) get gray state text and no unread badge. Live orders get the theme
     * colour and show the chat count only when it is positive; for example, 3 shows a visible "3".
     * The state text is always the server's state_message.
     */
    private void handlerOrderState(ModelAdvisoryOrder order, AdapterMyOrder.OrderViewHolder holder) {

        if (order.getOrder_status() == 99){
            holder.tv_state.setTextColor(CommonMethod.getColor(getContext(),R.color.color_text_gray));
            holder.tvUnreadNum.setVisibility(View.GONE);
        }else {
            holder.tv_state.setTextColor(CommonMethod.getColor(getContext(),R.color.color_theme));
            if (order.getConversation_num() > 0){
                //更新im未读消息数
                holder.tvUnreadNum.setText(""+order.getConversation_num());
                holder.tvUnreadNum.setVisibility(View.VISIBLE);
            }else {
                holder.tvUnreadNum.setText("0");
                holder.tvUnreadNum.setVisibility(View.GONE);
            }

        }
        holder.tv_state.setText(order.getState_message());
    }

    /**
     * Positions at or beyond the list size are ignored. A valid removal redraws the whole list.
     */
    public void removeData(int poisiton){
        if (mOrderList != null && mOrderList.size() > poisiton){
            mOrderList.remove(poisiton);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Marks only the first row with a matching id as ended and redraws that one row. If no id
     * matches, the list is left as it is.
     */
    public void finishOrder(int orderId){
        for (int i = 0; i < mOrderList.size(); i++){
            if (orderId == mOrderList.get(i).getId()){
                mOrderList.get(i).setOrder_status(99);
                mOrderList.get(i).setState_message("已结束");
                mAdapter.notifyOneItemChanged(i);
                break;
            }
        }

    }
}
