/*
 * Drives the account screens of a signed-in user through the app's own UI: logout, a lost session,
 * avatar change, phone binding and unbinding, account naming, password change and the input
 * checks. Most tests start from loggedIn(), move between screens with click and next, and judge
 * the outcome by toasts and the static fields of IxlazaAPP. The helpers build on each other:
 * nameAccount needs the phone bound by bindPhone first, and unbinding is only reached after naming
 * and signing in again. Activity results, as for the picked and cropped photo, are handed back by
 * hand through Robolectric's ShadowActivity.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.R;

import com.selrivio.activity.PicSearchPerview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

public class AccountSecurityTest extends AppTest {

    @Test
    public void logOutAsksForThePasswordAgain() {
        MainActivity1 main = loggedIn();
        click(main, R.id.home_me_item);
        UserCenterActivity center = next(UserCenterActivity.class);
        click(center, R.id.layout_personal_exit);
        // Logging out clears the app-wide user detail; the login screen keeps the account name but
        // starts with an empty password.
        assertNull(IxlazaAPP.userDetailBean);
        LoginActivity login = next(LoginActivity.class);
        assertEquals("player01", ((TextView) login.findViewById(R.id.edt_login_account)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.edt_login_password)).getText().toString());
        type(login, R.id.edt_login_password, "secret123");
        click(login, R.id.imgbtn_login_go);
        // A one-element array lets the lambda record the screen it found, since a lambda can only
        // capture effectively final locals.
        Object[] screen = new Object[1];
        waitFor("the shell again", () -> (screen[0] = nextAny()) != null);
        assertTrue(screen[0] instanceof MainActivity1);
    }

    @Test
    public void aLostSessionOpensLoginWhichSignsInAgain() {
        MainActivity1 main = loggedIn();
        // With the cookie store empty the next request carries no session.
        IxlazaAPP.cstore.clear();   // the session cookie has expired
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        idle(1000);
        Object[] screen = new Object[1];
        waitFor("the login screen", () -> (screen[0] = nextAny()) != null);
        assertTrue(screen[0] instanceof LoginActivity);
        waitFor("the shell again", () -> (screen[0] = nextAny()) != null);
        assertTrue(screen[0] instanceof MainActivity1);
    }

    @Test
    public void changeTheAvatarWithAPickedCroppedPhoto() throws Exception {
        MainActivity1 main = loggedIn();
        click(main, R.id.home_me_item);
        UserCenterActivity center = next(UserCenterActivity.class);
        click(center, R.id.img_personal_user_headerbg);
        // The avatar choices appear in a PopupWindow, reached through the application shadow as
        // the latest one shown.
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.layout_dialog_change_photo_fromalbum).performClick();
        // the gallery hands back the photo the user picked
        Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 300x300 blue JPEG in the external cache dir is what the gallery hands back as the
        // picked image.
        File photo = new File(center.getExternalCacheDir(), "picked.jpg");
        Bitmap bm = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The pick intent is passed so that the result reaches onActivityResult with the request
        // code it was started with.
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(photo), "image/jpeg"));
        ShadowActivity.IntentForResult crop = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(PicSearchPerview.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen is built separately from the intent the user center started; its result
        // has to be passed back by hand after it finishes.
        PicSearchPerview perview = Robolectric.buildActivity(PicSearchPerview.class, crop.intent).setup().get();
        click(perview, R.id.btn_toRight);
        click(perview, R.id.btn_next_step);
        assertTrue(perview.isFinishing());
        // The result code and intent are the ones the crop screen set before finishing.
        shadowOf(center).receiveResult(crop.intent, shadowOf(perview).getResultCode(), shadowOf(perview).getResultIntent());
        waitFor("the avatar saved", () -> "修改成功".equals(toast()));
        assertTrue(IxlazaAPP.user.avatar.url.startsWith("http://upload.bbs.downloader.example/files/"));
    }

    @Test
    public void aPickedFileThatIsNoPictureIsRefused() {
        MainActivity1 main = loggedIn();
        click(main, R.id.home_me_item);
        UserCenterActivity center = next(UserCenterActivity.class);
        click(center, R.id.text_change_head);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_dialog_change_photo_fromalbum).performClick();
        Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
        File clip = new File(center.getExternalCacheDir(), "clip.mp4");
        // The file is never written; only its Uri and the declared video/mp4 type reach the app,
        // and the refusal comes without any wait, so the type is checked before anything is sent.
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(clip), "video/mp4"));
        assertEquals("请选择正确的图片", toast());
    }

    /** From the shell, the user center through the side menu. */
    private static UserCenterActivity userCenter(MainActivity1 main) {
        click(main, R.id.home_me_item);
        return next(UserCenterActivity.class);
    }

    /** Binds the phone on record through the user center, as the user would. */
    private static void bindPhone(MainActivity1 main) {
        // While no phone is bound this row opens UserBoundActivity; in
        // unbindThePhoneOfANamedAccount the same id opens UserUnboundActivity once a phone is
        // bound.
        click(userCenter(main), R.id.layout_personal_change_account);
        UserBoundActivity bound = next(UserBoundActivity.class);
        type(bound, R.id.edit_bound_input_phonenum, "13812345678");
        click(bound, R.id.btn_bound_send_authcode);
        // Sending the code goes through a request, so the toast is awaited rather than read at
        // once.
        waitFor("the code sent", () -> "验证码已发送".equals(toast()));
        type(bound, R.id.edit_bound_input_authcode, "246810");
        click(bound, R.id.btn_bound_sure);
        waitFor("the phone bound", () -> "绑定成功".equals(toast()));
        assertTrue(bound.isFinishing());
    }

    /** Names the account (the phone must be bound); the app then asks for a new login. */
    private static LoginActivity nameAccount(MainActivity1 main) {
        click(userCenter(main), R.id.layout_personal_change_bound);
        UserAccountChangeActivity change = next(UserAccountChangeActivity.class);
        type(change, R.id.edit_account_change_input_account, "player02");
        click(change, R.id.imgbtn_account_change_save);
        waitFor("the account named", () -> "账号名设置成功".equals(toast()));
        // Naming the account ends the session, so the login screen follows.
        return next(LoginActivity.class);
    }

    @Test
    public void bindAPhone() {
        MainActivity1 main = loggedIn();
        bindPhone(main);
        UserCenterActivity center = userCenter(main);
        // The phone 13812345678 is shown masked: the first 3 and last 4 digits kept, the middle 4
        // replaced by stars.
        assertEquals("138****5678", ((TextView) center.findViewById(R.id.txt_personal_center_phonenum)).getText().toString());
    }

    @Test
    public void changeTheAccountName() {
        MainActivity1 main = loggedIn();
        bindPhone(main);
        LoginActivity login = nameAccount(main);
        assertEquals("player02", IxlazaAPP.userDetailBean.getName());
        assertEquals("", ((TextView) login.findViewById(R.id.edt_login_password)).getText().toString());
    }

    @Test
    public void unbindThePhoneOfANamedAccount() {
        MainActivity1 main = loggedIn();
        bindPhone(main);
        LoginActivity login = nameAccount(main);
        // After naming, the sign-in uses the new name player02 with the unchanged password.
        type(login, R.id.edt_login_account, "player02");
        type(login, R.id.edt_login_password, "secret123");
        click(login, R.id.imgbtn_login_go);
        Object[] screen = new Object[1];
        waitFor("the shell again", () -> (screen[0] = nextAny()) != null);
        UserCenterActivity center = userCenter((MainActivity1) screen[0]);
        assertEquals("138****5678", ((TextView) center.findViewById(R.id.txt_personal_center_phonenum)).getText().toString());
        click(center, R.id.layout_personal_change_account);
        UserUnboundActivity unbound = next(UserUnboundActivity.class);
        click(unbound, R.id.btn_unbound_sure);
        // Confirming before a code is sent is refused at once, with no request and no wait.
        assertEquals("请输入验证码", toast());
        click(unbound, R.id.btn_unbound_send_authcode);
        waitFor("the code sent", () -> "验证码已发送".equals(toast()));
        type(unbound, R.id.edit_unbound_input_authcode, "135790");
        click(unbound, R.id.btn_unbound_sure);
        waitFor("the phone unbound", () -> "解绑成功".equals(toast()));
        // The bind flag is kept as a string, "0" once the phone is unbound; the app then opens the
        // bind screen.
        assertEquals("0", IxlazaAPP.userDetailBean.getIsPhoneBind());
        next(UserBoundActivity.class);
    }

    @Test
    public void changeThePassword() {
        MainActivity1 main = loggedIn();
        click(userCenter(main), R.id.layout_personal_change_pwd);
        UserPwdChangeActivity change = next(UserPwdChangeActivity.class);
        type(change, R.id.edit_pwd_change_input_oldpwd, "secret123");
        type(change, R.id.edit_pwd_change_inputpwd, "secret456");
        type(change, R.id.edit_pwd_change_sure_pwd, "secret456");
        click(change, R.id.btn_pwd_change_sure);
        waitFor("the password changed", () -> "密码修改成功，请重新登录".equals(toast()));
        LoginActivity login = next(LoginActivity.class);
        assertEquals("", ((TextView) login.findViewById(R.id.edt_login_password)).getText().toString());
    }

    /** Types into a screen's fields (id, text pairs), presses the button and gives the toast. */
    private static String tryWith(Activity a, int button, Object... fields) {
        // fields alternate an Integer view id and a String text; an odd count throws
        // ArrayIndexOutOfBoundsException and a swapped pair throws ClassCastException.
        for (int i = 0; i < fields.length; i += 2) type(a, (Integer) fields[i], (String) fields[i + 1]);
        click(a, button);
        return toast();
    }

    @Test
    public void namesPasswordsAndPhonesAreCheckedBeforeAnythingIsSent() {
        // The screens are started directly with an empty intent and no sign-in, so each refusal
        // below must come from the local checks alone.
        UserAccountChangeActivity name = start(UserAccountChangeActivity.class, new Intent());
        int in = R.id.edit_account_change_input_account, save = R.id.imgbtn_account_change_save;
        assertEquals("请输入账号", tryWith(name, save, in, ""));
        assertEquals("账号不能为空格", tryWith(name, save, in, "      "));
        // Length bounds: "abc12" has 5 characters and is refused as too short; "abcdefghij123456"
        // has 16 and is refused as too long.
        assertEquals("用户名不能小于6字符", tryWith(name, save, in, "abc12"));
        assertEquals("用户名不能大于15字符", tryWith(name, save, in, "abcdefghij123456"));
        assertEquals("请输入合法云杉账号", tryWith(name, save, in, "abc中文def"));
        // "1abcdefg" has 8 characters of letters and digits, so it passes the length and character
        // checks and fails only on its first character.
        assertEquals("账号必须以字母开头", tryWith(name, save, in, "1abcdefg"));

        UserPwdChangeActivity pwd = start(UserPwdChangeActivity.class, new Intent());
        int old = R.id.edit_pwd_change_input_oldpwd, neu = R.id.edit_pwd_change_inputpwd, again = R.id.edit_pwd_change_sure_pwd;
        int sure = R.id.btn_pwd_change_sure;
        assertEquals("请输入原密码", tryWith(pwd, sure, old, "", neu, "secret456", again, "secret456"));
        assertEquals("请输入新密码", tryWith(pwd, sure, old, "secret123", neu, "", again, ""));
        // The mismatch is reported ahead of the same-as-old and length checks, so those lines use
        // matching new and repeated values.
        assertEquals("两次输入的密码不一致", tryWith(pwd, sure, old, "secret123", neu, "secret456", again, "secret457"));
        assertEquals("新密码不能和原密码相同", tryWith(pwd, sure, old, "secret123", neu, "secret123", again, "secret123"));
        // "abc" has 3 characters, below the 6 to 16 range, while matching itself and differing
        // from the old password.
        assertEquals("密码需为6到16位", tryWith(pwd, sure, old, "secret123", neu, "abc", again, "abc"));
        assertEquals("密码不能含汉字、空格或特殊字符", tryWith(pwd, sure, old, "secret123", neu, "密码secret", again, "密码secret"));

        UserBoundActivity bound = start(UserBoundActivity.class, new Intent());
        // "1381234" has only 7 digits, so no code is requested.
        assertEquals("请输入正确的手机号码", tryWith(bound, R.id.btn_bound_send_authcode, R.id.edit_bound_input_phonenum, "1381234"));
        assertEquals("请输入验证码", tryWith(bound, R.id.btn_bound_sure, R.id.edit_bound_input_phonenum, "13812345678", R.id.edit_bound_input_authcode, ""));
    }
}
