/*
 * Robolectric tests of the revisit notice flow: picking receivers, filling the content screen,
 * sending, and the checks each screen applies first. Activities are not really launched; each step
 * reads the Intent an activity started, opens the target with TestSupport.open, and hands the
 * target's result back with receiveResult, so the order is open, act, read result, deliver result.
 * Every test starts a freshly seeded server and logs the doctor in, and created() reads the
 * server's visits list to see exactly which visits a send added.
 */
package com.soltebex.njglyyBoneSurgery_doctor;

import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.Patient;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity.VisitContactActivity;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.ContactGroup;
import com.soltebex.njglyyBoneSurgery_doctor.visit.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import static com.soltebex.njglyyBoneSurgery_doctor.TestSupport.*;
import static com.soltebex.njglyyBoneSurgery_doctor.VisitTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sending a revisit notice. */
@RunWith(RobolectricTestRunner.class)
public class VisitNoticeTest {
    /**
     * Expected answers as created() prints them, quotes stripped; it begins with the space that
     * created() puts between date and answers. The two tags tapped in fill appear as the options
     * of one question and the typed message as the text answer of the other.
     */
    private static final String ANSWERS = " [{type:2,quest_id:12,options:[{answer:121},{answer:123}]},{type:3,quest_id:11,options:[{answer:请空腹来}]}]";

    @Before
    public void setUp() throws Exception {
        startServer();
        loginDoctor();
    }

    private static VisitContentActivity content(Intent in, String message) {
        VisitContentActivity v = open(VisitContentActivity.class, in);
        // The tags come from a server request, so the test waits until all four are shown before
        // typing the message.
        waitFor(() -> ((ViewGroup) v.findViewById(R.id.flowlayout)).getChildCount() == 4);
        ((TextView) v.findViewById(R.id.tv_message)).setText(message);
        return v;
    }

