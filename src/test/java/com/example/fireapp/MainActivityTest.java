/*
 * Drives MainActivity under Robolectric as a user would: typing into fields, clicking buttons and
 * list rows, answering permission requests and delivering incoming SMS broadcasts. Each test then
 * reads back the text the shadow SmsManager last recorded as sent. Every test begins in start(),
 * which resets the static Constants fields, grants permissions, builds the activity and enters a
 * valid SIM number and UIN 7, so every expected command carries that 7. Row helpers idle the main
 * looper before looking rows up, and later() advances the clock for delayed sends. load() delivers
 * a reply built by pdu() through the SMS_RECEIVED broadcast.
 */
package com.example.fireapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.SmsManager;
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
    /**
     * A plus sign, then twelve digits; pdu() drops the plus and packs the twelve digits as the
     * sender address.
     */
    private static final String SIM = "+919876543210";
    private static final String[] PERMISSIONS = {Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS};
    /** Site lines, three security numbers, a break, two fire numbers, a line, then the signal. */
    private static final String REPLY = "PANEL\nSITE\n+919000000001\n+919000000002\n+919000000003\nX\n"
            + "+918000000001\n+918000000002\nY\n-70";

    /**
     * Rebuilt before every test, so no list or field state carries over between tests.
     */
    private MainActivity activity;

    @Before
    public void start() {
        // Constants.phone and uin are static, and typing into the fields writes them (see the
        // 98765 assertion), so they must be cleared or one test's input would leak into the next.
        Constants.phone = "";
        Constants.uin = "";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BROADCAST_SMS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(R.id.simno, SIM);
        type(R.id.uin, "7");
        // Clears what setup may have sent, so sent() returns null until the test itself sends
        // something.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @Test
    public void launchWiresBothListsAndTheActionBar() {
        assertTrue(((RecyclerView) activity.findViewById(R.id.rcy1)).getAdapter() instanceof FireNumAdapter);
        assertTrue(((RecyclerView) activity.findViewById(R.id.rcy2)).getAdapter() instanceof FireNumAdapter);
        assertNotNull(activity.getSupportActionBar());

        // Home in the action bar finishes the activity rather than navigating elsewhere.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsAreAskedAgainAfterADenialAndInitRunsOnceGranted() {
        // A fresh activity is built after the denial so its launch sees the missing permissions,
        // requests all four and leaves the lists without adapters.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        MainActivity asking = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = asking.findViewById(R.id.rcy1);
        ShadowActivity.PermissionsRequest first = shadowOf(asking).getLastRequestedPermission();
        assertEquals(4, first.requestedPermissions.length);
        assertNull(list.getAdapter());

        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        // READ_SMS is denied while no rationale should be shown, which counts as never asking
        // again: the last request stays the very same object.
        answer(asking, granted, denied, granted, granted); // "don't ask again": no rationale
        assertSame(first, shadowOf(asking).getLastRequestedPermission());

        // With a rationale due for READ_SMS, the same denial makes the activity request again, so
        // the last request is a new object, and the lists still have no adapter.
        shadowOf(asking.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_SMS, true);
        answer(asking, granted, denied, granted, granted);
        assertNotSame(first, shadowOf(asking).getLastRequestedPermission());
        assertNull(list.getAdapter());

        // The grant must be real as well as answered, since the adapter only appears once the
        // activity sees every permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        answer(asking, granted, granted, granted, granted);
        assertNotNull(list.getAdapter());
    }

    @Test
    public void anInvalidSimNumberOrUinShowsAnErrorAndSendsNothing() {
        // Five digits is too short, so the field shows an error while its text still reaches
        // Constants.phone.
        type(R.id.simno, "98765");
        assertEquals("98765", Constants.phone);
        assertNotNull(((EditText) activity.findViewById(R.id.simno)).getError());
        click(R.id.load);
        assertEquals("Please enter valid number", ShadowToast.getTextOfLatestToast());
        assertNull(sent());

        type(R.id.simno, SIM);
        // An empty UIN also sets an error, and Load sends nothing even though the SIM number is
        // now valid.
        type(R.id.uin, "");
        assertNotNull(((EditText) activity.findViewById(R.id.uin)).getError());
        click(R.id.load);
        assertNull(sent());
    }

    @Test
    public void loadSendsTheGetCommand() {
        click(R.id.load);
        // The get command is "#GT", then the UIN, then "*", sent to the number typed in the SIM
        // field.
        assertEquals("#GT7*", sent());
        assertEquals(SIM, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("message send successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyFromTheSimNumberFillsTheScreen() {
        load(SIM, REPLY);
        assertEquals(3, count(R.id.rcy1));
        assertEquals(2, count(R.id.rcy2));
        assertEquals("SITE", text(R.id.sitecommand));
        assertEquals("-70", text(R.id.sigstrength));
        // In REPLY, position 1 of each list is grey and the other rows are white; the
        // fewer-numbers test shows position 0 grey when a list has one entry.
        assertEquals(grey(), background(R.id.rcy1, 1));
        assertEquals(activity.getColor(R.color.white), background(R.id.rcy1, 2));
        assertEquals(grey(), background(R.id.rcy2, 1));

        // A reply from any number other than the SIM number is ignored: the lists and site text
        // keep the first reply's values.
        load("+919999999999", "PANEL\nOTHER\n+917000000001\nX\n+917000000002\nY\n-1");
        assertEquals(3, count(R.id.rcy1));
        assertEquals("SITE", text(R.id.sitecommand));
    }

    @Test
    public void aReplyWithFewerThanTwoNumbersInAListIsStillShown() {
        load(SIM, "PANEL\nSITE\n+919000000001\nX\n+918000000001\nY\n-70");
        assertEquals("SITE", text(R.id.sitecommand));
        assertEquals("-70", text(R.id.sigstrength));
        assertEquals(grey(), background(R.id.rcy1, 0));
    }

    @Test
    public void addSecurityNumbers() {
        click(R.id.addsec);
        click(R.id.addsec);
        assertEquals(2, count(R.id.rvAddSecNumber));
        // A new entry row starts prefilled with "+91".
        assertEquals("+91", rowText(R.id.rvAddSecNumber, 0, R.id.edtNumber));
        typeIn(R.id.rvAddSecNumber, 0, R.id.edtNumber, "+919000000001");
        typeIn(R.id.rvAddSecNumber, 1, R.id.edtNumber, "+919000000002");
        // Rebinds the rows, as scrolling them off screen and back does.
        ((RecyclerView) activity.findViewById(R.id.rvAddSecNumber)).getAdapter().notifyDataSetChanged();
        // After the rebind the row still shows what was typed, so typed text is kept outside the
        // view.
        assertEquals("+919000000001", rowText(R.id.rvAddSecNumber, 0, R.id.edtNumber));
        click(R.id.addnew1);
        // List commands read prefix, count, UIN, a comma, each number followed by ";", then "+*":
        // here S, 2, 7 and two numbers.
        assertEquals("#S27,+919000000001;+919000000002;+*", sent());
        // Sending also puts the new numbers into the displayed security list.
        assertEquals(2, count(R.id.rcy1));

        click(R.id.addsec);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addnew1).getVisibility());
        // Cancelling the only entry row empties that list and hides its send button again.
        clickIn(R.id.rvAddSecNumber, 0, R.id.imgCancel);
        assertEquals(0, count(R.id.rvAddSecNumber));
        assertEquals(View.GONE, activity.findViewById(R.id.addnew1).getVisibility());
    }

    @Test
    public void securityRowsUnderTenCharactersAreNotAdded() {
        click(R.id.addsec);
        click(R.id.addsec);
        // Six characters, under the ten needed, so this row is skipped and the count in "#S17" is
        // 1.
        typeIn(R.id.rvAddSecNumber, 0, R.id.edtNumber, "+91900");
        typeIn(R.id.rvAddSecNumber, 1, R.id.edtNumber, "+919000000002");
        click(R.id.addnew1);
        assertEquals("#S17,+919000000002;+*", sent());
    }

    @Test
    public void addFireNumbers() {
        click(R.id.addfire);
        clickIn(R.id.rvAddFireNumber, 0, R.id.imgCancel);
        assertEquals(View.GONE, activity.findViewById(R.id.addnew2).getVisibility());

        click(R.id.addfire);
        typeIn(R.id.rvAddFireNumber, 0, R.id.edtNumber, "+918000000001");
        click(R.id.addnew2);
        // Fire numbers use the same format with the F prefix.
        assertEquals("#F17,+918000000001;+*", sent());
        assertEquals(1, count(R.id.rcy2));
    }

    @Test
    public void editAListedNumber() {
        load(SIM, REPLY);
        // Row 2 is a white row, so its editor opens.
        clickIn(R.id.rcy1, 2, R.id.edit_view);
        assertEquals(View.VISIBLE, row(R.id.rcy1, 2).findViewById(R.id.numeditable).getVisibility());
        typeIn(R.id.rcy1, 2, R.id.edit_num, "+919000000009");
        clickIn(R.id.rcy1, 2, R.id.add_num);
        // The whole security list is resent with the edited number in place and the count still 3.
        assertEquals("#S37,+919000000001;+919000000002;+919000000009;+*", sent());
        assertEquals("+919000000009", rowText(R.id.rcy1, 2, R.id.num));

        clickIn(R.id.rcy2, 1, R.id.edit_view);
        clickIn(R.id.rcy2, 1, R.id.cancel_num);
        assertEquals(View.GONE, row(R.id.rcy2, 1).findViewById(R.id.numeditable).getVisibility());
    }

    @Test
    public void anAdminNumberEditsOncePerList() {
        load(SIM, REPLY);
        // Editing row 0 of the fire list sends the full list with the new number and greys that
        // row.
        edit(R.id.rcy2, 0, "+918000000009");
        assertEquals("#F27,+918000000009;+918000000002;+*", sent());
        assertEquals(grey(), background(R.id.rcy2, 0));

        clickIn(R.id.rcy2, 1, R.id.edit_view);
        // After that edit, row 1 of the same list refuses editing with a toast; the security list
        // is unaffected and row 1 there still opens.
        assertEquals("Can't edit this admin number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(R.id.rcy2, 1).findViewById(R.id.numeditable).getVisibility());

        clickIn(R.id.rcy1, 1, R.id.edit_view);
        assertEquals(View.VISIBLE, row(R.id.rcy1, 1).findViewById(R.id.numeditable).getVisibility());
    }

    @Test
    public void editingANumberThatIsNoAdminNumberLeavesTheAdminNumbers() {
        click(R.id.addsec);
        typeIn(R.id.rvAddSecNumber, 0, R.id.edtNumber, "+919000000001");
        click(R.id.addnew1);
        // The first listed number can be edited once it has been added.
        edit(R.id.rcy1, 0, "+919000000008");
        assertEquals("#S17,+919000000008;+*", sent());

        load(SIM, REPLY);
        edit(R.id.rcy1, 2, "+919000000009");
        // Editing a white row leaves it white; the grey marking does not move to the edited row.
        assertEquals(activity.getColor(R.color.white), background(R.id.rcy1, 2));
    }

    @Test
    public void aShortOrUnchangedEditSendsNothing() {
        load(SIM, REPLY);
        // "+91900" is six characters and is refused with the same toast as a bad SIM number.
        edit(R.id.rcy1, 2, "+91900");
        assertEquals("Please enter valid number", ShadowToast.getTextOfLatestToast());
        // Retyping the number already listed just closes the editor; combined with the unchanged
        // site below, nothing is sent.
        edit(R.id.rcy1, 2, "+919000000003");
        assertEquals(View.GONE, row(R.id.rcy1, 2).findViewById(R.id.numeditable).getVisibility());

        click(R.id.editimagesite);
        click(R.id.siteok);
        assertEquals(View.GONE, activity.findViewById(R.id.editsite).getVisibility());
        assertNull(sent());
    }

    @Test
    public void deleteAListedNumberThenSaveResendsThatList() {
        load(SIM, REPLY);
        // Deleting row 0 shifts the remaining number up, and its editor opens prefilled with it.
        clickIn(R.id.rcy2, 0, R.id.delete_view);
        assertEquals(1, count(R.id.rcy2));
        clickIn(R.id.rcy2, 0, R.id.edit_view);
        assertEquals("+918000000002", rowText(R.id.rcy2, 0, R.id.edit_num));
        clickIn(R.id.rcy2, 0, R.id.cancel_num);
        click(R.id.save);
        // Nothing is sent for the changed list until three seconds after Save, and that delayed
        // text has no trailing "+*".
        later(3000);
        assertEquals("#F17,+918000000002;", sent());
    }

    @Test
    public void dragMovesANumberAndSwipeRemovesIt() throws Exception {
        load(SIM, REPLY);
        RecyclerView list = activity.findViewById(R.id.rcy1);
        // ItemTouchHelper adds itself as the list's first item decoration and keeps its callback
        // in a private field, so reflection is the only way to get at it.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END), callback.getMovementFlags(list, first));

        // onMove returns true even for the grey row at position 1, which only shows the admin
        // toast.
        assertTrue(callback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(2)));
        assertEquals("This is admin number", ShadowToast.getTextOfLatestToast());
        // Moving row 0 to position 1 updates the activity's SecNum list as well as the rows on
        // screen.
        assertTrue(callback.onMove(list, first, list.findViewHolderForAdapterPosition(1)));
        assertEquals("+919000000003", activity.SecNum.get(0));

        // Swiping removes the row whichever way it goes, leaving two numbers.
        callback.onSwiped(list.findViewHolderForAdapterPosition(2), ItemTouchHelper.LEFT);
        assertEquals(2, count(R.id.rcy1));
    }

    @Test
    public void editTheSiteText() {
        click(R.id.editimagesite);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editsite).getVisibility());
        type(R.id.editsite, "NEW");
        click(R.id.siteok);
        // The site command is "#BR", the UIN, the new text and "*", and the label shows the new
        // text.
        assertEquals("#BR7NEW*", sent());
        assertEquals("NEW", text(R.id.sitecommand));

        click(R.id.editimagesite);
        // Cancelling hides the editor and shows the label again without sending anything.
        click(R.id.sitecross);
        assertEquals(View.GONE, activity.findViewById(R.id.editsite).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sitecommand).getVisibility());
    }

    @Test
    public void saveAfterASiteEditSendsTheNewSite() {
        load(SIM, REPLY);
        click(R.id.editimagesite);
        type(R.id.editsite, "NEW");
        click(R.id.siteok);
        click(R.id.save);
        // The last text sent after Save is the site command alone, built from the edited site.
        assertEquals("#BR7NEW", sent());
    }

    @Test
    public void saveSendsTheSiteAndBothListsThenEachChangedList() {
        load(SIM, "PANEL\nSITE\n+919000000001\nX\n+918000000001\nY\n-70");
        click(R.id.save);
        // With short lists, Save sends the site and both lists in one message, one command per
        // line, with "+*" at the end.
        assertEquals("#BR7SITE\n#S17,+919000000001;\n#F17,+918000000001;+*", sent());

        clickIn(R.id.rcy1, 0, R.id.delete_view);
        clickIn(R.id.rcy2, 0, R.id.delete_view);
        click(R.id.save);
        // Empty lists still go out, with count 0 and nothing after the comma.
        assertEquals("#BR7SITE\n#S07,\n#F07,+*", sent());
        later(3000);
        // After that, each changed list is sent again on its own, three seconds apart: security
        // first, then fire.
        assertEquals("#S07,", sent());
        later(3000);
        assertEquals("#F07,", sent());
    }

    @Test
    public void panelCommandsSendTheirWords() {
        // Each button sends its fixed word with no UIN or SIM text added; note that tfir sends
        // "TFIRE".
        int[] buttons = {R.id.recsec, R.id.recfir, R.id.plysec, R.id.plyfir, R.id.tsec, R.id.tfir};
        String[] words = {"RECSEC", "RECFIR", "PLYSEC", "PLYFIR", "TSEC", "TFIRE"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(words[i], sent());
        }
    }

    /** Delivers the user's answer to the permission request as the system does. */
    private static void answer(MainActivity asking, int... results) {
        // The extras use the keys the framework puts on a permission result, so the activity's
        // onRequestPermissionsResult sees these names with these grant codes.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The result goes to the framework's own requestPermissions caller with request code 100
        // and RESULT_OK, as if the system dialog had closed.
        shadowOf(asking).internalCallDispatchActivityResult("@android:requestPermissions:", 100, Activity.RESULT_OK, data);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main thread before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(long millis) {
        // Moves the clock forward so messages posted with a delay are sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String sent() {
        ShadowSmsManager.TextSmsParams params = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Null means nothing has been sent since the last clear.
        return params == null ? null : params.getText();
    }

    /** Presses Load, then delivers the panel's reply from the given number; forgets what Load sent. */
    private void load(String from, String reply) {
        // The activity is expected to act only on a reply that follows a Load request.
        click(R.id.load);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu(from, reply)});
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing lets the test's next sent() see only what it sends itself.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /** A GSM SMS-DELIVER pdu with no SMSC, an international sender and 7-bit packed text. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The plus sign is dropped; the 0x91 written below stands for international format.
        String digits = from.substring(1);
        out.write(0x00);
        out.write(0x04);
        // The length counts digits, not bytes, so it is taken before any padding.
        out.write(digits.length());
        out.write(0x91);
        // Digits go in pairs, so an odd count is padded with F to fill the last half byte.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            // Each pair is written low nibble first: digits "91" become the byte 0x19.
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x00);
        out.writeBytes(new byte[] {0x62, 0x21, 0x51, 0x21, 0x00, 0x00, 0x00});
        // For 7-bit text the length is the number of characters, not the number of bytes that
        // follow.
        out.write(text.length());
        int bits = 0, buffer = 0;
        for (char c : text.toCharArray()) {
            // Each character's seven bits go in above those still waiting, so characters are
            // packed without gaps.
            buffer |= c << bits;
            bits += 7;
            // Whole bytes are written as soon as eight bits are ready: after two characters there
            // are 14 bits, one byte goes out and 6 bits remain.
            while (bits >= 8) {
                out.write(buffer & 0xff);
                buffer >>= 8;
                bits -= 8;
            }
        }
        // Any leftover bits, fewer than eight, go out as a final part-filled byte.
        if (bits > 0) {
            out.write(buffer);
        }
        return out.toByteArray();
    }

    private View row(int list, int position) {
        // Idling first lets pending binds and layout finish, since a row that is not laid out has
        // no view holder and the lookup would give null.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void clickIn(int list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a listed number's editor, types the new number and presses the tick. */
    private void edit(int list, int position, String number) {
        clickIn(list, position, R.id.edit_view);
        typeIn(list, position, R.id.edit_num, number);
        // add_num is the tick that sends the edit.
        clickIn(list, position, R.id.add_num);
    }

    private void typeIn(int list, int position, int id, String text) {
        ((EditText) row(list, position).findViewById(id)).setText(text);
    }

    private String rowText(int list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private int count(int list) {
        // Counts the adapter's items, which includes rows not laid out on screen.
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int background(int list, int position) {
        // Rows take plain colour backgrounds, so the cast gives the colour to compare with grey()
        // or white.
        return ((ColorDrawable) row(list, position).getBackground()).getColor();
    }

    private int grey() {
        return activity.getColor(R.color.lightGrey);
    }
}
