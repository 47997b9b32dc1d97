/*
 * Tests questionnaires: the list split into unanswered and answered tabs, the web result page of
 * an answered one, and sending a questionnaire. Sending requires receivers, picked through the
 * contact screen or fixed by the timeline extras, and a theme. The assertions on sending read the
 * visits the server stores: newVisits lists those added after the first eight. openSend waits for
 * the send screen's loading dialog to close before any interaction.
 */
package com.soltebex.njglyyBoneSurgery_doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.ViewHolder;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.Patient;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity.QuestionnaireActivity;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity.QuestionnaireDetailActivity;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity.SendQuestionnaireActivity;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity.VisitContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static com.soltebex.njglyyBoneSurgery_doctor.TestSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Questionnaires, their result page, and sending one. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {
    /**
     * Toast shown when sending without both receivers and a theme.
     */
    private static final String NO_CHOICE = "请选择接收人和内容";

    @Before
    public void setUp() throws Exception {
        startServer();
        loginDoctor();
    }

    /**
     * The list inside the pager fragment at index i; its view must already exist.
     */
    private static ListView tab(QuestionnaireActivity a, int i) {
        ViewPager pager = a.findViewById(R.id.viewpage_admin);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.lv_questionnair);
    }

    /**
     * Renders every adapter row with no recycled view and reads text fields 4 and 5 from the
     * ViewHolder stored in the row's tag.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewHolder h = (ViewHolder) list.getAdapter().getView(i, null, list).getTag();
            out.add(h.mTextView_4.getText() + " " + h.mTextView_5.getText());
        }
        return out;
    }

    /**
     * Visits after the first eight in the server state, each written as
     * patient_uid/survey_id/isconfirmed.
     */
    private static String newVisits() {
        List<String> out = new ArrayList<>();
        List<JsonElement> all = server.state().getAsJsonArray("visits").asList();
        for (JsonElement e : all.subList(8, all.size()))
            out.add(e.getAsJsonObject().get("patient_uid").getAsString() + "/" + e.getAsJsonObject().get("survey_id") + "/"
                    + e.getAsJsonObject().get("isconfirmed"));
        return out.toString();
    }

    private static SendQuestionnaireActivity openSend(Intent intent) {
        SendQuestionnaireActivity send = open(SendQuestionnaireActivity.class, intent);
        // The latest dialog is taken right after the screen is built, so it is the loading dialog,
        // and the wait ends when it hides.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        return send;
    }

    private static void send(SendQuestionnaireActivity send) {
        send.findViewById(R.id.tv_right).performClick();
    }

    /**
     * Opens the theme picker, clicks item which and checks the shown title.
     */
    private static void chooseTheme(SendQuestionnaireActivity send, int which, String title) {
        send.findViewById(R.id.addq_theme).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        assertEquals(title, ((TextView) send.findViewById(R.id.tv_theme)).getText().toString());
    }

    @Test
    public void questionnairesSplitAndAnsweredOneOpensItsResultPage() throws Exception {
        QuestionnaireActivity a = open(QuestionnaireActivity.class, null);
        // Questionnaires load asynchronously. Tab 0 gets the two unanswered ones and tab 1 the
        // answered one.
        waitFor(() -> tab(a, 0).getAdapter().getCount() == 2 && tab(a, 1).getAdapter().getCount() == 1);
        assertEquals("[答卷人：李梅 发卷时间：2026-11-01 08:00:00, 答卷人：张三 发卷时间：2026-06-01 08:00:00]", rows(tab(a, 0)).toString());
        assertEquals("[答卷人：张三 答卷时间：2024-12-03 20:15:00]", rows(tab(a, 1)).toString());

        // The unanswered one only shows a toast. The answered one opens the detail screen, whose
        // WebView loads the result page for id 8.
        shadowOf(tab(a, 0)).performItemClick(0);
        assertEquals("已答卷的问卷随访才能查看详情!", lastToast());
        shadowOf(tab(a, 1)).performItemClick(0);
        Intent next = shadowOf(a).getNextStartedActivity();
        WebView web = open(QuestionnaireDetailActivity.class, next).findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://web.questionnaire.example/section/1058/pages/result.jsp?from=app&id=8", url);
        // The loaded URL is fetched and the page checked for the recorded answers.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), UTF_8);
            assertTrue(page, page.contains("目前疼痛程度</b><br>轻度疼痛") && page.contains("其他不适</b><br>夜间膝盖发僵"));
        }
    }

    @Test
    public void sendToChosenReceiversShowsThemInTheList() {
        QuestionnaireActivity list = open(QuestionnaireActivity.class, null);
        waitFor(() -> tab(list, 0).getAdapter().getCount() == 2);
        list.findViewById(R.id.iv_right).performClick();
        Intent toSend = shadowOf(list).getNextStartedActivity();
        SendQuestionnaireActivity send = openSend(toSend);
        TextView receivers = send.findViewById(R.id.tv_receivers);
        // Each pick is a code and the expected receiver text. "c" plus n ticks child n in group 0,
        // and "g" plus n ticks the whole group n. Selections add up: after two names the text
        // becomes the names plus a total count, here 3.
        String[][] picks = {{"c0", "张三"}, {"c1", "张三、李梅"}, {"g1", "张三、李梅等3人"}};
        for (String[] pick : picks) {
            send.findViewById(R.id.addq_receiver).performClick();
            Intent toContacts = shadowOf(send).getNextStartedActivity();
            VisitContactActivity c = open(VisitContactActivity.class, toContacts);
            waitFor(() -> c.contactAdapter != null);
            ExpandableListView lv = c.findViewById(R.id.elv_contact);
            // The second character of the code is a single digit that gives the row index.
            int n = pick[0].charAt(1) - '0';
            View row = pick[0].charAt(0) == 'g' ? c.contactAdapter.getGroupView(n, false, null, lv)
                    : c.contactAdapter.getChildView(0, n, false, null, lv);
            row.findViewById(pick[0].charAt(0) == 'g' ? R.id.iv_group_select : R.id.iv_child_select).performClick();
            c.findViewById(R.id.tv_right).performClick();
            // The contact screen's result is delivered back, and the receiver text updates from
            // it.
            shadowOf(send).receiveResult(toContacts, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
            assertEquals(pick[1], receivers.getText().toString());
        }
        // Receivers alone are not enough; without a theme the same toast appears.
        send(send);
        assertEquals(NO_CHOICE, lastToast());
        chooseTheme(send, 1, "生活质量问卷");
        send(send);
        waitForToast("发送成功");
        // One unconfirmed visit per selected patient, all with survey_id 3 for the second theme.
        assertEquals("[2001/3/0, 2002/3/0, 2004/3/0]", newVisits());
        assertTrue(send.isFinishing());
        shadowOf(list).receiveResult(toSend, shadowOf(send).getResultCode(), null);
        // The list reloads after the send result and shows the three new unanswered questionnaires
        // on top of the earlier two.
        waitFor(() -> tab(list, 0).getAdapter().getCount() == 5);
    }

    @Test
    public void sendingNeedsReceiversAndThemes() {
        // Removing index 2 before index 1 keeps the indices from shifting. After the removal the
        // picker reports that there are no themes.
        server.state().getAsJsonArray("surveys").remove(2);
        server.state().getAsJsonArray("surveys").remove(1);
        SendQuestionnaireActivity send = openSend(null);
        send(send);
        assertEquals(NO_CHOICE, lastToast());
        send.findViewById(R.id.addq_theme).performClick();
        assertEquals("暂无问卷主题", lastToast());
    }

    @Test
    public void fromATimelineTheReceiverIsFixed() {
        Patient p = new Gson().fromJson("{\"patient_uid\":\"2003\",\"patient_name\":\"王强\"}", Patient.class);
        // Style 2 with a patient extra fixes the receiver to that patient; tapping the receiver
        // row then starts nothing.
        Intent intent = new Intent().putExtra("style", 2).putExtra("key_1", p);
        SendQuestionnaireActivity send = openSend(intent);
        assertEquals("王强", ((TextView) send.findViewById(R.id.tv_receivers)).getText().toString());
        send.findViewById(R.id.addq_receiver).performClick();
        assertNull(shadowOf(send).getNextStartedActivity());
        chooseTheme(send, 0, "术后康复问卷");
        send(send);
        waitForToast("发送成功");
        // The first theme produces survey_id 2 for patient 2003.
        assertEquals("[2003/2/0]", newVisits());
    }
}
