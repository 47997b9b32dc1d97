/*
 * Robolectric tests of the visit screens: contact groups with chat previews and unread counts, the
 * two arrangement pages, chat, and the revisit detail with its confirm step. Chat messages are
 * injected with EMClient.push before or while a screen is open, and the server's seeded visits
 * fill the arrangement pages. The static helpers here (text, click, intent, arrangement, rows,
 * answer) are also imported by VisitNoticeTest, so a change to them affects both classes.
 */
package com.soltebex.njglyyBoneSurgery_doctor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.*;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.ViewHolder;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model.Questionnaire;
import com.soltebex.njglyyBoneSurgery_doctor.visit.activity.*;
import com.soltebex.njglyyBoneSurgery_doctor.visit.adapter.QuestionnaireAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.visit.frament.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.*;

import static com.soltebex.njglyyBoneSurgery_doctor.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Visits, chat and revisit detail. */
@RunWith(RobolectricTestRunner.class)
public class VisitTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        loginDoctor();
        // Chat is set up only after the doctor's session has been saved by loginDoctor.
        CustomApplication.getInstance().initChat();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String shown(View row, int id) {
        TextView v = row.findViewById(id);
        // 0 is View.VISIBLE; hidden views show as "-", so the expected lists tell a hidden view
        // from an empty one, and the leading space is why every expected entry starts with one.
        return " " + (v.getVisibility() == 0 ? v.getText() : "-");
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    private static String line(ListView list, int i) {
        // Assumes the chat adapter's row view is itself a TextView.
        return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
    }

    static ListView arrangement(Activity a, int page) {
        ViewPager pager = a.findViewById(R.id.viewpage_myarrangement);
        // Relies on getItem returning the fragment already in the pager; a fragment without a view
        // would make getView() null and this line throw a NullPointerException.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.lv_questionnair);
    }

    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with no view to reuse and read through the ViewHolder kept in its
            // tag.
            ViewHolder h = (ViewHolder) list.getAdapter().getView(i, null, list).getTag();
            out.add(h.mTextView_4.getText() + " " + h.mTextView_5.getText());
        }
        return out;
    }

    static String answer() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is tapped first; the dialog's message stays readable afterwards, so
        // the tests can both answer and check the question.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void contactsAndArrangements() {
        EMClient.getInstance().push("txby_2002", "膝盖还疼");
        // 101 messages from one contact: the expected list below shows that child's badge as 99
        // and the last text as the 101st message, while its group total reads 101.
        for (int i = 0; i <= 100; i++) EMClient.getInstance().push("txby_2004", "消息" + i);
        VisitActivity a = open(VisitActivity.class, null);
        ExpandableListView list = a.findViewById(R.id.elv_contacts);
        waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        List<String> seen = new ArrayList<>();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            View row = ad.getGroupView(g, false, null, list);
            seen.add(shown(row, R.id.tv_group_name) + shown(row, R.id.tv_group_count));
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                row = ad.getChildView(g, c, false, null, list);
                seen.add(shown(row, R.id.tv_name) + shown(row, R.id.tv_message) + shown(row, R.id.unread));
            }
        }
        // A group with no unread messages shows "-" for its count, and a contact with no chat
        // history shows a fixed text with its badge hidden.
        assertEquals(Arrays.asList(" 膝关节置换 1", " 张三 未查到聊天记录 -", " 李梅 膝盖还疼 1", " 腰椎术后 101",
                " 张三 未查到聊天记录 -", " 赵丽 消息100 99", " 骨折随访 -", " 王强 未查到聊天记录 -"), seen);
        assertTrue(ShadowLog.getLogsForTag("aaaa").isEmpty());

        list.expandGroup(0);
        // With only group 0 expanded, flat positions run group 0, its first child, its second
        // child, so 2 opens chat with that group's second contact.
        list.performItemClick(list, 2, 0);
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        assertEquals("李梅", text(c.get(), R.id.tv_title));
        // Destroyed before moving on, so the chat screen does not outlive this check.
        c.destroy();

        click(a, R.id.radio1);
        waitFor(() -> arrangement(a, 1).getAdapter().getCount() > 0);
        // Page 0 lists three seeded rows newest first, and page 1 the two arrived ones.
        assertEquals(Arrays.asList("赵丽 没法来", "李梅 已确认", "张三 未确认"), rows(arrangement(a, 0)));
        assertEquals(Arrays.asList("王强 已到达", "张三 已到达"), rows(arrangement(a, 1)));

        List<Questionnaire> two = new Gson().fromJson("[{user_name:张三,isconfirmed:0},{user_name:李梅,isconfirmed:2}]",
                new TypeToken<List<Questionnaire>>() {}.getType());
        QuestionnaireAdapter adapter = new QuestionnaireAdapter(a, two);
        // Row 0's view is reused for row 1: a status of 2 must leave the status text empty rather
        // than keep row 0's text.
        View row = adapter.getView(1, adapter.getView(0, null, arrangement(a, 0)), arrangement(a, 0));
        assertEquals("", ((ViewHolder) row.getTag()).mTextView_5.getText().toString());
    }

    @Test
    public void arrangementsSurviveAnEarlyAnswerAndRecreation() {
        ActivityController<VisitActivity> c = Robolectric.buildActivity(VisitActivity.class).create();
        ((RadioGroup) c.get().findViewById(R.id.radioGroup)).check(R.id.radio1);
        c.start();
        pause(); // the visits arrive before the screen is laid out, so before the pages have views
        c.resume().visible();
        waitFor(() -> arrangement(c.get(), 1).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("王强 已到达", "张三 已到达"), rows(arrangement(c.get(), 1)));

        c.recreate();
        VisitActivity a = c.get();
        int tabs = 0;
        // Exactly two fragments of these types after recreate, so recreation does not add fresh
        // copies beside the restored ones.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof ContactsFragment || f instanceof MyArrangementFragment) tabs++;
        assertEquals(2, tabs);
        ViewPager pager = a.findViewById(R.id.viewpage_myarrangement);
        // The restored page needs both its view and its reloaded rows before they can be read.
        waitFor(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView() != null
                && arrangement(a, 1).getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("王强 已到达", "张三 已到达"), rows(arrangement(a, 1)));
    }

    @Test
    public void chatShowsSendsMarksRead() {
        EMClient chat = EMClient.getInstance();
        chat.push("txby_2002", "医生您好");
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent(ChatActivity.class).putExtra("userId", "txby_2002")).setup();
        EMConversation conv = chat.chatManager().getConversation("txby_2002");
        // The message pushed before opening counts as read once the chat screen is set up.
        assertEquals(0, conv.getUnreadMsgCount());
        chat.push("txby_2002", "好的");
        ((TextView) c.get().findViewById(R.id.et_chat_message)).setText("下周来复查");
        click(c.get(), R.id.btn_chat_send);
        ListView list = c.get().findViewById(R.id.lv_chat_messages);
        int n = list.getCount();
        // The last three rows, whatever earlier history the list holds: the earlier message, the
        // one pushed while open, and the one just sent.
        assertEquals("医生您好 好的 下周来复查", line(list, n - 3) + " " + line(list, n - 2) + " " + line(list, n - 1));
        assertEquals("下周来复查", conv.getLastMessage().getBody().getMessage());
        // The message pushed while the screen was open is marked read as well.
        assertEquals(0, conv.getUnreadMsgCount());
        c.destroy();
    }

    @Test
    public void detailAndConfirm() {
        VisitActivity a = open(VisitActivity.class, null);
        click(a, R.id.radio1);
        waitFor(() -> arrangement(a, 0).getAdapter().getCount() == 3);
        // Rows are newest first, so index 2 is the first stored visit, the one that visits.get(0)
        // reads below.
        shadowOf(arrangement(a, 0)).performItemClick(2);
        Intent intent = shadowOf(a).getNextStartedActivity();
        VisitDetailActivity d = open(VisitDetailActivity.class, intent);
        ViewGroup tags = d.findViewById(R.id.id_flowlayout);
        waitFor(() -> tags.getChildCount() == 2);
        assertEquals("2027-01-20 请带上出院小结 拍片复查 功能评估", text(d, R.id.tv_time) + " " + text(d, R.id.tv_message) + " "
                + ((TextView) tags.getChildAt(0)).getText() + " " + ((TextView) tags.getChildAt(1)).getText());

        click(d, R.id.btn_confirm);
        assertEquals("是否确认复诊", answer());
        waitFor(d::isFinishing);
        // 3 is the state the confirm step sends; modify.jsp also stamps reconfirmed_time for 3 and
        // 4.
        assertEquals(3, server.state().getAsJsonArray("visits").get(0).getAsJsonObject().get("isconfirmed").getAsInt());
        shadowOf(a).receiveResult(intent, shadowOf(d).getResultCode(), null);
        waitFor(() -> arrangement(a, 1).getAdapter().getCount() == 3);
        // The confirmed visit joins page 1 as its third row, after the two seeded arrived ones.
        assertEquals("张三 已到达", rows(arrangement(a, 1)).get(2));
    }

    @Test
    public void arrivedHidesConfirm() {
        for (int state = 0; state < 6; state++) {
            // Visit 1 is opened with each state from 0 to 5; the detail screen takes its state
            // from key_2 rather than from the server.
            VisitDetailActivity d = open(VisitDetailActivity.class, intent(VisitDetailActivity.class).putExtra("key_1", 1).putExtra("key_2", state));
            // A non-empty time shows the visit's details have loaded before the button is checked.
            waitFor(() -> !text(d, R.id.tv_time).isEmpty());
            // Confirm is hidden only for states 3 and 4, the same states for which the server
            // records a reconfirm time.
            assertEquals(state == 3 || state == 4, d.findViewById(R.id.btn_confirm).getVisibility() == View.GONE);
        }
    }
}
