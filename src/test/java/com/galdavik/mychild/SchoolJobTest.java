/*
 * Exercises the course hub a parent reaches from 我的 › 我的课程: its notification page, the class-hour,
 * course, leave and school tabs of its bottom bar, and the screens they open. Each test seeds its
 * own parent, child, schools and lessons in the backend store through CourseJobTest and MeJobTest,
 * and logs in with a mobile number no other test uses. logOut() clears the user afterwards. Pages
 * are reached through tab(), which finds a page's fragment by tag, and lists are read through
 * rowAt() and count(). Store rows returned by lesson() are read again at the end to check what the
 * app sent back.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.CourseJobTest.choose;
import static com.galdavik.mychild.CourseJobTest.lesson;
import static com.galdavik.mychild.CourseJobTest.parentWithCourses;
import static com.galdavik.mychild.MeJobTest.row;
import static com.galdavik.mychild.MeJobTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.mychild.activity.CourseActivity;
import com.galdavik.mychild.activity.PublishedActive;
import com.galdavik.mychild.activity.WebActive;
import com.galdavik.mychild.activity.course.ClassRolesActivity;
import com.galdavik.mychild.activity.course.ConsumptionDetailsActivity;
import com.galdavik.mychild.activity.course.CourseDetailActivity;
import com.galdavik.mychild.activity.course.CoursePointsActivity;
import com.galdavik.mychild.activity.course.ElectronicContractActivity;
import com.galdavik.mychild.activity.course.LeaveRecordActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The course hub (CourseActivity) and the screens its tabs open. */
@RunWith(RobolectricTestRunner.class)
public class SchoolJobTest {

    @After
    public void logOut() {
        UserManage.instance().outLogin();
        UserManage.instance().getUserBeanList().clear();
    }

    /** Logs in the parent and opens 我的 › 我的课程, the course hub. */
    static Activity hub(String mobile) throws Exception {
        // CourseJobTest.myCourses does the login and the navigation. This only checks the screen
        // type and waits for the first page.
        Activity hub = CourseJobTest.myCourses(mobile);
        assertTrue(hub instanceof CourseActivity);
        pass(500);
        return hub;
    }

