/*
 * Registers by phone, password and SMS code, starting from the login screen's register button, and
 * checks the order in which the screen validates its fields. smsCode runs the click that requests
 * a code and returns the code sent, so the test can type it back; a code never requested is
 * refused. On success, the register screen finishes and opens login prefilled with the phone and
 * password, and login then goes on by itself.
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

/** Register by phone and SMS code, from the login screen's register button. */
public class RegisterTest extends AppTest {

    private static RegActivity register() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.imgbtn_login_sign_in);
        return next(RegActivity.class);
    }

    @Test
    public void registerByPhoneThenLoginOpensPrefilled() {
        RegActivity reg = register();
        type(reg, R.id.edt_reg_account, "13800138000");
        // Wrapping the click lets smsCode capture the code that this request produced.
        String code = smsCode(() -> click(reg, R.id.imgbtn_reg_sms_code));
        waitFor("the code sent", () -> reg.getString(R.string.auth_code_send_success).equals(toast()));
        // the button makes way for the countdown
        assertEquals(View.GONE, reg.findViewById(R.id.imgbtn_reg_sms_code).getVisibility());
        TextView time = reg.findViewById(R.id.txt_reg_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        // The countdown reads a number followed by s, and the wait ends at its first tick.
        waitFor("the countdown", () -> time.getText().toString().matches("[1-6]?\\d+s"));   // its first tick comes from a thread of its own

        type(reg, R.id.edt_reg_password, "abc12345");
        type(reg, R.id.edt_reg_sms_code, code);
        click(reg, R.id.imgbtn_reg_go);
        waitFor("registered", () -> reg.getString(R.string.regactivity_success).equals(toast()));
        LoginActivity[] login = new LoginActivity[1];
        waitFor("the login screen", () -> (login[0] = next(LoginActivity.class)) != null);
        assertTrue(reg.isFinishing());
        assertEquals("13800138000", ((TextView) login[0].findViewById(R.id.edt_login_account)).getText().toString());
        assertEquals("abc12345", ((TextView) login[0].findViewById(R.id.edt_login_password)).getText().toString());
        // and it logs in with them by itself
        waitFor("the screen after login", () -> nextAny() instanceof XJChangeNameActivity);
    }

    @Test
    public void aCodeThatWasNeverSentIsWrong() {
        RegActivity reg = register();
        type(reg, R.id.edt_reg_account, "13800138000");
        type(reg, R.id.edt_reg_password, "abc12345");
        type(reg, R.id.edt_reg_sms_code, "123456");
        click(reg, R.id.imgbtn_reg_go);
        waitFor("the refusal", () -> reg.getString(R.string.unboundactivity_code_input_error).equals(toast()));
        // After the refusal, the go button's label is back to the confirm text, and no screen was
        // started.
        assertEquals(reg.getString(R.string.text_queding), ((TextView) reg.findViewById(R.id.imgbtn_reg_go)).getText().toString());
        assertNull(nextAny());
    }

    @Test
    public void theScreenChecksPhoneCodeAndPassword() {
        RegActivity reg = register();
        // The checks run in a fixed order, and each toast names the first check failed: missing
        // phone, phone format, missing password, missing code, then password form.
        click(reg, R.id.imgbtn_reg_sms_code);
        assertEquals(reg.getString(R.string.unboundactivity_input_phone), toast());
        type(reg, R.id.edt_reg_account, "12345678901");
        click(reg, R.id.imgbtn_reg_sms_code);
        assertEquals(reg.getString(R.string.unboundactivity_phone_format_error), toast());
        // A refused request leaves the code button visible, so no countdown started.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.imgbtn_reg_sms_code).getVisibility());

        type(reg, R.id.edt_reg_account, "13800138000");
        click(reg, R.id.imgbtn_reg_go);
        assertEquals(reg.getString(R.string.loginactivity_enter_password), toast());
        type(reg, R.id.edt_reg_password, "abc12");
        click(reg, R.id.imgbtn_reg_go);
        // With a five-character password, the missing code is reported first, so password length
        // is checked only once a code is present.
        assertEquals(reg.getString(R.string.unboundactivity_code_input), toast());
        type(reg, R.id.edt_reg_sms_code, "123456");
        click(reg, R.id.imgbtn_reg_go);
        assertEquals(reg.getString(R.string.pwd_input_type), toast());
        type(reg, R.id.edt_reg_password, "abcdefghij1234567");
        click(reg, R.id.imgbtn_reg_go);
        // Passwords of 5 and 17 characters both get the wrong-length toast.
        assertEquals(reg.getString(R.string.pwd_input_type), toast());
        for (String bad : new String[]{"abc密码123", "abc 12345", "abc@12345"}) {
            type(reg, R.id.edt_reg_password, bad);
            click(reg, R.id.imgbtn_reg_go);
            // Chinese characters, a space or a symbol each give the informal-password toast. The
            // password is passed as the assertion's message, so a failure names it.
            assertEquals(bad, reg.getString(R.string.regactivity_pwd_informal), toast());
        }
        type(reg, R.id.edt_reg_password, "abc\uD83D\uDE00123");
        click(reg, R.id.imgbtn_reg_go);
        // A password holding a surrogate pair (an emoji) gets a toast of its own, separate from
        // the other bad characters.
        assertEquals(reg.getString(R.string.regactivity_pwd_informal1), toast());
        assertNull(nextAny());
    }
}
