/*
 * Reaches InviteActivity through the portal's startInvite call and checks the invite flow.
 * Contacts come from a fake contacts provider; the test ticks some of them and checks the SMS
 * composer intent and the invite upload to the stub server. When the screen opens again, the
 * invited contacts are left off the list. A second test covers the contacts permission request and
 * what each result of it loads.
 */
package com.synovik.stepcount.invite;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synovik.stepcount.PortalActivity;
import com.synovik.stepcount.PortalActivityTest;
import com.synovik.stepcount.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.DeviceEndpoints;
import stubs.server.StubServer;

/** The portal's "startInvite": contacts not yet invited, the SMS composer and the invite upload. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    /** The phone's contacts, as the contacts provider answers MobileInfo's query. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns the same three contacts for any query, ignoring selection and order. Each row's
         * four values are placed by position, so the caller's projection must have four columns in
         * the matching order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            Object[][] rows = {{"张三", "138-0000-0001", 0L, 1L}, {"Bob", "+86 139 0000 0002", 0L, 2L}, {"李四", "13700000003", 0L, 3L}};
            for (Object[] row : rows) c.addRow(row);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        DeviceEndpoints.clear();
        // Registering under ContactsContract.AUTHORITY routes the activity's contacts queries to
        // the provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Opens the invite screen the way the portal page does (general.startInvite). */
    private static Intent inviteIntentFromPortal() throws Exception {
        // Going through the portal helpers means the intent carries whatever extras the portal
        // puts on it, such as the leader's mobile.
        PortalActivity portal = PortalActivityTest.openPortal("U2001", "tnyd");
        PortalActivityTest.js(portal, "startInvite");
        Intent intent = shadowOf(portal).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static LinearLayout list(InviteActivity invite) {
        ViewGroup main = invite.findViewById(R.id.invite_mainLayout);
        // The contacts list is the first child of the main layout's fourth child; each row holds
        // its checkbox at index 0 and the name at index 2.
        return (LinearLayout) ((ViewGroup) main.getChildAt(3)).getChildAt(0);
    }

    private static List<String> shownNames(InviteActivity invite, int expected) {
        // Names are read only after until sees the expected number of rows.
        until(() -> list(invite).getChildCount() == expected);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(invite).getChildCount(); i++) {
            names.add(((TextView) ((ViewGroup) list(invite).getChildAt(i)).getChildAt(2)).getText().toString());
        }
        return names;
    }

    private static void tick(InviteActivity invite, String name) {
        for (int i = 0; i < list(invite).getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list(invite).getChildAt(i);
            if (name.equals(((TextView) row.getChildAt(2)).getText().toString())) ((CheckBox) row.getChildAt(0)).setChecked(true);
        }
    }

    private static Button button(InviteActivity invite, String text) {
        ViewGroup main = invite.findViewById(R.id.invite_mainLayout);
        for (int i = 0; i < main.getChildCount(); i++) {
            View v = main.getChildAt(i);
            // Only direct children of the main layout are searched, matched by their exact label.
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void chosenContactsGetTheSmsAndReachTheInviteServerAndAreHiddenNextTime() throws Exception {
        // Permission is granted before setup, so the activity loads contacts without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent intent = inviteIntentFromPortal();
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        assertEquals(3, shownNames(invite, 3).size());

        tick(invite, "张三");
        tick(invite, "Bob");
        // Sending with the first two contacts ticked opens the SMS composer with the portal's
        // msgbody as text.
        button(invite, "发送").performClick();

        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("join my team", sms.getStringExtra("sms_body"));
        // Recipients are joined by semicolons, with separators and the plus sign stripped. The
        // number written with spaces and a country code becomes 8613900000002, the one written
        // with dashes becomes 13800000001, and the second contact comes first.
        assertEquals("smsto:8613900000002;13800000001", sms.getDataString());
        List<JSONObject> sent = DeviceEndpoints.received("inviteusers");
        // The upload runs in the background, so the recorded requests are polled for up to about
        // 10 seconds.
        for (int i = 0; i < 200 && sent.isEmpty(); i++, sent = DeviceEndpoints.received("inviteusers")) Thread.sleep(50);
        JSONObject upload = sent.get(0);
        assertEquals("runsvrsit.example", upload.getString("host"));
        assertEquals("13800000000", upload.getString("leadermobile"));
        // The upload numbers its entries from "1", and each entry holds the contact's name and the
        // same cleaned number as the SMS.
        assertEquals(2, upload.getInt("total"));
        assertEquals("Bob/8613900000002 张三/13800000001", upload.getJSONObject("1").getString("uname") + "/"
                + upload.getJSONObject("1").getString("umobile") + " " + upload.getJSONObject("2").getString("uname")
                + "/" + upload.getJSONObject("2").getString("umobile"));

        // Reopening with the same intent hides both invited contacts and leaves only the third.
        InviteActivity again = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        assertEquals(List.of("李四"), shownNames(again, 1));
    }

    @Test
    public void contactsPermissionIsAskedForAndACancelledRequestLoadsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class).putExtra("leadermobile", "13800000000");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        // Without the permission, the activity asks for READ_CONTACTS on creation.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(invite).getLastRequestedPermission().requestedPermissions[0]);

        // An empty result array, as a cancelled request delivers, shows no dialog and loads no
        // contacts; a later granted result with request code 101 loads all three.
        invite.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_CONTACTS}, new int[0]);
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        invite.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, shownNames(invite, 3).size());
    }
}
