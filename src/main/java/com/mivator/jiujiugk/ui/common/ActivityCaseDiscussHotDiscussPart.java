/*
 * Shows a paged list of hot discussion posts for one body part, whose id and name arrive as intent
 * extras. initView connects pull-to-refresh (back to page 1) and the adapter's auto load-more
 * (next page) to loadData. loadData sends a GET with the page and part id, then clears or appends
 * to mDatas, the same list the adapter draws from. Each request takes a new mRequestId, and a
 * callback whose id is no longer current returns without touching the screen. Tapping a row opens
 * that post's details, and the publish button opens the editor for this part.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.expert_studio.AdapterMedicalDiscuss;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 类说明：根据部位获取专题热议
 */
public class ActivityCaseDiscussHotDiscussPart extends BaseActivity implements View.OnClickListener{
	
	private PullToRefreshLayout refreshLayout;
	private AdapterMedicalDiscuss mAdapter;
	private ArrayList<ModelMedicalDiscuss> mDatas;
	/**
	 * Page to request next, starting at 1: refresh sets it to 1, load-more raises it before the
	 * request, and a failed load-more lowers it again.
	 */
	private int mPage;
	/**
	 * Raised once per request; each callback compares the id it captured with this value to drop
	 * replies that a newer request has replaced.
	 */
	private int mRequestId;
	/**
	 * Holds -1 when the "id" extra is missing.
	 */
	private int mPartId;
	private String mPartName;
	
