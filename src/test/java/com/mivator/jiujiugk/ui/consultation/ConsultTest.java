/*
 * Drives the consultation screens and the IM message handling under Robolectric against an AppHost
 * seeded with users, one expert record for user 9, three patients and five subscribe orders that
 * differ in type, payment, order status and to_view. Robolectric only records the intents an
 * activity starts. Screens are therefore begun from a plain FragmentActivity (fromHome) and each
 * start of mHost.current is followed with nextScreen and started. Results arrive asynchronously
 * and are polled with waitFor, five seconds per wait, against toasts, the API log, IM message
 * lists and the static unread counters in CommonField, which tearDown resets along with the user.
 * Incoming IM messages are injected with RongIMClient.deliver as if received by user 7.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.bean.ModelQuickReply;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.ConsultationUtils;
import com.mivator.jiujiugk.common.IMUtils;
import com.mivator.jiujiugk.rong.MyReceiveMessageListener;
import com.mivator.jiujiugk.ui.home.MainActivity;
import com.mivator.jiujiugk.ui.user.ActivityQuickReply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Consultation with an expert (booking, payment, my orders, the order chat, final suggestion)
 * and the Rong messages, against the API stand-in and the Rong IM stand-in. The signed-in user 7
 * is a doctor; user 9 is the expert.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultTest {

    /**
     * Fields shared by every seeded order: the signed-in doctor 7 booked expert 9. The tests tell
     * the orders apart by the state text each row shows.
     */
    private static final String ORDER = "\"user_id\":7,\"expert_id\":9,\"patient_name\":\"王患者\",\"diagnose\":\"膝关节炎\"";
    /**
     * face_price 100 on expert 9 is the amount the payment screens show. Among the type 1 orders,
     * SN1 is paid and open, SN2 unpaid and SN3 ended (order_status 99). Of the two type 0 orders,
     * the unread-dot test shows unpaid SN4 with a dot and ended SN5 without one. Patient 3 belongs
     * to doctor 7 and patient 4 to doctor 12; both name experts that the background test sends
     * referral replies from.
     */
    private static final String SEED = "{"
            + "\"user\":[{\"id\":7,\"realname\":\"张医生\",\"mobile\":\"13800000007\"},{\"id\":9,\"realname\":\"李主任\",\"mobile\":\"13800000009\"},"
            + "{\"id\":8,\"realname\":\"赵主任\"},{\"id\":81,\"realname\":\"钱主任\"},{\"id\":12,\"realname\":\"孙医生\"}],"
            + "\"expert\":[{\"id\":1,\"expert_id\":9,\"realname\":\"李主任\",\"face_price\":100,\"surgery_price\":500}],"
            + "\"function_switch\":[{\"id\":1,\"type_id\":\"1\",\"switch\":0},{\"id\":2,\"type_id\":\"4\",\"switch\":1}],"
            + "\"medical_history\":[{\"id\":4,\"patient_id\":3,\"title\":\"病历\"}],"
            + "\"patient\":[{\"id\":3,\"realname\":\"王患者\",\"doctor_id\":7,\"expert_id\":81},"
            + "{\"id\":4,\"realname\":\"刘患者\",\"doctor_id\":12,\"expert_id\":8},{\"id\":301,\"realname\":\"陈患者\",\"doctor_id\":12}],"
            + "\"subscribe\":[{\"id\":1," + ORDER + ",\"type_id\":1,\"order_sn\":\"SN1\",\"pay_status\":2,\"order_status\":1},"
            + "{\"id\":2," + ORDER + ",\"type_id\":1,\"order_sn\":\"SN2\",\"pay_status\":0,\"order_status\":1},"
            + "{\"id\":3," + ORDER + ",\"type_id\":1,\"order_sn\":\"SN3\",\"pay_status\":2,\"order_status\":99},"
            + "{\"id\":4," + ORDER + ",\"type_id\":0,\"order_sn\":\"SN4\",\"pay_status\":0,\"agreed\":0,\"to_view\":2},"
            + "{\"id\":5," + ORDER + ",\"type_id\":0,\"order_sn\":\"SN5\",\"pay_status\":2,\"order_status\":99,\"to_view\":1}]}";

    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        // The IM token is issued for id 7, matching user_id, so MainActivity connects to IM as
        // user 7.
        CommonField.user = new Gson().fromJson("{\"user_id\":7,\"realname\":\"张医生\",\"avatar\":\"\",\"im_token\":\""
                + RongIMClient.issueToken("7") + "\"}", ModelUser.class);
        mHost = new AppHost(SEED);
        // The receive listener is a process-wide singleton holding the first context it was given;
        // each test here has a new application, so it starts from none.
        java.lang.reflect.Field instance = MyReceiveMessageListener.class.getDeclaredField("instance");
        // The field is private and static, so it is opened first and set with a null target.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        mHost.stop();
        CommonField.user = null;
        // The unread counters are static and are raised by message handling; the tests assert
        // their exact values, so each test must start from zero.
        CommonField.UnreadMsgCountOrder = 0;
        CommonField.UnreadMsgCountSystem = 0;
        CommonField.UnreadMsgCountDoctor = 0;
    }

    /**
     * Returns false on timeout rather than failing, so every caller wraps it in an assertion.
     */
    private boolean waitFor(AppHost.Condition condition) {
        return mHost.waitFor(condition, 5000);
    }

    /**
     * Only the latest toast counts, so a matching toast that was followed by another one does not
     * satisfy the wait.
     */
    private boolean toasted(final String text) {
        return waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Searches the whole log as one string, so the part may be a URL fragment or a JSON snippet
     * from any entry.
     */
    private boolean logged(final String part) {
        return waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mHost.api.log().toString().contains(part);
            }
        });
    }

    /** Waits for the activity that the current one starts, and brings it up. */
    private Activity nextScreen() throws Exception {
        // Reads mHost.current, so a test that goes on from an earlier screen sets mHost.current
        // back to it first.
        return mHost.start(started(mHost.current));
    }

    /** Waits for the intent of the activity that the activity starts. */
    private Intent started(final Activity from) {
        // The one-element array lets the anonymous condition hand the intent out.
        // getNextStartedActivity removes the intent it returns, so each start can be taken only
        // once.
        final Intent[] started = new Intent[1];
        assertTrue(from + " started nothing", waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        }));
        return started[0];
    }

    private Activity fromHome(Intent intent) throws Exception {
        // A plain FragmentActivity is the screen the target is started from, so the target comes
        // up through nextScreen like any other start.
        mHost.current = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mHost.current.startActivity(intent);
        return nextScreen();
    }

    private static Intent to(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The order list page of the type in my orders. */
    private RecyclerView orderList(final Activity orders, final int type) {
        final RecyclerView[] list = new RecyclerView[1];
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Each page of my orders is a fragment with a type argument; the loop keeps the
                // page of the requested type whose view exists.
                for (Fragment page : ((FragmentActivity) orders).getSupportFragmentManager().getFragments()) {
                    if (page instanceof FragmentOrderMyList && page.getArguments().getInt("type") == type && page.getView() != null) {
                        list[0] = (RecyclerView) page.getView().findViewById(R.id.refresh_rv);
                    }
                }
                // Holds once the list has a first row with a tv_state, so row lookups by state
                // text can work.
                return list[0] != null && list[0].getChildCount() > 0 && list[0].getChildAt(0).findViewById(R.id.tv_state) != null;
            }
        }));
        // Tall enough for every row to be laid out.
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // Lays the list out at its measured size so its children get positions.
        list[0].layout(0, 0, 1080, 4000);
        return list[0];
    }

    /**
     * Returns the first laid-out row whose state text matches, and fails the test if none does.
     */
    private View row(RecyclerView list, String state) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_state);
            if (tv != null && state.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no order " + state);
    }

    /**
     * Depth-first search for a TextView, buttons included, whose text equals the given one;
     * returns the first match in tree order, or null.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The main screen, once it has connected the signed-in user to Rong. */
    private Activity mainConnected() throws Exception {
        Activity main = mHost.start(to(MainActivity.class));
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // MainActivity connects to IM on its own; waiting for the current user id 7
                // confirms the connection before any message is delivered.
                return "7".equals(RongIMClient.getInstance().getCurrentUserId());
            }
        }));
        return main;
    }

    /** A text message from the user, with the extra, comes in for the signed-in user 7. */
    private static void deliver(String from, String extra, String text) {
        // The message is addressed to the private conversation of user 7 and marked as sent by
        // from. The extra is JSON that the app reads for type, patient, doctor, expert and
        // order_sn.
        TextMessage content = TextMessage.obtain(text);
        content.setExtra(extra);
        Message message = Message.obtain("7", Conversation.ConversationType.PRIVATE, content);
        message.setSenderUserId(from);
        RongIMClient.deliver(message);
    }

    /**
     * Casts the latest dialog, so the screen must have just shown a support AlertDialog.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void bookAnExpertAndPaymentStaysUnpaid() throws Exception {
        // Opens expert 9 with type 1, and the screen must request the subscribe details.
        Activity expert = fromHome(to(ActivityExpertInfo.class).putExtra("expert_id", 9).putExtra("type", 1));
        assertTrue(logged("subscribe/details"));
        expert.findViewById(R.id.ll_ok).performClick();
        Activity form = nextScreen();
        assertTrue(form instanceof ActivityOrderExpertForm);
        // Submitting the empty form is refused at once for the missing patient name.
        form.findViewById(R.id.btn_oper_submit).performClick();
        assertEquals("患者姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_oper_name)).setText("赵患者");
        ((EditText) form.findViewById(R.id.et_oper_diagnose)).setText("股骨头坏死");
        form.findViewById(R.id.btn_oper_submit).performClick();

        // The new consultation order goes to my orders, which opens its payment at once.
        Activity orders = nextScreen();
        assertTrue(orders instanceof ActivityOrderMyList);
        Activity pay = nextScreen();
        assertTrue(pay instanceof ActivityAdvisoryPay);
        // The payment page names the booked expert in the order title.
        assertTrue(AppHost.visibleTexts(pay).contains("预约专家 李主任 会诊订单"));
        pay.findViewById(R.id.btn_pay).performClick();
        // Paying is refused until a payment method is chosen.
        assertEquals("请先选择支付方式", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.ll_pay_weixin).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // Each payment method fails in this environment, one at its environment check and the
        // other when fetching payment info, so the success panel stays hidden.
        assertTrue(toasted("微信支付环境检测失败,请选择其他支付方式"));
        pay.findViewById(R.id.ll_pay_zhifubao).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        assertTrue(toasted("获取支付信息失败，请稍后再试"));
        assertEquals(View.GONE, pay.findViewById(R.id.ll_pay_success).getVisibility());
        // The typed patient name reached the API in the new order's JSON.
        assertTrue(mHost.api.log().toString().contains("\"patient_name\":\"赵患者\""));
    }

    @Test
    public void myOrdersOpenChatPaymentOrDetailsByState() throws Exception {
        Activity orders = fromHome(to(ActivityOrderMyList.class).putExtra("type", 1));
        // Page type 1 of my orders holds the consultation orders.
        RecyclerView list = orderList(orders, 1);
        assertTrue(AppHost.visibleTexts(orders).contains("专家: 李主任"));

        // The unpaid row is SN2; it opens payment for the expert's face_price of 100.
        row(list, "待支付").performClick();
        Activity pay = nextScreen();
        assertTrue(pay.getClass().getName(), pay instanceof ActivityAdvisoryPay);
        assertTrue(AppHost.visibleTexts(pay).contains("100"));
        // asking another to pay shares the order
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return pay.findViewById(R.id.ll_pay_daifu).getVisibility() == View.VISIBLE;
            }
        }));
        pay.findViewById(R.id.ll_pay_daifu).performClick();
        // The share goes out through a chooser, whose EXTRA_INTENT holds the intent with the text.
        // That text ends with the page address after its last space.
        Intent share = started(pay).getParcelableExtra(Intent.EXTRA_INTENT);
        String shared = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("请帮张医生支付李主任的会诊订单 ￥100"));
        // the shared page shows the booking's patient, expert and amount
        String page = AppHost.fetchText(shared.substring(shared.lastIndexOf(' ') + 1));
        assertTrue(page, page.contains("王患者") && page.contains("李主任") && page.contains("￥100"));

        // nextScreen reads mHost.current, which still points at the payment screen, so it is set
        // back to the orders screen before the next row is opened.
        mHost.current = orders;
        // The ended row is SN3; its details load the diagnosis and show no order action.
        row(list, "已结束").performClick();
        Activity info = nextScreen();
        assertTrue(info instanceof ActivityOrderExpertInfo);
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return AppHost.visibleTexts(mHost.current).contains("膝关节炎");
            }
        }));
        assertEquals(View.GONE, info.findViewById(R.id.btn_order_action).getVisibility());

        mHost.current = orders;
        // The in-progress row is SN1; it opens the order chat headed with the expert's name.
        row(list, "进行中").performClick();
        Activity chat = nextScreen();
        assertTrue(chat instanceof ActivityOrderExpertCon);
        assertTrue(AppHost.visibleTexts(chat).contains("李主任"));
    }

    @Test
    public void readingAnUnreadSurgeryOrderCountsItDown() throws Exception {
        // A preset unread count of 1 shows in the surgery tab title as 手术预约(1).
        CommonField.UnreadMsgCountOrder = 1;
        Activity orders = fromHome(to(ActivityOrderMyList.class).putExtra("type", 0));
        assertTrue(AppHost.visibleTexts(orders).contains("手术预约(1)"));
        RecyclerView list = orderList(orders, 0);
        // The unpaid surgery row is SN4, which shows the unread dot.
        View unread = row(list, "待支付");
        assertEquals(View.VISIBLE, unread.findViewById(R.id.v_point).getVisibility());
        // Bound again to an order unread only for its expert, the row shows no dot.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(unread);
        // The holder's own position is kept so it can be bound back to SN4 before the click.
        int position = holder.getAdapterPosition();
        // Bound to the position of the ended row, SN5, the same holder hides its dot.
        list.getAdapter().bindViewHolder(holder, list.getChildAdapterPosition(row(list, "已结束")));
        assertEquals(View.GONE, unread.findViewById(R.id.v_point).getVisibility());
        list.getAdapter().bindViewHolder(holder, position);
        // Opening the unread order brings the counter from 1 to 0, and the tab title loses its
        // count.
        unread.performClick();
        assertEquals(0, CommonField.UnreadMsgCountOrder);
        assertTrue(AppHost.visibleTexts(orders).contains("手术预约"));
        // A surgery order not yet agreed opens its details, not the payment.
        Activity info = nextScreen();
        assertTrue(info instanceof ActivityOrderExpertInfo);
    }

    @Test
    public void orderChatSendsTextAndQuickReplyThenEndsWithFinalSuggestion() throws Exception {
        // As MainActivity does for the signed-in user.
        IMUtils.initRongIM(RuntimeEnvironment.getApplication());
        mHost.current = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConsultationUtils.getOrderInfoStartConsultation(mHost.current, "SN1", 1, 0);
        Activity chat = nextScreen();

        View root = chat.findViewById(R.id.fl_order_con);
        // The send button is found by its text; the input is taken as the first child of the
        // button's parent.
        View send = withText(root, "发送");
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText("请补充片子");
        send.performClick();
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The typed text goes as one message to the private conversation with expert 9.
                return RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "9").size() == 1;
            }
        }));

        // The quick-reply plugin opens the quick replies and sends the one picked.
        withText(root, "+").performClick();
        withText(root, "快捷回复").performClick();
        // The quick-reply entry starts ActivityQuickReply for a result, which is fed back by hand
        // with a ModelQuickReply under the key quickreply.
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(ActivityQuickReply.class.getName(), pick.getComponent().getClassName());
        ModelQuickReply reply = new Gson().fromJson("{\"content\":\"请按时复查\"}", ModelQuickReply.class);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("quickreply", reply));
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                List<Message> all = RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "9");
                // The picked reply becomes the second message in the conversation.
                return all.size() == 2 && "请按时复查".equals(((TextMessage) all.get(1).getContent()).getContent());
            }
        }));

        // Ending the consultation: the final suggestion in its order mode ends the order.
        View end = chat.findViewById(R.id.textView1);
        // A DOWN touch is sent before the click, so the end control's touch handling runs before
        // its click handling.
        end.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        end.performClick();
        mHost.current = chat;
        // The final suggestion screen opens in order mode, with the title 结束会诊.
        Activity suggestion = nextScreen();
        assertTrue(AppHost.visibleTexts(suggestion).contains("结束会诊"));
        ((EditText) suggestion.findViewById(R.id.et_sugg_suggestion)).setText("建议手术");
        suggestion.findViewById(R.id.btn_sugg_submit).performClick();
        // Submitting first asks for confirmation; nothing is sent before this click.
        confirm();
        assertTrue(toasted("最终建议已提交"));
        assertTrue(suggestion.isFinishing());
        assertTrue(mHost.api.log().toString(), logged("\"final_suggestion\":\"建议手术\""));
        // The order is written with order_status 99, the same value the seeded ended orders SN3
        // and SN5 carry.
        assertTrue(mHost.api.log().toString().contains("\"order_status\":99"));
    }

    @Test
    public void finalSuggestionPatientModeAndNeither() throws Exception {
        // Patient mode: a patient with an order_sn and is_consultation 0. The screen is titled
        // 最终建议 and loads the medical history.
        ModelPatient patient = new Gson().fromJson("{\"patient_id\":3,\"realname\":\"王患者\",\"order_sn\":\"SN9\",\"is_consultation\":0}", ModelPatient.class);
        Activity suggestion = fromHome(to(ActivityFinalSuggestion.class).putExtra("patient", patient));
        assertTrue(AppHost.visibleTexts(suggestion).contains("最终建议"));
        assertTrue(logged("medicalHistory/detail"));
        suggestion.findViewById(R.id.btn_sugg_submit).performClick();
        assertEquals("最终建议不能为空", ShadowToast.getTextOfLatestToast());
        // Only spaces count as empty too: refused at once, with no dialog that could end the order.
        ShadowToast.reset();
        ((EditText) suggestion.findViewById(R.id.et_sugg_suggestion)).setText("   ");
        suggestion.findViewById(R.id.btn_sugg_submit).performClick();
        assertEquals("最终建议不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) suggestion.findViewById(R.id.et_sugg_suggestion)).setText("三个月后复查");
        suggestion.findViewById(R.id.btn_sugg_submit).performClick();
        confirm();
        assertTrue(toasted("最终建议已提交"));
        // In patient mode the text goes out as report, whereas in order mode it goes out as
        // final_suggestion.
        assertTrue(mHost.api.log().toString(), logged("\"report\":\"三个月后复查\""));

        // With neither a patient nor an order, submitting sends nothing.
        int before = mHost.api.log().size();
        Activity neither = fromHome(to(ActivityFinalSuggestion.class));
        ((EditText) neither.findViewById(R.id.et_sugg_suggestion)).setText("无");
        neither.findViewById(R.id.btn_sugg_submit).performClick();
        confirm();
        // Runs pending work, so a request, if any were made, would be logged before the
        // comparison.
        mHost.idle();
        assertFalse(neither.isFinishing());
        assertEquals(before, mHost.api.log().size());
    }

    @Test
    public void messagesArriveAfterLoginAndCountAsUnread() throws Exception {
        Activity main = mainConnected();

        // A system notice: its notification shows and the system messages count it.
        TextMessage notice = TextMessage.obtain("停诊通知");
        notice.setExtra("{\"id\":5,\"type\":0,\"title\":\"系统公告\"}");
        Message message = Message.obtain("7", Conversation.ConversationType.PRIVATE, notice);
        // A system notice comes from a non-numeric sender with extra type 0. Its notification is
        // posted under the extra's id 5, titled with the extra's title, and the host logs a
        // push/getadd request.
        message.setSenderUserId("玖玖骨科");
        RongIMClient.deliver(message);
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return CommonField.UnreadMsgCountSystem == 1;
            }
        }));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("系统公告", shadowOf(manager).getNotification(5).extras.getString("android.title"));
        assertTrue(logged("push/getadd"));

        // The expert's two messages in the consultation of order SN1 (the app in front) count unread
        // in its conversation, on the order and on the doctor badge; the provider names him.
        for (final String text : new String[] {"收到", "请补充片子"}) {
            // before is taken for each message, so each message must raise the doctor counter by
            // exactly one.
            final int before = CommonField.UnreadMsgCountDoctor;
            deliver("9", "{\"type\":1,\"patient_id\":3,\"doctor_id\":7,\"expert_id\":9,\"order_sn\":\"SN1\"}", text);
            assertTrue(text, waitFor(new AppHost.Condition() {
                @Override
                public boolean holds() {
                    return CommonField.UnreadMsgCountDoctor == before + 1;
                }
            }));
        }
        // Both messages stay unread in the conversation with expert 9.
        assertEquals(2, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, "9"));
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The IM user-info lookup resolves id 9 to the expert's name; the lookup is polled
                // because it may load asynchronously.
                UserInfo info = RongIM.getUserInfo("9");
                return info != null && "李主任".equals(info.getName());
            }
        }));
        assertEquals(2, CommonField.UnreadMsgCountDoctor);

        // A patient's message while the app is not in front: its notification names the patient.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Message fromPatient = Message.obtain("7", Conversation.ConversationType.PRIVATE, TextMessage.obtain("医生您好"));
        fromPatient.setSenderUserId("3");
        RongIMClient.deliver(fromPatient);
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return manager.getActiveNotifications().length > 0 && shadowOf(manager).getNotification(3) != null;
            }
        }));
        assertEquals("王患者", shadowOf(manager).getNotification(3).extras.getString("android.title"));
        assertEquals(2, CommonField.UnreadMsgCountDoctor);

        // Back in front, the 会诊 menu shows the count; opening the order's conversation takes it off.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Entry 3 of the home menu is the consultation entry, whose badge must show the count of
        // 2.
        final View consultation = ((RecyclerView) main.findViewById(R.id.rv_home_menu)).findViewHolderForAdapterPosition(3).itemView;
        assertTrue(AppHost.visibleTexts(main).toString(), waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return withText(consultation, "2") != null && withText(consultation, "会诊") != null;
            }
        }));
        // The entry opens my orders; the SN1 row shows 2 unread, and opening its chat brings the
        // doctor counter and the order's stored conversation_num to 0.
        consultation.performClick();
        mHost.current = main;
        Activity orders = nextScreen();
        View order = row(orderList(orders, 1), "进行中");
        assertEquals("2", ((TextView) order.findViewById(R.id.tv_unread_num)).getText().toString());
        order.performClick();
        assertTrue(nextScreen() instanceof ActivityOrderExpertCon);
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return CommonField.UnreadMsgCountDoctor == 0;
            }
        }));
        assertEquals(0, mHost.api.store().find("subscribe", "order_sn", "SN1").get("conversation_num").getAsInt());
    }

    @Test
    public void backgroundNotificationsNameTheSenderOpenTheirOwnChatAndAreCleared() throws Exception {
        Activity main = mainConnected();
        // The app is paused first, so every message below raises a notification rather than being
        // handled in front.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Doctor 12 asks me (the expert) about his patient 301; experts 81 and 8 answer my referrals.
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Each row holds sender, extra type, patient and text. For type 0 the sender is the doctor
        // and 7 the expert; for type 1, 7 is the doctor and the sender the expert.
        String[][] messages = {{"12", "0", "301", "请会诊"}, {"81", "1", "3", "已收到转诊"}, {"8", "1", "4", "可以手术"}};
        for (final String[] m : messages) {
            boolean consult = m[1].equals("0");
            deliver(m[0], String.format("{\"type\":%s,\"patient_id\":%s,\"doctor_id\":%s,\"expert_id\":%s}",
                    m[1], m[2], consult ? m[0] : "7", consult ? "7" : m[0]), m[3]);
            assertTrue(m[3], waitFor(new AppHost.Condition() {
                @Override
                public boolean holds() {
                    // Each notification is posted under the sender's numeric id.
                    return shadowOf(manager).getNotification(Integer.parseInt(m[0])) != null;
                }
            }));
        }
        assertEquals("孙医生", shadowOf(manager).getNotification(12).extras.getString("android.title"));
        assertEquals("钱主任", shadowOf(manager).getNotification(81).extras.getString("android.title"));
        // each referral's notification opens its own patient's chat
        Intent[] first = shadowOf(shadowOf(manager).getNotification(81).contentIntent).getSavedIntents();
        Intent[] second = shadowOf(shadowOf(manager).getNotification(8).contentIntent).getSavedIntents();
        assertEquals("王患者", ((ModelPatient) first[1].getParcelableExtra("patient")).getRealname());
        assertEquals("刘患者", ((ModelPatient) second[1].getParcelableExtra("patient")).getRealname());
        // opening one brings the app back, and every notification is cleared
        mHost.start(second[1]);
        assertEquals(0, manager.getActiveNotifications().length);
    }
}
