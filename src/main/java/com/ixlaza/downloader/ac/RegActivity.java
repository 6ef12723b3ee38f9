/*
 * Registers a new account by phone number: the user asks for an SMS code, then submits phone,
 * password and code to the server. Tapping the code button checks the phone, starts a 60-second
 * countdown on a background thread and posts the code request. The countdown thread reports each
 * second to handler1, which updates the timer text on the UI thread and brings the code button
 * back at the end. goRegister runs from the submit button or the Enter key in the code field. It
 * checks all three fields, shows a spinner and posts the registration; on success, handler opens
 * LoginActivity after one second. The shared isContinue flag and countDownThread field let the
 * response callbacks and onDestroy stop the countdown early.
 */
package com.ixlaza.downloader.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.util.AsteriskPasswordTransformationMethod;
import com.ixlaza.downloader.util.Emoji;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.RegexTools;
import com.ixlaza.downloader.util.StringUtil;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.view.CircularProgressView;

import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：注册页面
 */
@SuppressLint("HandlerLeak")
public class RegActivity extends BaseActivity implements View.OnClickListener {
    private EditText edt_reg_account, edt_reg_password, edt_reg_sms_code;
    private Button imgbtn_reg_go, imgbtn_reg_login, imgbtn_reg_sms_code, btn_reg;
    /**
     * Trimmed input taken on each code request or submit; handler later reads account and password
     * to pass them to the login screen, so they hold the values sent in the last registration.
     */
    private String account, password, sms_code;
    /**
     * Inclusive password length bounds checked in goRegister after trimming: 6 to 16 characters
     * are accepted.
     */
    private static int MAX_SIZE = 16;
    private static int MIN_SIZE = 6;
    /**
     * Set to true by countDown and cleared by every failed code response, by a request error and
     * by onDestroy; the countdown loop checks it before every tick and stops once it is false.
     */
    private boolean isContinue = true;
    /**
     * The thread of the current countdown; an older countdown thread stops at its next check.
     */
    private volatile Thread countDownThread;
    private CircularProgressView pb_reg_loading;// 进度条
    /**
     * txt_reg_time takes the code button's place while the countdown runs and shows the remaining
     * seconds.
     */
    private TextView txt_reg_time, txt_top;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 通知栏透明
        setHiddenActionBar(true);
        setContentView(R.layout.activity_register);
        // Views must be bound by init before the listeners below are attached, or these fields are
        // still null.
        init();
        imgbtn_reg_sms_code.setOnClickListener(this);
        imgbtn_reg_go.setOnClickListener(this);
        imgbtn_reg_login.setOnClickListener(this);
    }

    private void init() {
        txt_reg_time = (TextView) findViewById(R.id.txt_reg_time);
        txt_top = (TextView) findViewById(R.id.txt_reg_top);
        edt_reg_account = (EditText) findViewById(R.id.edt_reg_account);
        edt_reg_password = (EditText) findViewById(R.id.edt_reg_password);
        edt_reg_sms_code = (EditText) findViewById(R.id.edt_reg_sms_code);
        imgbtn_reg_go = (Button) findViewById(R.id.imgbtn_reg_go);
        imgbtn_reg_login = (Button) findViewById(R.id.imgbtn_reg_login);
        imgbtn_reg_sms_code = (Button) findViewById(R.id.imgbtn_reg_sms_code);
        btn_reg = (Button) findViewById(R.id.btn_reg);
        edt_reg_password.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        pb_reg_loading = (CircularProgressView) findViewById(R.id.pb_reg_loading);
        // The three input rows, the back button and the top text all send clicks to onClick, so
        // tapping anywhere in a row focuses that row's field.
        findViewById(R.id.layout_reg_phone).setOnClickListener(this);
        findViewById(R.id.layout_reg_password).setOnClickListener(this);
        findViewById(R.id.layout_reg_code).setOnClickListener(this);
        findViewById(R.id.imgbtn_regist_back).setOnClickListener(this);
        txt_top.setOnClickListener(this);
        edt_reg_sms_code.setOnKeyListener(new View.OnKeyListener() {
            // 点击回车注册
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key-down half of Enter acts, so one press submits once; returning true
                // consumes it so the field does not also handle the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    IxlazaAPP.switchSoft(RegActivity.this);
                    goRegister();
                    return true;
                } else
                {
                    return false;
                }
            }
        });

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.imgbtn_regist_back://返回
                finish();
                break;
            case R.id.imgbtn_reg_login://登录按钮
                goToPage(this, LoginActivity.class);//转向登录页面
                finish();//关闭注册页面
                break;
            // 根据下面3个控件的id来实现autoEditTextView的focus操作
            case R.id.layout_reg_phone:
                edt_reg_account.requestFocus();//获取焦点
                edt_reg_account.setSelection(edt_reg_account.getText().toString().length());//输入文本后光标就会在文本后面
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//显示或者隐藏输入法键盘
                break;
            case R.id.layout_reg_password:
                edt_reg_password.requestFocus();
                edt_reg_password.setSelection(edt_reg_password.getText().toString().length());
                imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.layout_reg_code:
                edt_reg_sms_code.requestFocus();
                edt_reg_sms_code.setSelection(edt_reg_sms_code.getText().toString().length());
                imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.imgbtn_reg_sms_code://点击获取验证按钮
                account = edt_reg_account.getText().toString().trim();//取得输入的账号
                if (account.isEmpty())//当账号为空时
                {
                    ToastUtils.showToast(R.string.unboundactivity_input_phone, this, false);//土司
                    return;//跳出不执行下面的代码
                }
                //当输入的账号不符合要求时的情况
                if (!"1".equals(account.substring(0, 1))
                        || !RegexTools.mobilePhoneInvidate(account))
                {
                    ToastUtils.showToast(R.string.unboundactivity_phone_format_error, this, false);
                    return;
                }
                // The button is disabled and hidden before the request is sent, so further taps
                // cannot start a second request while one is pending.
                imgbtn_reg_sms_code.setClickable(false);//设置为不可点击
                imgbtn_reg_sms_code.setVisibility(View.GONE);
                txt_reg_time.setVisibility(View.VISIBLE);
                // The countdown starts at once, not after the server answers; every failure branch
                // below undoes it by clearing isContinue and restoring the button.
                countDown(60);
                //http请求获取验证码
                Map<String, String> mapSendSMS = new HashMap<String, String>();
                mapSendSMS.put("client_id", "YOUR_CLIENT_ID");
                mapSendSMS.put("mobile", account);
                String jsonSMS = JSONObject.toJSONString(mapSendSMS);
                String url_sms = IxlazaCst.User.sms_codeNew;
                // The JSON body is passed through encodeData before posting; ReqYes receives the
                // response text and ReqNo receives an SPException.
                HttpUtil.newIntance().postLogin(this, url_sms, encodeData(jsonSMS), new RJsonReqHandler(mapSendSMS) {

                    @Override
                    public void ReqYes(Object tag, String json)
                    {
                        // If StringToObj returns null for a reply it cannot parse, info.getErrno()
                        // throws inside the try and the catch below shows request_failed and
                        // restores the button.
                        ImbarJsonResp info = Json.StringToObj(json, ImbarJsonResp.class);
                        try {
                            switch (info.getErrno()) {

                                // Only 200 keeps the countdown running; every other code,
                                // including unknown ones in default, stops it and shows the code
                                // button again.
                                case 200:
                                    ToastUtils.showToast(R.string.auth_code_send_success, RegActivity.this, false);//发送成功
                                    break;
                                case 312:
                                    ToastUtils.showToast(R.string.auth_in_error, RegActivity.this, false);
                                    imgbtn_reg_sms_code.setClickable(true);
                                    imgbtn_reg_sms_code.setVisibility(View.VISIBLE);
                                    txt_reg_time.setVisibility(View.INVISIBLE);
                                    isContinue = false;
                                    break;
                                case 313:
                                    ToastUtils.showToast(R.string.regactivity_operation_busy, RegActivity.this, false);
                                    imgbtn_reg_sms_code.setClickable(true);
                                    imgbtn_reg_sms_code.setVisibility(View.VISIBLE);
                                    txt_reg_time.setVisibility(View.INVISIBLE);
                                    isContinue = false;
                                    break;
                                case 311://验证手机已注册
                                    ToastUtils.showToast(R.string.regactivity_phone_repeat, RegActivity.this, false);
                                    imgbtn_reg_sms_code.setClickable(true);
                                    imgbtn_reg_sms_code.setVisibility(View.VISIBLE);
                                    txt_reg_time.setVisibility(View.INVISIBLE);
                                    isContinue = false;
                                    break;
                                case 107://短信发送失败
                                    ToastUtils.showToast(R.string.regactivity_msg_send_error, RegActivity.this, false);
                                    imgbtn_reg_sms_code.setClickable(true);
                                    imgbtn_reg_sms_code.setVisibility(View.VISIBLE);
                                    txt_reg_time.setVisibility(View.INVISIBLE);
                                    isContinue = false;
                                    break;
                                // Unknown codes reset the UI without a toast.
                                default:
                                    imgbtn_reg_sms_code.setClickable(true);
                                    imgbtn_reg_sms_code.setVisibility(View.VISIBLE);
                                    txt_reg_time.setVisibility(View.INVISIBLE);
                                    isContinue = false;
                                    break;
                            }
                        } catch (Exception e)
                        {
                            ToastUtils.showToast(R.string.request_failed, RegActivity.this, false);
                            imgbtn_reg_sms_code.setClickable(true);
                            imgbtn_reg_sms_code.setVisibility(View.VISIBLE);
                            txt_reg_time.setVisibility(View.INVISIBLE);
                            isContinue = false;
                        }
                    }

                    @Override
                    public void ReqNo(Object tag, SPException e)
                    {
                        // A request error resets with no toast: the countdown stops at its next
                        // check and the code button returns.
                        imgbtn_reg_sms_code.setClickable(true);
                        imgbtn_reg_sms_code.setVisibility(View.VISIBLE);
                        txt_reg_time.setVisibility(View.INVISIBLE);
                        isContinue = false;
                    }
                });
                break;
            case R.id.imgbtn_reg_go://注册页面按钮
                goRegister();
                break;
            case R.id.txt_reg_top:
                // Opens WebViewActivty with a fixed page address in the TAG_URL extra.
                Intent inn = new Intent(this, WebViewActivty.class);
                inn.putExtra("TAG_URL", "http://api.downloader.example/index.php?m=content&c=index&a=show&catid=18&id=6");
                startActivity(inn);
            default:
                break;
        }
    }

    /**
     * Checks phone, password and code in that order and stops at the first failure with a toast;
     * only when all pass does it start the spinner and post the registration. btn_reg is shown on
     * entry and hidden again by every failed check and every response other than 200.
     */
    private void goRegister()
    {
        btn_reg.setVisibility(View.VISIBLE);
        account = edt_reg_account.getText().toString().trim();
        password = edt_reg_password.getText().toString().trim();
        sms_code = edt_reg_sms_code.getText().toString().trim();
        if (account.isEmpty()) {
            ToastUtils.showToast(R.string.unboundactivity_input_phone, this, false);
            btn_reg.setVisibility(View.GONE);
            return;
        } else if (!RegexTools.mobilePhoneInvidate(account)) {
            ToastUtils.showToast(R.string.unboundactivity_phone_format_error, this, false);
            btn_reg.setVisibility(View.GONE);
            return;
        } else if (password.isEmpty()) {
            ToastUtils.showToast(R.string.loginactivity_enter_password, this, false);
            btn_reg.setVisibility(View.GONE);
            return;
        } else if (sms_code.isEmpty()) {
            ToastUtils.showToast(R.string.unboundactivity_code_input, this, false);
            btn_reg.setVisibility(View.GONE);
            return;
        } else {//判断输入的密码长度
            // Length is checked first: a 5-character password fails here with pwd_input_type,
            // while lengths 6 and 16 both go on to the content checks.
            if (password.length() <= MAX_SIZE && password.length() >= MIN_SIZE) {
                if (StringUtil.checkStringIsChinese(password)
                        || StringUtil.checkStringIsSpecial(password)
                        || StringUtil.checkBlank(password))//判断密码是否中文或特殊符号
                {
                    ToastUtils.showToast(R.string.regactivity_pwd_informal, this, false);
                    btn_reg.setVisibility(View.GONE);
                    return;
                }
                // Any positive count from Emoji.isContainsEmoji rejects the password.
                if (Emoji.isContainsEmoji(password) > 0)//判断密码是否出现 emoji 表情
                {
                    ToastUtils.showToast(R.string.regactivity_pwd_informal1, this, false);
                    btn_reg.setVisibility(View.GONE);
                    return;
                }
            } else {
                ToastUtils.showToast(R.string.pwd_input_type, this, false);
                btn_reg.setVisibility(View.GONE);
                return;
            }
            pb_reg_loading.setVisibility(View.VISIBLE);
            pb_reg_loading.startAnimation();
            // The button label is cleared while the spinner runs; each failed response puts
            // text_queding back.
            imgbtn_reg_go.setText("");
        }
        // The same map is serialized as the request body and also handed to RJsonReqHandler.
        params = new HashMap<String, String>();
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("mobile", account);
        params.put("password", password);
        params.put("code", sms_code);
        String json = JSONObject.toJSONString(params);
        String url = IxlazaCst.User.registerPhoneNew;
        HttpUtil.newIntance().postLogin(RegActivity.this, url, encodeData(json),
                new RJsonReqHandler(params) {

                    @Override
                    public void ReqYes(Object tag, String json)
                    {

                        ImbarJsonResp info = Json.StringToObj(json, ImbarJsonResp.class);
                        // A reply that cannot be parsed restores the button and spinner with no
                        // toast.
                        if (info == null) {
                            btn_reg.setVisibility(View.GONE);
                            pb_reg_loading.setVisibility(View.GONE);
                            imgbtn_reg_go
                                    .setText(RegActivity.this.getString(R.string.text_queding));
                        } else if (info.getErrno() == 200) {
                            ToastUtils.showToast(R.string.regactivity_success, RegActivity.this,
                                    false);
                            // 延时跳转到登录页面

                            new Thread(new Runnable() {

                                @Override
                                public void run()
                                {
                                    try {
                                        Thread.sleep(1000);

                                        handler.sendEmptyMessage(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).start();
                        } else if (info.getErrno() == 301) {
                            btn_reg.setVisibility(View.GONE);
                            ToastUtils.showToast(R.string.regactivity_pwd_error, RegActivity.this,
                                    false);
                            pb_reg_loading.setVisibility(View.GONE);
                            imgbtn_reg_go
                                    .setText(RegActivity.this.getString(R.string.text_queding));
                        }// 判断验证码错误码
                        else if (info.getErrno() == 312) {
                            btn_reg.setVisibility(View.GONE);
                            ToastUtils.showToast(R.string.unboundactivity_code_input_error,
                                    RegActivity.this, false);
                            pb_reg_loading.setVisibility(View.GONE);
                            imgbtn_reg_go
                                    .setText(RegActivity.this.getString(R.string.text_queding));
                        }
                        else if ("313"
                                .equals(String.valueOf(info.getErrno()))) {
                            btn_reg.setVisibility(View.GONE);
                            ToastUtils.showToast(R.string.regactivity_operation_busy,
                                    RegActivity.this, false);
                            pb_reg_loading.setVisibility(View.GONE);
                            imgbtn_reg_go
                                    .setText(RegActivity.this.getString(R.string.text_queding));
                        }
                        // 如果都没有判断
                        else {
                            // Any other code shows the server's own errinfo text.
                            btn_reg.setVisibility(View.GONE);
                            ToastUtils.showToast(info.getErrinfo(), RegActivity.this, false);
                            pb_reg_loading.setVisibility(View.GONE);
                            imgbtn_reg_go
                                    .setText(RegActivity.this.getString(R.string.text_queding));
                        }

                    }

                    @Override
                    public void ReqNo(Object tag, SPException e)
                    {
                        btn_reg.setVisibility(View.GONE);
                        // 隐藏进度条
                        pb_reg_loading.setVisibility(View.GONE);
                        // 恢复按钮显示
                        imgbtn_reg_go
                                .setText(RegActivity.this.getString(R.string.text_queding));
                    }
                });
    }

    // 延时跳转登录页面
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            // Only message 200 acts: it opens LoginActivity with the registered mobile and
            // password as extras and finishes this screen, so Back does not return to
            // registration.
            if (msg.what == 200) {
                intent = new Intent(RegActivity.this, LoginActivity.class);
                intent.putExtra("mobile", account);
                intent.putExtra("password", password);
                startActivity(intent);
                finish();
            }
        }

        ;
    };
    /**
     * Created while the activity is constructed, so it is bound to the main looper and updates
     * views on the UI thread even though countDown posts from a background thread. arg1 carries
     * the remaining seconds, and -1 means the countdown is over.
     */
    Handler handler1 = new Handler() {
        public void handleMessage(Message msg)
        {
            int second = msg.arg1;
            // With countDown(60), the text shows 60s down to 0s; the -1 message then hides the
            // timer and re-enables the code button.
            if (second < 0) {// 倒计时结束时隐藏该textview 显示获取验证按钮
                btn_reg.setVisibility(View.GONE);
                txt_reg_time.setVisibility(View.GONE);
                imgbtn_reg_sms_code.setClickable(true);
                imgbtn_reg_sms_code.setVisibility(View.VISIBLE);
            } else {
                txt_reg_time.setText(second + "s");// 获取验证按钮隐藏 展示计时 如 60s 59s ...

            }

        }

    };

    /**
     * Sends countDownTime + 2 ticks, from countDownTime down to -1, one second apart;
     * countDown(60) therefore takes about 62 seconds before the code button returns. The new
     * thread is stored in countDownThread before it starts, so any older countdown thread finds it
     * is no longer current and exits.
     */
    protected void countDown(final int countDownTime)
    {
        isContinue = true;
        countDownThread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                for (int i = countDownTime; i >= -1; i--) {
                    // Checked before each tick, so a stop or a newer countdown takes effect within
                    // one second, and no tick is posted after the stop is seen.
                    if (!isContinue || countDownThread != Thread.currentThread())// 倒计时是否继续
                    {
                        break;
                    }

                    Message message = handler1.obtainMessage();
                    message.arg1 = i;
                    handler1.sendMessage(message);
                    try {
                        // An interrupt from onDestroy ends this sleep early; the loop then sees
                        // isContinue false and exits.
                        Thread.sleep(1000);// 每隔1s给handler发送消息
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        countDownThread.start();
    }

    @Override
    protected void onDestroy()
    {
        // Stops the countdown three ways: the flag and the cleared thread field end the loop at
        // its next check, interrupt wakes it from sleep, and removing pending handler1 messages
        // keeps ticks already queued from reaching the views after destruction.
        isContinue = false;
        Thread t = countDownThread;
        countDownThread = null;
        if (t != null) {
            t.interrupt();
        }
        handler1.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            super.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
}
