package com.galdavik.mychild;

import static com.galdavik.mychild.AppHost.follow;
import static com.galdavik.mychild.AppHost.pass;
import static com.galdavik.mychild.AppHost.type;
import static com.galdavik.mychild.MeJobTest.row;
import static com.galdavik.mychild.MeJobTest.store;
import static com.galdavik.mychild.MeJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.galdavik.lib.manage.UserManage;
import com.galdavik.mychild.activity.CourseActivity;
import com.galdavik.mychild.activity.RegisteredActive;
import com.galdavik.mychild.activity.course.CourseReservationActivity;
import com.galdavik.mychild.activity.course.LoginReserveActivity;
import com.galdavik.mychild.activity.course.ReservationRecordActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/** 我的 › 我的课程 for a parent with courses (by logging in and by signing up), with reservations or with neither; booking a trial class. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobTest {

    /**
     * UserManage is a singleton that outlives each Robolectric test, so its login and saved
     * accounts are cleared here; otherwise the next test would start logged in as this test's
     * parent.
     */
    @After
    public void logOut() {
        UserManage.instance().outLogin();
        UserManage.instance().getUserBeanList().clear();
    }

    /** A parent of this test's own whose child has a contract of the given hours at each of the campuses; the child's id. */
    static String parentWithCourses(String mobile, String child, int hours, String... campuses) throws Exception {
        // The parent account must exist before its child; the child's short name drops the first
        // character of the full name, so "课小一" gives "小一", and an empty child name makes substring
        // throw.
        MeJobTest.user(mobile, "课程家长");
        String student = row("course_students", "mobile", mobile, "realname", child, "name", child.substring(1),
                "birthday", "2020-01-01", "sex", "1", "photourl", "").get("id").getAsString();
        // One contract is made per campus given, so a call with no campuses leaves the child
        // without contracts. Hours go in as numbers through addProperty rather than as strings, so
        // hours 10 yields the meal name "钢琴 10课时" and the number 10.
        for (String campus : campuses) {
            JsonObject c = row("course_contracts", "student_id", student, "school_id", campus, "set_meal_name", "钢琴 " + hours + "课时",
                    "createtime", "2026-09-01", "end_time", "2027-08-31", "contract_view_url", "http://media.example/media/contract1.pdf");
            c.addProperty("hours", hours);
            c.addProperty("give_hours", 2);
        }
        return student;
    }

    /** A class of the child at campus 301 this month: on its first day (done) or its last (to come). */
    static JsonObject lesson(String student, boolean done, String sign, String... fields) throws Exception {
        // The class time is built from the machine's current month, so it stays inside "this
        // month" whenever the test runs. In a 30-day month, done gives day 01 at 00:00 and
        // otherwise day 30 at 23:59; LocalDate prints as yyyy-MM-dd before the time is appended.
        LocalDate today = LocalDate.now();
        String time = done ? today.withDayOfMonth(1) + " 00:00" : today.withDayOfMonth(today.lengthOfMonth()) + " 23:59";
        JsonObject c = row("course_classes", "student_id", student, "school_id", "301", "class_time", time, "course_name", "钢琴启蒙",
                "teacher", "林老师", "address", "201教室", "type", "1", "class_hour", "1", "course_content", "<p>音阶</p>",
                "is_sign", sign, "homework", "", "teacher_comment", "", "parents_comment", "");
        // The extra fields are name/value pairs that override the defaults above, for example
        // ("homework", "练习"); an odd count makes the last fields[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            c.addProperty(fields[i], fields[i + 1]);
        }
        return c;
    }

    /** Logs in and taps 我的 › 我的课程; the screen it opens. */
    static Activity myCourses(String mobile) throws Exception {
        return MeJobTest.tap(MeJobTest.me(mobile), R.id.relative_course);
    }

    /** Picks an item of the list dialog the screen shows (MaterialDialog). */
    static void choose(String item) {
        // Idling the main looper before reading the dialog gives its RecyclerView a layout pass,
        // so its rows exist as children. Only rows that are laid out are searched, and they must
        // match the whole text exactly through List.contains; a miss fails with every text in the
        // list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.findViewById(com.afollestad.materialdialogs.R.id.md_contentRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(item)) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in " + texts(list));
    }

    /** Turns the wheels of the date popup the screen shows and confirms. */
    static void pickDate(int year, int month, int day) {
        // Takes the popup most recently shown in the application and sets the year, month and day
        // wheels directly. Tapping img_ensure hands the date to the screen, which does its own
        // checks, as the future-date case in the booking test shows.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) popup.findViewById(R.id.year)).setValue(year);
        ((NumberPicker) popup.findViewById(R.id.month)).setValue(month);
        ((NumberPicker) popup.findViewById(R.id.day)).setValue(day);
        popup.findViewById(R.id.img_ensure).performClick();
    }

    /**
     * Unlike AppHost.texts, this keeps empty texts, and it tests visibility only on TextViews
     * themselves. It still descends into hidden groups, so a visible TextView inside a GONE layout
     * is listed.
     */
    static List<String> texts(View view) {
        List<String> out = new java.util.ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The same index screen is tapped three times while records are added between taps. No records
     * opens the booking form, a reservation opens the records, and a contract with hours opens the
     * course screen even though a reservation exists.
     */
    @Test
    public void myCoursesOpensTheScreenThatFitsTheParent() throws Exception {
        MeJobTest.user("13930012001", "课程家长");
        Activity index = MeJobTest.me("13930012001");
        assertTrue(MeJobTest.tap(index, R.id.relative_course) instanceof CourseReservationActivity);

        row("course_reservations", "mobile", "13930012001", "parent_name", "课程家长", "campus_id", "301", "time", "2026-12-01 09:00");
        assertTrue(MeJobTest.tap(index, R.id.relative_course) instanceof ReservationRecordActivity);

        String student = row("course_students", "mobile", "13930012001", "realname", "课小一").get("id").getAsString();
        // Hours are added as a number after the row is made, as in parentWithCourses.
        row("course_contracts", "student_id", student, "school_id", "301").addProperty("hours", 10);
        assertTrue(MeJobTest.tap(index, R.id.relative_course) instanceof CourseActivity);
    }

    @Test
    public void aRegisteredParentLogsInToBookATrialClass() throws Exception {
        // The account exists beforehand, so the registration screen is expected to find the number
        // taken. Focus moves off the account field, and after a second of passing time a dialog is
        // expected whose tv_login_dialog button leads to the reserve-login screen.
        MeJobTest.user("13930012010", "试课家长");
        AccountJobTest.openLogin().finish();
        Activity index = AccountJobTest.index;
        index.findViewById(R.id.rb_my).performClick();
        pass(800);
        Activity reg = MeJobTest.tap(index, R.id.relative_course);
        assertTrue(reg instanceof RegisteredActive);
        reg.findViewById(R.id.edit_account).requestFocus();
        type(reg, R.id.edit_account, "13930012010");
        reg.findViewById(R.id.edit_msg_code).requestFocus();
        pass(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_dialog).performClick();
        Activity login = follow(reg);
        assertTrue(login instanceof LoginReserveActivity);
        assertEquals("13930012010", text(login, R.id.edit_account));

        // A wrong password is tried first, so the error toast is checked before the accepted
        // password "old-pass" logs the parent in and opens the booking form.
        type(login, R.id.edit_pwd, "wrong-pass");
        login.findViewById(R.id.btn_login).performClick();
        pass(1000);
        assertTrue(ShadowToast.showedToast("账号或密码错误"));
        type(login, R.id.edit_pwd, "old-pass");
        login.findViewById(R.id.btn_login).performClick();
        pass(1500);

        assertTrue(UserManage.instance().isLogin());
        assertTrue(ShadowToast.showedToast("当前是家长身份"));
        assertTrue(follow(login) instanceof CourseReservationActivity);
    }

    @Test
    public void aNewNumberSignsUpAndIsLoggedInToBookATrialClass() throws Exception {
        AccountJobTest.openLogin().finish();
        Activity index = AccountJobTest.index;
        index.findViewById(R.id.rb_my).performClick();
        pass(800);
        Activity reg = MeJobTest.tap(index, R.id.relative_course);
        assertTrue(AppHost.texts(reg).contains("预约试上"));
        reg.findViewById(R.id.edit_account).requestFocus();
        type(reg, R.id.edit_account, "13930012011");
        reg.findViewById(R.id.edit_msg_code).requestFocus();
        pass(1000);
        reg.findViewById(R.id.btn_get_code).performClick();
        pass(1000);
        type(reg, R.id.edit_msg_code, store().lastSms("13930012011"));
        type(reg, R.id.edit_pwd, "abc12345");
        type(reg, R.id.edit_pwd_ensure, "abc12345");
        ((android.widget.CheckBox) reg.findViewById(R.id.rb_is_accept_service_agreement)).setChecked(true);
        reg.findViewById(R.id.btn_reg).performClick();
        pass(2000);

        assertTrue(UserManage.instance().isLogin());
        assertEquals("13930012011", UserManage.instance().getUserInfoBean().getAccount());
        assertTrue(reg.isFinishing());
        assertTrue(follow(reg) instanceof CourseReservationActivity);
    }

    @Test
    public void aTrialClassIsBookedAndShowsInMyReservations() throws Exception {
        // Submitting in stages checks the form's order of checks: parent name, then area, then
        // province, then school. Province and school each refuse to open until the choice before
        // them is made.
        MeJobTest.user("13930012020", "新家长");
        Activity form = myCourses("13930012020");
        assertTrue(form instanceof CourseReservationActivity);
        assertEquals("13930012020", text(form, R.id.et_parent_phone));
        form.findViewById(R.id.tv_submit).performClick();
        assertTrue(ShadowToast.showedToast("请输入家长姓名"));
        type(form, R.id.et_parent_name, "新家长");
        form.findViewById(R.id.tv_submit).performClick();
        assertTrue(ShadowToast.showedToast("请选择区域"));
        form.findViewById(R.id.ll_province).performClick();
        assertTrue(ShadowToast.showedToast("请先选择区域"));

        form.findViewById(R.id.ll_district).performClick();
        pass(800);
        choose("华东区");
        form.findViewById(R.id.tv_submit).performClick();
        assertTrue(ShadowToast.showedToast("请选择省市"));
        form.findViewById(R.id.ll_school).performClick();
        assertTrue(ShadowToast.showedToast("请先选择省市"));
        form.findViewById(R.id.ll_province).performClick();
        pass(800);
        choose("上海市");
        form.findViewById(R.id.tv_submit).performClick();
        assertTrue(ShadowToast.showedToast("请选择学校"));
        form.findViewById(R.id.ll_school).performClick();
        pass(800);
        choose("阳光幼儿园 西校区");
        // another area drops the city and school chosen in the one before
        form.findViewById(R.id.ll_district).performClick();
        pass(800);
        choose("华南区");
        assertEquals("", text(form, R.id.tv_province));
        assertEquals("", text(form, R.id.tv_school));
        form.findViewById(R.id.ll_district).performClick();
        pass(800);
        choose("华东区");
        form.findViewById(R.id.ll_province).performClick();
        pass(800);
        choose("上海市");
        form.findViewById(R.id.ll_school).performClick();
        pass(800);
        choose("阳光幼儿园 西校区");
        type(form, R.id.et_child_name, "新宝");
        form.findViewById(R.id.ll_child_sex).performClick();
        choose("女");
        // A birthday in the future is refused with a toast and leaves the field empty, while an
        // earlier date is kept; startsWith allows for text after the date.
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        form.findViewById(R.id.ll_child_birthday).performClick();
        pickDate(tomorrow.getYear(), tomorrow.getMonthValue(), tomorrow.getDayOfMonth());
        assertTrue(ShadowToast.showedToast("当前时间选择有误"));
        assertEquals("", text(form, R.id.tv_child_birthday));
        form.findViewById(R.id.ll_child_birthday).performClick();
        pickDate(2021, 2, 28);
        assertTrue(text(form, R.id.tv_child_birthday).startsWith("2021-02-28"));
        form.findViewById(R.id.tv_submit).performClick();
        pass(1000);

        assertTrue(ShadowToast.showedToast("成功"));
        assertTrue(form.isFinishing());
        JsonObject booked = store().find("course_reservations", "mobile", "13930012020");
        assertEquals("302", booked.get("campus_id").getAsString());
        assertEquals("2", booked.get("c_sex").getAsString());
        Activity records = follow(form);
        assertTrue(records instanceof ReservationRecordActivity);
        assertEquals(java.util.Arrays.asList("阳光幼儿园 西校区", "新宝", "新家长", "等待排课"), reservation(records, 0));
    }

    @Test
    public void myTrialReservationsListAndBookAnother() throws Exception {
        MeJobTest.user("13930012030", "两次预约");
        row("course_reservations", "mobile", "13930012030", "parent_name", "两次预约", "children_name", "", "campus_id", "301", "time", "2026-11-01 09:00");
        row("course_reservations", "mobile", "13930012030", "parent_name", "两次预约", "children_name", "小二", "campus_id", "303", "time", "2026-11-20 09:00");
        Activity records = myCourses("13930012030");
        assertTrue(records instanceof ReservationRecordActivity);

        // Row 0 holds the reservation with the later time at campus 303, so the rows are expected
        // newest first. An empty children_name is shown as "未填写".
        assertEquals(java.util.Arrays.asList("阳光幼儿园 西湖校区", "小二", "两次预约", "等待排课"), reservation(records, 0));
        assertEquals(java.util.Arrays.asList("阳光幼儿园 东校区", "未填写", "两次预约", "等待排课"), reservation(records, 1));
        assertEquals(View.VISIBLE, records.findViewById(R.id.btn_continue_book).getVisibility());
        records.findViewById(R.id.btn_continue_book).performClick();
        assertTrue(follow(records) instanceof CourseReservationActivity);
    }

    /** A reservation row: school, child, parent, state. */
    static List<String> reservation(Activity records, int position) {
        // findViewByPosition returns a row only if it is laid out on screen, so asking for a
        // position beyond those makes the next findViewById throw NullPointerException.
        View row = ((RecyclerView) records.findViewById(R.id.rv_reservation_record)).getLayoutManager().findViewByPosition(position);
        List<String> out = new java.util.ArrayList<>();
        for (int id : new int[]{R.id.tv_reservation_school, R.id.tv_reservation_student, R.id.tv_reservation_parent, R.id.tv_reservation_state}) {
            out.add(((android.widget.TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }
}
