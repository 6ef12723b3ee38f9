/*
 * Stand-in for the partner account service (account.partner.example): log in, SMS codes, register, password reset,
 * phone binding, the user detail and the pay order. A sign-in service, so a plain stand-in: the app encrypts its
 * requests with the partner's real public key, which this stand-in can't read, so it keeps one partner account,
 * answers in the account envelope {errno:200, errinfo, data} so the app's own code runs on, issues access tokens,
 * prints each SMS code it issues on its console, and refuses a request that carries no sign. A code-checked step
 * (register, reset, bind, unbind) is refused with 312 when no code was issued for it. The pay order is opened
 * unpaid, with an unsigned Alipay order string that no payment can go through. A bound phone is reported as the
 * number on record, since the number the app sends can't be read.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

final class AccountService implements StandIn.Host {

    /** The one partner account: id, name, phone, isPhoneBind, isNamed. */
    static final Map<String, String> account = new ConcurrentHashMap<>();
    /** The number the account reports once a phone is bound (the stand-in can't read the one the app sends). */
    static final String PHONE_ON_RECORD = "13812345678";
    /** auth codes (login step 1) and access tokens, both for that account */
    static final Map<String, Long> authCodes = new ConcurrentHashMap<>();
    static final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** the SMS codes issued, by purpose (register, repass, bind, unbind) */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();

    AccountService() {
        account.put("id", "10001");
        account.put("name", "player01");
        account.put("phone", "");
        account.put("isPhoneBind", "0");
        account.put("isNamed", "0");
    }

    @Override
    public StandIn.Resp handle(StandIn.Req r) {
        String path = r.path.replaceAll("/+$", "");
        if (path.equals("/Oauth/User/detail")) return detail(r.p("access_token"));
        String sign = r.params.containsKey("sign") ? r.p("sign") : r.body.trim();
        if (!isSign(sign)) return StandIn.imbar(400, "缺少签名", null);
        switch (path) {
            case "/Api/Oauth/quickLogin": {
                String code = Long.toHexString(random.nextLong());
                authCodes.put(code, System.currentTimeMillis());
                JsonObject data = new JsonObject();
                data.addProperty("code", code);
                return StandIn.imbar(200, "", data);
            }
            case "/V201601/Sms/register":
                return sms("register");
            case "/V201601/Register/phone":
                return codeIssued("register") ? StandIn.imbar(200, "", null) : wrongCode();
            case "/api/user/send_repass_sms_code":
                return sms("repass");
            case "/api/user/repass":
                return codeIssued("repass") ? StandIn.imbar(200, "", null) : wrongCode();
            case "/V201601/profile/setPassword":
                return StandIn.imbar(200, "", null);
            case "/V201601/profile/setUsername":
                account.put("isNamed", "1");
                return StandIn.imbar(200, "", null);
            case "/V201601/sms/bind":
                return sms("bind");
            case "/V201601/profile/bindPhone":
                if (!codeIssued("bind")) return wrongCode();
                account.put("isPhoneBind", "1");
                account.put("phone", PHONE_ON_RECORD);
                return StandIn.imbar(200, "", null);
            case "/V201601/Order/game": {
                // billing: the pay order is opened and stays unpaid; its Alipay order string carries no valid
                // signature, so Alipay can't take a payment for it, and nothing here marks a mall order paid
                String tradeNo = "PO" + Long.toHexString(random.nextLong());
                JsonObject data = new JsonObject();
                data.addProperty("out_trade_no", tradeNo);
                data.addProperty("pay_info", "app_id=standin&method=alipay.trade.app.pay&charset=utf-8"
                        + "&biz_content=%7B%22out_trade_no%22%3A%22" + tradeNo + "%22%7D&sign_type=RSA2&sign=unsigned");
                return StandIn.imbar(200, "", data);
            }
            case "/V201601/sms/unbind":
                return sms("unbind");
            case "/V201601/profile/unbindPhone":
                if (!codeIssued("unbind")) return wrongCode();
                account.put("isPhoneBind", "0");
                account.put("phone", "");
                return StandIn.imbar(200, "", null);
            default:
                return null;
        }
    }

    /** The account's detail for a token that this service issued (the CMS token exchange issues them). */
    private StandIn.Resp detail(String token) {
        if (!tokens.containsKey(token)) return StandIn.imbar(401, "登录已失效，请重新登录", null);
        JsonObject d = new JsonObject();
        for (Map.Entry<String, String> e : account.entrySet()) d.addProperty(e.getKey(), e.getValue());
        d.addProperty("msg_status", 1);
        return StandIn.imbar(200, "", d);
    }

    /** Called by the CMS token exchange: an auth code is good once. */
    static String exchange(String authCode) {
        if (authCodes.remove(authCode) == null) return null;
        String token = Long.toHexString(new Random().nextLong()) + Long.toHexString(System.nanoTime());
        tokens.put(token, System.currentTimeMillis());
        return token;
    }

    private synchronized StandIn.Resp sms(String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(purpose, code);
        System.out.println("[account stand-in] SMS code (" + purpose + "): " + code);
        return StandIn.imbar(200, "", null);
    }

    /** A code-checked step passes once per code issued for it. */
    private synchronized boolean codeIssued(String purpose) {
        return smsCodes.remove(purpose) != null;
    }

    private static StandIn.Resp wrongCode() {
        return StandIn.imbar(312, "验证码错误", null);
    }

    /** The app's sign: RSA blocks of 128 bytes, each in Base64, joined with '|'. */
    private static boolean isSign(String sign) {
        if (sign.isEmpty()) return false;
        for (String part : sign.split("\\|")) {
            try {
                if (Base64.getDecoder().decode(part).length != 128) return false;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return true;
    }
}
