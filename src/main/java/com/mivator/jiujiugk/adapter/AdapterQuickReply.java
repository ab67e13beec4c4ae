/*
 * Backs a list of quick-reply texts, each row a SwipeItemLayout whose hidden panel offers edit and
 * delete. Edit starts ActivityAddQuickReply for a result with request code 1, passing the
 * ModelQuickReply as the "content" extra. Delete sends the user id and the reply id to
 * quickReply/delete through SimpleTextHttpResponse. The item is removed from the list and the rows
 * redrawn only when that request succeeds.
 */
package com.mivator.jiujiugk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.main.ActivityAddQuickReply;
import com.mivator.jiujiugk.model.ModelQuickReply;
import com.mivator.jiujiugk.view.common.SwipeItemLayout;

import java.util.List;

public class AdapterQuickReply extends AdapterMyBase {

	/**
	 * The list passed in is stored as is, so a successful delete also removes the item from the
	 * caller's list.
	 */
	private List<ModelQuickReply> commonWordses;

	public AdapterQuickReply(Context mContext, List<ModelQuickReply> commonWordses) {
		super(mContext);
		this.commonWordses = commonWordses;
	}

	@Override
	public int getCount() {
		return commonWordses == null ? 0 : commonWordses.size();
	}

	@Override
	public ModelQuickReply getItem(int position) {
		return commonWordses.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the text layout and the shared swipe panel and wraps them together;
		// the tagged holder lets recycled rows skip the lookups.
		if (convertView == null) {
			View view01 = LayoutInflater.from(mContext).inflate(
					R.layout.item_common_words, null);
			View view02 = LayoutInflater.from(mContext).inflate(
					R.layout.item_swipe_operate, null);
			convertView = new SwipeItemLayout(view01, view02);
			holder = new ViewHolder();
			holder.textView1 = (TextView) view01.findViewById(R.id.textView1);
			holder.textView2 = (TextView) view02.findViewById(R.id.textView2);
			holder.textView3 = (TextView) view02.findViewById(R.id.textView3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView1.setText(this.getItem(position).getContent());
		
		holder.textView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,ActivityAddQuickReply.class);
				// The cast needs mContext to be an Activity, and request code 1 is what that
				// Activity receives in onActivityResult.
				intent.putExtra("content", AdapterQuickReply.this.getItem(position));
				((Activity)mContext).startActivityForResult(intent, 1);
			}
		});
		holder.textView3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleTextHttpResponse simpleHttpResponse=new SimpleTextHttpResponse();
				// The item is captured before the request, and the callback removes that object
				// through List.remove(Object) rather than by position. For example, user 7 and
				// reply 42 send {"user_id":7,"id":42}, with numbers left unquoted.
				final ModelQuickReply item = AdapterQuickReply.this.getItem(position);
				simpleHttpResponse.excute(
						"quickReply/delete",
						String.format(
								"{\"user_id\":%d,\"id\":%d}",
								CommonField.user.getUser_id(),
								AdapterQuickReply.this.getItem(position).getId()),
						new SimpleTextHttpResponse.ISimpleResponseResult() {

							@Override
							public void resultSuceess(
									String strResult) {
								commonWordses.remove(item);
								AdapterQuickReply.this.notifyDataSetChanged();
							}
						});
			}
		});

		return convertView;
	}

	private static class ViewHolder {
		TextView textView1;
		TextView textView2;
		TextView textView3;
	}

}