	/**
	 * The extra keys "id" and "name" must match the ones read back in initView.
	 */
	public static void startActivityHotDiscussPart(Context context,int partId,String partName){
		Intent intent = new Intent(context, ActivityCaseDiscussHotDiscussPart.class);
		intent.putExtra("id", partId);
		intent.putExtra("name", partName);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_discuss_hot_part);
		initView();
	}
	
	@Override
	protected void initTitle() {
		
	}
	
	private void initView() {
		mPartId = getIntent().getIntExtra("id", -1);
		mPartName = getIntent().getStringExtra("name");
		// A missing id is caught only through the -1 default, which triggers the error message.
		if(mPartId == -1)
			CommonMethod.showTransferParameterError(this, "获取热议话题信息失败，请返回重试");
		// A null or empty name falls back to the generic title.
		if(!TextUtils.isEmpty(mPartName))
			setTitleCenterText(mPartName);
		else
			setTitleCenterText("热议");
		findViewById(R.id.ll_publish).setOnClickListener(this);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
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
		MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		mDatas = new ArrayList<>();
		// The adapter gets the same mDatas instance, so clearing or adding to mDatas and then
		// calling notifyDataChanged is enough to redraw the rows.
		mAdapter = new AdapterMedicalDiscuss(mContext,recyclerView,mDatas);
		mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
			@Override
			public void onLoadmore() {
				mPage++;
				loadData();
			}
		});
		mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// The click position indexes mDatas directly, so it relies on the adapter's
				// positions matching the list order.
				ModelMedicalDiscuss discuss = mDatas.get(position);
				ActivityCaseDiscussHotDiscussInfo.startActivityHotDisInfo(mContext, discuss.getId());
			}
			@Override
			public void onItemLongClick(View v, int position) {
				
			}
		});
		recyclerView.setAdapter(mAdapter);
		mPage = 1;
		loadData();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_publish:
			ActivityCaseDisHotDiscussPublish.startActivityPublishHotDiscuss(mContext, mPartId, mPartName, 0);
			break;

		default:
			break;
		}
	}
	
	private void loadData(){
		mAdapter.showLoading(true);
		// For example, a load-more sends id 2 and a refresh then sends id 3; when reply 2 arrives
		// it sees mRequestId 3 and is ignored.
		final int requestId = ++mRequestId;
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("r", "expertstudio/hotpostlist");
		final int requestPage = mPage;
		urlParams.put("page", requestPage+"");
		HashMap<String, String> params = new HashMap<>();
		params.put("hot_id", mPartId+"");
		new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
			@Override
			public void onResultSuccess(String result) {
				if (requestId != mRequestId) {
					return;
				}
				// The refresh indicator is closed before parsing, so it stops even when the reply
				// has no items.
				refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				ModelItems<ModelMedicalDiscuss> modelResult = ModelItems.fromJson(result, ModelMedicalDiscuss.class);
				// An unparsable reply or one without items leaves the current list unchanged.
				if(modelResult == null || modelResult.getItems() == null)
					return;
				else{
					// The page is the one captured when the request was sent, so a refresh
					// that lands during a load-more doesn't change whether this reply clears
					// or appends.
					if(requestPage == 1)
						mDatas.clear();
					mDatas.addAll(modelResult.getItems());
					mAdapter.notifyDataChanged();
				}
			}
			
			@Override
			public void onResultFail(ModelJsonEncode modelJsonEncode) {
				if (requestId != mRequestId) {
					return;
				}
				// Because of the id check, mPage here still equals the page this request sent.
				CommonMethod.autoLoadMoreHandleJsonEncode(modelJsonEncode, refreshLayout, mAdapter, mPage);
				// Stepping back after a failed load-more makes the next load-more ask for the same
				// page: page 3 fails, mPage becomes 2, and the next load-more requests 3 again.
				if (requestPage > 1) {
					mPage--;
				}
			}
		});
	}
	
	/**
	 * Binds ModelMedicalDiscuss entries to item_medical_discuss rows, without the image list or
	 * the free-consultation label.
	 */
	private class AdapterHotDiscuss extends BaseAutoLoadMoreAdapter<ModelMedicalDiscuss>{

		public AdapterHotDiscuss(Context context, WrapRecyclerView pullRecyclerView, ArrayList<ModelMedicalDiscuss> data) {
			super(context, pullRecyclerView, data);
		}

		@Override
		public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_medical_discuss, parent, false);
			return new DiscussViewHolder(view);
		}

		@Override
		public int getItemHeight(RecyclerView.ViewHolder holder) {
			// measure(0, 0) passes UNSPECIFIED specs for both dimensions, so the row reports the
			// height its content wants, ignoring the parent's limits.
			holder.itemView.measure(0, 0);
			return holder.itemView.getMeasuredHeight();
		}

		@Override
		public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
			DiscussViewHolder holder = (DiscussViewHolder) baseHolder;
			ModelMedicalDiscuss discuss = mData.get(position);
			//用户头像
            GlideImageLoader.getInstance().displayCircleImage(mContext, discuss.getUser_img(), holder.ivAvatar);
            //作者
            holder.tvAuthor.setText(discuss.getUser_name());
            //时间
            holder.tvTime.setText(discuss.getTime());
            //图标
            if(discuss.getIs_essence() == 1)
            	holder.ivFine.setVisibility(View.VISIBLE);
            else
            	holder.ivFine.setVisibility(View.GONE);
            // The top icon follows is_up the same way the fine icon follows is_essence: a value of
            // 1 shows it, and anything else hides it.
            if(discuss.getIs_up() == 1)
            	holder.ivTop.setVisibility(View.VISIBLE);
            else
            	holder.ivTop.setVisibility(View.GONE);
            //标题
            holder.tvTitle.setText(discuss.getTitle());
            //内容
            if(!TextUtils.isEmpty(discuss.getContent())){
            	// The \b keeps tags like "<imgx" from matching; e.g. "a<img src=x>b" becomes
            	// "a[图片]b" before Html.fromHtml renders the rest of the markup.
            	String regMatchTag = "<img\\b[^>]*>";
            	Pattern p = Pattern.compile(regMatchTag);
            	String content = p.matcher(discuss.getContent()).replaceAll("[图片]");
            	holder.tvContent.setText(Html.fromHtml(content));
            }
            //浏览次数
            holder.tvRead.setText(discuss.getReading());
            //回复次数
            holder.tvReply.setText(discuss.getDiscuss_count());
            //图片列表
            holder.rvImage.setVisibility(View.GONE);
            // The nested image list is not focusable, so it cannot take focus from the outer list.
            holder.rvImage.setFocusable(false);
            //免费问诊
            holder.tvFreeConsultation.setVisibility(View.GONE);
		}
		
		private class DiscussViewHolder extends BaseAutoLoadMoreAdapter.BaseViewHolder{
			
			/**
			 * Field initializers run after super(v) has set itemView, so every lookup below finds
			 * the row's views.
			 */
			ImageView ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
			ImageView ivFine = (ImageView) itemView.findViewById(R.id.iv_fine);
			ImageView ivTop = (ImageView) itemView.findViewById(R.id.iv_top);
			TextView tvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
			TextView tvTime = (TextView) itemView.findViewById(R.id.tv_time);
			TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);
			TextView tvRead = (TextView) itemView.findViewById(R.id.tv_read);
			TextView tvReply = (TextView) itemView.findViewById(R.id.tv_reply);
			RecyclerView rvImage = (RecyclerView) itemView.findViewById(R.id.rv_item_img);
			TextView tvFreeConsultation = (TextView) itemView.findViewById(R.id.tv_free_consultation);
			
			public DiscussViewHolder(View v) {
				super(v);
			}
		}
		
	}

}
