/*
 * Runs the account jobs end to end against a StandInServer. Before each test, the server is
 * started and its address stored in UNIPINprefs. The static login state of MapScrollApplication is
 * then cleared, the application re-created, IndoorNavMap built, and its licence and download
 * dialogs answered. Helpers open the register, login, password, avatar and e-mail dialogs from the
 * drawer list or from AccountSettingsActivity, fill them in, click, and step the main looper by
 * 100 ms. The tests check dialog info lines, MapScrollApplication.loggedIn and activeAccount, the
 * started services, the stored preferences, and server.accounts, which is keyed by
 * IndoorNavMap.sha256 of the user name.
 */
package de.dalremex.unipin.Social.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.dalremex.unipin.Main.IndoorNavMap;
import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.Network.PushService;
import de.dalremex.unipin.R;
import de.dalremex.unipin.Social.Chat.ChatService;
import de.dalremex.unipin.crypto.RsaCipher;
import de.dalremex.unipin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The account jobs as a user runs them from the drawer, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private StandInServer server;
    private Application app;
    private IndoorNavMap map;

    @Before
    public void startAppAndServer() throws Exception {
        server = StandInServer.start(0, new File("src/main/mapdata"));
        StandInServer.trust();
        app = RuntimeEnvironment.getApplication();
        // Both the HTTP address and the host name point at the local server, and both are written
        // before onCreate reads them.
        app.getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE).edit()
                .putString("de.dalremex.unipin.HttpServerAddress", server.url())
                .putString("de.dalremex.unipin.ServerAddress", "localhost")
                .commit();
        // the app starts again, as a new process, with the server setting in place
        MapScrollApplication.loggedIn = false;
        MapScrollApplication.loginFailed = false;
        MapScrollApplication.localization = null;
        MapScrollApplication.currentLevel = null;
        MapScrollApplication.messenger = null;
        IndoorNavMap.dataLoaded = false;
        app.onCreate();
        map = Robolectric.buildActivity(IndoorNavMap.class).setup().get();
        idle();
        // the user accepts the EULA and puts the map download off
        clickLatest(AlertDialog.BUTTON_POSITIVE);
        AlertDialog later = latest();
        // If no download prompt followed, latest() still returns the accepted licence dialog, now
        // closed, so isShowing decides whether to click.
        if (later != null && later.isShowing())
            clickLatest(AlertDialog.BUTTON_NEGATIVE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void idle() {
        // Runs the tasks posted to the main thread within 100 ms of looper time. Every helper
        // calls this after a click so the results are visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static AlertDialog latest() {
        // The cast requires the latest dialog to be an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickLatest(int button) {
        latest().getButton(button).performClick();
        idle();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String info(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString().trim();
    }

    private AlertDialog drawer(int position) {
        // The drawer positions used here are: 0 opens the login dialog, or the account settings
        // when logged in; 1 opens registration; 3 logs out.
        map.drawerList.performItemClick(null, position, position);
        idle();
        return latest();
    }

    private AlertDialog register(String user, String email, String pw, String repeat) {
        // The dialog is returned so a test can read its info line and check whether it stayed open
        // after a refusal.
        AlertDialog dialog = drawer(1);
        type(dialog, R.id.etRegisterDialog_Login, user);
        type(dialog, R.id.etRegisterDialog_Email, email);
        type(dialog, R.id.etRegisterDialog_Password, pw);
        type(dialog, R.id.etRegisterDialog_RepeatPassword, repeat);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    private AlertDialog login(String user, String pw, boolean autoLogin) {
        AlertDialog dialog = drawer(0);
        type(dialog, R.id.etLoginDialog_Login, user);
        type(dialog, R.id.etLoginDialog_Password, pw);
        ((android.widget.CheckBox) dialog.findViewById(R.id.cbLoginDialogRememberMe)).setChecked(autoLogin);
        ((android.widget.CheckBox) dialog.findViewById(R.id.cbLoginDialogAutoLogin)).setChecked(autoLogin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /** Registers through the dialog (which logs in), then logs out through the drawer. */
    private void registered(String user, String pw) {
        register(user, user + "@uni.example", pw, pw);
        drawer(3);
    }

    /** Opens the account settings screen from the drawer and clicks the given row. */
    private AccountSettingsActivity settingsRow(int row) {
        drawer(0);
        // When logged in, drawer position 0 starts AccountSettingsActivity instead of showing a
        // dialog. Robolectric only records that start, so the activity is built from the recorded
        // intent. Its rows are 0 password, 1 avatar, 2 e-mail and 3 delete.
        Intent intent = shadowOf(map).getNextStartedActivity();
        ActivityController<AccountSettingsActivity> c = Robolectric.buildActivity(AccountSettingsActivity.class, intent).setup();
        ListView list = (ListView) c.get().findViewById(R.id.accountsettings_listview);
        // performItemClick takes a row view, so getView builds one for the clicked row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
        return c.get();
    }

    @Test
    public void registerChecksShowTheirMessageAndKeepTheDialogOpen() {
        // Each call makes exactly one input wrong: mismatched repeat, empty name, four-letter
        // name, three-letter password, and an address without an at sign.
        AlertDialog d = register("student1", "s@uni.example", "pass", "pasz");
        assertEquals(app.getString(R.string.account_register_passwort_mismatch), info(d, R.id.tvRegisterDialogInfo));
        d = register("", "s@uni.example", "pass", "pass");
        assertEquals(app.getString(R.string.account_register_username_empty), info(d, R.id.tvRegisterDialogInfo));
        d = register("stud", "s@uni.example", "pass", "pass");
        // Only the start is compared, after trimming, because the info line may carry more text
        // after the resource text.
        assertTrue(info(d, R.id.tvRegisterDialogInfo).startsWith(app.getString(R.string.account_register_Error_UsernameToShort).trim()));
        d = register("student1", "s@uni.example", "pas", "pas");
        assertTrue(info(d, R.id.tvRegisterDialogInfo).startsWith(app.getString(R.string.account_register_Error_PasswordToShort).trim()));
        d = register("student1", "no-address", "pass", "pass");
        assertEquals(app.getString(R.string.account_register_Error_InvalidEmail), info(d, R.id.tvRegisterDialogInfo));
        assertTrue(d.isShowing());
        // None of the refused registrations created an account on the server.
        assertTrue(server.accounts.isEmpty());
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() {
        AlertDialog d = register("student1", "s@uni.example", "pass", "pass");
        assertFalse(d.isShowing());
        // The server stores the account under the SHA-256 of the name, not under the name itself.
        assertTrue(server.accounts.containsKey(IndoorNavMap.sha256("student1")));
        assertTrue(MapScrollApplication.loggedIn);
        assertEquals("student1", MapScrollApplication.activeAccount.username);
    }

    @Test
    public void registerWithATakenNameShowsTheServersMessage() {
        registered("student1", "pass");
        AlertDialog d = register("student1", "t@uni.example", "word", "word");
        assertTrue(d.isShowing());
        // The server supplies this text, so it is compared as a literal rather than as a string
        // resource.
        assertEquals("This user name is already taken", info(d, R.id.tvRegisterDialogInfo));
    }

    @Test
    public void loginLoadsKeysAndStartsTheServices() {
        registered("student1", "pass");
        // Drains the services that registration's login started, so only those started by the
        // login below are counted.
        while (shadowOf(app).getNextStartedService() != null)
            ;
        AlertDialog d = login("student1", "pass", false);
        assertFalse(d.isShowing());
        assertTrue(MapScrollApplication.loggedIn);
        // The account keeps the e-mail RSA-encrypted. Decrypting it with the loaded private key
        // shows the login fetched matching keys.
        String mail = RsaCipher.decrypt(MapScrollApplication.activeAccount.encryptedEmail, MapScrollApplication.activeAccount.privateKey);
        assertEquals("student1@uni.example", mail.trim());
        java.util.List<String> started = new java.util.ArrayList<String>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
            started.add(i.getComponent().getClassName());
        assertTrue(started.contains(PushService.class.getName()));
        assertTrue(started.contains(ChatService.class.getName()));
    }

    @Test
    public void loginWithAWrongPasswordShowsTheServersMessage() {
        registered("student1", "pass");
        AlertDialog d = login("student1", "wrong", false);
        assertTrue(d.isShowing());
        assertFalse(MapScrollApplication.loggedIn);
        assertEquals("Wrong user name or password", info(d, R.id.tvLoginDialogInfo));
    }

    /** The app starts again as a new process, logged out; auto-login logs in. */
    private void startAgainWithAutoLogin() throws InterruptedException {
        MapScrollApplication.loggedIn = false;
        app.onCreate();
        // Polls loggedIn for up to 100 × 50 ms, since the auto-login may complete after onCreate
        // returns.
        for (int i = 0; i < 100 && !MapScrollApplication.loggedIn; i++)
            Thread.sleep(50);
        assertTrue(MapScrollApplication.loggedIn);
    }

    @Test
    public void autoLoginLogsInWhenTheAppStartsAgain() throws Exception {
        registered("student1", "pass");
        login("student1", "pass", true);
        startAgainWithAutoLogin();
        assertEquals("student1", MapScrollApplication.activeAccount.username);
    }

    @Test
    public void logoutEndsTheSessionAndAutoLogin() {
        registered("student1", "pass");
        login("student1", "pass", true);
        drawer(3);
        assertFalse(MapScrollApplication.loggedIn);
        // The default is true, so only a stored false passes, which shows that logout turned
        // auto-login off.
        assertFalse(app.getSharedPreferences("UNIPINprefs", 0).getBoolean("de.dalremex.unipin.AutoLogin", true));
        // The drawer's first row reads login again.
        assertEquals(app.getString(R.string.navdrawer_login), ((TextView) map.drawerList.getAdapter()
                .getView(0, null, map.drawerList).findViewById(R.id.title)).getText().toString());
    }

    /** Changes the e-mail address on the account settings screen, confirmed with the password; returns the dialog. */
    private AlertDialog changeEmail(String email, String password) {
        settingsRow(2);
        AlertDialog d = latest();
        type(d, R.id.etChangeEmailDialog_Email, email);
        type(d, R.id.etChangeEmailDialog_RepeatEmail, email);
        type(d, R.id.etChangeEmailDialog_Password, password);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    private String serverEmail() {
        return server.accounts.get(IndoorNavMap.sha256("student1")).email;
    }

    private AlertDialog changePassword(String old, String password) {
        settingsRow(0);
        AlertDialog d = latest();
        type(d, R.id.etChangePasswordDialog_OldPassword, old);
        type(d, R.id.etChangePasswordDialog_NewPassword, password);
        type(d, R.id.etChangePasswordDialog_RepeatNewPassword, password);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    @Test
    public void changedPasswordServesTheSessionAndTheNextStart() throws Exception {
        registered("student1", "pass");
        login("student1", "pass", true);
        // a wrong old password: the server refuses, the dialog shows why and stays open
        AlertDialog d = changePassword("guess", "word");
        assertTrue(d.isShowing());
        assertEquals("Wrong user name or password", info(d, R.id.tvChangePasswordDialog_Info));
        // The negative button closes the refused dialog before settingsRow opens a new one.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        d = changePassword("pass", "word");
        assertFalse(d.isShowing());
        // a later request of the same session
        String before = serverEmail();
        // An e-mail change confirmed with the new password has to pass, so the server accepted the
        // new password within this session.
        changeEmail("new@uni.example", "word");
        assertNotEquals(before, serverEmail());

        // Restart with auto-login, then log out so that drawer position 0 opens the login dialog.
        // Its password field is pre-filled from storage and must hold the new password.
        startAgainWithAutoLogin();
        drawer(3);
        assertEquals("word", ((EditText) drawer(0).findViewById(R.id.etLoginDialog_Password)).getText().toString());
    }

    @Test
    public void avatarEmailIsStoredForTheAccount() {
        registered("student1", "pass");
        login("student1", "pass", false);
        // Row 1 opens the avatar dialog.
        settingsRow(1);
        AlertDialog d = latest();
        type(d, R.id.etChangeAvatarGravatarEmail, "face@uni.example");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The address is kept in a per-account preference file whose name ends with the user name.
        assertEquals("face@uni.example", app.getSharedPreferences("UNIPIN_accounts-student1", 0)
                .getString("de.dalremex.unipin.GravatarEmailAddress", ""));
        // the avatar is looked up by the whole MD5, a leading zero included
        assertEquals("0ff17a1aa94f40e1fcceb04281f5dc0f", IndoorNavMap.gravatarHash("Student7@uni.example "));
    }

    @Test
    public void changedEmailReachesTheServerEncrypted() {
        registered("student1", "pass");
        login("student1", "pass", false);
        String before = serverEmail();
        // a wrong password: the server refuses, the dialog shows why and stays open
        AlertDialog d = changeEmail("new@uni.example", "guess");
        assertTrue(d.isShowing());
        assertEquals("Wrong user name or password", info(d, R.id.tvChangeEmailDialog_Info));
        // A refused change leaves the server's copy untouched.
        assertEquals(before, serverEmail());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(changeEmail("new@uni.example", "pass").isShowing());
        String after = serverEmail();
        assertNotEquals(before, after);
        // The server holds only ciphertext. It differs from the old value and decrypts to the new
        // address with the account's private key.
        assertEquals("new@uni.example", RsaCipher.decrypt(after, MapScrollApplication.activeAccount.privateKey).trim());
    }

    @Test
    public void deletedAccountIsGoneAndTheUserLoggedOut() {
        registered("student1", "pass");
        login("student1", "pass", false);
        AccountSettingsActivity settings = settingsRow(3);
        // The positive button confirms the deletion.
        clickLatest(AlertDialog.BUTTON_POSITIVE);
        assertFalse(server.accounts.containsKey(IndoorNavMap.sha256("student1")));
        assertTrue(settings.isFinishing());
        // A new map screen must start logged out.
        Robolectric.buildActivity(IndoorNavMap.class).setup();
        assertFalse(MapScrollApplication.loggedIn);
    }

    @Test
    public void deleteWithTheServerAwayKeepsTheAccount() {
        registered("student1", "pass");
        login("student1", "pass", false);
        // Only the HTTP address is switched, after login, so the delete request fails while the
        // session stays open.
        app.getSharedPreferences("UNIPINprefs", 0).edit()
                .putString("de.dalremex.unipin.HttpServerAddress", "https://localhost:1").commit();
        AccountSettingsActivity settings = settingsRow(3);
        clickLatest(AlertDialog.BUTTON_POSITIVE);
        // When the request fails, the settings screen stays open and the user stays logged in.
        assertFalse(settings.isFinishing());
        assertTrue(MapScrollApplication.loggedIn);
    }
}
