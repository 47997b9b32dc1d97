/*
 * Tests patient search and a patient's timeline: searching by name or phone, switching the five
 * timeline tabs, and the follow-up points. They also cover the call and add dialogs. Screens are
 * checked by flattening views into strings: text for visible text and rows for list contents. next
 * summarizes whatever activity a click started. Follow-up tests reach the fifth pager fragment
 * through followup and count its points with points, which lets them detect deletions and
 * additions.
 */
package com.soltebex.njglyyBoneSurgery_doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.soltebex.njglyyBoneSurgery_doctor.data.activity.*;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.Patient;
import com.soltebex.njglyyBoneSurgery_doctor.questionnaire.activity.SendQuestionnaireActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Patient search and the patient's timeline. */
@RunWith(RobolectricTestRunner.class)
public class PatientSearchTimelineTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.loginDoctor();
    }

    /**
     * Describes the next started intent as "SimpleClassName uid key_2 style", with a Patient extra
     * reduced to its uid. An intent without a component comes back as "action data", and null
     * means nothing was started. Example: opening patient 2001's timeline gives
     * "PatientTimeLineActivity 2001 null null".
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null || i.getComponent() == null) return i == null ? null : i.getAction() + " " + i.getData();
        Object p = i.getExtras().get("key_1");
        // The regex removes everything up to the last dot, which keeps only the simple class name.
        return i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + (p instanceof Patient ? ((Patient) p).getPatient_uid() : p)
                + " " + i.getExtras().get("key_2") + " " + i.getExtras().get("style");
    }

    /**
     * Joins all text in a view tree depth-first. An ImageView counts only when its drawable was
     * created from one of the two payment icons, which adds the matching label; any other view
     * adds nothing. A result row therefore reads as name, payment, sex and age run together.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
        int id = d == null ? 0 : shadowOf(d).getCreatedFromResId();
        String s = id == R.mipmap.ic_patient_yibao ? "医保" : id == R.mipmap.ic_patient_zifei ? "自费" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /**
     * A hidden (GONE) list starts with "-", and each row is followed by ";". A search with no
     * match gives "-", and a visible empty list gives "".
     */
    private static String rows(ListView list) {
        shadowOf(list).populateItems();
        String s = list.getVisibility() == View.GONE ? "-" : "";
        for (int i = 0; i < list.getChildCount(); i++) s += text(list.getChildAt(i)) + ";";
        return s;
    }

    @Test
    public void searchByNameOrPhone() {
        PatientSearchActivity a = Robolectric.buildActivity(PatientSearchActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_searchData);
        EditText keyword = a.findViewById(R.id.et_keyword);
        // Pairs of keyword and expected rows. The search with no match hides the list, an empty
        // keyword leaves it visible with no rows, a phone prefix matches four patients and a
        // single character matches one.
        String[] cases = {"无此人", "-", "", "", "139", "张三医保男56岁;李梅自费女63岁;王强医保男35岁;赵丽自费女47岁;", "张", "张三医保男56岁;"};
        for (int i = 0; i < cases.length; i += 2) {
            keyword.setText(cases[i]);
            TestSupport.click(a, "搜索");
            String want = cases[i + 1];
            // want is copied into a final local so that the waitFor lambda can capture it.
            TestSupport.waitFor(() -> want.equals(rows(list)));
        }
        shadowOf(list).performItemClick(0);
        // Tapping the first result opens the timeline for uid 2001 with no key_2 or style extra.
        assertEquals("PatientTimeLineActivity 2001 null null", next(a));
    }

    /**
     * Builds the timeline for the first patient in the server state.
     */
    private static PatientTimeLineActivity timeline() {
        Patient p = new Gson().fromJson(TestSupport.server.state().getAsJsonArray("patients").get(0), Patient.class);
        return Robolectric.buildActivity(PatientTimeLineActivity.class, new Intent().putExtra("key_1", p)).setup().get();
    }

    /**
     * Switches to the follow-up tab, takes the fragment at pager index 4, and waits until that
     * fragment has a view and its list has an adapter, because the data loads asynchronously.
     */
    private static ExpandableListView followup(PatientTimeLineActivity a) {
        TestSupport.click(a, "随访");
        Fragment f = ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.tl_viewpager)).getAdapter()).getItem(4);
        TestSupport.waitFor(() -> f.getView() != null && ((ExpandableListView) f.getView().findViewById(R.id.tl_fragment_content)).getExpandableListAdapter() != null);
        return f.getView().findViewById(R.id.tl_fragment_content);
    }

    /**
     * Total number of points across all groups; tests use it to notice a deletion or an addition.
     */
    private static int points(ExpandableListAdapter ad) {
        int n = 0;
        for (int g = 0; g < ad.getGroupCount(); g++) n += ad.getChildrenCount(g);
        return n;
    }

    @Test
    public void timelineTabs() {
        PatientTimeLineActivity a = timeline();
        assertEquals("张三", text(a.findViewById(R.id.tl_username)));
        ViewPager pager = a.findViewById(R.id.tl_viewpager);
        // The radio buttons are listed in pager order, so a button's index in this array is its
        // page number.
        int[] ids = {R.id.tl_doctor_advice, R.id.tl_medical_records, R.id.tl_inspection, R.id.tl_check, R.id.tl_followup};
        for (int i = 0; i < 5; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        // Pages are set in mixed order to check that the radio group follows the pager. The search
        // icon is visible only on the follow-up page, index 4.
        for (int i : new int[]{3, 4, 0, 1, 2}) {
            pager.setCurrentItem(i);
            assertEquals(ids[i], ((RadioGroup) a.findViewById(R.id.tl_typegroup)).getCheckedRadioButtonId());
            assertEquals(i == 4, a.findViewById(R.id.iv_search).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void followupPoints() {
        PatientTimeLineActivity a = timeline();
        ExpandableListView list = followup(a);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        List<Integer> colors = Arrays.asList(a.getColor(R.color.timeline_one), a.getColor(R.color.timeline_two), a.getColor(R.color.timeline_three));
        List<View> cards = new ArrayList<>();
        String s = "";
        // Reads every group except the last one as "year:" followed by its points.
        for (int g = 0; g < ad.getGroupCount() - 1; g++) {
            s += text(ad.getGroupView(g, true, null, list)) + ":";
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                View v = ad.getChildView(g, c, false, null, list);
                // Only left-side cards contain tll_title, and that decides which set of ids is
                // read.
                boolean left = v.findViewById(R.id.tll_title) != null;
                int color = ((TextView) v.findViewById(left ? R.id.tll_pointtype : R.id.tlr_pointtype)).getCurrentTextColor();
                cards.add(v.findViewById(left ? R.id.tll_contentlayout : R.id.tlr_contentlayout));
                // Each point is written as L or R, then the index of its dot color in colors (-1
                // if it matches none), then its text.
                s += (left ? "L" : "R") + colors.indexOf(color) + text(v) + ";";
            }
        }
        assertEquals("2027:L02027-01-20 复诊随访拍片复查、功能评估未复诊;2026:R22026-06-01 问卷随访术后康复问卷未答卷;"
                + "2025:L02025-05-10 复诊随访拍片复查、拆线已复诊;R12025-03-15 检查类型血常规未知状态;"
                + "2024:L22024-12-01 问卷随访术后康复问卷已答卷;R12024-11-02 检查类型膝关节X线已检查;", s);

        // Card order is the order read above. Card 0 is a visit and opens VisitDetailActivity with
        // extras 1 and 0. Card 1 is an unanswered questionnaire and only shows a toast. Card 4 is
        // an answered one and opens QuestionnaireDetailActivity.
        cards.get(0).performClick();
        assertEquals("VisitDetailActivity 1 0 null", next(a));
        cards.get(1).performClick();
        assertEquals("已答卷的问卷随访才能查看详情!", TestSupport.lastToast());
        cards.get(4).performClick();
        assertEquals("QuestionnaireDetailActivity 3 8 null", next(a));

        // Long-pressing a card and confirming the dialog removes one point; the list reloads until
        // five remain in total.
        cards.get(3).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> points(ad) == 5);
    }

    @Test
    public void callAndAddDialogs() {
        PatientTimeLineActivity a = timeline();
        // Tapping the phone number asks for confirmation. The dial intent is started only after
        // the positive button is clicked and the main looper has run.
        a.findViewById(R.id.tl_userphone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_DIAL + " tel:13900000001", next(a));

        // The follow-up tab has to be open for the add icon to be visible, and its adapter is kept
        // so the count can be checked afterwards.
        ExpandableListAdapter ad = followup(a).getExpandableListAdapter();
        a.findViewById(R.id.iv_search).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tladd_vist).performClick();
        // Adding a visit opens VisitNotifyActivity for this patient with style 2.
        assertEquals("VisitNotifyActivity 2001 null 2", next(a));

        a.findViewById(R.id.iv_search).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tladd_question).performClick();
        Intent question = shadowOf(a).getNextStartedActivity();
        // The questionnaire choice is followed into the real send screen, built from the intent
        // that was started.
        SendQuestionnaireActivity send = Robolectric.buildActivity(SendQuestionnaireActivity.class, question).setup().get();
        // The theme picker only shows a dialog once the themes have loaded, so the click is
        // retried until one appears.
        TestSupport.waitFor(() -> {
            send.findViewById(R.id.addq_theme).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        send.findViewById(R.id.tv_right).performClick();
        TestSupport.waitFor(send::isFinishing);
        // Passing the send result back makes the timeline reload, and it now shows two more
        // points.
        shadowOf(a).receiveResult(question, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        TestSupport.waitFor(() -> points(ad) == 7);
    }
}
