/*
 * Shows a three-column grid of publishing shortcuts that does not scroll, and opens the matching
 * publish screen when one is tapped. initView builds one ModelMenu per title in
 * CommonField.PublishMenuTitle, starting at index 1. Each menu gets that index as its id and the
 * icon at the same index of menuImg. The click handler then switches on the id to start an
 * activity. Titles and icons must line up by index, and menuImg must be at least as long as the
 * title array.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMenu;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.ui.expert_studio.ActivityPublishDiscussPost;
import com.mivator.jiujiugk.ui.meeting.view.ActivityPublishMeeting;
import com.mivator.jiujiugk.ui.open_class.ActivityPublishOpenClass;
import com.mivator.jiujiugk.ui.technology.view.ActivityPublishTechnology;
import com.mivator.jiujiugk.ui.video.ActivityPublishVideo;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;

import java.util.ArrayList;

public class FragmentPublish extends Fragment {
    private AdapterGridMenu mAdapter;
    private ArrayList<ModelMenu> menus;

    /**
     * Icons, indexed like the titles; entry 0 is never read, because the loop starts at 1.
     */
    private static final int[] menuImg = new int[]{
            R.mipmap.icon_fabu_huizhen,
            R.mipmap.icon_fabu_huiyi,
            R.mipmap.icon_fabu_shipin,
            R.mipmap.icon_fabu_jishubang,
            R.mipmap.icon_fabu_jiangke,
            R.mipmap.icon_fabu_bingli
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_publish, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_publish);
        recyclerView.setLayoutManager(new ForbidScrollGridLayoutManager(getContext(), 3));
        menus = new ArrayList<>();
        // Starting at 1 leaves entry 0 of both arrays out; for example, six titles give five grid
        // items with ids 1 to 5.
        for (int i = 1; i < CommonField.PublishMenuTitle.length; i++) {
            ModelMenu modelMenu = new ModelMenu();
            // The id is the array index, which is what the click switch tests, not the grid
            // position.
            modelMenu.setId(i);
            modelMenu.setText(CommonField.PublishMenuTitle[i]);
            modelMenu.setImg(menuImg[i]);

            menus.add(modelMenu);
        }
        mAdapter = new AdapterGridMenu(getContext(), menus);
        mAdapter.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // menus holds items in id order, so position 0 maps to id 1.
                ModelMenu modelMenu = menus.get(position);
                // An id without a case, such as 6 if more titles exist, does nothing when tapped.
                switch (modelMenu.getId()) {
                    case 1:
                        startActivity(new Intent(getContext(), ActivityPublishMeeting.class));
                        break;
                    case 2:
                        startActivity(new Intent(getContext(), ActivityPublishVideo.class));
                        break;
                    case 3:
                        startActivity(new Intent(getContext(), ActivityPublishTechnology.class));
                        break;
                    case 4:
                        startActivity(new Intent(getContext(), ActivityPublishOpenClass.class));
                        break;
                    case 5:
                        // This entry starts through the activity's own static helper rather than a
                        // plain Intent.
                        ActivityPublishDiscussPost.startPublishPost(getContext(), 0,
                                2, 0);
                        break;
                }
            }
        });
        // Set before the adapter is attached, so item changes are animated from the start.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }
}