    /**
     * Opens the content screen from the notify screen, taps tags 0 and 2, sets the date to 15
     * January of next year through the date dialog, saves, and delivers the result back. It
     * returns the date string expected in the created visits; next year keeps the date clear of
     * the past-date check that contentRules exercises.
     */
    private static String fill(VisitNotifyActivity n) {
        click(n, R.id.ll_content);
        Intent in = shadowOf(n).getNextStartedActivity();
        VisitContentActivity v = content(in, "请空腹来");
        ViewGroup tags = v.findViewById(R.id.flowlayout), box = (ViewGroup) tags.getParent();
        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        // The fifth child of the tags' parent opens the date dialog and the sixth saves; the tests
        // rely on this child order.
        box.getChildAt(4).performClick();
        // The dialog's content view holds the picker layout: its second child contains the year,
        // month and day NumberPickers in that order, and its third child confirms.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1, i = 0;
        // i++ steps through pickers 0, 1 and 2, setting year, month 1 and day 15.
        for (int value : new int[]{year, 1, 15}) ((NumberPicker) ((ViewGroup) picker.getChildAt(1)).getChildAt(i++)).setValue(value);
        picker.getChildAt(2).performClick();
        box.getChildAt(5).performClick();
        shadowOf(n).receiveResult(in, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
        // Month and day are written with leading zeros, as the server stores the date the app
        // sends, for example 2031-01-15 when run in 2030.
        return year + "-01-15";
    }

    private static List<String> created() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : server.state().getAsJsonArray("visits")) {
            JsonObject v = e.getAsJsonObject();
            // Only visits with visit_id above 8 are kept, which this test treats as the ones a
            // send added; removing quotes lets a row compare as plain text, such as 2001 followed
            // by date and answers.
            if (v.get("visit_id").getAsInt() > 8) out.add((v.get("patient_uid") + " " + v.get("date") + " " + v.get("answers")).replace("\"", ""));
        }
        return out;
    }

    @Test
    public void sendToReceivers() {
        VisitActivity a = open(VisitActivity.class, null);
        click(a, R.id.iv_right);
        Intent notice = shadowOf(a).getNextStartedActivity();
        VisitNotifyActivity n = open(VisitNotifyActivity.class, notice);
        click(n, R.id.ll_receiver);
        Intent pick = shadowOf(n).getNextStartedActivity();
        VisitContactActivity c = open(VisitContactActivity.class, pick);
        ExpandableListView list = c.findViewById(R.id.elv_contact);
        waitFor(() -> list.getExpandableListAdapter() != null);
        // The group view is built fresh from the adapter, so the test relies on its select icon
        // acting on the adapter's data rather than on an on-screen row.
        list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.iv_group_select).performClick();
        list.expandGroup(1);
        list.performItemClick(list, 3, 0); // the row of 赵丽, second in 腰椎术后
        // Three receivers: the two members of the first group selected as a whole plus the one
        // contact tapped.
        assertEquals("完成(3)", text(c, R.id.tv_right));
        click(c, R.id.tv_right);
        shadowOf(n).receiveResult(pick, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("张三、李梅等3人", text(n, R.id.tv_receivers));

        String date = fill(n);
        click(n, R.id.tv_right);
        waitForToast("发送成功");
        // One visit per receiver, in the order the patients were sent; create.jsp gives them
        // consecutive ids in that order.
        assertEquals(Arrays.asList("2001 " + date + ANSWERS, "2002 " + date + ANSWERS, "2004 " + date + ANSWERS), created());

        shadowOf(a).receiveResult(notice, shadowOf(n).getResultCode(), null);
        // Delivering the notify screen's result makes the visit list reload; the three seeded
        // unconfirmed rows plus the three new ones give 6.
        waitFor(() -> arrangement(a, 0).getAdapter().getCount() == 6);
        // query.jsp reverses the stored order, so the three new visits come first, newest first.
        assertEquals(Arrays.asList("赵丽 未确认", "李梅 未确认", "张三 未确认"), rows(arrangement(a, 0)).subList(0, 3));
    }

    @Test
    public void fixedReceiverAndMissingParts() {
        VisitNotifyActivity n = open(VisitNotifyActivity.class, null);
        fill(n);
        click(n, R.id.tv_right);
        // Read without waiting: the check is expected to run before any request is sent.
        assertEquals("请选择接收人和内容", lastToast());

        Patient p = new Gson().fromJson("{patient_uid:2003,patient_name:王强}", Patient.class);
        n = open(VisitNotifyActivity.class, intent(VisitNotifyActivity.class).putExtra("style", 2).putExtra("key_1", p));
        assertEquals("王强", text(n, R.id.tv_receivers));
        // Cleared so the next assertion cannot pass on the toast left by the first attempt.
        ShadowToast.reset();
        click(n, R.id.tv_right);
        assertEquals("请选择接收人和内容", lastToast());
        click(n, R.id.ll_receiver);
        // Style 2 with a patient fixes the receiver, so tapping the receiver row starts no picker.
        assertNull(shadowOf(n).getNextStartedActivity());

        String date = fill(n);
        click(n, R.id.tv_right);
        waitForToast("发送成功");
        // One visit only, proving the two rejected sends created nothing.
        assertEquals(Arrays.asList("2003 " + date + ANSWERS), created());
    }

    @Test
    public void contentRules() {
        // Each case is message, whether a tag is tapped, the date extra, and the toast expected on
        // save; the third uses a date in the past.
        Object[][] cases = {{"", false, null, "请填写复诊留言!"}, {"来", false, null, "请选择复诊内容!"},
                {"来", true, "2020-01-01", "不能选择过去的时间！"}};
        for (Object[] c : cases) {
            VisitContentActivity v = content(intent(VisitContentActivity.class).putExtra("date", (String) c[2]), (String) c[0]);
            ViewGroup tags = v.findViewById(R.id.flowlayout), box = (ViewGroup) tags.getParent();
            if ((Boolean) c[1]) tags.getChildAt(1).performClick();
            box.getChildAt(5).performClick();
            assertEquals(c[3], lastToast());
        }

        // With requests failing, the screen cannot load its tags, so the preselected positions in
        // po have nothing to mark.
        offline(true);
        VisitContentActivity v = open(VisitContentActivity.class, intent(VisitContentActivity.class)
                .putExtra("po", new HashSet<>(Arrays.asList(0, 2))).putExtra("msg", "来").putExtra("date", "2099-01-01"));
        // Nothing observable changes when the load fails, so the test just lets a second pass.
        pause();
        offline(false);
        ((ViewGroup) v.findViewById(R.id.flowlayout).getParent()).getChildAt(5).performClick();
        // The save still reports that no content is chosen, and the screen stays open.
        assertEquals("请选择复诊内容!", lastToast());
        assertFalse(v.isFinishing());
    }

    @Test
    public void pickerTakesAGroupWithoutContacts() {
        // The first group has no contact field at all, while the second has one checked contact.
        List<ContactGroup> groups = new Gson().fromJson("[{group_name:新分组},{group_name:膝关节置换,contact:[{patient_uid:2001,patient_name:张三,checked:true}]}]",
                new TypeToken<List<ContactGroup>>() {}.getType());
        VisitContactActivity c = open(VisitContactActivity.class, intent(VisitContactActivity.class).putExtra("list", (ArrayList<ContactGroup>) groups));
        ExpandableListView list = c.findViewById(R.id.elv_contact);
        // The group holding a checked contact opens expanded, and the counter counts that contact.
        assertTrue(list.isGroupExpanded(1));
        assertEquals("完成(1)", text(c, R.id.tv_right));
        list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.iv_group_select).performClick();
        click(c, R.id.tv_right);
        // Selecting the contact-less group throws nothing, and the result still carries a single
        // entry.
        assertEquals(1, ((List<?>) shadowOf(c).getResultIntent().getSerializableExtra("list")).size());
    }

    @Test
    public void backWithChanges() {
        // Each case is message, date extra, and whether back should ask before leaving; with
        // neither set the screen finishes at once.
        Object[][] cases = {{"", null, false}, {"来", null, true}, {"", "2030-01-01", true}};
        for (Object[] c : cases) {
            VisitContentActivity v = content(intent(VisitContentActivity.class).putExtra("date", (String) c[1]), (String) c[0]);
            v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(!(Boolean) c[2], v.isFinishing());
            if ((Boolean) c[2]) {
                assertEquals("复诊内容尚未保存，确定退出吗？", answer());
                // Waiting because finishing after the dialog's button may run through the main
                // looper.
                waitFor(v::isFinishing);
            }
        }
    }
}
