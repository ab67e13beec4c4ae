package com.mivator.jiujiugk.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jingchen.pulltorefresh.RecyclerWrapAdapter;
import com.jingchen.pulltorefresh.WrapRecyclerView;

import java.util.ArrayList;

/**
 * A list adapter that pages by itself: its footer row shows the list's state (loading, nothing,
 * no more, failed, no network, click to load more), and when the footer comes into view while
 * more may follow, the page counter goes up and OnLoadmoreListener.onLoadmore asks for that page.
 * Subclasses make and bind the rows; clicks on a row reach the OnItemClickListener.
 */
public abstract class BaseAutoLoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int STATE_IDLE = 0; // rows shown, more may follow
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;
    private static final int STATE_NOTHING = 3;
    private static final int STATE_LOAD_FAILED = 4;
    private static final int STATE_LOAD_MORE_FAILED = 5;
    private static final int STATE_NO_NETWORK = 6;
    private static final int STATE_CLICK_TO_LOAD = 7;
    private static final int STATE_HIDDEN = 8;

    protected Context mContext;
    protected ArrayList<T> mData;
    protected WrapRecyclerView mRecyclerView;

    private int mState = STATE_HIDDEN;
    private int mCurrentPage = 1;
    private LinearLayout mFooter;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;
    private OnLoadmoreListener mOnLoadmoreListener;
    private OnClickLoadmoreListener mOnClickLoadmoreListener;
    private OnItemClickListener mOnItemClickListener;

    public BaseAutoLoadMoreAdapter(Context context, WrapRecyclerView recyclerView, ArrayList<T> data) {
        mContext = context;
        mRecyclerView = recyclerView;
        mData = data;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public abstract BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindBaseViewHolder(BaseViewHolder holder, int position);

    /** The row's height, for subclasses that lay rows out by it. */
    public abstract int getItemHeight(RecyclerView.ViewHolder holder);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateBaseViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Set before the subclass binds, so that a subclass's own click on the row wins. The row's
        // place is read at the click, so rows inserted above it since it was bound are counted.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, dataPosition(holder));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemLongClick(v, dataPosition(holder));
                }
                return mOnItemClickListener != null;
            }
        });
        onBindBaseViewHolder((BaseViewHolder) holder, position);
    }

    /** The row's index in mData: its place in the list less the headers above. */
    private int dataPosition(RecyclerView.ViewHolder holder) {
        RecyclerView.Adapter outer = mRecyclerView.getAdapter();
        int position = holder.getAdapterPosition();
        return outer instanceof RecyclerWrapAdapter ? position - ((RecyclerWrapAdapter) outer).getHeadersCount() : position;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /** Adds the state footer to the list; MyWrapRecyclerView calls it once the adapter is set. */
    public void initFooter() {
        if (mFooter != null) {
            return;
        }
        mFooter = new LinearLayout(mContext);
        mFooter.setGravity(Gravity.CENTER);
        int padding = CompatUtils.dp2px(mContext, 12);
        mFooter.setPadding(padding, padding, padding, padding);
        mFooterProgress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
        mFooter.addView(mFooterProgress);
        mFooterText = new TextView(mContext);
        mFooterText.setPadding(padding, 0, 0, 0);
        mFooter.addView(mFooterText);
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == STATE_CLICK_TO_LOAD && mOnClickLoadmoreListener != null) {
                    setState(STATE_LOADING, null);
                    mOnClickLoadmoreListener.onLoadmore();
                } else if (mState == STATE_LOAD_MORE_FAILED && mOnLoadmoreListener != null) {
                    loadMore();
                }
            }
        });
        mRecyclerView.addFootView(mFooter);
        setState(mState, null);
    }

    private void setState(int state, String text) {
        mState = state;
        if (mFooter == null) {
            return;
        }
        String shown;
        switch (state) {
            case STATE_LOADING:
                shown = "正在加载...";
                break;
            case STATE_NO_MORE:
                shown = "没有更多了";
                break;
            case STATE_NOTHING:
                shown = "暂无数据";
                break;
            case STATE_LOAD_FAILED:
                shown = "加载失败";
                break;
            case STATE_LOAD_MORE_FAILED:
                shown = "加载失败，点击重试";
                break;
            case STATE_NO_NETWORK:
                shown = "网络不可用，请检查网络设置";
                break;
            case STATE_CLICK_TO_LOAD:
                shown = "点击加载更多";
                break;
            default:
                shown = "";
        }
        mFooterText.setText(TextUtils.isEmpty(text) ? shown : text);
        mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mFooter.setVisibility(state == STATE_IDLE || state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
    }

    /** When more may follow and the list's end is in view: the next page. */
    private void checkLoadMore() {
        if (mState != STATE_IDLE || mOnLoadmoreListener == null || mRecyclerView.getAdapter() == null) {
            return;
        }
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        int last = -1;
        if (manager instanceof LinearLayoutManager) { // GridLayoutManager too
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (last >= mRecyclerView.getAdapter().getItemCount() - 1) {
            loadMore();
        }
    }

    private void loadMore() {
        setState(STATE_LOADING, null);
        mCurrentPage++;
        mOnLoadmoreListener.onLoadmore();
    }

    /** The rows changed: they show, and the next page follows when the list's end is in view. */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        setState(STATE_IDLE, null);
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                checkLoadMore();
            }
        });
    }

    /** @param position the row's position in the list, headers counted */
    public void notifyOneItemChanged(int position) {
        mRecyclerView.getAdapter().notifyItemChanged(position);
    }

    /**
     * The rows after it are bound again, so that each learns its new position.
     * @param position the row's position in the list, headers counted
     */
    public void notifyOneItemInserted(int position) {
        mRecyclerView.getAdapter().notifyItemInserted(position);
        rebindDataRowsFrom(position + 1);
    }

    /**
     * The rows after it are bound again, so that each learns its new position.
     * @param position the row's position in the list, headers counted
     */
    public void notifyOneItemRemoved(int position) {
        mRecyclerView.getAdapter().notifyItemRemoved(position);
        rebindDataRowsFrom(position);
    }

    /** Binds the data rows from this list position on again; the footer is left alone. */
    private void rebindDataRowsFrom(int position) {
        RecyclerView.Adapter outer = mRecyclerView.getAdapter();
        int headers = outer instanceof RecyclerWrapAdapter ? ((RecyclerWrapAdapter) outer).getHeadersCount() : 0;
        outer.notifyItemRangeChanged(position, headers + getItemCount() - position);
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void showLoading(boolean show) {
        setState(show ? STATE_LOADING : STATE_HIDDEN, null);
    }

    public void hideState() {
        setState(STATE_HIDDEN, null);
    }

    /** The list ends with the rows that the caller has put in: they show. */
    public void noMore() {
        notifyDataSetChanged();
        setState(STATE_NO_MORE, null);
    }

    public boolean isNoMore() {
        return mState == STATE_NO_MORE;
    }

    public void onNothing() {
        onNothing(null);
    }

    /** The list has nothing: no rows show, only the message. */
    public void onNothing(String msg) {
        clearData();
        setState(STATE_NOTHING, msg);
    }

    public void onLoadFailed() {
        setState(STATE_LOAD_FAILED, null);
    }

    public void onLoadFailed(String msg) {
        setState(STATE_LOAD_FAILED, msg);
    }

    /** The page asked for did not come: the counter goes back, and a click on the footer asks again. */
    public void onLoadMoreFailed() {
        onLoadMoreFailed(null);
    }

    public void onLoadMoreFailed(String msg) {
        if (mCurrentPage > 1) {
            mCurrentPage--;
        }
        setState(STATE_LOAD_MORE_FAILED, msg);
    }

    public void onNoNetwork() {
        setState(STATE_NO_NETWORK, null);
    }

    public void showClickToLoadmore() {
        setState(STATE_CLICK_TO_LOAD, null);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener onLoadmoreListener) {
        mOnLoadmoreListener = onLoadmoreListener;
    }

    public void setOnClickLoadmoreListener(OnClickLoadmoreListener onClickLoadmoreListener) {
        mOnClickLoadmoreListener = onClickLoadmoreListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnLoadmoreListener {
        void onLoadmore();
    }

    public interface OnClickLoadmoreListener {
        void onLoadmore();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
