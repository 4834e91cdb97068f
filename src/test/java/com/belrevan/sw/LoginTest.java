/*
 * Drives the login and register screens by filling their fields and clicking their buttons. It
 * then checks the toasts, the screen started next and the session held by the application.
 */
package com.belrevan.sw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in and register through the real screens, against the server stand-in. */
public class LoginTest extends AppTestCase {

    /**
     * Both screens use the same ids for the name and password fields, so these helpers and the
     * last test serve either one.
     */
    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void loginReachesMainAndIsRemembered() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        fill(login, R.id.loginName, "inspector");
        fill(login, R.id.pwd, "123456");
        login.findViewById(R.id.login).performClick();
        // Login ends by starting the main screen, after which the token and the user's details are
        // stored in the application.
        awaitNext(login, MainActivity.class);
        assertNotNull(app.getToken());
        assertEquals("张巡检", app.getSysuser().getNickName());

        // A fresh login screen prefills the last name and password, so they outlive the activity.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("inspector", text(again, R.id.loginName));
        assertEquals("123456", text(again, R.id.pwd));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        fill(login, R.id.loginName, "inspector");
        fill(login, R.id.pwd, "wrong");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login starts no screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerWithAFreeCodeThenWithAUsedOne() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        fill(register, R.id.loginName, "newcomer");
        fill(register, R.id.pwd, "pw1");
        fill(register, R.id.activeCode, "SW-1001");
        register.findViewById(R.id.sure).performClick();
        // A free activation code registers the user and returns to the login screen.
        awaitNext(register, LoginActivity.class);

        // Sending the same fields again reuses SW-1001, which the server now refuses as used.
        register.findViewById(R.id.sure).performClick();
        waitFor(() -> "激活码已使用".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("注册成功"));
        // The count shows that the second attempt produced only the refusal.
        assertEquals("注册成功, then the refusal once", 2, ShadowToast.shownToastCount());
        assertEquals(null, shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void helperButtonsShowThePasswordAndClearTheName() {
        // Both screens share the helper buttons and their ids, so one loop checks each.
        for (Class<? extends Activity> type : new Class[] {LoginActivity.class, RegisterActivity.class}) {
            Activity screen = Robolectric.setupActivity(type);
            fill(screen, R.id.loginName, "someone");
            EditText pwd = screen.findViewById(R.id.pwd);
            screen.findViewById(R.id.showpwd).performClick();
            // The first tap shows the password as plain text and the second hides it again; the
            // delete button then empties the name field.
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
            screen.findViewById(R.id.showpwd).performClick();
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
            screen.findViewById(R.id.edit_delete).performClick();
            assertEquals("", text(screen, R.id.loginName));
        }
    }
}