    /** Taps a tab of the hub's bottom bar; the view of the page it shows (the hub tags each page). */
    static View tab(Activity hub, int button, String tag) throws Exception {
        // pass(1000) lets the page's request return before its view is read. The tag has to match
        // the one the hub gives the page, spelled as it stands, or findFragmentByTag returns null.
        hub.findViewById(button).performClick();
        pass(1000);
        return ((FragmentActivity) hub).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** A row of a list, scrolled into view. */
    static View rowAt(View in, int list, int position) throws Exception {
        RecyclerView rv = in.findViewById(list);
        // RecyclerView creates views only for rows on screen, so the list is scrolled first and
        // given 100 ms to lay out; without that, findViewByPosition can return null.
        rv.scrollToPosition(position);
        pass(100);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    static int count(View in, int list) {
        // Counts adapter items, so rows off screen are included.
        return ((RecyclerView) in.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void theHubOpensOnNotificationsAndTheBranchSchoolIsChosen() throws Exception {
        // Schools 301 and 302 with 10 hours, and one finished lesson using 2 class hours.
        String child = parentWithCourses("13930012101", "陈一一", 10, "301", "302");
        lesson(child, true, "2", "class_hour", "2");
        Activity hub = hub("13930012101");
        // The hub opens on the notification page, with one page in fl_course.
        assertTrue(AppHost.texts(hub).contains("通知"));
        ViewGroup pages = hub.findViewById(R.id.fl_course);
        assertEquals(1, pages.getChildCount());

        View hours = tab(hub, R.id.rb_class_time_inquiry, "ClassTimeInquiryFragmen");
        assertEquals("阳光幼儿园 东校区", text(hours, R.id.tv_school_name));
        assertEquals("10堂", text(hours, R.id.tv_remain_hour));
        // Volley threads alive before the school switch. Any thread that appears only afterwards
        // would belong to a second request queue.
        Set<Thread> dispatchers = HomeFeedJobTest.volleyThreads();
        hours.findViewById(R.id.ll_select_school).performClick();
        // The school picker is a material-dialogs dialog, so its title is read through that
        // library's md_title id.
        assertEquals("请选择学校", ((TextView) ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_title)).getText().toString());
        choose("阳光幼儿园 西校区");
        pass(1000);
        assertEquals("阳光幼儿园 西校区", text(hours, R.id.tv_school_name));
        assertEquals("12堂", text(hours, R.id.tv_remain_hour));
        // the tab loads again through the queue it started with
        Set<Thread> started = HomeFeedJobTest.volleyThreads();
        started.removeAll(dispatchers);
        assertTrue(started.toString(), started.isEmpty());

        View school = tab(hub, R.id.rb_my_school, "MySchoolFragment");
        assertEquals("阳光幼儿园 西校区", text(school, R.id.tv_school_name));

        // back on a tab seen before, its page is shown again, not added once more
        int shown = pages.getChildCount();
        assertSame(hours, tab(hub, R.id.rb_class_time_inquiry, "ClassTimeInquiryFragmen"));
        assertEquals(shown, pages.getChildCount());
    }

    @Test
    public void aLessonNotificationGetsTheParentsFeedback() throws Exception {
        String child = parentWithCourses("13930012102", "陈二二", 10, "301");
        // done is the store row of the finished lesson, and both feedback news rows point to its
        // id.
        JsonObject done = lesson(child, true, "2");
        // The three news rows are a day apart. The assertions expect the newest first: the
        // feedback at position 0, the leave notice at 1 and the older feedback at 2.
        row("course_news", "student_id", child, "school_id", "301", "student_course_id", done.get("id").getAsString(), "type", "2",
                "time", "2026-12-10 12:00", "title", "课后反馈", "content", "学员：陈二二\n课程：钢琴启蒙\n课程要点：<p>认识<b>中央C</b></p>");
        row("course_news", "student_id", child, "school_id", "301", "student_course_id", "", "type", "7",
                "time", "2026-12-09 12:00", "title", "请假通知", "content", "学员：陈二二\n上课时间：2026-12-12 10:00");
        row("course_news", "student_id", child, "school_id", "301", "student_course_id", done.get("id").getAsString(), "type", "2",
                "time", "2026-12-08 12:00", "title", "课后反馈", "content", "课程要点：<p>认识音阶</p>\n上课时间：2026-12-08 10：30");
        Activity hub = hub("13930012102");
        // The notification page is there without tapping a tab.
        View notify = ((FragmentActivity) hub).getSupportFragmentManager().findFragmentByTag("NotifyFragment").getView();
        View feedback = rowAt(notify, R.id.rv_notify, 0);
        assertEquals("课后反馈", text(feedback, R.id.tv_title_notify));
        // The 学员 and 课程 lines each show their label and their value as separate texts.
        assertTrue(CourseJobTest.texts(feedback).containsAll(Arrays.asList("学员：", "陈二二", "课程：", "钢琴启蒙")));
        // The leave notice row shows its leave status and hides the feedback block.
        assertEquals(View.VISIBLE, rowAt(notify, R.id.rv_notify, 1).findViewById(R.id.tv_leave_status).getVisibility());
        assertEquals(View.GONE, rowAt(notify, R.id.rv_notify, 1).findViewById(R.id.ll_feedback).getVisibility());
        // the course points line may come first, and a detail keeps the colons after the first
        View first = rowAt(notify, R.id.rv_notify, 2);
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_course_points).getVisibility());
        assertTrue(CourseJobTest.texts(first).contains("2026-12-08 10：30"));

        feedback.findViewById(R.id.ll_course_points).performClick();
        Activity points = follow(hub);
        assertTrue(points instanceof CoursePointsActivity);
        // The content held <p>认识<b>中央C</b></p>, and the page text contains 认识中央C, so the markup is
        // rendered rather than shown.
        assertTrue(AppHost.texts(points).toString().contains("认识中央C"));
        points.finish();

        feedback.findViewById(R.id.tv_feedback_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("意见反馈", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        // Submitting the empty dialog only shows a toast. The dialog is opened and fetched again
        // before the real submit.
        ask.findViewById(R.id.btn_determine).performClick();
        pass(800);
        assertTrue(ShadowToast.showedToast("请输入反馈内容"));
        feedback.findViewById(R.id.tv_feedback_btn).performClick();
        ask = ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.edit)).setText("孩子回家弹给我们听了");
        ask.findViewById(R.id.btn_determine).performClick();
        pass(800);

        assertTrue(ShadowToast.showedToast("成功"));
        // After a successful submit, the row shows the text in place of the button, and the store
        // row done holds it as parents_comment.
        assertEquals("孩子回家弹给我们听了", text(feedback, R.id.tv_feedback_content));
        assertEquals(View.GONE, feedback.findViewById(R.id.tv_feedback_btn).getVisibility());
        assertEquals("孩子回家弹给我们听了", done.get("parents_comment").getAsString());
    }

    @Test
    public void classHoursTheirConsumptionAndTheContract() throws Exception {
        String child = parentWithCourses("13930012103", "陈三三", 10, "301");
        // Three lessons. The four hour values fit remaining = total + given − consumed: 10 + 2 − 3
        // = 9.
        lesson(child, true, "2", "class_hour", "2");
        lesson(child, true, "2");
        lesson(child, true, "1");
        Activity hub = hub("13930012103");
        View hours = tab(hub, R.id.rb_class_time_inquiry, "ClassTimeInquiryFragmen");
        assertEquals("1", text(hours, R.id.tv_contract_name));
        assertEquals(Arrays.asList("10堂", "2堂", "9堂", "3堂"), Arrays.asList(text(hours, R.id.tv_sum_hour), text(hours, R.id.tv_give_hour),
                text(hours, R.id.tv_remain_hour), text(hours, R.id.tv_consume_hour)));

        hours.findViewById(R.id.tv_see_class_detail).performClick();
        Activity detail = follow(hub);
        assertTrue(detail instanceof ConsumptionDetailsActivity);
        View page = detail.getWindow().getDecorView();
        assertEquals("3课时", text(page, R.id.tv_consume_hour));
        // The detail lists 2 entries and 3 hours in all for the three seeded lessons.
        assertEquals(2, count(page, R.id.rv_consumption_details));
        View first = rowAt(page, R.id.rv_consumption_details, 0);
        // The expected date is built from the current month, so the assertion holds whichever day
        // the test runs.
        assertEquals(Arrays.asList("陈三三", LocalDate.now().withDayOfMonth(1).toString(), "00:00"),
                Arrays.asList(text(first, R.id.tv_student_name), text(first, R.id.tv_date), text(first, R.id.tv_time)));

        detail.findViewById(R.id.tv_see_contract_list).performClick();
        Activity contracts = follow(detail);
        assertTrue(contracts instanceof ElectronicContractActivity);
        View contract = rowAt(contracts.getWindow().getDecorView(), R.id.rv_electronic_contract, 0);
        assertEquals("钢琴 10课时", text(contract, R.id.tv_deduction_contract));
        contract.performClick();
        Activity web = follow(contracts);
        assertTrue(web instanceof WebActive);
        String url = shadowOf((WebView) web.findViewById(R.id.wv_webview)).getLastLoadedUrl();
        // The contract row loads the PDF URL into the WebView. Fetching it must give a body
        // starting with %PDF-, the PDF file signature.
        assertEquals("http://media.example/media/contract1.pdf", url);
        assertTrue(MeJobTest.get(url).startsWith("%PDF-"));
    }

    @Test
    public void completedAndUpcomingClassesOfAMonth() throws Exception {
        String child = parentWithCourses("13930012104", "陈四四", 10, "301");
        // This month gets two finished lessons and one upcoming. Day 15 of last month gets
        // another, which shows only after the month is changed.
        lesson(child, true, "2", "teacher_comment", "很好");
        // Day 1 at 00:01 keeps this lesson inside the current month whatever today is.
        lesson(child, true, "0", "type", "3", "class_time", LocalDate.now().withDayOfMonth(1) + " 00:01");
        lesson(child, false, "", "course_content", "<p>双手配合</p>");
        LocalDate before = LocalDate.now().minusMonths(1);
        lesson(child, true, "1", "class_time", before.withDayOfMonth(15) + " 10:00");
        Activity hub = hub("13930012104");
        View course = tab(hub, R.id.rb_my_course, "MyCourseFragment");
        assertEquals("阳光幼儿园 东校区", text(course, R.id.tv_school_name));

        // The current month shows two completed lessons and leaves out last month's.
        assertEquals(2, count(course, R.id.rv_completed_course));
        View absent = rowAt(course, R.id.rv_completed_course, 0);
        assertEquals("缺席", text(absent, R.id.tv_leave));
        assertEquals(View.VISIBLE, absent.findViewById(R.id.iv_audition_course_tag).getVisibility());
        assertEquals(View.VISIBLE, rowAt(course, R.id.rv_completed_course, 1).findViewById(R.id.ll_signed).getVisibility());
        ((ViewPager) course.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Upcoming lessons are on page 1 of the view pager, so the pager is moved there and given
        // time to lay out.
        pass(500);
        View upcoming = rowAt(course, R.id.rv_waiting_for_class, 0);
        assertEquals("未签到", text(upcoming, R.id.class_state));
        upcoming.findViewById(R.id.ll_course_points).performClick();
        Activity points = follow(hub);
        assertTrue(points instanceof CoursePointsActivity);
        assertTrue(AppHost.texts(points).toString().contains("双手配合"));

        // The toolbar's right icon opens the date picker. Picking last month leaves one completed
        // lesson, shown as 请假, and none upcoming.
        hub.findViewById(R.id.iv_toolbar_right).performClick();
        CourseJobTest.pickDate(before.getYear(), before.getMonthValue(), 1);
        pass(1000);
        assertEquals(1, count(course, R.id.rv_completed_course));
        assertEquals("请假", text(rowAt(course, R.id.rv_completed_course, 0), R.id.tv_leave));
        assertEquals(0, count(course, R.id.rv_waiting_for_class));
    }

    @Test
    public void aCompletedClassIsCommentedAndItsHomeworkHandedIn() throws Exception {
        String child = parentWithCourses("13930012105", "陈五五", 10, "301");
        JsonObject done = lesson(child, true, "2", "teacher_comment", "节奏很稳", "homework", "练习《小星星》");
        Activity hub = hub("13930012105");
        View course = tab(hub, R.id.rb_my_course, "MyCourseFragment");
        // Tapping row 0 of the completed list opens that lesson's detail.
        ActivityJobTest.tap(course.findViewById(R.id.rv_completed_course), 0);
        Activity detail = follow(hub);
        assertTrue(detail instanceof CourseDetailActivity);
        assertEquals("已签到", MeJobTest.text(detail, R.id.class_state));
        assertEquals("节奏很稳", MeJobTest.text(detail, R.id.tv_teacher_comment));
        assertEquals("练习《小星星》", MeJobTest.text(detail, R.id.tv_homework));

        // The parent-comment tab shows the edit box. Submitting writes parents_comment onto the
        // store row done.
        detail.findViewById(R.id.tv_tab_parent_comment).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.et_comment_back).getVisibility());
        AppHost.type(detail, R.id.et_comment_back, "谢谢林老师");
        detail.findViewById(R.id.tv_submit).performClick();
        pass(800);
        assertTrue(ShadowToast.showedToast("成功"));
        assertEquals("谢谢林老师", done.get("parents_comment").getAsString());

        // The three permissions are granted first, and tv_photo then starts IMAGE_CAPTURE for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        detail.findViewById(R.id.tv_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "homework.png");
        Files.copy(new File("stubs/server/media/cover3.png").toPath(), photo.toPath());
        // The camera result carries a file URI for a copy of cover3.png. Receiving it opens the
        // post editor, and sending uploads through the same path as a gallery post.
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity editor = follow(detail);
        assertTrue(editor instanceof PublishedActive);
        AppHost.type(editor, R.id.ed_msg, "今天的钢琴作业");
        PublishJobTest.send(editor);
        JsonObject post = PublishJobTest.lastPost();
        assertEquals("今天的钢琴作业", post.get("content").getAsString());
        assertEquals(1, post.getAsJsonArray("images").size());
    }

