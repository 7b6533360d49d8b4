// Stands in for WeChat's sign-in web service, which can't be reached here: it answers the two calls the app
// makes, /sns/oauth2/access_token and /sns/userinfo, for one fixed local WeChat identity. A code gets a token
// made from it; a token that it gave out gets that identity's profile, any other gets error 40001.
package stubserver;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class WeChat {
    private static final String OPENID = "wx_local_openid_0001";

    /** The access tokens given out, each for OPENID. */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /** The answer to a call under /sns/ with the query q. */
    Map<String, Object> answer(String path, Map<String, String> q) {
        if (path.equals("/sns/oauth2/access_token")) {
            String code = q.get("code");
            if (code == null || code.isEmpty()) return error(41008, "missing code");
            if (!"authorization_code".equals(q.get("grant_type"))) return error(40002, "invalid grant_type");
            String token = "wx_token_" + code;
            tokens.add(token);
            return Api.obj("access_token", token, "expires_in", 7200, "refresh_token", "wx_refresh_" + code,
                    "openid", OPENID, "scope", "snsapi_userinfo");
        }
        if (path.equals("/sns/userinfo")) {
            if (!tokens.contains(q.getOrDefault("access_token", "")) || !OPENID.equals(q.get("openid"))) {
                return error(40001, "invalid credential");
            }
            return Api.obj("openid", OPENID, "nickname", "微信用户", "sex", 1, "province", "", "city", "",
                    "headimgurl", "");
        }
        return error(48001, "api unauthorized");
    }

    private static Map<String, Object> error(int code, String msg) {
        return Api.obj("errcode", code, "errmsg", msg);
    }
}
