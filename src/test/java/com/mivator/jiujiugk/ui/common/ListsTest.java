/*
 * Robolectric tests that drive the search screen, the tab list screen and the user page through
 * AppHost. Each host is seeded with one JSON object, and the screens load its arrays. start has to
 * run before any screen opens, because it sets the shared CommonField.user and only then builds
 * the host; tearDown stops the host and clears that user so the state of one test does not carry
 * into the next. Helpers open screens by intent and poll the visible texts until an expected row
 * appears, advancing the main looper between checks so that loads and list layouts can settle.
 */
package com.mivator.jiujiugk.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.bean.ModelUser;
import com.jingchen.pulltorefresh.RecyclerWrapAdapter;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.widget.TagGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search (tabs, hot tags, history), the tab lists (published, collected, study) with their paging
 * and empty/error answers, and the user page with its cover change, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * User record for the seed. Its id and user_id of 7 match the user that start puts in
     * CommonField.user, so screens that look up the current user find this record.
     */
    private static final String USER = "\"user\":[{\"id\":7,\"user_id\":7,\"realname\":\"张医生\",\"mobile\":\"13800001111\"}]";

    private AppHost mHost;

    private void start(String seed) throws Exception {
        // The shared current user is set before the host exists, since screens opened afterwards
        // read it; tearDown resets it to null.
        CommonField.user = new Gson().fromJson("{\"user_id\":7,\"realname\":\"张医生\"}", ModelUser.class);
        // Joins the user array and the optional seed into one object. An empty seed gives
        // {"user":[...]}; any other seed is appended after a comma, so it must be whole key/value
        // pairs with no leading comma.
        mHost = new AppHost("{" + USER + (seed.isEmpty() ? "" : "," + seed) + "}");
    }

    @After
    public void tearDown() {
        // If a test fails before calling start, the host was never built and is still null here.
        if (mHost != null) {
            mHost.stop();
        }
        CommonField.user = null;
    }

    /** n training classes "研修班1".. with the given extra JSON fields. */
    private static String techs(int n, String extra) {
        // Example: techs(2, ",\"x\":1") gives
        // "technology":[{"id":1,"title":"研修班1","x":1},{"id":2,"title":"研修班2","x":1}]. A non-empty
        // extra must begin with a comma, because it follows the title's closing quote directly.
        StringBuilder b = new StringBuilder("\"technology\":[");
        for (int i = 1; i <= n; i++) {
            b.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"研修班").append(i)
                    .append("\"").append(extra).append("}");
        }
        return b.append("]").toString();
    }

    private void waitForText(final Activity activity, final String text) {
        // On failure the message lists the texts that were visible, so a timeout shows what the
        // screen held instead; 5000 is the limit handed to waitFor.
        assertTrue("no \"" + text + "\" in " + AppHost.visibleTexts(activity), mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // lets a frame pass, so that lists lay out the rows and footers that changed
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return AppHost.visibleTexts(activity).contains(text);
            }
        }, 5000));
    }

    private Activity openTab(int type, int roomId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // type picks the kind of list and room_id the room. These tests use 1 for published, 2 for
        // collected, and 3 with a room for study.
        Intent intent = new Intent(context, ActivityTab.class).putExtra("title", "tab").putExtra("type", type)
                .putExtra("room_id", roomId);
        return mHost.start(intent);
    }

    /** The rows that the history list shows, in order. */
    private List<String> history(Activity search) {
        List<String> shown = new ArrayList<>();
        RecyclerView rv = (RecyclerView) search.findViewById(R.id.rv_search_history);
        // A fresh holder is created and bound for every adapter position rather than reading the
        // laid-out children. That way rows outside the visible area are read too, in adapter
        // order, and every row is taken as view type 0.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(holder, i);
            shown.add(((android.widget.TextView) holder.itemView.findViewById(R.id.tv_history)).getText().toString());
        }
        return shown;
    }

    @Test
    public void searchShowsHotTagsAndResultsPerTab() throws Exception {
        // Two search tabs with type ids 1 and 2, two hot words, two training classes of which only
        // the first contains 关节, and one meeting that contains 关节.
        start("\"search_tab\":[{\"name\":\"研修班\",\"type_id\":1},{\"name\":\"会议\",\"type_id\":2}],"
                + "\"hot_search\":[{\"content\":\"关节\"},{\"content\":\"脊柱\"}],"
                + "\"technology\":[{\"id\":1,\"title\":\"关节置换研修班\"},{\"id\":2,\"title\":\"脊柱研修班\"}],"
                + "\"meeting\":[{\"id\":3,\"name\":\"关节年会\"}]");
        final Activity search = mHost.start(new Intent(RuntimeEnvironment.getApplication(), ActivitySearch.class));
        final TagGroup tags = (TagGroup) search.findViewById(R.id.tg_search);
        final ViewPager pager = (ViewPager) search.findViewById(R.id.view_pager);
        // Both the hot-word tags and the pager pages are built from the seed, two each, before
        // anything is clicked.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return tags.getChildCount() == 2 && pager.getAdapter().getCount() == 2;
            }
        }, 5000));

        // Tapping a hot word searches for it. The current tab then lists only the matching class,
        // and the tag area is hidden while results show.
        tags.getTagAt(0).performClick(); // "关节"
        waitForText(search, "关节置换研修班");
        assertFalse(AppHost.visibleTexts(search).contains("脊柱研修班"));
        assertEquals(View.GONE, search.findViewById(R.id.sv_search_tag).getVisibility());

        // Page 1 is the meeting tab, which shows the meeting that matches the same word.
        pager.setCurrentItem(1);
        waitForText(search, "关节年会");
    }

    @Test
    public void searchHistoryKeepsFiveNewestFirstAndClears() throws Exception {
        start("");
        Activity search = mHost.start(new Intent(RuntimeEnvironment.getApplication(), ActivitySearch.class));
        EditText input = (EditText) search.findViewById(R.id.et_search);
        // Seven searches, with "b" repeated. Idling after each one lets the click's work finish
        // before the next word is typed.
        for (String word : new String[]{"a", "b", "c", "b", "d", "e", "f"}) {
            input.setText(word);
            search.findViewById(R.id.tv_search).performClick();
            mHost.idle();
        }
        // "b" again is neither added nor moved; "a" is the oldest and drops out.
        assertEquals("b#@@#c#@@#d#@@#e#@@#f", SPUtils.getSP(search).getString("search_history", ""));
        // Emptying the input brings back the history panel.
        input.setText("");
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_history).getVisibility());
        assertEquals(java.util.Arrays.asList("f", "e", "d", "c", "b"), history(search));

        // Clearing empties the stored value and hides the panel again.
        search.findViewById(R.id.tv_clear_history).performClick();
        assertEquals("", SPUtils.getSP(search).getString("search_history", ""));
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_history).getVisibility());
    }

    @Test
    public void collectedListPagesToTheEnd() throws Exception {
        // Twelve collect records of user 7, one for each project id from 1 to 12. The array's
        // closing bracket is added in the start call below, after twelve matching classes.
        StringBuilder collects = new StringBuilder("\"collect\":[");
        for (int i = 1; i <= 12; i++) {
            collects.append(i > 1 ? "," : "").append("{\"user_id\":\"7\",\"type_id\":\"1\",\"project_id\":\"").append(i).append("\"}");
        }
        start(techs(12, "") + "," + collects + "]");
        Activity tab = openTab(2, 0);
        waitForText(tab, "研修班12"); // newest collect first
        final RecyclerView list = (RecyclerView) ((ViewPager) tab.findViewById(R.id.view_pager))
                .findViewById(R.id.refresh_rv);
        // The list's adapter wraps the paging adapter, and the inner adapter holds the rows and
        // the page state.
        final BaseAutoLoadMoreAdapter rows = (BaseAutoLoadMoreAdapter)
                ((RecyclerWrapAdapter) list.getAdapter()).getInnerAdapter();
        // The first load brings 10 of the 12 records. The rest depends on a second page.
        assertEquals(10, rows.getItemCount());
        list.scrollBy(0, 100000); // to the list's end, where the footer asks for the next page
        // The second page adds the last 2 rows, and the adapter then reports no more: 10 + 2 = 12
        // rows, on page 2.
        assertTrue("no second page", mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return rows.isNoMore();
            }
        }, 5000));
        assertEquals(12, rows.getItemCount());
        assertEquals(2, rows.getCurrentPage());
    }

    @Test
    public void publishedAndStudyListsShowTheirOwnRecords() throws Exception {
        // techs gives every class user 7 and room 5. The replace matches only the last record,
        // because only there is the extra followed by "}]", so class 3 becomes user 8 in room 6.
        start(techs(3, ",\"user_id\":\"7\",\"room_id\":\"5\"").replace("\"user_id\":\"7\",\"room_id\":\"5\"}]",
                "\"user_id\":\"8\",\"room_id\":\"6\"}]"));
        // The published tab shows user 7's classes 1 and 2.
        Activity published = openTab(1, 0);
        waitForText(published, "研修班2");
        assertFalse(AppHost.visibleTexts(published).contains("研修班3")); // another user's
        // The study tab for room 6 shows class 3 alone.
        Activity study = openTab(3, 6);
        waitForText(study, "研修班3");
        assertFalse(AppHost.visibleTexts(study).contains("研修班1")); // another room's
    }

    @Test
    public void listShowsItsEmptyTextAndLoadFailure() throws Exception {
        start("");
        // The seed has no collect records, so the collected tab shows its empty text.
        Activity empty = openTab(2, 0);
        waitForText(empty, "暂无收藏");
        // Binds a free loopback port and closes it, so nothing listens there unless the port is
        // reused. Pointing the base domain at it makes the next load fail to connect.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        CommonField.BaseDomainName = "http://127.0.0.1:" + closed.getLocalPort();
        Activity failed = openTab(2, 0);
        waitForText(failed, "加载失败");
    }

    @Test
    public void userInfoChangesItsCoverFromATemplate() throws Exception {
        // A single background template, which the change screen lists as its only row.
        start("\"bg_template\":[{\"id\":4,\"image\":\"file:///bg4.png\"}]");
        // ModelOtherUser(7) carries the same id as the current user, so the page shown is the
        // user's own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserInfo.class)
                .putExtra("user", new ModelOtherUser(7));
        Activity info = mHost.start(intent);
        // The name comes from the seeded user record. The signature placeholder shows because the
        // seed gives no signature.
        waitForText(info, "张医生");
        waitForText(info, "点击设置个性签名");

        // Tapping the cover starts the template screen, and next returns it.
        info.findViewById(R.id.iv_top_bg).performClick();
        final Activity changeBg = mHost.next();
        final RecyclerView pics = (RecyclerView) changeBg.findViewById(R.id.rv_pics);
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return pics.getChildCount() == 1;
            }
        }, 5000));
        // Choosing the only template should finish the screen with a result.
        pics.getChildAt(0).performClick();
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return changeBg.isFinishing();
            }
        }, 5000));
        // The result is handed back to the user page by hand with receiveResult, with the
        // template's image under "bg".
        Intent result = shadowOf(changeBg).getResultIntent();
        assertEquals("file:///bg4.png", result.getStringExtra("bg"));
        shadowOf(info).receiveResult(new Intent(info, ActivityUserInfoChangeBg.class), Activity.RESULT_OK, result);
        // The shared user takes the new cover, and the api log records the change for user 7.
        assertEquals("file:///bg4.png", CommonField.user.getBackground());
        assertTrue(mHost.api.log().toString().contains("cover of user 7: file:///bg4.png"));
    }
}
