/*
 * Shows the station's feature menu as a list in which each entry can be added to or removed from
 * the shown set, and saves that choice across launches. initView builds one ModelStationOption per
 * entry of the menu arrays and marks it shown (state 1) when its id is in the comma-separated
 * "station_option" preference. The adapter's add and delete buttons flip an entry's state, rebind
 * that row and rewrite the preference through saveShowOptionsState. Delete first goes through
 * checkData, while add has no check.
 */
package com.mivator.jiujiugk.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelStationOption;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ConstantValue;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;
import com.mivator.jiujiugk.widget.ForbidScrollLinearLayoutManager;

import java.util.ArrayList;

public class ActivityProfessionStationOption extends BaseActivity {

    /**
     * Holds the same list object as mOptions, so the click handlers can change rows through
     * mOptions.
     */
    AdapterStationOption mAdapter;

    /**
     * One entry per menu id, in the order of CommonField.PROSTATION_MENU_IDS; state 1 means shown
     * and 0 means hidden.
     */
    ArrayList<ModelStationOption> mOptions;

    @Override
    protected void initTitle() {
        setTitleCenterText("更多功能");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_station_option);

        initView();
    }

    private void initView() {
        RecyclerView recyclerView = findViewById(R.id.rc_options);
        recyclerView.setLayoutManager(new ForbidScrollLinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        mOptions = new ArrayList<>();

        // With nothing saved, ids 0 to 6 all count as shown.
        String opts = SPUtils.getSP(mContext).getString("station_option", "0,1,2,3,4,5,6");
        String[] show_opts = opts.split(",");
        int[] image_ids = CommonField.PROSTATION_MENU_IDS;
        int[] images = ConstantValue.PROSTATION_MENU_IMGS;
        String[] titles = ConstantValue.PROSTATION_MENU_TITLES;
        // The three menu arrays are read at the same index i, so the image and title arrays must
        // be at least as long as the id array.
        for (int i = 0; i < image_ids.length; i++) {
            ModelStationOption option = new ModelStationOption();
            option.setId(image_ids[i]);
            option.setImgId(images[i]);
            option.setTitle(titles[i]);
            // Each entry starts hidden and becomes shown only if a saved token parses to its id;
            // for example, saved "0,2" marks ids 0 and 2 shown.
            option.setState(0);
            for (String opt : show_opts) {
                if (option.getId() == Integer.parseInt(opt)) {
                    option.setState(1);
                    break;
                }
            }
            mOptions.add(option);
        }

        mAdapter = new AdapterStationOption(mContext, mOptions);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Counts the shown entries and allows a removal only when more than two are shown. With 3
     * shown the count is 3, so the check passes and removal leaves 2; with 2 shown it fails and a
     * toast is shown instead.
     */
    private boolean checkData() {
        boolean check = true;
        int count = 0;
        for (ModelStationOption option : mOptions) {
            if (option.getState() == 1) count++;
        }
        if (count <= 2) {
            check = false;
            CommonMethod.showToast(mContext, "必须保留2个功能");
        }
        return check;
    }

    /**
     * Writes the ids of the shown entries, in list order, as one comma-separated string. For
     * example, shown ids 0, 2 and 5 give "0,2,5". If nothing is shown, an empty string is stored.
     */
    private void saveShowOptionsState() {

        StringBuilder value = new StringBuilder();
        for (ModelStationOption option : mOptions) {
            if (option.getState() == 1) {
                // While the builder is still empty the first id is written without a leading
                // comma.
                if (TextUtils.isEmpty(value.toString()))
                    value.append(option.getId());
                else
                    value.append(",").append(option.getId());
            }
        }
        SPUtils.getSP(mContext).edit().putString("station_option", value.toString()).apply();
    }

    private class AdapterStationOption extends RecyclerViewBaseAdapter<ModelStationOption> {

        AdapterStationOption(Context context, ArrayList<ModelStationOption> data) {
            super(context, data);
        }

        @Override
        public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
            return new OptionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_station_option, parent, false));
        }

        @Override
        public void onBaseBindViewHolder(BaseViewHolder baseHolder, final int position) {
            OptionViewHolder holder = (OptionViewHolder) baseHolder;
            ModelStationOption option = mData.get(position);
            if (option != null) {
                Glide.with(mContext).load(option.getImgId()).crossFade().into(holder.ivOption);
                holder.tvTitle.setText(option.getTitle());
                if (option.getState() == 1) {
                    holder.tvAdd.setVisibility(View.GONE);
                    holder.tvDel.setVisibility(View.VISIBLE);
                } else {
                    holder.tvAdd.setVisibility(View.VISIBLE);
                    holder.tvDel.setVisibility(View.GONE);
                }

                // The listeners capture the position from bind time. Each one changes the state
                // first, then notifyItemChanged rebinds the row so the add and delete buttons
                // swap, then the new set is persisted.
                holder.tvAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOptions.get(position).setState(1);
                        notifyItemChanged(position);
                        saveShowOptionsState();
                    }
                });
                holder.tvDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A failed checkData leaves the state, the row and the preference
                        // unchanged.
                        if (checkData()) {
                            mOptions.get(position).setState(0);
                            notifyItemChanged(position);
                            saveShowOptionsState();
                        }
                    }
                });
            }
        }

        private class OptionViewHolder extends BaseViewHolder {

            ImageView ivOption;
            TextView tvTitle;
            TextView tvAdd;
            TextView tvDel;

            OptionViewHolder(View itemView) {
                super(itemView);
                ivOption = itemView.findViewById(R.id.iv_option);
                tvTitle = itemView.findViewById(R.id.tv_option);
                tvAdd = itemView.findViewById(R.id.tv_add);
                tvDel = itemView.findViewById(R.id.tv_delete);
            }
        }
    }
}
