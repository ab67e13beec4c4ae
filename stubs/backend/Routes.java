// Stand-in for the app's API server (not the real one): its route table and generic operations.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** route → operation. Routes match regardless of case (the app writes both getRegisterConfirmation and getregisterconfirmation). */
public class Routes {

    /** One route's work: answers the JSON that the server encrypts into "code". */
    public interface Route {
        JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError;
    }

    static final int PAGE_SIZE = 10;
    private static final Map<String, Route> TABLE = table();

    /** The route table: one line per route. */
    private static Map<String, Route> table() {
        Map<String, Route> t = new HashMap<String, Route>();
        put(t, "account/getRegisterConfirmation", Accounts.sendConfirmation());
        put(t, "invitation/getregisterconfirmation", Accounts.sendConfirmation());
        put(t, "account/register", Accounts.registerByCode());
        put(t, "invitation/checkregisterconfirmation", Accounts.setPassword());
        put(t, "invitation/landing", Accounts.login());
        put(t, "tencent/register", Accounts.bindThirdParty());
        put(t, "bootpage/return", one("bootpage"));
        // the publish forms
        put(t, "newfbgkjsb/releaselabel", Publish.all("label"));
        put(t, "newfbgkjsb/releasetype", Publish.all("tech_type"));
        put(t, "newfbgkjsb/uploadimg", Publish.uploadImage());
        put(t, "newfbgkjsb/releasesubmit", Publish.technology("technology"));
        put(t, "fbgkk/add", add("open_class_apply"));
        put(t, "release/video", add("video_release"));
        put(t, "hospitalDepartment/list", Publish.all("hospital_department"));
        put(t, "newmeeting/imgtemplate", Publish.all("meeting_poster"));
        put(t, "newmeeting/releasesubmit", add("meeting"));
        // messages, activity centre, meeting and course management, quick replies
        put(t, "three_Six_Activity/activitylist", list("activity"));
        put(t, "push/listnew", Screens.messages());
        put(t, "push/allread", Screens.allRead());
        put(t, "push/getadd", Screens.statics(false));
        put(t, "push/openadd", Screens.statics(true));
        put(t, "expertstudiodiscuss/newbereply", Screens.repliesToMe());
        put(t, "expertstudiodiscuss/inform", add("inform"));
        put(t, "newmy/managemeeting", Screens.signUpCounts("meeting_apply", "meeting_id", null));
        put(t, "newmy/applymeeting", Screens.signUps("meeting_apply", "meeting_id"));
        put(t, "newmy/managejsb", Screens.signUpCounts("tech_apply", "gkjsb_id", "technology"));
        put(t, "newmy/applyjsb", Screens.signUps("tech_apply", "gkjsb_id"));
        put(t, "quickReply/list", Screens.quickReplies());
        put(t, "quickReply/create", add("quick_reply"));
        put(t, "quickReply/update", update("quick_reply"));
        put(t, "quickReply/delete", delete("quick_reply"));
        put(t, "newuserinfo/signature", Screens.signature());
        put(t, "invate/hospital", add("hospital_apply"));
        // tab lists, search, user info
        put(t, "newsearch/newtab", Publish.all("search_tab"));
        put(t, "hotsearch/searchcontent", Publish.all("hot_search"));
        put(t, "newsearch/search", Lists.search());
        put(t, "newfbgkjsb/collect", Lists.collect());
        put(t, "newmy/releasepost", list("post"));
        put(t, "newmy/releasemeeting", list("meeting"));
        put(t, "newmy/releasegkjsb", list("technology"));
        put(t, "newmy/collectjsb", Lists.myCollected("1"));
        put(t, "newmy/collectmeeting", Lists.myCollected("2"));
        put(t, "newmy/collectroom", Lists.myCollected("3"));
        put(t, "newmy/collectvideo", Lists.myCollected("4"));
        put(t, "newmy/collectgkk", Lists.myCollected("6"));
        put(t, "expertstudio/roomstudy", Lists.roomStudy());
        put(t, "expertstudiodiscuss/newcommentedlist", list("post_comment"));
        put(t, "three_Six_Expertstudio/casesinfo", Lists.byField("post", "user_id", "look_user_id"));
        put(t, "three_Six_Expertstudio/discussinfo", Lists.byField("post_comment", "user_id", "look_user_id"));
        put(t, "newuserinfo/collectinfo", Lists.collectInfo());
        put(t, "newuserinfo/userinfo", Lists.userInfo());
        put(t, "newuserinfo/template", list("bg_template"));
        put(t, "newuserinfo/choosebg", Lists.chooseBg());
        put(t, "newuserinfo/uploadbg", Lists.uploadBg());
        // posts, comments, the publish menu and the rich-text editor
        put(t, "expertstudio/addpostnew", Posts.addPost());
        put(t, "expertstudio/addpostimg", Posts.addPostImage());
        // push: a clicked notification
        put(t, "expertstudiodiscuss/bereplyempty", Push.repliesRead());
        // case discussion
        put(t, "expertstudio/label", Discuss.labels());
        put(t, "expertstudio/titlelabel", Discuss.label());
        put(t, "expertstudio/hotlist", Discuss.hotTopics());
        put(t, "expertstudio/homepostlist", Discuss.allPosts());
        put(t, "expertstudio/labelpostlist", Discuss.labelPosts());
        put(t, "expertstudio/hotpostlist", Discuss.hotPosts());
        put(t, "expertstudio/search", Discuss.search());
        put(t, "expertstudio/addhot", Discuss.addHot());
        put(t, "three_Five_Expertstudio/postapphead", Discuss.postHead());
        put(t, "three_Five_Expertstudio/updatedpost", Discuss.updatePost());
        put(t, "three_Five_Expertstudio/postappheadtwo", Posts.ownPost());
        put(t, "three_Five_Expertstudio/deleteimg", Posts.deleteImages());
        put(t, "three_Five_Expertstudio/deletepost", Posts.deletePost());
        put(t, "expertstudiodiscuss/listone", Discuss.comments());
        put(t, "expertstudiodiscuss/stairone", Discuss.addComment());
        put(t, "expertstudio/collect", Discuss.collect());
        put(t, "expertstudiodiscuss/praisepost", Discuss.praise());
        // image viewers, small forms, hospital picker, medical tools, expert booking
        put(t, "area/provinceList", Small.areas("province", null));
        put(t, "area/cityList", Small.areas("city", "province_id"));
        put(t, "area/districtList", Small.areas("district", "city_id"));
        put(t, "area/hospitalList", Small.areas("hospital", "district_id"));
        put(t, "newmeeting/affirmcome", Small.affirmCome());
        put(t, "call/user", Small.call());
        put(t, "onloadimgs/list", list("onload_img"));
        put(t, "small/returnfu", Small.medTools());
        put(t, "collection/update", Small.collectTool());
        put(t, "collection/return", Small.collectedTools());
        put(t, "feedback/serviceid", one("customer_service"));
        put(t, "feedback/empty", Small.readService());
        put(t, "subscribe/details", Small.oneBy("expert", "expert_id"));
        put(t, "subscribe/create", Small.addOrder());
        put(t, "subscribe/update", Small.addOrderImage());
        put(t, "subscribe/delete", delete("subscribe"));
        put(t, "subscribe/getsharepaymsg", Consult.sharePayMessage());
        put(t, "subscribe/paidshare", Consult.paidSharePage());
        // consultations and messages
        put(t, "task/precontractlist", Consult.myOrders());
        put(t, "subscribe/getorder", Consult.openChat());
        put(t, "subscribe/getorderstatus", Consult.order("order_sn"));
        put(t, "subscribe/info", Consult.order("id"));
        put(t, "subscribe/createupdate", Consult.resubmit());
        put(t, "subscribe/order", Consult.change("compound_id", Consult.fields("pay_status", 2), "pay_id", "pay_id"));
        put(t, "subscribe/publishreport", Consult.change("order_id", Consult.fields("order_status", 99), "report", "final_suggestion"));
        put(t, "zfbpay/autograph", Consult.noPayment());
        put(t, "wxpay/wxindex", Consult.noPayment());
        put(t, "zfbpay/payjoin", Consult.noPayment());
        put(t, "wxpay/payjoin", Consult.noPayment());
        put(t, "medicalHistory/detail", Consult.historyDetail());
        put(t, "medicalHistory/publishReport", Consult.publishReport());
        // consultations: the page a report message opens
        put(t, "medicalHistory/view", ConsultPages.historyPage());
        put(t, "task/updatestatus", Consult.taskRead());
        put(t, "user/avatar", Consult.userInfo());
        // patients
        put(t, "newpatient/newpatient", Patients.patients());
        put(t, "newpatient/newlist", Patients.groups());
        put(t, "patientGroup/add", Patients.addGroup());
        put(t, "patientGroup/update", Patients.renameGroup());
        put(t, "patientGroup/delete", Patients.deleteGroup());
        put(t, "patient/info", Patients.info());
        put(t, "patient/updateGroup", Patients.setField("patient_group_id"));
        put(t, "patient/note", Patients.setField("note"));
        put(t, "medicalHistory/list", list("medical_history"));
        // patients; also the older version's galleries and communication history
        put(t, "hospitalMedicalHistoryImage/list", OlderPatients.images("hospital_image", "treat_at"));
        put(t, "medicalImage/list", OlderPatients.images("medical_image", "shoot_at"));
        put(t, "patient/medicalRecord", OlderPatients.communications());
        put(t, "doctorupload/upload", Patients.upload("hospital_image"));
        put(t, "doctorupload/image", Patients.upload("medical_image"));
        put(t, "task/consultlist", Patients.firstTasks());
        put(t, "task/morelist", Patients.moreTasks());
        put(t, "three_Four_Homepage/consultConsultation", Patients.taskCounts());
        // expert studios: post manager, comment replies, chat room
        put(t, "expertstudio/managepostlist", StudioPosts.managePosts());
        put(t, "expertstudio/managepostupdate", StudioPosts.updatePosts());
        put(t, "expertstudiodiscuss/stairtwo", StudioPosts.replyToComment());
        put(t, "expertstudiodiscuss/stairthree", StudioPosts.replyToReply(false));
        put(t, "expertstudiodiscuss/stairfour", StudioPosts.replyToReply(true));
        put(t, "expertstudiodiscuss/listtwo", StudioPosts.replies());
        put(t, "expertstudiodiscuss/staironeimg", StudioPosts.commentImage());
        put(t, "expertstudiodiscuss/praise", StudioPosts.praiseComment());
        put(t, "expertstudio/shownotice", StudioPosts.notice());
        put(t, "expertstudio/updatenotice", StudioPosts.updateNotice());
        put(t, "expertstudio/banned", StudioPosts.gag());
        // expert studios: studios, joining, members, applications
        put(t, "three_Six_Expertstudio/expertstudio", Studios.all());
        put(t, "three_Six_Expertstudio/i_join", Studios.joined());
        put(t, "three_Four_Homepage/expertstudio", Studios.search());
        put(t, "expertstudio/roominfo", Studios.info());
        put(t, "expertstudio/postlist", Studios.posts(null));
        put(t, "expertstudio/freelist", Studios.posts("1"));
        put(t, "expertstudio/roomjoin", Studios.join());
        put(t, "expertstudio/membersearch", Studios.members());
        put(t, "expertstudio/memberlist", Studios.members());
        put(t, "expertstudio/memberinfo", Studios.memberInfo());
        put(t, "expertstudio/memberdel", Studios.remove());
        put(t, "expertstudio/manageedit", Studios.setManager());
        put(t, "expertstudio/managelist", Studios.managers());
        put(t, "expertstudio/memberpasslist", Studios.applications());
        put(t, "expertstudio/agreejoin", Studios.review());
        put(t, "functionswitch/switch", Small.oneBy("function_switch", "type_id"));
        // joint registry
        put(t, "jointMedicalHistory/typeList", Joints.types());
        put(t, "jointMedicalHistory/list", Joints.medicals());
        put(t, "jointMedicalHistory/info", Joints.counter());
        put(t, "jointMedicalHistory/detail", Joints.detail());
        put(t, "jointMedicalHistory/updateStatus", Joints.updateStatus());
        put(t, "jointMedicalHistory/delete", Joints.delete());
        put(t, "doctor/jointList", Joints.doctors());
        put(t, "jointreviewer/applystate", Joints.applyState());
        put(t, "jointreviewer/applytext", Joints.apply());
        put(t, "jointreviewer/applyimg", Joints.applyImage());
        put(t, "jointdata/admin", Joints.overview());
        put(t, "jointdata/jointinfo", Joints.jointInfo());
        put(t, "jointdata/zhixuedai", Joints.shares("tourniquet"));
        put(t, "jointdata/jiatibrand", Joints.shares("prosthesis_brand"));
        put(t, "jointdata/mazui", Joints.shares("anesthesia"));
        put(t, "jointdata/asamazui", Joints.shares("asa"));
        put(t, "jointnew/search", Joints.doctorNames());
        put(t, "jointnew/bflist", Joints.complications());
        put(t, "jointnew/jiatibrand", Joints.brands());
        put(t, "jointnew/jointcounts", Joints.jointCounts());
        // older screens: the help centre's call-back request (its lists are OldScreens' pages)
        put(t, "call/service", add("service_call"));
        // meetings, courses, open classes, videos
        put(t, "newmeeting/list", Media.meetings());
        put(t, "newmeeting/collectlist", Lists.myCollected("2"));
        put(t, "newmeeting/applylist", Media.applied("meeting_apply", "meeting_id", "meeting", "2"));
        put(t, "newmeeting/getyear", Media.meetingYears());
        put(t, "three_Six_Meeting/get_label", Media.meetingLabels());
        put(t, "newmeeting/carousel", Media.meetingCarousel());
        put(t, "three_Five_Meeting/join", Media.join(Media.MEETING, "meeting_apply", "meeting_id", "会议不存在", "您已报名该会议"));
        put(t, "three_Five_Meeting/jsbJoin", Media.join(Media.TECH, "tech_apply", "gkjsb_id", "研修班不存在", "您已报名该研修班"));
        put(t, "newmeeting/norms", Publish.all("meeting_norms"));
        // the sign-ups' orders and tickets; the agreement and activity pages
        put(t, "newmy/payview", Orders.one("order_id"));
        put(t, "newfbgkjsb/proofjsb", Orders.one("order_sn"));
        put(t, "newfbgkjsb/delorder", Orders.cancel());
        put(t, "newfbgkjsb/refund", Orders.refund());
        put(t, "agreement/info", Media.page("agreement/info", "agreement", null, "content", "title"));
        put(t, "three_Six_Activity/info", Media.page("three_Six_Activity/info", "activity", null, "content", "title", "time"));
        put(t, "newmeeting/info", Media.page("newmeeting/info", "meeting", "meeting", "remarks", "name", "dahuizhuxi", "address", "start_time"));
        put(t, "newfbgkjsb/list", Media.courses());
        put(t, "newfbgkjsb/collectlist", Lists.myCollected("1"));
        put(t, "newfbgkjsb/applylist", Media.applied("tech_apply", "gkjsb_id", "technology", "1"));
        put(t, "fbgkjsb/fbjsbimgs", Media.courseBanner());
        put(t, "newfbgkjsb/join", Media.joinCourse());
        put(t, "technology/info", Media.page("technology/info", "technology", "tech", "note", "title", "doctor_name", "hospital", "start_time"));
        put(t, "fbgkk/list", Media.openClasses());
        put(t, "openclass/info", Media.page("openclass/info", "open_class", null, null, "title", "zhuanjia", "yiyuan", "notice"));
        put(t, "fbvideo/list", Media.videos());
        put(t, "fbvideo/headimg", Media.videoBanner());
        put(t, "video/info", Media.page("video/info", "video", null, null, "name", "author", "hospital"));
        put(t, "polyv/videolist", Media.polyvVideos());
        // the share pages and the doctor page
        put(t, "expertstudio/postshare", Media.pageBy("post_id", Media.page("expertstudio/postshare", Discuss.POSTS, null, "content", "title", "user_name", "time")));
        put(t, "expertstudio/roomshare", Media.pageBy("room_id", Media.page("expertstudio/roomshare", Studios.STUDIOS, null, null, "room_name", "expert_name", "room_description")));
        put(t, "wcshare/img", Media.pageBy("wc_survey_id", Media.page("wcshare/img", FollowUp.MEDICAL, null, null, "zl_title", "prosthetic_brand", "operation_at")));
        put(t, "wcshare/adminlist", Media.pageBy("wc_survey_id", Media.page("wcshare/adminlist", FollowUp.MEDICAL, null, null, "zl_title", "prosthetic_brand", "operation_at")));
        put(t, "doctor/view", Media.pageBy("doctor_id", Media.page("doctor/view", Accounts.USERS, null, null, "realname", "job_title", "hospital_title", "hospital_department_title", "speciality")));
        // follow-up, points mall
        put(t, "wcremind/imgs", FollowUp.all("wc_banner", "info"));
        put(t, "wcremind/remind", FollowUp.remind());
        put(t, "wcsystem/caseslist", FollowUp.cases(false));
        put(t, "wcsystem/caseslisttoday", FollowUp.cases(true));
        put(t, "wcsystem/search", FollowUp.treatments(true));
        put(t, "wcsystem/projecttitle", FollowUp.treatments(false));
        put(t, "wcsystem/brandsystem", FollowUp.all("wc_brand", "items"));
        put(t, "wcsystem/complications", FollowUp.all("wc_complication", "items"));
        put(t, "wcsystem/createuser", FollowUp.createUser());
        put(t, "wcsystem/updateuser", FollowUp.updateUser());
        put(t, "wcsystem/adminuser", FollowUp.one());
        put(t, "wcsystem/adminprosthesis", FollowUp.one());
        put(t, "wcsystem/plandynamic", FollowUp.one());
        put(t, "wcsystem/deletecases", FollowUp.deleteCase());
        put(t, "wcsystem/createprosthesis", FollowUp.createProsthesis());
        put(t, "wcsystem/adverseeventlist", FollowUp.adverseEvents());
        put(t, "wcsystem/adverseeventdetails", one(FollowUp.ADVERSE));
        put(t, "wcsystem/createadverseevent", FollowUp.saveAdverseEvent());
        put(t, "wcsystem/regressionadverseevent", FollowUp.adverseOutcome());
        put(t, "wcsystem/deleteadverseevent", delete(FollowUp.ADVERSE));
        put(t, "jfgoods/current", Mall.current());
        put(t, "jfgoods/sign", Mall.sign());
        put(t, "jfgoods/whatsign", Mall.signIn());
        put(t, "jfgoods/return", FollowUp.all("jf_recommend", "items"));
        put(t, "jfgoods/details", Mall.goods());
        put(t, "jfgoods/goodsdetails", Mall.goodsDetails());
        put(t, "jfdelivery/carousel", Mall.carousel());
        put(t, "jfdelivery/details", Mall.addresses());
        put(t, "jfdelivery/uploadetails", Mall.saveAddress(false));
        put(t, "jfdelivery/updates", Mall.saveAddress(true));
        put(t, "jfdelivery/del", Mall.deleteAddress());
        put(t, "jforder/addorder", Mall.addOrder());
        put(t, "jfgoods/record", Mall.orders());
        put(t, "prize/info", Mall.prizeInfo());
        put(t, "prize/free", Mall.draw(true));
        put(t, "prize/spend", Mall.draw(false));
        put(t, "prize/userlist", Mall.draws());
        // user centre
        put(t, "user/updateRealname", UserCentre.set("realname", "realname"));
        put(t, "user/updateSex", UserCentre.set("sex", "sex"));
        put(t, "user/updateSpeciality", UserCentre.set("speciality", "speciality"));
        put(t, "user/updateWorkExperience", UserCentre.set("work_experience", "work_experience"));
        put(t, "user/updateDoctorPrice", UserCentre.set("price", "doctor_price"));
        put(t, "user/updateExpertPrice", UserCentre.set("price", "expert_price"));
        put(t, "user/updateDoctorTimeLength", UserCentre.set("time_length", "doctor_time_length"));
        put(t, "user/updateExpertTimeLength", UserCentre.set("time_length", "expert_time_length"));
        put(t, "user/changeisask", UserCentre.set("is_ask", "is_ask"));
        put(t, "user/getisask", UserCentre.isAsk());
        put(t, "three_Four_My/birthday", UserCentre.set("birthday", "birthday"));
        put(t, "three_Four_My/email", UserCentre.set("email", "email"));
        put(t, "three_Four_My/request", UserCentre.fields("birthday", "email"));
        put(t, "user/updateJob", UserCentre.setWithTitle("job_id", "job", "job_id", "job_title"));
        put(t, "user/updateHospitalDepartment", UserCentre.setWithTitle("hospital_department_id", "hospital_department", "hospital_department_id", "hospital_department_title"));
        put(t, "user/updateHospital", UserCentre.setWithTitle("hospital_id", "hospital", "id", "hospital_title"));
        put(t, "user/jobList", Publish.all("job"));
        put(t, "user/doctorPriceList", Publish.all("doctor_price"));
        put(t, "user/expertPriceList", Publish.all("expert_price"));
        put(t, "user/updateAvatar", UserCentre.uploadTo("avatar"));
        put(t, "user/updateSignature", UserCentre.uploadTo("signature"));
        put(t, "user/mustupdate", UserCentre.update());
        put(t, "certi/update", UserCentre.certify());
        put(t, "certi/return", UserCentre.certiState());
        put(t, "amendmobile/amend", UserCentre.changeMobile());
        put(t, "tencent/registertype", UserCentre.bindings());
        put(t, "tencent/unbind", UserCentre.unbind());
        put(t, "area/levelList", UserCentre.hospitalLevels());
        put(t, "bankcard/cardlist", UserCentre.mine(UserCentre.CARDS));
        put(t, "bankcard/addcard", UserCentre.addCard());
        put(t, "bankcard/delcard", UserCentre.deleteCard());
        put(t, "withdraw/info", UserCentre.drawCard());
        put(t, "withdraw/apply", UserCentre.apply());
        put(t, "withdraw/managehead", UserCentre.incomeHead());
        put(t, "withdraw/managelist", list(UserCentre.INCOME));
        put(t, "withdraw/withdrawlist", list(UserCentre.WITHDRAWS));
        put(t, "feedbacker/index", UserCentre.addWith("feedback", "content", "反馈内容不能为空"));
        put(t, "invate/code", UserCentre.addWith("invite_code", "code_id", "邀请码不能为空"));
        put(t, "invitation/generate", UserCentre.invitation());
        put(t, "invitation/share", UserCentre.shareLink("/invite/"));
        put(t, "invitation/invitelist", UserCentre.invited());
        put(t, "notices/activity", one("invite_notice"));
        put(t, "share/card", UserCentre.shareLink("/card/"));
        put(t, "newmy/project", UserCentre.projects());
        put(t, "newmy/prooflist", UserCentre.signUps(true));
        put(t, "newmy/nopayment", UserCentre.signUps(false));
        put(t, "medicalRecord/visitslist", UserCentre.visits());
        // the home tab: banner, activity popup, reminders (the user's paid sign-ups), recommended sections
        put(t, "home/return", Home.banners());
        put(t, "three_Six_Activity/popupwindow", Home.popup());
        put(t, "newfeaturedfirst/remind", UserCentre.signUps(true));
        put(t, "newfeaturedfirst/recommendroom", Home.latest(Discuss.POSTS));
        put(t, "three_Four_Homepage/video", Home.latest(Media.VIDEO));
        put(t, "three_Four_Homepage/gkk", Home.openClasses());
        put(t, "newfeaturedfirst/recommendjsb", Home.latest(Media.TECH));
        put(t, "newfeaturedfirst/recommendmeeting", Home.latest(Media.MEETING));
        put(t, "expertstudio/userroomlist", Studios.joined());
        return t;
    }

