/*
 * Runs a search screen made of a text box, a panel of hot-search tags and recent searches, and a
 * ViewPager of result list fragments whose tabs come from the server. On create, the screen
 * requests the tabs and the hot-search tags, and it reads recent searches from shared preferences.
 * A search can start from the keyboard action, the search button, a tag or a history row. It trims
 * the input, stores it in history, hides the tag panel and hands the text to the current page's
 * fragment. Switching pages later hands the same stored text to the newly selected page, and
 * emptying the box brings the tag panel and history back.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.AdapterFragmentViewPager;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.TextWatcherBase;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.ForbidScrollLinearLayoutManager;
import com.mivator.jiujiugk.widget.TagGroup;
import com.mivator.jiujiugk.widget.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivitySearch extends AppCompatActivity implements View.OnClickListener{
    // Separator between stored search history entries
    private static final String SPLIT = "#@@#";
    private Context mContext;
    private EditText metSearch;
    private ViewPager viewPager;
    private ImageView mivClearInput;
    private TagGroup mTagGroup;
    private ScrollView msvSearchTag;
    private LinearLayout mllHotSearch;
    private LinearLayout mllSearchHistory;
    private RecyclerView mrvSearchHistory;

    /**
     * Recent searches shown in the list, newest first, rebuilt from preferences by
     * setSearchHistory.
     */
    private ArrayList<String> mSearchHistory;
    private AdapterSearchHistory mAdapterSearchHistory;
    private AdapterFragmentViewPager mFragmentAdapter;
    /**
     * Pages for the ViewPager; this same list instance is handed to mFragmentAdapter, so initTab
     * fills it in place and then notifies the adapter.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Tabs from the server or from the fixed fallback set; each type_id picks one fragment class
     * in initTab.
     */
    private ArrayList<ModelTab> mTabs;
    /**
     * Trimmed input from the latest doSearch, possibly empty; null until doSearch first runs, and
     * passed to each page as it is selected.
     */
    private String mSearchStr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_search);
        initView();
    }

    private void initView() {
        metSearch = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        mivClearInput = (ImageView) findViewById(R.id.iv_clear_input);
        mivClearInput.setOnClickListener(this);
        initFragmentTab();
        // The watcher reads msvSearchTag, which is assigned further down; that works because it
        // fires only on later text changes, after initView has finished.
        metSearch.addTextChangedListener(new TextWatcherBase() {
            @Override
            public void afterTextChanged(Editable s) {
                String searchStr = metSearch.getText().toString().trim();
                // Emptying the box, by typing or by the clear icon, restores the tag panel and
                // reloads history; non-empty text only shows the clear icon and leaves the results
                // as they are until a search runs.
                if (TextUtils.isEmpty(searchStr)) {
                    mivClearInput.setVisibility(View.GONE);
                    msvSearchTag.setVisibility(View.VISIBLE);
                    setSearchHistory();
                } else {
                    mivClearInput.setVisibility(View.VISIBLE);
                }
            }
        });
        metSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        doSearch();
                        break;
                }
                // Returning true for every action, not just search, consumes it, so the keyboard's
                // default handling for other actions does not run.
                return true;
            }
        });

        msvSearchTag = (ScrollView) findViewById(R.id.sv_search_tag);
        mllHotSearch = (LinearLayout) findViewById(R.id.ll_hot_search);
        mTagGroup = (TagGroup) findViewById(R.id.tg_search);
        // Both sections start hidden: hot search is shown once its request returns, and history is
        // shown once setSearchHistory finds stored entries.
        mllHotSearch.setVisibility(View.GONE);
        mllSearchHistory = (LinearLayout) findViewById(R.id.ll_search_history);
        mllSearchHistory.setVisibility(View.GONE);
        mrvSearchHistory = (RecyclerView) findViewById(R.id.rv_search_history);
        ForbidScrollLinearLayoutManager manager = new ForbidScrollLinearLayoutManager(
            mContext, LinearLayoutManager.VERTICAL, false);
        mrvSearchHistory.setLayoutManager(manager);
        mSearchHistory = new ArrayList<>();
        mAdapterSearchHistory = new AdapterSearchHistory(mContext,mSearchHistory);
        mAdapterSearchHistory.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                metSearch.setText(mSearchHistory.get(position));
                // Clicking the search button rather than calling doSearch directly also runs
                // onClick, which hides the keyboard before searching.
                findViewById(R.id.tv_search).performClick();
            }
        });
        mrvSearchHistory.setAdapter(mAdapterSearchHistory);
        findViewById(R.id.tv_clear_history).setOnClickListener(this);
        // Asynchronous; the tags fill in whenever the response arrives.
        getHotSearchText();
        mTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(View v, String tag) {
                metSearch.setText(tag);
                doSearch();
            }
        });
        setSearchHistory();
        // On API 23 and later the status bar turns transparent with dark icons, and the layout is
        // drawn underneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void initFragmentTab(){
        fragments = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        mFragmentAdapter = new AdapterFragmentViewPager(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mFragmentAdapter);
        // Each page switch repeats the current search on the newly selected fragment; the cast
        // requires every page to be a FragmentRefreshListBase.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((FragmentRefreshListBase) fragments.get(position)).search(mSearchStr);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mTabs = new ArrayList<>();
        // Asynchronous; the pages and titles are built later in initTab, so until then the pager
        // has no pages.
        getTabs();
    }

    /**
     * Runs after the tab request returns. A type_id outside 1 to 7 gets neither a title nor a
     * page.
     */
    private void initTab() {
        // Titles are written at index fragments.size(), not i, so an unmatched tab's title is
        // overwritten by the next matched one. For types 1, 9, 2 named A, B, C: tabs[0]=A,
        // tabs[1]=B, then tabs[1]=C, and the copy below trims the array to [A, C].
        String [] tabs = new String[mTabs.size()];
        fragments.clear();
        for (int i =0 ; i<mTabs.size() ;i++ ){
            ModelTab tab = mTabs.get(i);
            tabs[fragments.size()] = tab.name;
            switch (tab.type_id) {
                case 1:
                    // Every page gets type 4 and room 0 in its arguments; only the fragment class
                    // differs by type_id.
                    fragments.add(getTechFragment(4,0));
                    break;
                case 2:
                    fragments.add(getMeetingFragment(4,0));
                    break;
                case 3:
                    fragments.add(getMedicalDiscussFragment(4,0));
                    break;
                case 4:
                    fragments.add(getVideoFragment(4,0));
                    break;
                case 5:
                    fragments.add(getExpertListFragment(4));
                    break;
                case 6:
                    fragments.add(getOpenClassFragment(4,0));
                    break;
                case 7:
                    fragments.add(getUserFragment(4));
                    break;
            }
        }
        // Trims the array to the number of pages so that titles and pages line up one to one.
        tabs = Arrays.copyOf(tabs, fragments.size());
        mFragmentAdapter.notifyDataSetChanged();
        // An off-screen limit equal to the tab count keeps every page alive, so no page is
        // recreated while swiping.
        viewPager.setOffscreenPageLimit(tabs.length);

        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.vpi);
        // The indicator shows at most four titles at once and is bound to the pager starting at
        // page 0.
        indicator.setVisibleTabCount(4);
        indicator.setTabItemTitle(tabs);
        indicator.setViewPager(viewPager, 0);
    }

    private void setSearchHistory(){
        // History is stored oldest first as one string joined by SPLIT; the loop below reverses it
        // so the newest entry is at the top. Stored a, b, c becomes the list c, b, a.
        String history = SPUtils.getSP(mContext).getString("search_history", "");
        // An empty string means no history, whether never saved or cleared by tv_clear_history; in
        // that case only the section is hidden.
        if (TextUtils.isEmpty(history)){
            mllSearchHistory.setVisibility(View.GONE);
        }else {
            String[] allHistorys = history.split(SPLIT);
            if (mSearchHistory == null){
                mSearchHistory = new ArrayList<>();
            }
            mSearchHistory.clear();
            for (int i = allHistorys.length - 1;i >= 0;i--){
                mSearchHistory.add(allHistorys[i]);
            }
            mAdapterSearchHistory.notifyDataSetChanged();
            mllSearchHistory.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click before dispatching on the view id.
        CommonMethod.hideInputMethod(mContext, v);
        switch (v.getId()) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.iv_clear_input:
                metSearch.setText("");
                break;
            case R.id.tv_search:
                doSearch();
                break;
            case R.id.tv_clear_history:
                // Clearing writes an empty string rather than removing the key, and both
                // setSearchHistory and saveSearchHistory read that as no history.
                SPUtils.getSP(mContext).edit().putString("search_history", "").apply();
                mllSearchHistory.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void doSearch() {
        CommonMethod.hideInputMethod(mContext,metSearch);
        // The trimmed text is kept even when empty, so later page switches search with that value.
        mSearchStr = metSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(mSearchStr)){
            saveSearchHistory(mSearchStr);
            msvSearchTag.setVisibility(View.GONE);
            // Tabs arrive asynchronously. Until initTab runs, the list is empty while
            // getCurrentItem returns 0, and this check keeps the get in bounds.
            if (viewPager.getCurrentItem() < fragments.size()){
                ((FragmentRefreshListBase) fragments.get(viewPager.getCurrentItem())).search(mSearchStr);
            }
        }else {
            msvSearchTag.setVisibility(View.VISIBLE);
            setSearchHistory();
        }
    }

    /**
     * Each factory below creates one result page and attaches the arguments from getBundle; the
     * expert and user pages take no room id and get 0.
     */
    private FragmentRefreshTechList getTechFragment(int type,int roomId) {
        FragmentRefreshTechList fragment = new FragmentRefreshTechList();
        fragment.setArguments(getBundle(type, roomId));
        return fragment;
    }

    private FragmentRefreshMeetingList getMeetingFragment(int type, int roomId) {
        FragmentRefreshMeetingList fragment = new FragmentRefreshMeetingList();
        fragment.setArguments(getBundle(type, roomId));
        return fragment;
    }

    private FragmentRefreshMedicalDiscussList getMedicalDiscussFragment(int type, int roomId) {
        FragmentRefreshMedicalDiscussList fragment = new FragmentRefreshMedicalDiscussList();
        fragment.setArguments(getBundle(type, roomId));
        return fragment;
    }

    private FragmentRefreshOpenClassList getOpenClassFragment(int type, int roomId) {
        FragmentRefreshOpenClassList fragment = new FragmentRefreshOpenClassList();
        fragment.setArguments(getBundle(type, roomId));
        return fragment;
    }

    private FragmentRefreshExpertList getExpertListFragment(int type) {
        FragmentRefreshExpertList fragment = new FragmentRefreshExpertList();
        fragment.setArguments(getBundle(type, 0));
        return fragment;
    }

    private FragmentRefreshVideoList getVideoFragment(int type, int roomId) {
        FragmentRefreshVideoList fragment = new FragmentRefreshVideoList();
        fragment.setArguments(getBundle(type, roomId));
        return fragment;
    }

    private FragmentRefreshUserList getUserFragment(int type) {
        FragmentRefreshUserList fragment = new FragmentRefreshUserList();
        fragment.setArguments(getBundle(type, 0));
        return fragment;
    }

    private void getTabs() {
        SimpleTextRequest request = new SimpleTextRequest();
        // On success, the server's tab list replaces mTabs and the pages are rebuilt; a null
        // result or a null item list leaves the pager unchanged.
        request.execute("newsearch/newtab", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String content) {
                ModelItems<ModelTab> modelResult = ModelItems.fromJson(
                        content, ModelTab.class);
                if (modelResult != null && modelResult.getItems() != null){
                    mTabs.clear();
                    mTabs.addAll(modelResult.getItems());
                    initTab();
                }
            }

            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                // On failure, seven fixed tabs are used with type_id 1 to 7 in array order, so
                // each one falls into one case of initTab's switch.
                mTabs.clear();
                String[] tabs = {"研修班", "会议", "病例", "视频", "专家", "公开课", "用户"};
                for (int i =0; i<tabs.length; i++ ) {
                    ModelTab tab = new ModelTab();
                    tab.type_id = i + 1;
                    tab.name = tabs[i];
                    mTabs.add(tab);
                }
                initTab();
            }
        });
    }

    /**
     * Every result fragment reads its arguments under the keys type and room_id.
     */
    private Bundle getBundle(int type,int roomId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("room_id", roomId);
        return bundle;
    }

    /**
     * Keeps at most five entries, oldest first, joined by SPLIT. A term already stored is left
     * where it is and is not moved. With five stored, a new term drops the first, so a through e
     * plus f becomes b, c, d, e, f; with fewer stored, the term is appended.
     */
    private void saveSearchHistory(String searchStr){
        String history = SPUtils.getSP(mContext).getString("search_history", "");
        if (!TextUtils.isEmpty(history)){
            String[] allHistorys = history.split(SPLIT);
            boolean hasThisHistory = false;
            for (String h : allHistorys){
                if (searchStr.equals(h)){
                    hasThisHistory = true;
                    break;
                }
            }
            if (!hasThisHistory){
                if (allHistorys.length >= 5){
                    // Shifts every entry one slot left, dropping the oldest at index 0, so the
                    // last slot is free for the new term.
                    for (int i = 0 ; i < allHistorys.length-1 ;i++){
                        allHistorys[i] = allHistorys[i+1];
                    }
                    allHistorys[allHistorys.length - 1] = searchStr;
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0 ; i < allHistorys.length ; i++){
                        if (i == 0){
                            builder.append(allHistorys[i]);
                        }else {
                            builder.append(SPLIT).append(allHistorys[i]);
                        }
                    }
                    history = builder.toString();
                }else {
                    history += SPLIT + searchStr;
                }
            }
        }else {
            history = searchStr;
        }
        // apply() updates the in-memory preferences at once, so the setSearchHistory call right
        // after it already reads the new value.
        SPUtils.getSP(mContext).edit().putString("search_history", history).apply();
        setSearchHistory();
    }

    /**
     * Binds the recent-search strings to rows; clicks are handled by the listener set in initView,
     * which searches the clicked row's text.
     */
    private class AdapterSearchHistory extends RecyclerViewBaseAdapter<String>{
        public AdapterSearchHistory(Context context, ArrayList<String> data) {
            super(context, data);
        }

        @Override
        public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
            return new HistoryViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_search_history, parent, false));
        }

        @Override
        public void onBaseBindViewHolder(BaseViewHolder baseHolder, int position) {
            HistoryViewHolder holder = (HistoryViewHolder)baseHolder;
            holder.textView.setText(mData.get(position));
            // The divider is hidden on the last row and shown on every other row, so no line sits
            // below the list.
            if (position == mData.size() - 1){
                holder.line.setVisibility(View.GONE);
            }else {
                holder.line.setVisibility(View.VISIBLE);
            }
        }

        private class HistoryViewHolder extends BaseViewHolder{
            TextView textView;
            View line;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.tv_history);
                line = itemView.findViewById(R.id.line);
            }
        }
    }

    /**
     * Tab entry parsed from the tab response or built by the fallback in getTabs; name is the tab
     * title and type_id picks the page class.
     */
    private class ModelTab {
        String name;
        int type_id;
    }

    /**
     * When parsing returns a result, the hot-search section is shown with one tag per item's
     * content. It is hidden when the result is null or the request fails.
     */
    private void getHotSearchText(){
        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("hotsearch/searchcontent", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String content) {
                ModelItems<ModelHotSearch> modelResult = ModelItems.fromJson(
                        content, ModelHotSearch.class);
                if (modelResult != null){
                    mllHotSearch.setVisibility(View.VISIBLE);
                    ArrayList<String> strs = new ArrayList<>();
                    for (ModelHotSearch search : modelResult.getItems()){
                        strs.add(search.content);
                    }
                    mTagGroup.setTags(strs);
                }else {
                    mllHotSearch.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                mllHotSearch.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hot-search item; content becomes the tag text.
     */
    private class ModelHotSearch {
        int id;
        String content;
    }
}
