/*
 * Drives the home screen under Robolectric through a host object seeded with one user record. Each
 * test opens MainActivity, or a bare Activity, and clicks views. It then reads either the next
 * started intent or the host's next activity to see which screen a tap leads to. setUp puts a
 * certified user into the static CommonField.user and builds the host with a matching row.
 * tearDown stops the host and clears that static, so the next test starts without a user. The last
 * tests reach data-binding items through DataBindingUtil, and the generated DataBinderMapper
 * through reflection, to check what items show and how root tags are checked.
 */
package com.mivator.jiujiugk.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.BR;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelActivity;
import com.mivator.jiujiugk.bean.ModelHomeMenu;
import com.mivator.jiujiugk.bean.ModelJump;
import com.mivator.jiujiugk.bean.ModelPaymentType;
import com.mivator.jiujiugk.bean.ModelStationOption;
import com.mivator.jiujiugk.bean.ModelStudioManager;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.databinding.ItemHomeMenuBindingImpl;
import com.mivator.jiujiugk.ui.common.ActivityPublish;
import com.mivator.jiujiugk.ui.consultation.ActivityExpertInfo;
import com.mivator.jiujiugk.ui.home.patientCenter.FragmentPatientCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen (ui/home/MainActivity): its four tabs, the station's option screen, the "me"
 * tab's entries, the publish button, the data-bound items, and doJump for every jump type.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Host built fresh for each test from a JSON seed. Its start, next, settle, idle and api are
     * used to launch screens, bring up what a tap started, run queued work and reach the base URL.
     */
    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        // The screens read the signed-in user from this static. certi_id 1 makes the user
        // certified, which the me tab's auth text and the income entry depend on; the me-tab test
        // later sets it to 0.
        CommonField.user = new Gson().fromJson("{\"user_id\":7,\"realname\":\"张医生\",\"mobile\":\"13800001111\","
                + "\"hospital_title\":\"协和医院\",\"hospital_department_title\":\"骨科\",\"certi_id\":1}", ModelUser.class);
        // The seed row has the same id as CommonField.user, and its integral of 120 is what the
        // station tab shows as points.
        mHost = new AppHost("{\"user\":[{\"id\":7,\"realname\":\"张医生\",\"mobile\":\"13800001111\",\"certi_id\":1,"
                + "\"integral\":120}]}");
    }

    @After
    public void tearDown() {
        mHost.stop();
        // The user is a static that outlives the test instance, so it is reset here rather than
        // left for the next test.
        CommonField.user = null;
    }

    /** The main screen, as the start (ActivityLaunchPage, ActivityGuidePage) opens it. */
    private FragmentActivity openMain() throws Exception {
        return (FragmentActivity) mHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Returns the one fragment in the main content container that is not hidden, and fails if a
     * second one is visible. Hidden fragments in the same container are skipped, so only the shown
     * tab counts. Returns null when none is shown.
     */
    private Fragment shownTab(FragmentActivity main) {
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fl_main_content && !fragment.isHidden()) {
                assertNull("one tab at a time", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    /**
     * Clicks the tab's radio button, then settles the host so the work the click queued has run
     * before the caller inspects the screen. It returns the same activity so calls can chain.
     */
    private FragmentActivity switchTab(FragmentActivity main, int tabId) {
        ((RadioButton) main.findViewById(tabId)).performClick();
        mHost.settle();
        return main;
    }

    /**
     * Takes the next started intent and strips the package, so
     * com.mivator.jiujiugk.ui.home.ActivityX becomes ActivityX. Returns null when nothing was
     * started. getNextStartedActivity removes the intent it returns, so each check sees only the
     * start its own tap made.
     */
    private String nextScreen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void fourTabsSwitchAndTheStationFollowsItsOptionScreen() throws Exception {
        FragmentActivity main = openMain();
        assertTrue(shownTab(main) instanceof FragmentHome);
        assertTrue(shownTab(switchTab(main, R.id.rb_patient)) instanceof FragmentPatientCenter);
        Fragment station = shownTab(switchTab(main, R.id.rb_station));
        assertTrue(station instanceof FragmentProfessionStation);
        View tab = station.getView();

        // The station: the user, the points from jfgoods/current, and the five menus.
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("张医生 职业站", "120", "签到", "医学工具", "视频")));
        RecyclerView menus = (RecyclerView) tab.findViewById(R.id.rv_profession);
        // There are five menus by default; the option screen below cuts them to three.
        assertEquals(5, menus.getAdapter().getItemCount());
        // Signing in adds the points and says by how much.
        tab.findViewById(R.id.ll_qiandao).performClick();
        mHost.settle();
        assertEquals("已签到", ((TextView) tab.findViewById(R.id.tv_qiandao_state)).getText().toString());
        // The result text is the gain of 5 with a plus sign in front.
        assertEquals("+" + 5, ((TextView) tab.findViewById(R.id.tv_sign_in_result)).getText().toString());

        // The option screen: deleting keeps at least two, adding puts one back.
        tab.findViewById(R.id.ll_more).performClick();
        // The request is peeked rather than taken, so the host can still start the option screen.
        // The intent is kept so its result can be delivered back to main afterwards.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity options = mHost.next();
        assertTrue(options.getClass().getName(), options instanceof ActivityProfessionStationOption);
        RecyclerView rows = (RecyclerView) options.findViewById(R.id.rc_options);
        // Deletes are clicked four times over five options. The toast shows that at least one
        // delete was refused, because two functions must stay.
        for (int i = 0; i < 4; i++) {
            rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_delete).performClick();
        }
        assertEquals("必须保留2个功能", ShadowToast.getTextOfLatestToast());
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_add).performClick();
        // The kept choice is stored in shared preferences under station_option as comma-separated
        // option indexes. Its three entries match the three menus the station shows after the
        // result comes back.
        assertEquals("0,3,4", SPUtils.getSP(options).getString("station_option", ""));
        options.finish();
        // The option screen is finished by hand and RESULT_OK is handed to main, and idle runs
        // whatever main does with it. The menu count dropping to 3 shows the station reloaded.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        mHost.idle();
        assertEquals(3, menus.getAdapter().getItemCount());

        assertTrue(shownTab(switchTab(main, R.id.rb_my_center)) instanceof FragmentMyCenter);
        assertTrue(shownTab(switchTab(main, R.id.rb_home)) instanceof FragmentHome);
    }

    @Test
    public void meTabShowsTheUserAndOpensEachEntry() throws Exception {
        FragmentActivity main = switchTab(openMain(), R.id.rb_my_center);
        View tab = shownTab(main).getView();
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("张医生", "协和医院", "骨科", "已认证")));

        // Each entry's click must start one screen. nextScreen consumes it, so the opened list
        // pairs in order with the expected names.
        int[] entries = {R.id.ll_for_paid, R.id.ll_my_ticket, R.id.ll_my_income, R.id.ll_scan,
                R.id.ll_local_scan_result, R.id.ll_my_center, R.id.btn_setting, R.id.ll_auth_status};
        List<String> opened = new ArrayList<>();
        for (int id : entries) {
            tab.findViewById(id).performClick();
            opened.add(nextScreen(main));
        }
        assertEquals(Arrays.asList("ActivityOrderForPay", "ActivityMyTicket", "ActivityMyIncome", "ActivityScanCode",
                "ActivityLocalScanResult", "ActivityUserInfo", "ActivitySetUserBaseInfo",
                "ActivityPhysicianAuthenticate"), opened);

        // The menu list; the mall (position 3) stays hidden until the mall switch shows it.
        ListView list = (ListView) tab.findViewById(R.id.lv_my_center);
        opened.clear();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // performItemClick with a null view still reaches the list's item-click listener, with
            // the position passed as the id.
            list.performItemClick(null, i, i);
            opened.add(nextScreen(main));
        }
        assertEquals(Arrays.asList("ActivityHistoryConsultation", "ActivityOpenPatientComm", "ActivitySetCharge",
                "ActivityIntegralMall", "ActivityInvitation", "ActivityFeedback", "ActivitySetUserSystemSet"), opened);
        // getView builds rows fresh, so visibility comes from the adapter and not from scroll
        // state. Row 2 shows, while row 3 (the mall) is GONE, even though clicking it above still
        // opened ActivityIntegralMall.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.ll_menu).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.ll_menu).getVisibility());

        // An uncertified user's income asks for the authentication first.
        CommonField.user.setCerti_id(0);
        tab.findViewById(R.id.ll_my_income).performClick();
        // With certi_id 0 the tap starts no screen, so nextScreen returns null.
        assertNull(nextScreen(main));
    }

    @Test
    public void publishButtonOpensThePublishMenuAndEachPublishScreen() throws Exception {
        FragmentActivity main = openMain();
        main.findViewById(R.id.iv_publish).performClick();
        Activity menu = mHost.next();
        assertTrue(menu instanceof ActivityPublish);
        RecyclerView grid = (RecyclerView) menu.findViewById(R.id.rv_publish);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition only returns a holder for a laid-out cell; all four
            // cells of the grid are on screen here.
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            opened.add(nextScreen(menu));
        }
        assertEquals(Arrays.asList("ActivityPublishMeeting", "ActivityPublishVideo", "ActivityPublishTechnology",
                "ActivityPublishOpenClass"), opened);
    }

    @Test
    public void doJumpOpensTheScreenOfEachType() throws Exception {
        // A bare activity is enough as the source, since only the intents it starts are read.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Indexed by jump type. Slot 0 is never read because the loop runs types 1 to 27. Every
        // jump carries an address under the host's base URL and id 5, so the types that need an id
        // open their detail screens.
        String[] withId = {null, "ActivityWebView", "ActivityWebView", "ActivityWebView", "ActivityWebView",
                "ActivityWebView", "ActivityJointRegisterSystemDoctor", "ActivityExpertInfo", "ActivityMyQRCode",
                "ActivityMedTools", "ActivityWebView", "ActivityWebView", "ActivityExpertStudioInfo",
                "ActivityPostDiscussInfo", "ActivityCaseDiscussCenter", "ActivityCaseDiscussPartCenter",
                "ActivityCaseDiscussHotDiscussCenter", "ActivityCaseDiscussHotDiscussPart", "ActivityUserInfo",
                "ActivityWebView", "ActivityWebView", "ActivityFollowUpMain", "ActivityOpenPatientComm",
                "ActivitySetUserBaseInfo", "ActivityPhysicianAuthenticate", "ActivitySystemMessageList",
                "ActivityIntegralMall", "ActivityGoodInfo"};
        for (int type = 1; type <= 27; type++) {
            ModelJump jump = new ModelJump(type, mHost.api.getBaseUrl() + "/page", 5);
            CommonMethod.doJump(from, jump);
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertEquals("type " + type, withId[type], intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            // Only the post type's id extra is checked; it must be the 5 given to ModelJump.
            if (type == ModelJump.TYPE_Post) {
                assertEquals(5, intent.getIntExtra("post_id", 0));
            }
        }
        // Without an id the menus open the centres; without an address a page jump opens nothing.
        int[] menuTypes = {ModelJump.TYPE_VIDEO, ModelJump.TYPE_TECH, ModelJump.TYPE_CLASS, ModelJump.TYPE_MEETING,
                ModelJump.TYPE_CONSULTATION, ModelJump.TYPE_Expert_Studio, ModelJump.TYPE_ACTIVITY};
        String[] centres = {"ActivityVideoCenter", "ActivityTechnologyCenter", "ActivityOpenClassCenter",
                "ActivityMeetingCenter", "ActivityOrderMyList", "ActivityExpertStudioCenter", "ActivityActivityCenter"};
        for (int i = 0; i < menuTypes.length; i++) {
            // doJump with only a type takes the no-id path. Each of the seven types maps by index
            // to the centre at the same position in centres.
            CommonMethod.doJump(from, menuTypes[i]);
            assertEquals(centres[i], nextScreen(from));
        }
        // The page types need an address, and 0 and 28 lie outside 1..27, so no call here starts
        // anything.
        for (int type : new int[]{ModelJump.TYPE_WEB, ModelJump.TYPE_ORTHER, ModelJump.TYPE_MEETING_IMG,
                ModelJump.TYPE_ARTICAL, 0, 28}) {
            CommonMethod.doJump(from, type);
            assertNull("type " + type, nextScreen(from));
        }
        // A joint registry reviewer gets the doctors' list.
        CommonField.user.setIs_joint_reviewer(1);
        CommonMethod.doJump(from, ModelJump.TYPE_JOINT_REGISTER);
        assertEquals("ActivityJointDoctorList", nextScreen(from));
        // The source activity is not finishing after all these jumps.
        assertFalse(from.isFinishing());
    }

    /** A bound item as CommonRecyclerViewAdapter makes it: the layout's binding with its model set. */
    private View bound(int layoutId, int variableId, Object model) {
        // Inflates with the application context and no parent, sets the single variable and runs
        // executePendingBindings so texts are in place before they are read. Later model
        // notifications still update the returned root, as the test checks after mHost.idle.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()),
                layoutId, null, false);
        binding.setVariable(variableId, model);
        binding.executePendingBindings();
        return binding.getRoot();
    }

    private static List<String> shownTexts(View view, List<String> texts) {
        // Depth-first collection of non-empty texts. Any view that is not VISIBLE is skipped
        // together with its whole subtree, so a GONE badge adds nothing. Texts come in child
        // order, which is why the badge "3" comes before the title once it shows.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    @Test
    public void boundItemsShowTheirModelsAndFollowTheirProperties() throws Exception {
        // The home menu: title and image; its unread badge follows menu_num.
        ModelHomeMenu menu = new ModelHomeMenu();
        menu.setMenu_title(R.string.title_expert_studio);
        menu.setMenu_img(R.mipmap.ic_home_activity);
        View menuRow = bound(R.layout.item_home_menu, BR.home_menu, menu);
        assertEquals(Arrays.asList("专家工作室"), shownTexts(menuRow, new ArrayList<String>()));
        // Setting menu_num to 3 shows the badge; idle lets the binding's rebind run before the
        // texts are read.
        menu.setMenu_num(3);
        mHost.idle();
        assertEquals(Arrays.asList("3", "专家工作室"), shownTexts(menuRow, new ArrayList<String>()));

        // A payment type: title and amount; the row's selected state follows the model.
        ModelPaymentType pay = new ModelPaymentType(1, "会员价", "200", 1);
        View payRow = bound(R.layout.item_payment_type, BR.paymentType, pay);
        assertTrue(shownTexts(payRow, new ArrayList<String>()).containsAll(Arrays.asList("会员价", "\uffe5200")));
        assertFalse(payRow.isSelected());
        // Selection is driven only by the model. The row's selected state changes after idle
        // without any click.
        pay.setSelected(true);
        mHost.idle();
        assertTrue(payRow.isSelected());

        // A station menu follows a change of the whole item.
        ModelStationOption option = new ModelStationOption();
        option.setTitle("随访");
        option.setImgId(R.mipmap.ic_pro_follow_up);
        View optionRow = bound(R.layout.item_professtion_menu, BR.pro_station_part, option);
        assertEquals(Arrays.asList("随访"), shownTexts(optionRow, new ArrayList<String>()));
        option.setTitle("随访管理");
        // Only BR._all is notified, so the binding must refresh every field for the new title to
        // show.
        option.notifyPropertyChanged(BR._all);
        mHost.idle();
        assertEquals(Arrays.asList("随访管理"), shownTexts(optionRow, new ArrayList<String>()));

        // A studio manager's extra line, and an activity's type and title.
        ModelStudioManager manager = new Gson().fromJson("{\"user_id\":3,\"avatar\":\"\",\"extra\":\"主任医师\"}",
                ModelStudioManager.class);
        FragmentActivity main = openMain();
        // The card is inflated from main's inflater, so its click starts from main and
        // shadowOf(main) records the intent.
        ViewDataBinding card = DataBindingUtil.inflate(LayoutInflater.from(main), R.layout.item_studio_manager, null, false);
        card.setVariable(BR.itemManager, manager);
        card.executePendingBindings();
        assertTrue(shownTexts(card.getRoot(), new ArrayList<String>()).contains("主任医师"));
        card.getRoot().performClick(); // the manager's expert page
        Intent expert = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityExpertInfo.class.getName(), expert.getComponent().getClassName());
        // The expert_id extra carries the manager's user_id of 3.
        assertEquals(3, expert.getIntExtra("expert_id", 0));
        ModelActivity activity = new Gson().fromJson("{\"id\":2,\"title\":\"春季骨科沙龙\",\"type\":\"沙龙\","
                + "\"type_color\":\"#FF8F00\",\"time\":\"2024-03-01\",\"url\":\"\"}", ModelActivity.class);
        assertTrue(shownTexts(bound(R.layout.item_activity, BR.activityItem, activity), new ArrayList<String>())
                .containsAll(Arrays.asList("沙龙", "春季骨科沙龙")));
    }

    @Test
    public void mapperPicksTheHomeMenuBindingByItsRootTag() throws Exception {
        // The mapper is reached by class name, and its constructor and methods are made accessible
        // with setAccessible before use.
        Class<?> mapperClass = Class.forName("android.databinding.DataBinderMapper");
        Constructor<?> constructor = mapperClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object mapper = constructor.newInstance();
        Method getDataBinder = mapperClass.getDeclaredMethod("getDataBinder", DataBindingComponent.class, View.class, int.class);
        getDataBinder.setAccessible(true);
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

        View row = inflater.inflate(R.layout.item_home_menu, null);
        // The root tag names the layout and a suffix; _0 is the suffix this mapper accepts for
        // item_home_menu.
        row.setTag("layout/item_home_menu_0");
        assertEquals(ItemHomeMenuBindingImpl.class, getDataBinder.invoke(mapper, null, row, R.layout.item_home_menu).getClass());
        String[] badTags = {null, "layout/item_home_menu_9", "layout/item_payment_type_0"};
        String[] messages = {"view must have a tag", "The tag for item_home_menu is invalid. Received: layout/item_home_menu_9",
                "view tag isn't correct on view:layout/item_home_menu_0"};
        int[] layouts = {R.layout.item_home_menu, R.layout.item_home_menu, R.layout.item_payment_type};
        for (int i = 0; i < badTags.length; i++) {
            View view = inflater.inflate(R.layout.item_home_menu, null);
            // The third case keeps a valid home-menu tag but requests item_payment_type. The
            // mismatch is therefore in the requested layout, and the message reports the tag it
            // found.
            view.setTag(i == 2 ? "layout/item_home_menu_0" : badTags[i]);
            try {
                getDataBinder.invoke(mapper, null, view, layouts[i]);
                fail("tag " + badTags[i]);
            } catch (InvocationTargetException e) {
                assertEquals(messages[i], e.getCause().getMessage());
            }
        }
        // An unknown layout has no binding; the tags name their layouts.
        assertNull(getDataBinder.invoke(mapper, null, row, R.layout.activity_main));
        Method getLayoutId = mapperClass.getDeclaredMethod("getLayoutId", String.class);
        getLayoutId.setAccessible(true);
        // getLayoutId accepts a qualified folder such as layout-v21. It returns 0 for a suffix it
        // does not know.
        assertEquals(R.layout.item_home_menu, getLayoutId.invoke(mapper, "layout-v21/item_home_menu_0"));
        assertEquals(0, getLayoutId.invoke(mapper, "layout/item_home_menu_9"));
    }
}
