/*
 * Checks, through Robolectric, the rules the course screens rest on: the date wheels' day limits
 * and year ranges, the date padding behind the month strings, a school's class-hour sums, the
 * detail screen of each class state, and the refusals for leave, comments, a missing branch school
 * and non-parents. Each test builds rows in the stubbed store with helpers of the other job tests,
 * opens screens through AppHost and reads the views back. logOut runs after every test, so the
 * next test starts with no user signed in.
 */
package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.CourseJobTest.lesson;
import static com.galdavik.mychild.CourseJobTest.parentWithCourses;
import static com.galdavik.mychild.MeJobTest.row;
import static com.galdavik.mychild.SchoolJobTest.count;
import static com.galdavik.mychild.SchoolJobTest.hub;
import static com.galdavik.mychild.SchoolJobTest.rowAt;
import static com.galdavik.mychild.SchoolJobTest.tab;
import static com.galdavik.mychild.SchoolJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.lib.wheelview.DateUtils;
import com.galdavik.lib.wheelview.WheelRangeMain;
import com.galdavik.mychild.activity.course.CourseDetailActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;

/** The rules the course jobs rest on: the date wheels, class-hour sums, a class's states, refusals. */
@RunWith(RobolectricTestRunner.class)
public class CourseRulesTest {

    @After
    public void logOut() {
        // UserManage is a singleton that outlives a test, so both the login and its list of user
        // beans are reset here.
        UserManage.instance().outLogin();
        UserManage.instance().getUserBeanList().clear();
    }

    /**
     * The result type is inferred from the caller. An id missing from the popup gives null.
     */
    private static NumberPicker wheel(View popup, int id) {
        return popup.findViewById(id);
    }

