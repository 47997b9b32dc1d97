/*
 * Tests the patient "more" screen, reached from the timeline of the first patient in the server
 * state, covering group editing, the note and the QR code. Each test starts from the timeline
 * built in setUp and moves forward with open, which runs the screen the real click started. Where
 * a result has to flow back, handBack passes it to the caller. The patient JsonObject is read from
 * the server state, so the assertions made after saving see the values the app sent.
 */
package com.soltebex.njglyyBoneSurgery_doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.soltebex.njglyyBoneSurgery_doctor.data.activity.*;
import com.soltebex.njglyyBoneSurgery_doctor.data.model.Patient;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A patient's more screen: groups, note, QR code. */
@RunWith(RobolectricTestRunner.class)
public class PatientMoreTest {
    /**
     * Element of the server's "patients" array; the save assertions rely on it showing the
     * server's updates.
     */
    private JsonObject patient;
    private PatientTimeLineActivity timeline;

    /**
     * The server has to be running and the doctor logged in before the state is read and the
     * timeline loads data.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.loginDoctor();
        patient = TestSupport.server.state().getAsJsonArray("patients").get(0).getAsJsonObject();
        // Gson turns the JSON into the Patient model, which the timeline reads from the "key_1"
        // extra.
        Intent intent = new Intent().putExtra("key_1", new Gson().fromJson(patient, Patient.class));
        timeline = Robolectric.buildActivity(PatientTimeLineActivity.class, intent).setup().get();
    }

    /**
     * Clicks the row with the given label, checks that the started intent targets the expected
     * class, and builds that activity from the intent. The intent first goes through a Parcel, so
     * its Parcelable extras are rebuilt the way a real launch would rebuild them.
     */
    private static <T extends Activity> T open(Activity from, String row, Class<T> type) {
        TestSupport.click(from, row);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel; without this the read would start at the end and find no data.
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /**
     * Finishes the child screen, then delivers its result code and data to the parent's
     * onActivityResult, using the child's own intent as the request.
     */
    private static void handBack(Activity to, Activity from) {
        from.finish();
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Returns one "true"/"false" token per row, read from the CheckBox at child index 1 of each
     * row; for example, first two rows checked out of three gives "true true false ".
     * populateItems is needed so the rows exist as views.
     */
    private static String checks(ListView list) {
        shadowOf(list).populateItems();
        String s = "";
        for (int i = 0; i < list.getChildCount(); i++) s += ((CheckBox) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).isChecked() + " ";
        return s;
    }

    @Test
    public void groupsAreShownAndSaved() {
        PatientMoreActivity more = open(timeline, "更多", PatientMoreActivity.class);
        PatientChangeGroup change = open(more, "修改分组", PatientChangeGroup.class);
        ListView list = change.findViewById(R.id.lv_group);
        // Groups load asynchronously, so the test waits for the initial ticks on the first two
        // rows.
        TestSupport.waitFor(() -> "true true false ".equals(checks(list)));
        // Each click toggles a row: the second row goes off and the third goes on.
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(2);
        assertEquals("true false true ", checks(list));
        change.findViewById(R.id.tv_right).performClick();
        TestSupport.waitFor(change::isFinishing);
        // The saved group list holds the first and third groups, matching the ticked rows.
        assertEquals("[1,3]", patient.get("groups").toString());
    }

    @Test
    public void noteIsSavedAndHandedBack() {
        PatientMoreActivity more = open(timeline, "更多", PatientMoreActivity.class);
        NoteActivity note = open(more, "备注", NoteActivity.class);
        EditText edit = note.findViewById(R.id.et_note);
        // The note field starts with the patient's existing "content" value.
        assertEquals("高血压病史", edit.getText().toString());
        edit.setText("术后恢复良好");
        note.findViewById(R.id.tv_right).performClick();
        TestSupport.waitFor(note::isFinishing);
        assertEquals("术后恢复良好", patient.get("content").getAsString());
        // The results go back through both screens before the chain is reopened, so the new note
        // shown there has travelled back through activity results.
        handBack(more, note);
        handBack(timeline, more);
        note = open(open(timeline, "更多", PatientMoreActivity.class), "备注", NoteActivity.class);
        assertEquals("术后恢复良好", ((EditText) note.findViewById(R.id.et_note)).getText().toString());
    }

    @Test
    public void qrCodeHoldsPatientJson() throws Exception {
        QrCodeActivity qr = open(open(timeline, "更多", PatientMoreActivity.class), "二维码", QrCodeActivity.class);
        // The QR image is read as pixels, binarized and decoded with ZXing, and the decoded text
        // has to parse as a JSON object.
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] pixels = new int[w * h];
        b.getPixels(pixels, 0, w, 0, 0, w, h);
        JSONObject json = new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());
        // Name, phone, age and payment type are joined with spaces so that a single assertion
        // checks all four fields.
        assertEquals("张三 13900000001 56 城镇职工医保", json.get("姓名") + " " + json.get("手机号") + " " + json.get("年龄") + " " + json.get("付费方式"));
    }
}
