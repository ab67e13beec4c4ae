/*
 * Shows orthopaedic tools in two panes: a left menu of categories and a right list of the selected
 * category's tools, plus a favourites block that appears only while the first menu entry is
 * selected. loadTools fetches small/returnfu, or reads its cached copy offline, merges every
 * category's tools into the first entry and refills the lists. Menu clicks swap the right list,
 * tool clicks open ActivityMedToolWebView for a result, and a collect-change result reloads
 * everything. collectTool toggles a favourite through collection/update and patches the lists in
 * place. mCurPosition ties the menu selection to which list is shown.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMedTool;
import com.mivator.jiujiugk.bean.ModelMedToolMenu;
import com.mivator.jiujiugk.common.CacheUtil;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.adapter.AdapterMedTool;
import com.mivator.jiujiugk.ui.common.adapter.AdapterMedToolMenu;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMedTools extends BaseActivity
		implements AdapterMedToolMenu.OnMedToolMenuClickListener,
		AdapterMedTool.OnMedToolClickListener {

	/**
	 * These lists are shared with their adapters, so they are only cleared and refilled in place,
	 * and each change is followed by a notify call.
	 */
	private ArrayList<ModelMedToolMenu> mMenuList;
	private ArrayList<ModelMedTool> mToolList;
	private ArrayList<ModelMedTool> mCollectList;
	private AdapterMedToolMenu mAdapter_Menu;
	private AdapterMedTool mAdapter_tool;
	private AdapterMedTool mAdapter_collect;
	/**
	 * Container of the favourites list, shown or hidden by the handlers below according to
	 * mCurPosition and the size of mCollectList.
	 */
	private LinearLayout mll_collect;

	/**
	 * Index of the selected menu entry; 0 is the merged entry that holds every tool.
	 */
	private int mCurPosition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_med_tools);
		// initView must run first, because loadTools' callbacks write into the lists and adapters
		// it creates.
		initView();
		//加载小工具
		loadTools();
	}

	/**
	 * 加载布局并初始化参数
	 */
	private void initView() {
		//左侧菜单
		LinearLayoutManager lManager1 = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		RecyclerView rv_menu = (RecyclerView) findViewById(R.id.rv_med_menu);
		rv_menu.setLayoutManager(lManager1);
		mMenuList = new ArrayList<>();
		mAdapter_Menu = new AdapterMedToolMenu(this, mMenuList);
		rv_menu.setAdapter(mAdapter_Menu);
		mAdapter_Menu.setOnMedToolMenuClickListener(this);

		//右侧小工具显示的列表
		LinearLayoutManager lManager2 = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		RecyclerView rv_tool = (RecyclerView) findViewById(R.id.rv_med_tool);
		rv_tool.setLayoutManager(lManager2);
		mToolList = new ArrayList<>();
		mAdapter_tool = new AdapterMedTool(mContext, mToolList);
		rv_tool.setAdapter(mAdapter_tool);
		mAdapter_tool.setOnMedToolClickListener(this);
		mAdapter_tool.setOnCollectClickListener(new AdapterMedTool.OnCollectClickListener() {
			@Override
			public void onCollectClick(int position) {
				// listType 1 makes collectTool take the tool from mToolList.
				collectTool(1, position);
			}
		});

		//加载收藏小工具列表
		mll_collect = (LinearLayout) findViewById(R.id.ll_my_collect);
		// Stays hidden until loaded data holds at least one favourite.
		mll_collect.setVisibility(View.GONE);
		LinearLayoutManager lManager3 = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		RecyclerView rv_collect = (RecyclerView) findViewById(R.id.rv_med_tool_collect);
		rv_collect.setLayoutManager(lManager3);
		mCollectList = new ArrayList<>();
		// Same adapter class as the right list but over mCollectList, so its click handlers index
		// that list instead of mToolList.
		mAdapter_collect = new AdapterMedTool(mContext, mCollectList);
		rv_collect.setAdapter(mAdapter_collect);
		mAdapter_collect.setOnMedToolClickListener(new AdapterMedTool.OnMedToolClickListener() {
			@Override
			public void onMedToolClick(int position) {
				ModelMedTool tool = mCollectList.get(position);
				Intent intent = new Intent(mContext, ActivityMedToolWebView.class);
				intent.putExtra(ActivityMedToolWebView.MEDTOOL, tool);
				// onActivityResult does not check request code 0; only the result code matters.
				startActivityForResult(intent,0);
			}
		});
		mAdapter_collect.setOnCollectClickListener(new AdapterMedTool.OnCollectClickListener() {
			@Override
			public void onCollectClick(int position) {
				// listType 0 makes collectTool take the tool from mCollectList.
				collectTool(0, position);
			}
		});

	}

	@Override
	public void onMedMenuClick(int position) {
		// Clicking the entry already selected does nothing.
		if (position != mCurPosition) {
			mToolList.clear();
			// A category with null items shows an empty list instead of failing.
			if (mMenuList.get(position).getItems() != null) {
				mToolList.addAll(mMenuList.get(position).getItems());
			}
			mAdapter_tool.notifyDataSetChanged();

			// Example: going from entry 2 back to 0 with three favourites makes the block visible;
			// with none it stays as it was, and any other entry hides it.
			if (position == 0) {
				if (mCollectList.size() > 0) {
					mll_collect.setVisibility(View.VISIBLE);
				}
			} else {
				mll_collect.setVisibility(View.GONE);
			}

			// The old entry is deselected and both rows are notified so only they rebind;
			// mCurPosition changes last because the deselect needs the old index.
			mMenuList.get(mCurPosition).setSelected(false);
			mMenuList.get(position).setSelected(true);
			mAdapter_Menu.notifyItemChanged(mCurPosition);
			mAdapter_Menu.notifyItemChanged(position);
			mCurPosition = position;
		}

	}

	@Override
	public void onMedToolClick(int position) {
		// position indexes mToolList, the tools of the category now selected.
		ModelMedTool tool = mToolList.get(position);
		Intent intent = new Intent(this, ActivityMedToolWebView.class);
		intent.putExtra(ActivityMedToolWebView.MEDTOOL, tool);
		startActivityForResult(intent,0);
	}

	/**
	 * Activity回传后的结果 是否收藏
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this result code reloads; any other result leaves the lists as they are.
		if (resultCode == ActivityMedToolWebView.RESULT_COLLECT_CHANGEED) {
			//数据发生变化时，重新加载数据
			loadTools();
		}
	}

	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
		setTitleCenterText("骨科小工具");
	}

	/**
	 * 加载小工具数据
	 */
	private void loadTools() {
		// Online the server is asked and its answer cached; offline the last cached answer is
		// used.
		if (CommonMethod.isNetworkConnections(mContext)) {
			new SimpleTextRequest().execute("small/returnfu", null, new SimpleTextRequest.RequestCallback() {
				@Override
				public void onResultSuccess(String result) {
					Log.d("test",result);
					//缓存返回结果
					CacheUtil.saveCacheFile(mContext, "small_returnfu", result);
					if (!TextUtils.isEmpty(result)) {
						ModelMenuList list = new Gson().fromJson(result, ModelMenuList.class);
						if (list != null && list.items != null) {
							// The first category acts as the merged entry: its items are replaced
							// by every category's items, its own included. Example: first entry
							// with 1 tool and second with 2 gives the first entry 3.
							ModelMedToolMenu menu_all = list.items.get(0);

							ArrayList<ModelMedTool> allList = new ArrayList<ModelMedTool>();
							mCollectList.clear();
							for (ModelMedToolMenu menu : list.items) {
								if (menu.getItems() != null) {
									allList.addAll(menu.getItems());
									//填充收藏列表
									for (ModelMedTool tool : menu.getItems()) {
										// Favourites are rebuilt from each tool's collection flag,
										// and a tool listed in several categories is added once
										// per occurrence.
										if (tool.getCollection() == 1) {
											mCollectList.add(tool);
										}
									}
								}
							}
							menu_all.setItems(allList);
							menu_all.setSelected(true);
							// The reload resets the selection to the merged entry, matching
							// menu_all being marked selected.
							mCurPosition = 0;
							mMenuList.clear();
							mMenuList.addAll(list.items);
							mAdapter_Menu.notifyDataSetChanged();
							mAdapter_collect.notifyDataSetChanged();
							if (mCollectList.size() > 0) {
								mll_collect.setVisibility(View.VISIBLE);
							} else {
								mll_collect.setVisibility(View.GONE);
							}

							//默认选中"全部"
							mToolList.clear();
							// Reads the merged list just built, so the right pane starts with
							// every tool.
							mToolList.addAll(list.items.get(0).getItems());
							mAdapter_tool.notifyDataSetChanged();
						}
					}
				}
			});
		} else {
			//加载缓存数据
			loadToolFromCache("small_returnfu");
		}
	}

	/**
	 * 加载缓存数据
	 * @param cacheFileName  缓存文件的名字
	 */
	private void loadToolFromCache(String cacheFileName) {
		String cacheText = CacheUtil.getCachedData(mContext, cacheFileName);
		// Text after the last closing brace is dropped. With no brace, lastIndexOf gives -1, so
		// substring(0, 0) yields an empty string that the next check rejects.
		cacheText = cacheText.substring(0, cacheText.lastIndexOf("}") + 1);
		if (!TextUtils.isEmpty(cacheText)) {
			ModelMenuList list = new Gson().fromJson(cacheText, ModelMenuList.class);
			if (list != null && list.getItems() != null) {
				// Here a category with null items makes addAll throw; the catch turns that into a
				// toast.
				try {
					ModelMedToolMenu menu_all = list.getItems().get(0);

					ArrayList<ModelMedTool> allList = new ArrayList<ModelMedTool>();
					for (ModelMedToolMenu menu : list.getItems()) {
						allList.addAll(menu.getItems());
					}
					menu_all.setItems(allList);
					menu_all.setSelected(true);
					// mCollectList and mCurPosition are not touched on this path, so favourites
					// keep what the last load left.
					mMenuList.clear();
					mMenuList.addAll(list.items);
					mAdapter_Menu.notifyDataSetChanged();
					mToolList.clear();
					mToolList.addAll(list.getItems().get(0).getItems());
					mAdapter_tool.notifyDataSetChanged();
				} catch (Exception ex) {
					Log.e("test", "load cached tools failed", ex);
					CommonMethod.showToast(mContext, "加载失败");
				}
			}
		}
	}

	/**
	 * 收藏或取消收藏该小工具
	 * @param listType  收藏列表类型 0为我的收藏列表，1为其他列表
	 * @param position  对应的索引
	 */
	private void collectTool(final int listType, final int position) {
		final ModelMedTool tool;
		// The tool object, not the index, is carried into the callback, since the lists may change
		// before the answer arrives.
		if (listType == 0) {  //当前列表是我的收藏列表
			tool = mCollectList.get(position);
		} else {
			tool = mToolList.get(position);
		}

		HashMap<String, String> map = new HashMap<String, String>();
		// The request carries only the id; the new state comes back in the response's collection
		// field.
		map.put("zi_id", "" + tool.getId());
		new SimpleTextRequest().execute("collection/update", map, new SimpleTextRequest.RequestCallback() {

			@Override
			public void onResultSuccess(final String result) {
				Log.d("test", result);
				try {
					// Computed before the lists change; -1 when the tool is absent from the
					// category on view, and then no right-list row is refreshed.
					int toolListChangedItem = mToolList.indexOf(tool);  //收藏状态改变后的条目
					JSONObject json = new JSONObject(result);
					// getInt throws JSONException when collection is missing, and the catch then
					// leaves every list unchanged.
					if (json.getInt("collection") == 1) {//collection=1 收藏成功
						//改变状态显示
						tool.setCollection(1);
						//添加到收藏列表
						mCollectList.add(tool);
					} else {//collection=0 取消收藏
						// Removing from the favourites list also marks the matching row in
						// mToolList, if any, as uncollected so both panes agree.
						if (listType == 0) {
							//获取收藏列表项在整个列表中的索引

							toolListChangedItem = mToolList.indexOf(tool);
							if (toolListChangedItem != -1) {
								//改变状态显示
								mToolList.get(toolListChangedItem).setCollection(0);
							}
							//从我的收藏列表中移除
							mCollectList.remove(tool);
						} else {
							//从我的收藏列表中移除
							if (mCollectList.indexOf(tool) != -1) {
								// Removes the first entry found equal to the tool.
								mCollectList.remove(mCollectList.indexOf(tool));
							}
							//改变条目状态显示
							tool.setCollection(0);
						}
					}
					//我的收藏列表有条目、显示我的收藏列表
					if (mCollectList.size() > 0 && mCurPosition == 0) {
						// Favourites show only on the merged entry; removing the last one hides
						// the block.
						mll_collect.setVisibility(View.VISIBLE);
					} else {
						mll_collect.setVisibility(View.GONE);
					}
					mAdapter_collect.notifyDataSetChanged();
					//刷新状态改变的条目
					if (toolListChangedItem != -1) {
						mAdapter_tool.notifyItemChanged(toolListChangedItem);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onResultFail(ModelJsonEncode encode) {
				CommonMethod.showToast(mContext, "收藏失败");
			}

		});
	}

	/**
	 * Gson target for small/returnfu and its cache: a top-level items array of categories.
	 */
	private class ModelMenuList {
		private ArrayList<ModelMedToolMenu> items;

		public ArrayList<ModelMedToolMenu> getItems() {
			return items;
		}

		public void setItems(ArrayList<ModelMedToolMenu> items) {
			this.items = items;
		}
	}


	/**
	 * Gson target for collection/return: a flat items array of tools.
	 */
	private class ModelMedToolList{
		private ArrayList<ModelMedTool> items;
	}
	/**
	 * 加载收藏小工具列表
	 */
	private void loadCollcetTools() {
		// Every returned tool is set to collection 1 and replaces mCollectList; offline nothing is
		// done.
		if (CommonMethod.isNetworkConnections(mContext)) {
			new SimpleTextRequest().execute("collection/return", null, new SimpleTextRequest.RequestCallback() {
				@Override
				public void onResultSuccess(String result) {
					CacheUtil.saveCacheFile(mContext,"collection_return",result);
					Log.d("test",result);
					if (!TextUtils.isEmpty(result)) {
						ModelMedToolList newlist = new Gson().fromJson(result, ModelMedToolList.class);
						if (newlist != null && newlist.items != null) {

							mCollectList.clear();
							for (ModelMedTool tool : newlist.items) {
								tool.setCollection(1);
								mCollectList.add(tool);
							}

							mAdapter_collect.notifyDataSetChanged();
							// The block is shown only while the merged entry is selected.
							if (mCurPosition == 0) {
								mll_collect.setVisibility(View.VISIBLE);
							}

						}
					}
				}

			});
		}
	}

}
