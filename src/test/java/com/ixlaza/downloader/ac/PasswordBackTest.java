/*
 * Walks the forgotten-password reset from the login screen's forget button to the reset screen.
 * One test sends an SMS code, sees the countdown start, sets a new password with the code and
 * lands back on login with a success toast. The other feeds the reset screen bad input one field
 * at a time, reading each refusal toast right after the tap. It then submits good fields with a
 * code that was never sent, which the account service refuses without opening another screen.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;

import org.junit.Test;

/** Reset a forgotten password by SMS, from the login screen's "forget" button. */
public class PasswordBackTest extends AppTest {

    private static UserPwdBackActivity forget() {
        // Started with an empty intent, so the login screen opens as it would on a fresh start.
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.imgbtn_login_password_forget);
        return next(UserPwdBackActivity.class);
    }

    @Test
    public void resetByPhoneAndCodeThenBackToLogin() {
        UserPwdBackActivity back = forget();
        type(back, R.id.edit_pwd_forget_input_phonenum, "13800138000");
        // smsCode runs the send tap and returns the code sent for it, so the code typed below is a
        // real one.
        String code = smsCode(() -> click(back, R.id.btn_pwd_forget_send_authcode));
        waitFor("the code sent", () -> back.getString(R.string.auth_code_send_success).equals(toast()));
        TextView time = back.findViewById(R.id.txt_pwd_send_authcode);
        assertEquals(View.VISIBLE, time.getVisibility());
        waitFor("the countdown", () -> time.getText().toString().matches("\\d+s"));   // its first tick comes from a thread of its own

        type(back, R.id.edit_pwd_forget_input_authcode, code);
        type(back, R.id.edit_pwd_forget_input_pwd, "newpass88");
        type(back, R.id.edit_pwd_forget_pwd_verify, "newpass88");
        click(back, R.id.btn_pwd_forget_sure);
        // The one-slot array lets the lambda store the screen, since a lambda cannot assign a
        // local variable.
        LoginActivity[] login = new LoginActivity[1];
        waitFor("the login screen", () -> (login[0] = next(LoginActivity.class)) != null);
        // The reset screen closes itself once the login screen opens.
        assertTrue(back.isFinishing());
        assertEquals(back.getString(R.string.pwdback_success), toast());
    }

    @Test
    public void theScreenChecksItsFieldsAndACodeNeverSentIsWrong() {
        UserPwdBackActivity back = forget();
        // No phone number typed yet: the first check refuses an empty phone.
        click(back, R.id.btn_pwd_forget_send_authcode);
        assertEquals(back.getString(R.string.unboundactivity_input_phone), toast());
        // Ten digits, one short, fails the format check.
        type(back, R.id.edit_pwd_forget_input_phonenum, "1380013800");
        click(back, R.id.btn_pwd_forget_send_authcode);
        assertEquals(back.getString(R.string.pwdback_input_correct_phone), toast());

        type(back, R.id.edit_pwd_forget_input_phonenum, "13800138000");
        // Each later check is reached by fixing the field the one before refused: code, then
        // password, match, length, allowed characters, then emoji.
        click(back, R.id.btn_pwd_forget_sure);
        assertEquals(back.getString(R.string.unboundactivity_code_input), toast());
        type(back, R.id.edit_pwd_forget_input_authcode, "123456");
        click(back, R.id.btn_pwd_forget_sure);
        assertEquals(back.getString(R.string.loginactivity_enter_password), toast());
        type(back, R.id.edit_pwd_forget_input_pwd, "newpass88");
        type(back, R.id.edit_pwd_forget_pwd_verify, "newpass89");
        click(back, R.id.btn_pwd_forget_sure);
        assertEquals(back.getString(R.string.pwdback_pwd_unlikeness), toast());
        // Five characters are refused as too short.
        type(back, R.id.edit_pwd_forget_input_pwd, "new88");
        type(back, R.id.edit_pwd_forget_pwd_verify, "new88");
        click(back, R.id.btn_pwd_forget_sure);
        assertEquals(back.getString(R.string.pwd_input_type), toast());
        type(back, R.id.edit_pwd_forget_input_pwd, "new#pass88");
        type(back, R.id.edit_pwd_forget_pwd_verify, "new#pass88");
        click(back, R.id.btn_pwd_forget_sure);
        assertEquals(back.getString(R.string.pwd_input_type_informal), toast());
        // The escape is a surrogate pair for one character outside the Basic Multilingual Plane,
        // which the screen refuses with its own message.
        type(back, R.id.edit_pwd_forget_input_pwd, "new\uD83D\uDE00pass88");
        type(back, R.id.edit_pwd_forget_pwd_verify, "new\uD83D\uDE00pass88");
        click(back, R.id.btn_pwd_forget_sure);
        assertEquals(back.getString(R.string.pwdback_pwd_informal), toast());

        // all fields good, but no code was sent for this reset: the account service refuses it
        type(back, R.id.edit_pwd_forget_input_pwd, "newpass88");
        type(back, R.id.edit_pwd_forget_pwd_verify, "newpass88");
        click(back, R.id.btn_pwd_forget_sure);
        waitFor("the refusal", () -> back.getString(R.string.unboundactivity_code_input_error).equals(toast()));
        // nextAny gives null, so no screen was opened after the refusal.
        assertNull(nextAny());
    }
}