    /** Turns a wheel as a finger does: the wheel tells its listener. */
    private static void turn(NumberPicker wheel, int value) {
        // The old value must be read before setValue, because the listener is given both the old
        // and the new value.
        int old = wheel.getValue();
        wheel.setValue(value);
        // NumberPicker.setValue does not notify its OnValueChangeListener. The listener the wheels
        // registered is therefore taken from Robolectric's shadow and called by hand, which is
        // what makes WheelRangeMain recompute the days.
        org.robolectric.Shadows.shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    @Test
    public void theDateWheelsKeepTheDaysOfTheMonthAndTheYearRange() {
        // The layout is inflated with no parent. WheelRangeMain then finds its year, month and day
        // wheels inside it.
        View popup = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.show_range_popup_window, null);
        WheelRangeMain wheels = new WheelRangeMain(popup, true);
        // The month argument is zero-based: 0 reads back as 01 in getDate. The month wheel, by
        // contrast, is turned with 2 for February below.
        wheels.initDateTimePicker(2024, 0, 31, 8, 5);
        assertEquals("2024-01-31 08:05", wheels.getDate());
        // A wheel set built with only the time flag ends its years at 2100.
        assertEquals(2100, wheel(popup, R.id.year).getMaxValue());

        // turning the month to February of a leap year leaves 29 days: the 31st falls back to the last one
        turn(wheel(popup, R.id.month), 2);
        // February 2024 has 29 days, so the 31st set above is clamped to 29 rather than rolling
        // into March.
        assertEquals(29, wheel(popup, R.id.day).getMaxValue());
        assertEquals("2024-02-29 08:05", wheels.getDate());
        // In 2023, February has 28 days, so the 29th is clamped once more, to the 28th.
        turn(wheel(popup, R.id.year), 2023);
        assertEquals("2023-02-28 08:05", wheels.getDate());

        // a birthday's wheel stops at this year, and a wheel without time gives the day alone
        WheelRangeMain birthday = new WheelRangeMain(popup, false, WheelRangeMain.RANGE_UNTIL_THIS_YEAR);
        // The year 2100 lies past this range's end, so it is clamped to the current year. Month 3
        // is April, which has 30 days, so the day is kept.
        birthday.initDateTimePicker(2100, 3, 30, 0, 0);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), wheel(popup, R.id.year).getMaxValue());
        // A wheel set built with false drops the time part: no hour or minute follows the day.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-04-30", birthday.getDate());

        // the month the course screens send is the first seven characters of the padded date
        assertEquals("2019-05-07 08:30", DateUtils.formateStringH("2019-5-7 8:30", "yyyy-MM-dd HH:mm"));
        assertEquals("2019-05", DateUtils.formateStringH("2019-05-07 08:30", "yyyy-MM-dd HH:mm").substring(0, 7));
        // Text that does not parse as a date comes back unchanged rather than raising.
        assertEquals("未填写", DateUtils.formateStringH("未填写", "yyyy-MM-dd HH:mm"));
    }

    @Test
    public void onlySignedClassesOfTheSchoolUseUpItsHours() throws Exception {
        // The child gets contracts at schools 301, 301 and 302. The lessons below mix sign values,
        // schools and class hours.
        String child = parentWithCourses("13930012201", "算一算", 10, "301", "301", "302");
        // Only the two lessons with sign value 2 at school 301 use up hours: class_hour 2 here
        // plus 1 for the next lesson gives the 3 consumed. The 0 and 1 lessons, the unsigned one
        // and the one at 302 add nothing.
        lesson(child, true, "2", "class_hour", "2");
        lesson(child, true, "2");
        lesson(child, true, "0");
        lesson(child, true, "1");
        lesson(child, false, "");
        lesson(child, true, "2", "school_id", "302", "class_hour", "2");
        // Blanks the electronic copy of the contract the store finds for this child. The contract
        // list below uses it to show the refusal.
        MeJobTest.store().find("course_contracts", "student_id", child).addProperty("contract_view_url", "");
        Activity hub = hub("13930012201");
        // The fragment tag is matched exactly as the app spells it.
        View hours = tab(hub, R.id.rb_class_time_inquiry, "ClassTimeInquiryFragmen");

        // This shows the same 2 as the number of the school's contracts listed further down.
        assertEquals("2", text(hours, R.id.tv_contract_name));
        // The hour sums are total, given, remaining and consumed. Remaining 21 equals 20 + 4 − 3.
        assertEquals(Arrays.asList("20堂", "4堂", "21堂", "3堂"), Arrays.asList(text(hours, R.id.tv_sum_hour), text(hours, R.id.tv_give_hour),
                text(hours, R.id.tv_remain_hour), text(hours, R.id.tv_consume_hour)));
        hours.findViewById(R.id.tv_see_class_detail).performClick();
        Activity consumption = follow(hub);
        View detail = consumption.getWindow().getDecorView();
        // The consumption screen repeats the same four numbers as the hub, with a different unit
        // suffix.
        assertEquals(Arrays.asList("20课时", "4课时", "21课时", "3课时"), Arrays.asList(text(detail, R.id.tv_sum_hour), text(detail, R.id.tv_give_hour),
                text(detail, R.id.tv_remain_hour), text(detail, R.id.tv_consume_hour)));
        // One consumption row is shown for each of the two counted lessons.
        assertEquals(2, count(detail, R.id.rv_consumption_details));
        // The rows are compared as a set, so the test does not depend on the order the list sorts
        // them in.
        assertEquals(new java.util.HashSet<>(Arrays.asList("1", "2")), new java.util.HashSet<>(Arrays.asList(
                text(rowAt(detail, R.id.rv_consumption_details, 0), R.id.tv_consume_hour), text(rowAt(detail, R.id.rv_consumption_details, 1), R.id.tv_consume_hour))));

        // the school's two contracts; one has no electronic copy
        consumption.findViewById(R.id.tv_see_contract_list).performClick();
        Activity contracts = follow(consumption);
        assertEquals(2, count(contracts.getWindow().getDecorView(), R.id.rv_electronic_contract));
        // The first row is the contract whose copy was blanked, so a toast is shown instead of a
        // viewer.
        rowAt(contracts.getWindow().getDecorView(), R.id.rv_electronic_contract, 0).performClick();
        assertTrue(ShadowToast.showedToast("没有电子合约"));
        // No activity was queued, which shows the tap opened nothing.
        assertEquals(null, org.robolectric.Shadows.shadowOf(contracts).getNextStartedActivity());
    }

    @Test
    public void aClassMissedOrAskedOffShowsNoCommentsAndTheMakeUpArrangement() throws Exception {
        String child = parentWithCourses("13930012202", "缺一课", 10, "301");
        // A sign value of 0 is the absent state. The empty teacher comment keeps any stored
        // comment from showing.
        JsonObject absent = lesson(child, true, "0", "teacher_comment", "");
        JsonObject off = lesson(child, true, "1");
        // A leave row with handle status 2 carries the make-up time, teacher and address that the
        // detail screen shows.
        row("course_leaves", "class_id", off.get("id").getAsString(), "type", "1", "time", "2026-12-01 08:00", "leave_handle_status", "2",
                "leave_class_time", "2026-12-30 10:00", "leave_teacher", "周老师", "leave_address", "203教室");
        JsonObject pending = lesson(child, true, "1");
        // The same kind of leave, but with handle status 0, leaves the make-up class unarranged.
        row("course_leaves", "class_id", pending.get("id").getAsString(), "type", "1", "time", "2026-12-01 08:00", "leave_handle_status", "0");
        // The hub is opened only to sign the parent in; its activity is not used.
        hub("13930012202");

        Activity detail = open(absent, "已缺席");
        // For an absent class, both the teacher-comment block and the make-up block are hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_teacher_comment).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_make_up_class).getVisibility());
        detail = open(off, "已请假");
        assertEquals("安排补课", MeJobTest.text(detail, R.id.tv_make_up_class_arrange));
        assertEquals(Arrays.asList("2026-12-30 10:00", "周老师", "203教室"), Arrays.asList(MeJobTest.text(detail, R.id.tv_make_up_class_time),
                MeJobTest.text(detail, R.id.tv_make_up_class_teacher), MeJobTest.text(detail, R.id.tv_make_up_class_address)));
        detail = open(pending, "已请假");
        assertEquals("尚未安排", MeJobTest.text(detail, R.id.tv_make_up_class_arrange));
        // An unarranged make-up hides its time row and shows only the arrangement text.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_make_up_class_time).getVisibility());

        // a class that was not signed for takes no comment
        detail.findViewById(R.id.tv_tab_parent_comment).performClick();
        // The comment is typed into the parent-comment tab opened just above. Submitting it
        // exercises the rule that a class not signed for takes no comment.
        AppHost.type(detail, R.id.et_comment_back, "请假了");
        detail.findViewById(R.id.tv_submit).performClick();
        // The wait gives the submit's request time to finish before the toast is checked.
        pass(800);
        assertTrue(ShadowToast.showedToast("该课程未签到，不能评价"));
        // lesson returns the stored row itself, so reading it shows that the refused comment never
        // reached the store.
        assertEquals("", pending.get("parents_comment").getAsString());
    }

    /** The detail screen of a class, as a row of 已上课 opens it. */
    private static Activity open(JsonObject lesson, String state) throws Exception {
        // course_id comes from the lesson row and school_id is 301, matching the schools these
        // tests give parentWithCourses.
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
                .putExtra("course_id", lesson.get("id").getAsString()).putExtra("school_id", "301");
        Activity detail = AppHost.launch(CourseDetailActivity.class, intent);
        // The screen loads the class's state after it starts, so the state text is read only after
        // this wait.
        pass(500);
        assertEquals(state, MeJobTest.text(detail, R.id.class_state));
        return detail;
    }

    @Test
    public void leaveIsRefusedOnceTheClassHasBegun() throws Exception {
        String child = parentWithCourses("13930012203", "迟到了", 10, "301");
        // An unsigned lesson is the only one the leave tab lists. Its empty sign value is checked
        // again at the end.
        JsonObject next = lesson(child, false, "");
        Activity hub = hub("13930012203");
        View leave = tab(hub, R.id.rb_leave, "LeaveFragment");
        assertEquals(1, count(leave, R.id.rv_leave));
        // The class time is moved 40 days back after the list has already shown the row. The start
        // check therefore happens at submit time, not when the list is built.
        next.addProperty("class_time", LocalDate.now().minusDays(40) + " 10:00");
        rowAt(leave, R.id.rv_leave, 0).findViewById(R.id.tv_leave).performClick();
        // Asking for leave goes through a confirmation dialog, and the confirm button is what
        // sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_determine).performClick();
        pass(800);

        assertTrue(ShadowToast.showedToast("该课程已开始，不能请假"));
        // The sign value stays empty and no leave row exists, so the refusal changed nothing in
        // the store.
        assertEquals("", next.get("is_sign").getAsString());
        assertEquals(null, MeJobTest.store().find("course_leaves", "class_id", next.get("id").getAsString()));
    }

    @Test
    public void aParentWithoutABranchSchoolIsAskedToChooseOne() throws Exception {
        // No school ids are given, so the parent has no branch school of their own.
        parentWithCourses("13930012204", "没学校", 10);
        // A reservation at campus 301 is stored for this parent as well.
        row("course_reservations", "mobile", "13930012204", "parent_name", "没学校", "campus_id", "301", "time", "2026-12-01 09:00");
        String student = MeJobTest.store().find("course_students", "mobile", "13930012204").get("id").getAsString();
        // a contract with a school that has since closed: the parent has courses but no branch school
        row("course_contracts", "student_id", student, "school_id", "399").addProperty("hours", 5);
        Activity hub = hub("13930012204");
        View hours = tab(hub, R.id.rb_class_time_inquiry, "ClassTimeInquiryFragmen");
        // The hours tab asks for a branch school as soon as it opens.
        assertTrue(ShadowToast.showedToast("请选择分校"));
        hours.findViewById(R.id.ll_select_school).performClick();
        Dialog none = ShadowDialog.getLatestDialog();
        // The school chooser still opens, but with no school to list it only shows its no-schools
        // message.
        assertEquals("暂无分校", ((TextView) none.findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void myCoursesIsForParentsOnly() throws Exception {
        MeJobTest.user("13930012205", "一位老师");
        // Role 2 turns the user into a non-parent for the app.
        MeJobTest.store().find("users", "mobile", "13930012205").addProperty("role", "2");
        Activity index = MeJobTest.me("13930012205");
        index.findViewById(R.id.relative_course).performClick();
        pass(500);
        assertTrue(ShadowToast.showedToast("仅对家长开放"));
        // The refusal is only a toast: no course screen was started.
        assertEquals(null, org.robolectric.Shadows.shadowOf(index).getNextStartedActivity());
    }
}
