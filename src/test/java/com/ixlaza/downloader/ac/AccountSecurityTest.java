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
        assertNull(IxlazaAPP.userDetailBean);
        LoginActivity login = next(LoginActivity.class);
        assertEquals("player01", ((TextView) login.findViewById(R.id.edt_login_account)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.edt_login_password)).getText().toString());
        type(login, R.id.edt_login_password, "secret123");
        click(login, R.id.imgbtn_login_go);
        Object[] screen = new Object[1];
        waitFor("the shell again", () -> (screen[0] = nextAny()) != null);
        assertTrue(screen[0] instanceof MainActivity1);
    }

    @Test
    public void aLostSessionOpensLoginWhichSignsInAgain() {
        MainActivity1 main = loggedIn();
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
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.layout_dialog_change_photo_fromalbum).performClick();
        // the gallery hands back the photo the user picked
        Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(center.getExternalCacheDir(), "picked.jpg");
        Bitmap bm = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(photo), "image/jpeg"));
        ShadowActivity.IntentForResult crop = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(PicSearchPerview.class.getName(), crop.intent.getComponent().getClassName());
        PicSearchPerview perview = Robolectric.buildActivity(PicSearchPerview.class, crop.intent).setup().get();
        click(perview, R.id.btn_toRight);
        click(perview, R.id.btn_next_step);
        assertTrue(perview.isFinishing());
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
        click(userCenter(main), R.id.layout_personal_change_account);
        UserBoundActivity bound = next(UserBoundActivity.class);
        type(bound, R.id.edit_bound_input_phonenum, "13812345678");
        click(bound, R.id.btn_bound_send_authcode);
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
        return next(LoginActivity.class);
    }

    @Test
    public void bindAPhone() {
        MainActivity1 main = loggedIn();
        bindPhone(main);
        UserCenterActivity center = userCenter(main);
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
        assertEquals("请输入验证码", toast());
        click(unbound, R.id.btn_unbound_send_authcode);
        waitFor("the code sent", () -> "验证码已发送".equals(toast()));
        type(unbound, R.id.edit_unbound_input_authcode, "135790");
        click(unbound, R.id.btn_unbound_sure);
        waitFor("the phone unbound", () -> "解绑成功".equals(toast()));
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
}