    private static void put(Map<String, Route> t, String route, Route operation) {
        t.put(route.toLowerCase(), operation);
    }

    /** @return the route's operation, or null for an unknown route */
    static Route get(String route) {
        return TABLE.get(route.toLowerCase());
    }

    /** The param as trimmed text; "" when absent or null. */
    static String text(JsonObject params, String name) {
        JsonElement e = params.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    /** The param "id" as a number; null when absent (an error instead if required). */
    static Long id(JsonObject params, boolean required) throws ApiError {
        try {
            return text(params, "id").isEmpty() && !required ? null : Long.valueOf(text(params, "id"));
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误: id");
        }
    }

    /** The collection's records, newest (highest id) first. */
    static List<JsonObject> newestFirst(ApiStandIn api, String collection) {
        List<JsonObject> records = api.store().all(collection);
        Collections.sort(records, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong());
            }
        });
        return records;
    }

    /**
     * {"items":[..],"count":n,"page_count":p,"current_page":page}: newest first, PAGE_SIZE a page
     * (param "page", from 1), kept when equal to every non-empty param named like a record field.
     * As the app's server does, a list with nothing in it answers error 2001, a page past the end 2000.
     */
    public static Route list(final String collection) {
        return new Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                List<JsonObject> all = newestFirst(api, collection);
                Set<String> fields = new HashSet<String>();
                for (JsonObject r : all) {
                    fields.addAll(r.keySet());
                }
                List<JsonObject> kept = new ArrayList<JsonObject>();
                for (JsonObject r : all) {
                    boolean keep = true;
                    for (String name : params.keySet()) {
                        String want = text(params, name);
                        if (fields.contains(name) && !name.startsWith("page") && !want.isEmpty()) {
                            keep &= r.has(name) && want.equals(text(r, name));
                        }
                    }
                    if (keep) {
                        kept.add(r);
                    }
                }
                int page = text(params, "page").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(text(params, "page"))) : 1;
                if (kept.isEmpty()) {
                    throw new ApiError(2001, "暂无数据");
                } else if ((page - 1) * PAGE_SIZE >= kept.size()) {
                    throw new ApiError(2000, "没有更多数据");
                }
                JsonArray items = new JsonArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(kept.size(), page * PAGE_SIZE); i++) {
                    items.add(kept.get(i));
                }
                JsonObject answer = new JsonObject();
                answer.add("items", items);
                answer.addProperty("count", kept.size());
                answer.addProperty("page_count", (kept.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                answer.addProperty("current_page", page);
                return answer;
            }
        };
    }

    /** The record with param "id"; without one, the newest. */
    public static Route one(final String collection) {
        return new Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                Long id = id(params, false);
                List<JsonObject> all = newestFirst(api, collection);
                JsonObject r = id != null ? api.store().find(collection, "id", "" + id) : all.isEmpty() ? null : all.get(0);
                if (r == null) {
                    throw new ApiError("暂无数据");
                }
                return r;
            }
        };
    }

    /** Stores the params as a new record and answers it. */
    public static Route add(final String collection) {
        return new Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) {
                JsonObject r = api.store().add(collection, params);
                api.log("added to " + collection + ": " + ApiStandIn.GSON.toJson(r));
                return r;
            }
        };
    }

    /** Merges the params into the record with param "id" and answers it. */
    public static Route update(final String collection) {
        return new Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                JsonObject r = api.store().update(collection, id(params, true), params);
                if (r == null) {
                    throw new ApiError("记录不存在");
                }
                api.log("updated in " + collection + ": " + ApiStandIn.GSON.toJson(r));
                return r;
            }
        };
    }

    /** Removes the record with param "id"; answers {}. */
    public static Route delete(final String collection) {
        return new Route() {
            @Override
            public JsonElement handle(JsonObject params, ApiStandIn api) throws ApiError {
                long id = id(params, true);
                if (!api.store().delete(collection, id)) {
                    throw new ApiError("记录不存在");
                }
                api.log("deleted from " + collection + ": " + id);
                return new JsonObject();
            }
        };
    }
}
