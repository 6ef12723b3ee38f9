package com.ixlaza.downloader.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.po.LyCodeBean;
import com.ixlaza.downloader.util.Json;

import org.junit.Test;

/**
 * The account service's and the CMS's envelope {errno, errinfo, data} as the screens read it
 * (Json.StringToObj(body, ImbarJsonResp.class)): errno 200 is success and data holds the payload; any other errno
 * is a failure whose errinfo the screen shows. The community screens that borrow the class read code/message,
 * status and the top-level msg_status.
 */
public class ImbarJsonRespTest extends AppTest {

    @Test
    public void successCarriesDataAndFailureCarriesErrinfo() {
        ImbarJsonResp ok = Json.StringToObj("{\"errno\":200,\"errinfo\":\"\",\"data\":{\"code\":\"5f3a\"}}", ImbarJsonResp.class);
        assertEquals(200, ok.getErrno());
        assertEquals("5f3a", Json.StringToObj(ok.getData(), LyCodeBean.class).getCode());

        ImbarJsonResp wrongPassword = Json.StringToObj("{\"errno\":301,\"errinfo\":\"用户名或密码错误\",\"data\":null}", ImbarJsonResp.class);
        assertEquals(301, wrongPassword.getErrno());
        assertEquals("用户名或密码错误", wrongPassword.getErrinfo());
        assertNull("a failure carries no payload", Json.StringToObj(wrongPassword.getData(), LyCodeBean.class));

        ImbarJsonResp wrongCode = Json.StringToObj("{\"errno\":312,\"errinfo\":\"验证码错误\"}", ImbarJsonResp.class);
        assertEquals(312, wrongCode.getErrno());
        assertEquals("验证码错误", wrongCode.getErrinfo());

        // an answer without errno is no success (0)
        assertEquals(0, Json.StringToObj("{\"errinfo\":\"\",\"data\":{}}", ImbarJsonResp.class).getErrno());
    }

    @Test
    public void communityAnswersReadThroughTheSameClass() {
        ImbarJsonResp loggedOut = Json.StringToObj("{\"code\":4,\"message\":\"请先登录\"}", ImbarJsonResp.class);
        assertEquals(4, loggedOut.getCode());
        assertEquals("请先登录", loggedOut.getMessage());

        ImbarJsonResp signed = Json.StringToObj("{\"code\":0,\"message\":\"\",\"status\":true}", ImbarJsonResp.class);
        assertEquals(0, signed.getCode());
        assertTrue(signed.isStatus());
        assertFalse(Json.StringToObj("{\"code\":0,\"status\":false}", ImbarJsonResp.class).isStatus());

        ImbarJsonResp games = Json.StringToObj("{\"errno\":200,\"msg_status\":\"1\",\"data\":[]}", ImbarJsonResp.class);
        assertEquals("1", games.getMsg_status());
    }
}
