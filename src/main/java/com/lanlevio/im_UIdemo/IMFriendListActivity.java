/*
 * Shows the contact names as a plain one-line list; the names are copied once in onCreate, so
 * contacts set later appear only when the screen is created again.
 */
package com.lanlevio.im_UIdemo;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanlevio.model.ActionBarConfig;
import com.lanlevio.model.SortModel;
import com.lanlevio.tools.ContactTools;
import com.lanlevio.tools.ResourceTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录界面: the names of the contacts that UCS_IMUIManager.setFriendListContacts gave, in
 * ContactTools' order.
 */
public class IMFriendListActivity extends YzxTopBarActivity {

    public static void setActionBarConfig(ActionBarConfig actionBarConfig) {
        setActionBarConfig(IMFriendListActivity.class, actionBarConfig);
    }

    @Override
    protected String getLayoutName() {
        return "yzx_activity_imfriendlist";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base classes may finish the screen inside their onCreate, and then no content view
        // exists, so nothing below may run.
        if (isFinishing()) {
            return;
        }
        List<String> names = new ArrayList<>();
        // Only the names are kept, so the rows follow the list's sorted order.
        for (SortModel contact : ContactTools.getSourceDateList()) {
            names.add(contact.getName());
        }
        ListView listView = (ListView) ResourceTools.getViewFromID(this, "lv_contacts", mContentView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