    @Test
    public void leaveIsAskedForAnUpcomingClass() throws Exception {
        String child = parentWithCourses("13930012106", "陈六六", 10, "301");
        // One upcoming lesson, which the leave tab lists.
        JsonObject next = lesson(child, false, "");
        Activity hub = hub("13930012106");
        View leave = tab(hub, R.id.rb_leave, "LeaveFragment");
        assertEquals(1, count(leave, R.id.rv_leave));
        assertEquals("陈六六", text(rowAt(leave, R.id.rv_leave, 0), R.id.tv_student_name));
        rowAt(leave, R.id.rv_leave, 0).findViewById(R.id.tv_leave).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("操作无法撤回", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        // Confirming the dialog titled 操作无法撤回 asks for leave.
        ask.findViewById(R.id.btn_determine).performClick();
        pass(1000);

        assertTrue(ShadowToast.showedToast("请假申请成功"));
        // The lesson leaves the leave list and, below, the upcoming courses.
        assertEquals(0, count(leave, R.id.rv_leave));
        // The same store row next now has is_sign "1".
        assertEquals("1", next.get("is_sign").getAsString());
        View course = tab(hub, R.id.rb_my_course, "MyCourseFragment");
        assertEquals(0, count(course, R.id.rv_waiting_for_class));
        // The leave tab is shown again, and its tv_toolbar_right then opens the leave records.
        hub.findViewById(R.id.rb_leave).performClick();
        pass(500);
        hub.findViewById(R.id.tv_toolbar_right).performClick();
        Activity records = follow(hub);
        assertTrue(records instanceof LeaveRecordActivity);
        View record = rowAt(records.getWindow().getDecorView(), R.id.rv_leave_record, 0);
        // A request the parent made shows the parent as handler and is still waiting.
        assertEquals(Arrays.asList("陈六六", "家长", "待处理"), Arrays.asList(text(record, R.id.tv_student_name),
                text(record, R.id.tv_handle_people), text(record, R.id.tv_handle_status)));
    }

    @Test
    public void leaveRecordsOfAMonthShowHowTheSchoolHandledThem() throws Exception {
        String child = parentWithCourses("13930012107", "陈七七", 10, "301");
        LocalDate before = LocalDate.now().minusMonths(1);
        // A lesson on day 3 of last month has a leave row the day before, already handled, with a
        // make-up class on day 20.
        JsonObject missed = lesson(child, true, "1", "class_time", before.withDayOfMonth(3) + " 10:00");
        row("course_leaves", "class_id", missed.get("id").getAsString(), "type", "2", "time", before.withDayOfMonth(2) + " 09:00",
                "leave_handle_status", "2", "leave_class_time", before.withDayOfMonth(20) + " 10:00", "leave_teacher", "林老师", "leave_address", "203教室");
        Activity hub = hub("13930012107");
        tab(hub, R.id.rb_leave, "LeaveFragment");
        hub.findViewById(R.id.tv_toolbar_right).performClick();
        Activity records = follow(hub);
        View page = records.getWindow().getDecorView();
        // The records open on the current month, which has none.
        assertEquals(0, count(page, R.id.rv_leave_record));

        records.findViewById(R.id.ll_select_date).performClick();
        CourseJobTest.pickDate(before.getYear(), before.getMonthValue(), 1);
        pass(1000);
        View record = rowAt(page, R.id.rv_leave_record, 0);
        // The handler reads 老师, and the make-up time is the leave row's leave_class_time.
        assertEquals(Arrays.asList("老师", "已处理", "补课", before.withDayOfMonth(20) + " 10:00"), Arrays.asList(text(record, R.id.tv_handle_people),
                text(record, R.id.tv_handle_status), text(record, R.id.tv_handle_result), text(record, R.id.tv_make_up_class_time)));
    }

    @Test
    public void myBranchSchoolsPageShowsItsPostsAndCallsIt() throws Exception {
        parentWithCourses("13930012108", "陈八八", 10, "301", "302");
        Activity hub = hub("13930012108");
        View school = tab(hub, R.id.rb_my_school, "MySchoolFragment");
        // Name, address and phone of school 301, the first chosen.
        assertEquals(Arrays.asList("阳光幼儿园 东校区", "上海市浦东新区阳光路1号", "02155550101"), Arrays.asList(text(school, R.id.tv_school_name),
                text(school, R.id.tv_school_address), text(school, R.id.tv_connect_tel_num)));
        // Its posts arrive after the header, so the text check waits 1000 ms.
        pass(1000);
        assertTrue(CourseJobTest.texts(school).contains("阳光幼儿园开放日，欢迎家长来参观"));
        school.findViewById(R.id.ll_select_school).performClick();
        choose("阳光幼儿园 西校区");
        pass(1000);
        assertEquals(Arrays.asList("上海市长宁区阳光路9号", "02155550102"), Arrays.asList(text(school, R.id.tv_school_address),
                text(school, R.id.tv_connect_tel_num)));
        // School 302 has an address and phone but no posts, so the empty frame and its tip show.
        assertEquals(View.VISIBLE, school.findViewById(R.id.frame_not_one).getVisibility());
        assertEquals("分校暂无信息", text(school, R.id.tv_tips));
        school.findViewById(R.id.ll_select_school).performClick();
        choose("阳光幼儿园 东校区");
        pass(1000);
        // Choosing 301 again hides the frame and loads its posts once more.
        assertEquals(View.GONE, school.findViewById(R.id.frame_not_one).getVisibility());
        assertTrue(CourseJobTest.texts(school).contains("阳光幼儿园开放日，欢迎家长来参观"));

        school.findViewById(R.id.tv_connect_us).performClick();
        // Without CALL_PHONE, the first tap must not start a call.
        assertTrue(!Intent.ACTION_CALL.equals(shadowOf(hub).getNextStartedActivity().getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        school.findViewById(R.id.tv_connect_us).performClick();
        // After the grant, the second tap dials the school chosen last, 301.
        Intent call = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02155550101", call.getDataString());
    }

    @Test
    public void theClassRulesOpenFromMySchool() throws Exception {
        parentWithCourses("13930012109", "陈九九", 10, "301");
        Activity hub = hub("13930012109");
        tab(hub, R.id.rb_my_school, "MySchoolFragment");
        // On the my-school tab, the toolbar's right text reads 上课须知 and opens ClassRolesActivity.
        assertEquals("上课须知", MeJobTest.text(hub, R.id.tv_toolbar_right));
        hub.findViewById(R.id.tv_toolbar_right).performClick();
        Activity rules = follow(hub);
        assertTrue(rules instanceof ClassRolesActivity);
        List<String> texts = AppHost.texts(rules);
        assertTrue(texts.contains("上课须知"));
        // The joined texts serve as the failure message, so a missing rule shows what the page
        // held.
        assertTrue(texts.toString(), texts.toString().contains("请按时到校上课"));
    }
}
