package com.ixlaza.downloader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.po.PDataBean;
import com.ixlaza.downloader.po.UserInfoLBean;
import com.ixlaza.downloader.po.XJBindUserBean;
import com.ixlaza.downloader.po.XJResponseBean;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.selrivio.model.user.User;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * Json as the screens call it: an answer is parsed into a bean whose String fields take nested JSON as its text, and
 * the caller parses that text again (LoginActivity: ImbarJsonResp.data, XJResponseBean.bind, then binded_user).
 * Input that is no JSON of the asked shape gives null, which the callers take as a failed request.
 */
public class JsonTest extends AppTest {

    @Test
    public void nestedObjectsAndArraysArriveAsTextThatTheCallerParsesAgain() {
        // login step 2 (CMS): data is an object
        ImbarJsonResp login = Json.StringToObj("{\"errno\":200,\"errinfo\":\"\",\"data\":{\"access_token\":\"a1b2\",\"id\":\"10001\"}}",
                ImbarJsonResp.class);
        UserInfoLBean token = Json.StringToObj(login.getData(), UserInfoLBean.class);
        assertEquals("a1b2", token.getAccess_token());
        assertEquals("10001", token.getId());

        // community bind: bind holds binded_user, two levels down
        String bindAnswer = "{\"code\":0,\"message\":\"\",\"bind\":{\"binded_user\":{\"id\":\"1\",\"nick\":\"玩家一号\",\"is_setnick\":\"1\","
                + "\"grade\":{\"level\":2,\"name\":\"见习\",\"points_range\":[100,300]},\"avatar\":{\"url\":\"http://x/files/a.jpg\",\"thumbs\":[]}}}}";
        XJResponseBean bind = Json.StringToObj(bindAnswer, XJResponseBean.class);
        XJBindUserBean bound = Json.StringToObj(bind.getBind(), XJBindUserBean.class);
        User user = Json.StringToObj(bound.getBinded_user(), User.class);
        assertEquals("1", user.id);
        assertEquals("玩家一号", user.nick);
        assertEquals("1", user.is_setnick);
        assertEquals(2, user.grade.level);
        assertEquals(Arrays.asList(100, 300), user.grade.points_range);
        assertEquals("http://x/files/a.jpg", user.avatar.url);
        // a first login: no nickname yet, so the app asks for one
        User fresh = Json.StringToObj(Json.StringToObj(Json.StringToObj(
                "{\"code\":0,\"bind\":{\"binded_user\":{\"id\":\"9\",\"is_setnick\":null}}}", XJResponseBean.class).getBind(),
                XJBindUserBean.class).getBinded_user(), User.class);
        assertEquals("9", fresh.id);
        assertNull(fresh.is_setnick);

        // the game list (CMS) and the sign-in days (community): data and infos are arrays
        ImbarJsonResp games = Json.StringToObj("{\"errno\":200,\"data\":[{\"download_id\":1,\"name\":\"Cytus\"},{\"download_id\":2,\"name\":\"Deemo\"}]}",
                ImbarJsonResp.class);
        List<PDataBean> list = Json.StringToList(games.getData(), PDataBean.class);
        assertEquals(2, list.size());
        assertEquals("Deemo", list.get(1).getName());
        assertEquals(2, list.get(1).getDownload_id());
        ImbarJsonResp days = Json.StringToObj("{\"code\":0,\"infos\":[1,3,28]}", ImbarJsonResp.class);
        assertEquals(Arrays.asList(1, 3, 28), Json.StringToList(days.getInfos(), Integer.class));

        // data sent as a JSON string instead of an object reads the same
        ImbarJsonResp quoted = Json.StringToObj("{\"errno\":200,\"data\":\"{\\\"code\\\":\\\"c9\\\"}\"}", ImbarJsonResp.class);
        assertEquals("c9", Json.StringToObj(quoted.getData(), com.ixlaza.downloader.po.LyCodeBean.class).getCode());
    }

    @Test
    public void emptyOrInvalidInputGivesNull() {
        for (String bad : new String[] {null, "", "   ", "not json", "<html><body>502 Bad Gateway</body></html>",
                "{\"errno\":200,\"data\":{\"code\":", "[1,2,3]"}) {
            assertNull(String.valueOf(bad), Json.StringToObj(bad, ImbarJsonResp.class));
        }
        for (String bad : new String[] {null, "", "   ", "not json", "<html></html>", "[{\"download_id\":1,", "{\"download_id\":1}"}) {
            assertNull(String.valueOf(bad), Json.StringToList(bad, PDataBean.class));
        }
    }
}
