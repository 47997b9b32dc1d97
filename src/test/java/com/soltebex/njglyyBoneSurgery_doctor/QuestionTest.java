/*
 * Tests the online Q&A screens. The question list loads newest first in pages of 20 and supports
 * pull-to-refresh. Asking a question checks its title and content. The detail screen validates
 * replies before posting them. Rows are read by binding fresh view holders rather than scrolling
 * to them. The main looper clock is advanced with idle, and offline/pause from TestSupport make a
 * load fail before it is retried. Server state is changed directly through quests() to create
 * extra questions.
 */
package com.soltebex.njglyyBoneSurgery_doctor;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soltebex.njglyyBoneSurgery_doctor.question.activity.AskQuestionActivity;
import com.soltebex.njglyyBoneSurgery_doctor.question.activity.QuestionActivity;
import com.soltebex.njglyyBoneSurgery_doctor.question.activity.QuestionDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;

import static com.soltebex.njglyyBoneSurgery_doctor.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Online Q&A list with refresh and paging, asking, replies. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        loginDoctor();
    }

    /**
     * Moves the main looper's clock forward one second and runs every task that falls due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the first child of the swipe layout whose kind matches: a RecyclerView when list is
     * true, otherwise another view.
     */
    private static View child(QuestionActivity a, boolean list) {
        ViewGroup swipe = a.findViewById(R.id.swipe_refresh);
        for (int i = 0; ; i++) if (swipe.getChildAt(i) instanceof RecyclerView == list) return swipe.getChildAt(i);
    }

    private static RecyclerView list(QuestionActivity a) {
        return (RecyclerView) child(a, true);
    }

    /**
     * Creates a holder of view type 0 and binds it to pos, so any adapter position can be read
     * even if it is not laid out on screen.
     */
    private static String row(RecyclerView rv, int pos, int id) {
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, pos);
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Idles before and after waiting for the row count, so that pending posts and animations
     * settle before the test uses the list.
     */
    private static QuestionActivity openList(int rows) {
        QuestionActivity a = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        idle();
        waitFor(() -> list(a).getAdapter().getItemCount() == rows);
        idle();
        return a;
    }

    private static JsonArray quests() {
        return server.state().getAsJsonArray("quests");
    }

    /**
     * Deep-copies the first question, so every other field stays the same and only id and title
     * ("问题" followed by the id) change.
     */
    private static void addQuest(int id) {
        JsonObject q = quests().get(0).getAsJsonObject().deepCopy();
        q.addProperty("id", id);
        q.addProperty("title", "问题" + id);
        quests().add(q);
    }

    /**
     * Sends a single-pointer touch at x=100 with the given action and y.
     */
    private static void touch(View v, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
    }

    @Test
    public void listsNewestFirstRefreshesAndLoadsPagesOf20() throws Exception {
        // Adding ids 4 to 25 gives 22 new questions, 25 in total. The first page holds 20 of them,
        // and the highest id is on top.
        for (int id = 4; id <= 25; id++) addQuest(id);
        QuestionActivity a = openList(20);
        RecyclerView rv = list(a);
        assertEquals("问题25", row(rv, 0, R.id.ci_title));
        // These fields come from the copied question, so every added row shows the same user, time
        // and content.
        assertEquals("张三 2026-10-05 09:30:00 膝关节置换术后多久可以下地走路？",
                row(rv, 0, R.id.ci_username) + " " + row(rv, 0, R.id.ci_time) + " " + row(rv, 0, R.id.ci_content));

        addQuest(26);
        View swipe = a.findViewById(R.id.swipe_refresh);
        // A drag from y=10 down to 650 in steps of 100 is long enough to start a pull-to-refresh.
        touch(swipe, MotionEvent.ACTION_DOWN, 10);
        for (int y = 50; y <= 650; y += 100) touch(swipe, MotionEvent.ACTION_MOVE, y);
        touch(swipe, MotionEvent.ACTION_UP, 650);
        idle();
        // The spinner view's onAnimationEnd is called by reflection, so the refresh that follows
        // the spinner's show animation goes ahead under Robolectric.
        Method spinnerShown = View.class.getDeclaredMethod("onAnimationEnd");
        spinnerShown.setAccessible(true);
        spinnerShown.invoke(child(a, false));
        waitFor(() -> "问题26".equals(row(rv, 0, R.id.ci_title)));
        idle();
        // The refresh reloads only the first page, so the count stays at 20 with the new question
        // on top.
        assertEquals(20, rv.getAdapter().getItemCount());

        // The first load-more runs offline and fails. Scrolling up and back to the end triggers it
        // again once the app is online.
        offline(true);
        rv.scrollBy(0, 100000);
        pause();
        offline(false);
        rv.scrollBy(0, -500);
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 26);
        // 26 rows in total: page one holds ids 26 to 7, so position 20 is id 6, and the last row
        // is the oldest original question.
        assertEquals("问题6 术后多久可以下地", row(rv, 20, R.id.ci_title) + " " + row(rv, 25, R.id.ci_title));
        idle();
        // The second page had fewer than 20 rows, and after it another scroll to the end adds
        // nothing, even though a new question now exists.
        addQuest(0);
        rv.scrollBy(0, -500);
        rv.scrollBy(0, 100000);
        pause();
        assertEquals(26, rv.getAdapter().getItemCount());
    }

    @Test
    public void aReplyIsListedAfterTheDetailFailedToLoad() {
        // The detail screen loads while offline, so its replies fail to load. The reply is
        // submitted after going back online, and the list then shows it.
        QuestionActivity list = openList(3);
        list(list).findViewHolderForAdapterPosition(1).itemView.performClick();
        offline(true);
        QuestionDetailActivity d = Robolectric.buildActivity(QuestionDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        pause();
        offline(false);
        ((EditText) d.findViewById(R.id.reply)).setText("注意休息");
        d.findViewById(R.id.submit).performClick();
        ListView replies = d.findViewById(R.id.question_list);
        waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 4);
    }

    @Test
    public void askChecksLengthsAndTheNewQuestionIsListed() {
        QuestionActivity list = openList(3);
        list.findViewById(R.id.iv_right).performClick();
        Intent toAsk = shadowOf(list).getNextStartedActivity();
        AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class, toAsk).setup().get();
        // Each case is title, content and expected toast. " ab  " still fails, so the title is
        // trimmed before its length is checked.
        String[][] cases = {{"ab", "内容足够长", "标题至少3个字符"}, {" ab  ", "内容足够长", "标题至少3个字符"},
                {"标题三", "ab", "内容至少3个字符"}, {"膝盖积液", "术后膝盖积液要抽吗", "提交成功"}};
        for (String[] c : cases) {
            ((EditText) ask.findViewById(R.id.question_title)).setText(c[0]);
            ((EditText) ask.findViewById(R.id.question_content)).setText(c[1]);
            ask.findViewById(R.id.tv_right).performClick();
            waitForToast(c[2]);
        }
        // Index 3 is the newly posted question; it carries the logged-in doctor's name as
        // user_name.
        JsonObject q = quests().get(3).getAsJsonObject();
        assertEquals("膝盖积液/术后膝盖积液要抽吗/王医生", q.get("title").getAsString() + "/" + q.get("content").getAsString()
                + "/" + q.get("user_name").getAsString());
        // Only the result code is passed back, and that is enough for the list to reload and show
        // the new question first.
        shadowOf(list).receiveResult(toAsk, shadowOf(ask).getResultCode(), null);
        waitFor(() -> list(list).getAdapter().getItemCount() == 4);
        assertEquals("膝盖积液", row(list(list), 0, R.id.ci_title));
    }

    @Test
    public void detailShowsRepliesAndChecksTheReply() {
        QuestionActivity list = openList(3);
        list(list).findViewHolderForAdapterPosition(1).itemView.performClick();
        QuestionDetailActivity d = Robolectric.buildActivity(QuestionDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The detail screen shows the date in short month-day hour:minute form.
        assertEquals("李梅 11-12 14:20 伤口发痒怎么办", ((TextView) d.findViewById(R.id.author)).getText() + " "
                + ((TextView) d.findViewById(R.id.date)).getText() + " " + ((TextView) d.findViewById(R.id.old_reply)).getText());
        ListView replies = d.findViewById(R.id.question_list);
        waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 3);
        EditText input = d.findViewById(R.id.reply);
        // Empty and blank replies get one message, and a too-short reply gets another.
        String[][] cases = {{"", "请输入回复内容"}, {"   ", "请输入回复内容"}, {"好的", "您的回复内容太短！"}};
        for (String[] c : cases) {
            input.setText(c[0]);
            d.findViewById(R.id.submit).performClick();
            assertEquals(c[1], lastToast());
        }
        input.setText("注意休息");
        d.findViewById(R.id.submit).performClick();
        waitFor(() -> replies.getAdapter().getCount() == 4);
        // A successful reply clears the input.
        assertEquals("", input.getText().toString());
        // The reply is stored against quest_id 2, the question at list position 1 when there are
        // three questions newest first.
        JsonObject r = server.state().getAsJsonArray("replies").get(3).getAsJsonObject();
        assertEquals("2/注意休息/王医生", r.get("quest_id") + "/" + r.get("content").getAsString() + "/" + r.get("user_name").getAsString());
    }
}
