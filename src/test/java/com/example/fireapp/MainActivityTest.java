package com.example.fireapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SIM = "+919876543210";
    private static final String[] PERMISSIONS = {Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS};
    /** Site lines, three security numbers, a break, two fire numbers, a line, then the signal. */
    private static final String REPLY = "PANEL\nSITE\n+919000000001\n+919000000002\n+919000000003\nX\n"
            + "+918000000001\n+918000000002\nY\n-70";

    private MainActivity activity;

    @Before
    public void start() {
        Constants.phone = "";
        Constants.uin = "";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BROADCAST_SMS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(R.id.simno, SIM);
        type(R.id.uin, "7");
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @Test
    public void launchWiresBothListsAndTheActionBar() {
        assertTrue(((RecyclerView) activity.findViewById(R.id.rcy1)).getAdapter() instanceof FireNumAdapter);
        assertTrue(((RecyclerView) activity.findViewById(R.id.rcy2)).getAdapter() instanceof FireNumAdapter);
        assertNotNull(activity.getSupportActionBar());

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReplyWithFewerThanTwoNumbersInAListIsStillShown() {
        load(SIM, "PANEL\nSITE\n+919000000001\nX\n+918000000001\nY\n-70");
        assertEquals("SITE", text(R.id.sitecommand));
        assertEquals("-70", text(R.id.sigstrength));
        assertEquals(grey(), background(R.id.rcy1, 0));
    }

    @Test
    public void editingANumberThatIsNoAdminNumberLeavesTheAdminNumbers() {
        click(R.id.addsec);
        typeIn(R.id.rvAddSecNumber, 0, R.id.edtNumber, "+919000000001");
        click(R.id.addnew1);
        clickIn(R.id.rcy1, 0, R.id.edit_view);
        typeIn(R.id.rcy1, 0, R.id.edit_num, "+919000000008");
        clickIn(R.id.rcy1, 0, R.id.add_num);
        assertEquals("#S17,+919000000008;+*", sent());

        load(SIM, REPLY);
        clickIn(R.id.rcy1, 2, R.id.edit_view);
        typeIn(R.id.rcy1, 2, R.id.edit_num, "+919000000009");
        clickIn(R.id.rcy1, 2, R.id.add_num);
        assertEquals(activity.getColor(R.color.white), background(R.id.rcy1, 2));
    }

    @Test
    public void saveAfterASiteEditSendsTheNewSite() {
        load(SIM, REPLY);
        click(R.id.editimagesite);
        type(R.id.editsite, "NEW");
        click(R.id.siteok);
        click(R.id.save);
        assertEquals("#BR7NEW", sent());
    }

    @Test
    public void saveSendsTheSiteAndBothListsThenEachChangedList() {
        load(SIM, "PANEL\nSITE\n+919000000001\nX\n+918000000001\nY\n-70");
        click(R.id.save);
        assertEquals("#BR7SITE\n#S17,+919000000001;\n#F17,+918000000001;+*", sent());

        clickIn(R.id.rcy1, 0, R.id.delete_view);
        clickIn(R.id.rcy2, 0, R.id.delete_view);
        click(R.id.save);
        assertEquals("#BR7SITE\n#S07,\n#F07,+*", sent());
        later(3000);
        assertEquals("#S07,", sent());
        later(3000);
        assertEquals("#F07,", sent());
    }

    /** Delivers the user's answer to the permission request as the system does. */
    private static void answer(MainActivity asking, int... results) {
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(asking).internalCallDispatchActivityResult("@android:requestPermissions:", 100, Activity.RESULT_OK, data);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String sent() {
        ShadowSmsManager.TextSmsParams params = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        return params == null ? null : params.getText();
    }

    /** Presses Load, then delivers the panel's reply from the given number; forgets what Load sent. */
    private void load(String from, String reply) {
        click(R.id.load);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu(from, reply)});
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /** A GSM SMS-DELIVER pdu with no SMSC, an international sender and 7-bit packed text. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = from.substring(1);
        out.write(0x00);
        out.write(0x04);
        out.write(digits.length());
        out.write(0x91);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x00);
        out.writeBytes(new byte[] {0x62, 0x21, 0x51, 0x21, 0x00, 0x00, 0x00});
        out.write(text.length());
        int bits = 0, buffer = 0;
        for (char c : text.toCharArray()) {
            buffer |= c << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(buffer & 0xff);
                buffer >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(buffer);
        }
        return out.toByteArray();
    }

    private View row(int list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void clickIn(int list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void typeIn(int list, int position, int id, String text) {
        ((EditText) row(list, position).findViewById(id)).setText(text);
    }

    private String rowText(int list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private int count(int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int background(int list, int position) {
        return ((ColorDrawable) row(list, position).getBackground()).getColor();
    }

    private int grey() {
        return activity.getColor(R.color.lightGrey);
    }
}
