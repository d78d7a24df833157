/*
 * Stand-in backend state and API logic (see Server for the transport). Everything lives in memory:
 * accounts and tokens, uploads, news, comments and likes, notices, chat rooms and messages, cases
 * with their parties, records, agreements, signatures, judicial confirmation and withdrawal.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Store {
    static class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: query, form, JSON or multipart params merged; the caller's token and user. */
    static class Req {
        final Map<String, Object> p = new HashMap<>();
        String base, token;
        JSONObject user;

        String s(String... names) {
            for (String n : names) {
                Object v = p.get(n);
                if (v != null && !(v instanceof JSONObject) && !String.valueOf(v).trim().isEmpty()) return String.valueOf(v).trim();
            }
            return "";
        }

        int i(String n, int def) {
            try {
                return Integer.parseInt(s(n));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    final List<JSONObject> regions, categories, organs, courts, news, banners, comments;
    final JSONObject params;
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String[]> sms = new HashMap<>();
    final Map<String, JSONObject> files = new HashMap<>();
    final Set<String> likes = new HashSet<>();
    final List<JSONObject> cases = new ArrayList<>(), persons = new ArrayList<>(), records = new ArrayList<>(),
            msgs = new ArrayList<>(), notices = new ArrayList<>();
    final Map<String, JSONObject> agreements = new HashMap<>(), judicial = new HashMap<>(), chesu = new HashMap<>(),
            signKeys = new HashMap<>();
    final Map<String, String> marks = new HashMap<>(); // read marks, signatures, keys: "kind|case|user" -> value
    private final Random rnd = new Random();
    private int seq = 100;

    Store() {
        JSONObject seed = JSON.parseObject(loadSeed());
        regions = list(seed, "regions");
        categories = list(seed, "categories");
        organs = list(seed, "organs");
        courts = list(seed, "courts");
        news = list(seed, "news");
        banners = list(seed, "banners");
        comments = list(seed, "comments");
        params = seed.getJSONObject("parameters");
        for (JSONObject u : list(seed, "users")) {
            if (!u.containsKey("avatar_url")) u.put("avatar_url", "/img/avatar" + u.getString("id") + ".png");
            users.put(u.getString("id"), u);
        }
    }

    private static List<JSONObject> list(JSONObject seed, String key) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; a != null && i < a.size(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static String loadSeed() {
        try {
            InputStream in = Store.class.getResourceAsStream("/seed.json");
            for (String f : new String[]{System.getProperty("backend.seed", ""), "stubs/backend/data/seed.json", "../stubs/backend/data/seed.json"}) {
                if (in == null && !f.isEmpty() && new File(f).isFile()) in = new FileInputStream(f);
            }
            if (in == null) throw new IllegalStateException("seed.json not found");
            return new String(Server.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    static ApiError fail(String msg) {
        return new ApiError("400", msg);
    }

    static JSONObject need(Req r) {
        if (r.user == null) throw new ApiError("401", "登录失效，请重新登录");
        return r.user;
    }

    String nid() {
        return String.valueOf(++seq);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String str(JSONObject o, String k) {
        String v = o == null ? null : o.getString(k);
        return v == null ? "" : v;
    }

    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) o.put(k, str(src, k));
        return o;
    }

    static JSONObject byId(List<JSONObject> l, String id) {
        for (JSONObject o : l) if (str(o, "id").equals(id)) return o;
        return null;
    }

    static boolean has(JSONObject o, String arrayKey, String v) {
        JSONArray a = o.getJSONArray(arrayKey);
        return a != null && a.contains(v);
    }

    static List<Object> page(List<?> l, Req r) {
        int limit = Math.max(1, r.i("limit", 10)), from = (Math.max(1, r.i("page", 1)) - 1) * limit;
        return new ArrayList<Object>(l.subList(Math.min(from, l.size()), Math.min(from + limit, l.size())));
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    JSONObject userByMobile(String m) {
        for (JSONObject u : users.values()) if (!m.isEmpty() && m.equals(str(u, "mobile"))) return u;
        return null;
    }

    static boolean flag(JSONObject u, String f) {
        return u != null && "1".equals(u.getString(f));
    }

    String paramName(String pid, String value) {
        JSONArray a = params.getJSONArray(pid);
        for (int i = 0; a != null && i < a.size(); i++) if (value.equals(a.getJSONObject(i).getString("value"))) return a.getJSONObject(i).getString("name");
        return "";
    }

    String name(List<JSONObject> l, String id, String key) {
        return str(byId(l, id), key);
    }

    void notify(String uid, String title, String content) {
        if (uid == null || uid.isEmpty()) return;
        notices.add(0, obj("id", nid(), "member_id", uid, "title", title, "content", content, "created_at", now(), "is_read", 0));
    }

    // ---------------------------------------------------------------- routes

    Object api(String path, Req r) {
        switch (path) {
            case "/api/sms_code/send": return smsSend(r);
            case "/api/user/register": return register(r);
            case "/api/user/login": return login(r);
            case "/api/user/visitor_login": return visitorLogin(r);
            case "/api/user/password_reset": return passwordReset(r);
            case "/api/user/password": return passwordChange(r);
            case "/api/user/logout": need(r); tokens.remove(r.token); return null;
            case "/api/user/profile": return profile(r);
            case "/api/user/certification": return certification(r);
            case "/api/linkface/verify_face_app": return verifyFace(r);
            case "/api/file": return upload(r);
            case "/api/region/plist": return children(regions, r.s("pid"));
            case "/api/case/category/list": return children(categories, r.s("pid"));
            case "/api/parameter/item": return params.containsKey(r.s("pid")) ? params.getJSONArray(r.s("pid")).clone() : new JSONArray();
            case "/api/organ/list": return page(organList(r), r);
            case "/api/organ/plist": return organList(new Req());
            case "/api/organ/detail": return organDetail(r);
            case "/api/member/mediator/list": return page(mediatorList(r), r);
            case "/api/member/mediator/detail": return mediatorOut(mediator(r.s("id")));
            case "/api/court/list": return page(courtList(r), r);
            case "/api/member/court/list": return page(judgeList(r), r);
            case "/api/banner/list": return bannerList();
            case "/api/news/banner/list": return newsBanners(r);
            case "/api/news/list": return page(newsList(r), r);
            case "/api/news/detail": return newsOut(newsItem(r.s("id")), r);
            case "/api/news/like": return newsLike(r);
            case "/api/news/download": return newsDownload(r);
            case "/api/news/comment/list": return page(commentList(r), r);
            case "/api/news/comment/save": return commentSave(r);
            case "/api/news/comment/like": return commentLike(r);
            case "/api/notice/list": return page(noticeList(r), r);
            case "/api/notice/read": return noticeRead(r);
            case "/api/consult/list": return page(consultList(r), r);
            case "/api/consult/read_msg":
            case "/api/im/read_msg": return readMsg(r);
            case "/api/im/token": return obj("accid", "u" + need(r).getString("id"), "token", imToken(r.user));
            case "/api/im/user_sig": return "sig_" + need(r).getString("id") + "_" + imToken(r.user);
            case "/api/im/live/user_sig": return obj("userSig", "live_" + need(r).getString("id") + "_" + imToken(r.user));
            case "/api/im/save_msg_log": return saveMsg(r);
            case "/api/im/msg_list": return msgList(r);
            case "/api/im/text_msg_list": return textMsgList(r);
            case "/api/im/private_chat/room_id": return privateRoom(r);
            case "/api/im/private_chat/member_list": return privateMembers(r);
            case "/api/case/add": return caseAdd(r);
            case "/api/case/list":
            case "/api/case/audit/list":
            case "/api/case/distribute/list": return page(caseList(r, path), r);
            case "/api/case/detail": need(r); return caseOut(caseOf(r.s("id", "case_id")), r.user);
            case "/api/case/cancel":
            case "/api/case/accept":
            case "/api/case/back":
            case "/api/case/audit/organ":
            case "/api/case/audit/failed":
            case "/api/case/distribute/mediator":
            case "/api/case/distribute/back":
            case "/api/case/close": return caseFlow(path.substring(10), r);
            case "/api/case/download_auth_template": return mail(r, "授权委托书模板");
            case "/api/case/person/add": return personAdd(r);
            case "/api/case/person/list": return personList(r);
            case "/api/case/person/audit":
            case "/api/case/person/delete":
            case "/api/case/person/perfect":
            case "/api/case/person/call": return personFlow(path.substring(17), r);
            case "/api/case/person/detail": return personDetail(r);
            case "/api/case/record/list": return page(recordList(r), r);
            case "/api/case/record/save": return recordSave(r);
            case "/api/case/record/detail": return recordOut(recordOf(r));
            case "/api/case/record/person": return recordPersons(r);
            case "/api/case/agreement/detail": need(r); return agreementOut(caseOf(r.s("case_id", "id")), r.user);
            case "/api/case/agreement/save": return agreementSave(r);
            case "/api/case/agreement/agree": return agreementAgree(r);
            case "/api/case/start_sign": return startSign(r);
            case "/api/case/mediator_sign": return mediatorSign(r);
            case "/api/case/judicial_confirmation/detail": need(r); return judicialOut(caseOf(r.s("case_id", "id")), r.user);
            case "/api/case/judicial_confirmation/read": need(r); marks.put("judicial_view|" + caseOf(r.s("case_id")).getString("id") + "|" + r.user.getString("id"), "1"); return null;
            case "/api/case/judicial_confirmation/apply":
            case "/api/case/judicial_confirmation/wait":
            case "/api/case/judicial_confirmation/audit_failed":
            case "/api/case/judicial_confirmation/save": return judicialFlow(path.substring(32), r);
            case "/api/case/chesu/detail": need(r); return chesuOut(caseOf(r.s("case_id", "id")), r.user);
            case "/api/case/chesu/sign": return chesuSign(r);
            case "/api/case/chesu/read": need(r); chesuOf(caseOf(r.s("case_id"))).put("is_view", 1); return null;
            case "/api/case/chesu/download": return chesuDownload(r);
            default: throw new ApiError("404", "接口不存在");
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object smsSend(Req r) {
        String m = r.s("mobile"), type = r.s("type");
        if (!m.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        if ("register".equals(type) && userByMobile(m) != null) throw fail("该手机号已注册");
        if (!"register".equals(type) && userByMobile(m) == null) throw fail("该手机号未注册");
        String code = String.format("%06d", rnd.nextInt(1000000));
        sms.put(m, new String[]{code, type});
        System.out.println("sms_code " + m + " " + code);
        return null;
    }

    private void checkCode(String mobile, String code) {
        String[] c = sms.get(mobile);
        if (c == null || !c[0].equals(code)) throw fail("验证码错误");
        sms.remove(mobile);
    }

    private void checkPassword(Req r) {
        String pw = r.s("password"), pc = r.s("password_confirmation");
        if (pw.length() < 6) throw fail("密码至少6位");
        if (r.p.containsKey("password_confirmation") && !pw.equals(pc)) throw fail("两次输入的密码不一致");
    }

    private Object register(Req r) {
        String m = r.s("mobile"), name = r.s("realname");
        if (m.isEmpty() || name.isEmpty()) throw fail("请填写完整的注册信息");
        if (userByMobile(m) != null) throw fail("该手机号已注册");
        checkPassword(r);
        checkCode(m, r.s("smsvcode", "code", "sms_code"));
        String id = nid();
        users.put(id, obj("id", id, "mobile", m, "password", r.s("password"), "realname", name, "is_cert", "0"));
        return null;
    }

    private String newToken(JSONObject u) {
        String t = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
        tokens.put(t, u.getString("id"));
        return t;
    }

    private Object login(Req r) {
        JSONObject u = userByMobile(r.s("mobile"));
        if (r.s("mobile").isEmpty() || r.s("password").isEmpty()) throw fail("请输入手机号和密码");
        if (u == null || !r.s("password").equals(u.getString("password"))) throw fail("手机号或密码错误");
        return userOut(u, newToken(u));
    }

    private Object visitorLogin(Req r) {
        String key = r.s("type_id") + ":" + r.s("open_id");
        if (r.s("open_id").isEmpty()) throw fail("第三方登录失败");
        JSONObject u = null;
        for (JSONObject x : users.values()) if (key.equals(x.getString("open_key"))) u = x;
        if (u == null) {
            String id = nid();
            u = obj("id", id, "open_key", key, "realname", r.s("nickname").isEmpty() ? "游客" : r.s("nickname"), "is_cert", "0");
            users.put(id, u);
        }
        return userOut(u, newToken(u));
    }

    private Object passwordReset(Req r) {
        JSONObject u = userByMobile(r.s("mobile"));
        if (u == null) throw fail("该手机号未注册");
        checkPassword(r);
        checkCode(r.s("mobile"), r.s("smsvcode", "code", "sms_code"));
        u.put("password", r.s("password"));
        return null;
    }

    private Object passwordChange(Req r) {
        JSONObject u = need(r);
        if (!r.s("old_password", "oldpassword", "original_password", "old_pwd").equals(u.getString("password"))) throw fail("原密码错误");
        checkPassword(r);
        u.put("password", r.s("password"));
        return null;
    }

    private Object profile(Req r) {
        JSONObject u = need(r);
        for (String k : new String[]{"gender", "birthday", "nation", "job", "address"}) if (r.p.containsKey(k)) u.put(k, r.s(k));
        JSONObject f = files.get(r.s("avatar_id"));
        if (f != null) {
            u.put("avatar_id", f.getString("id"));
            u.put("avatar_url", f.getString("path"));
        }
        return userOut(u, r.token);
    }

    private Object certification(Req r) {
        JSONObject u = need(r);
        if (r.s("realname").isEmpty() || !r.s("card_no").matches("\\d{17}[\\dXx]")) throw fail("请填写正确的姓名和身份证号");
        u.put("realname", r.s("realname"));
        u.put("card_no", r.s("card_no"));
        return null;
    }

    private Object verifyFace(Req r) {
        JSONObject u = need(r);
        if (!files.containsKey(r.s("file_id"))) throw fail("人脸图像未上传，请重新检测");
        if (r.s("name").isEmpty() || !r.s("card_no").matches("\\d{17}[\\dXx]")) throw fail("姓名或身份证号码不正确");
        u.put("realname", r.s("name"));
        u.put("card_no", r.s("card_no"));
        u.put("is_cert", "1");
        notify(u.getString("id"), "实名认证", "您已通过实名认证");
        return userOut(u, r.token);
    }

    private String imToken(JSONObject u) {
        if (!u.containsKey("im_token")) u.put("im_token", Long.toHexString(rnd.nextLong()));
        return u.getString("im_token");
    }

    JSONObject userOut(JSONObject u, String token) {
        JSONObject o = pick(u, "id", "realname", "mobile", "avatar_id", "avatar_url", "card_no", "gender", "nation", "birthday", "job", "address", "organ_id", "court_id");
        for (String f : new String[]{"is_cert", "is_mediator", "is_organ_leader", "is_site_admin", "is_judge"}) o.put(f, flag(u, f) ? "1" : "0");
        o.put("nickname", str(u, "realname"));
        o.put("token", token == null ? "" : token);
        o.put("im_accid", "u" + u.getString("id"));
        o.put("im_token", imToken(u));
        return o;
    }

    private Object upload(Req r) {
        need(r);
        Object f = r.p.get("file");
        if (!(f instanceof JSONObject)) throw fail("请选择要上传的文件");
        JSONObject file = (JSONObject) f;
        String id = nid(), n = file.getString("name"), ext = n.contains(".") ? n.substring(n.lastIndexOf('.')) : "";
        file.put("id", id);
        file.put("path", "/files/" + id + "/file" + ext.replaceAll("[^.A-Za-z0-9]", ""));
        files.put(id, file);
        return obj("id", id, "url", r.base + file.getString("path"), "file_url", file.getString("path"));
    }

    // ---------------------------------------------------------------- directory

    static List<Object> children(List<JSONObject> l, String pid) {
        List<Object> out = new ArrayList<>();
        for (JSONObject o : l) if (str(o, "pid").equals(pid.isEmpty() ? "0" : pid)) out.add(pick(o, "id", "name", "pid"));
        return out;
    }

    private boolean regionMatch(JSONObject organ, Req r) {
        for (String k : new String[]{"province_id", "city_id", "area_id"}) if (!r.s(k).isEmpty() && !r.s(k).equals(str(organ, k))) return false;
        return true;
    }

    JSONObject organOut(JSONObject o) {
        return pick(o, "id", "name", "logo_url", "tel", "address", "summary", "lat", "lng", "province_id", "city_id", "area_id");
    }

    private List<Object> organList(Req r) {
        List<Object> out = new ArrayList<>();
        for (JSONObject o : organs) {
            if (!str(o, "name").contains(r.s("keyword")) || !regionMatch(o, r)) continue;
            if (!r.s("excel_area").isEmpty() && !has(o, "excel_area", r.s("excel_area"))) continue;
            if (!r.s("mediate_way").isEmpty() && !has(o, "mediate_way", r.s("mediate_way"))) continue;
            out.add(organOut(o));
        }
        return out;
    }

    private Object organDetail(Req r) {
        JSONObject o = byId(organs, r.s("id"));
        if (o == null) throw fail("机构不存在");
        JSONObject out = organOut(o);
        JSONArray members = new JSONArray();
        for (JSONObject u : users.values()) if (flag(u, "is_mediator") && has(u, "organ_ids", o.getString("id"))) members.add(mediatorOut(u));
        out.put("member_list", members);
        return out;
    }

    JSONObject mediator(String id) {
        JSONObject u = users.get(id);
        if (!flag(u, "is_mediator")) throw fail("调解员不存在");
        return u;
    }

    JSONObject mediatorOut(JSONObject u) {
        JSONObject o = pick(u, "id", "realname", "mobile", "avatar_url", "summary", "gender");
        JSONArray areas = new JSONArray(), orgs = new JSONArray();
        for (Object v : u.getJSONArray("excel_area") == null ? new JSONArray() : u.getJSONArray("excel_area")) areas.add(paramName("EXCEL_AREA", String.valueOf(v)));
        for (Object v : u.getJSONArray("organ_ids") == null ? new JSONArray() : u.getJSONArray("organ_ids")) orgs.add(name(organs, String.valueOf(v), "name"));
        o.put("excel_area_list", areas);
        o.put("organ_list", orgs);
        o.put("organ_id", u.getJSONArray("organ_ids") == null || u.getJSONArray("organ_ids").isEmpty() ? "" : u.getJSONArray("organ_ids").getString(0));
        return o;
    }

    private List<Object> mediatorList(Req r) {
        List<Object> out = new ArrayList<>();
        for (JSONObject u : users.values()) {
            if (!flag(u, "is_mediator") || !str(u, "realname").contains(r.s("keyword"))) continue;
            if (!r.s("organ_id").isEmpty() && !has(u, "organ_ids", r.s("organ_id"))) continue;
            if (!r.s("excel_area").isEmpty() && !has(u, "excel_area", r.s("excel_area"))) continue;
            boolean inOrgan = false;
            for (JSONObject o : organs) {
                if (has(u, "organ_ids", o.getString("id")) && regionMatch(o, r) && (r.s("mediate_way").isEmpty() || has(o, "mediate_way", r.s("mediate_way")))) inOrgan = true;
            }
            if (inOrgan) out.add(mediatorOut(u));
        }
        return out;
    }

    private List<Object> courtList(Req r) {
        List<Object> out = new ArrayList<>();
        for (JSONObject c : courts) if (str(c, "name").contains(r.s("keyword")) && regionMatch(c, r)) out.add(pick(c, "id", "name", "logo_url", "tel", "address"));
        return out;
    }

    JSONObject judgeOut(JSONObject u) {
        JSONObject o = pick(u, "id", "realname", "mobile", "avatar_url", "court_id");
        o.put("court_name", name(courts, str(u, "court_id"), "name"));
        return o;
    }

    private List<Object> judgeList(Req r) {
        List<Object> out = new ArrayList<>();
        for (JSONObject u : users.values()) {
            if (flag(u, "is_judge") && str(u, "realname").contains(r.s("keyword")) && (r.s("court_id").isEmpty() || r.s("court_id").equals(str(u, "court_id")))
                    && regionMatch(byId(courts, str(u, "court_id")), r)) out.add(judgeOut(u));
        }
        return out;
    }

    // ---------------------------------------------------------------- news

    private Object bannerList() {
        List<Object> out = new ArrayList<>();
        for (JSONObject b : banners) out.add(pick(b, "id", "picture_url", "title", "news_id"));
        return out;
    }

    private Object newsBanners(Req r) {
        List<Object> out = new ArrayList<>();
        for (JSONObject n : news) {
            if (out.size() < 5 && !str(n, "picture_url").isEmpty() && (str(n, "category_id").equals(r.s("category_id")) || str(n, "parent_category_id").equals(r.s("category_id")))) {
                out.add(obj("id", n.getString("id"), "news_id", n.getString("id"), "picture_url", n.getString("picture_url"), "news_title", n.getString("title"), "title", n.getString("title")));
            }
        }
        return out;
    }

    private JSONObject newsItem(String id) {
        JSONObject n = byId(news, id);
        if (n == null) throw fail("资讯不存在");
        return n;
    }

    private List<Object> newsList(Req r) {
        List<Object> out = new ArrayList<>();
        for (JSONObject n : news) {
            boolean ok = true;
            for (String k : new String[]{"category_id", "parent_category_id", "is_recommend", "mediator_id"}) if (!r.s(k).isEmpty() && !r.s(k).equals(str(n, k))) ok = false;
            if (ok && (str(n, "title") + str(n, "content")).contains(r.s("keyword"))) out.add(newsOut(n, r));
        }
        return out;
    }

    private int count(String prefix) {
        int c = 0;
        for (String l : likes) if (l.startsWith(prefix)) c++;
        return c;
    }

    JSONObject newsOut(JSONObject n, Req r) {
        JSONObject o = pick(n, "id", "title", "summary", "content", "picture_url", "created_at", "category_id", "parent_category_id", "mediator_id");
        String id = n.getString("id");
        int cc = 0;
        for (JSONObject c : comments) if (id.equals(c.getString("news_id")) && "1".equals(c.getString("status"))) cc++;
        o.put("comment_count", String.valueOf(cc));
        o.put("like_count", String.valueOf(count("news|" + id + "|")));
        o.put("is_like", r.user != null && likes.contains("news|" + id + "|" + r.user.getString("id")) ? "1" : "0");
        o.put("file_url", "/pdf/news/" + id + ".pdf");
        return o;
    }

    private Object like(Req r, String kind, String id) {
        String k = kind + "|" + id + "|" + need(r).getString("id");
        boolean on = r.s("status").isEmpty() ? !likes.contains(k) : "1".equals(r.s("status"));
        if (on) likes.add(k);
        else likes.remove(k);
        return obj("is_like", on ? "1" : "0", "like_count", String.valueOf(count(kind + "|" + id + "|")));
    }

    private Object newsLike(Req r) {
        return like(r, "news", newsItem(r.s("id", "news_id")).getString("id"));
    }

    private Object newsDownload(Req r) {
        String id = newsItem(r.s("id", "news_id")).getString("id");
        if (!r.s("email").isEmpty()) mail(r, "文书 " + id);
        return obj("file_url", "/pdf/news/" + id + ".pdf", "url", r.base + "/pdf/news/" + id + ".pdf");
    }

    private List<Object> commentList(Req r) {
        List<Object> out = new ArrayList<>();
        for (JSONObject c : comments) {
            if (!c.getString("news_id").equals(r.s("news_id", "id")) || !"1".equals(c.getString("status"))) continue;
            JSONObject u = users.get(c.getString("member_id")), o = pick(c, "id", "news_id", "content", "created_at");
            o.put("member_name", str(u, "realname"));
            o.put("member_avatar_url", str(u, "avatar_url"));
            o.put("like_count", String.valueOf(count("comment|" + c.getString("id") + "|")));
            o.put("is_like", r.user != null && likes.contains("comment|" + c.getString("id") + "|" + r.user.getString("id")) ? "1" : "0");
            out.add(0, o);
        }
        return out;
    }

    private Object commentSave(Req r) {
        String uid = need(r).getString("id");
        newsItem(r.s("news_id", "id"));
        if (r.s("content").isEmpty()) throw fail("请输入评论内容");
        comments.add(obj("id", nid(), "news_id", r.s("news_id", "id"), "member_id", uid, "content", r.s("content"), "status", "0", "created_at", now()));
        return null;
    }

    private Object commentLike(Req r) {
        if (byId(comments, r.s("id")) == null) throw fail("评论不存在");
        return like(r, "comment", r.s("id"));
    }

    private Object mail(Req r, String what) {
        need(r);
        if (!r.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("请输入正确的邮箱地址");
        System.out.println("mail " + r.s("email") + " " + what);
        return null;
    }

    // ---------------------------------------------------------------- notices, rooms, messages

    private List<Object> noticeList(Req r) {
        String uid = need(r).getString("id");
        List<Object> out = new ArrayList<>();
        for (JSONObject n : notices) {
            if (!n.getString("member_id").equals(uid)) continue;
            JSONObject o = pick(n, "id", "title", "content", "created_at");
            o.put("is_read", n.getIntValue("is_read"));
            out.add(o);
        }
        return out;
    }

    private Object noticeRead(Req r) {
        JSONObject n = byId(notices, r.s("id"));
        if (n == null || !n.getString("member_id").equals(need(r).getString("id"))) throw fail("消息不存在");
        n.put("is_read", 1);
        return null;
    }

    private JSONObject lastMsg(String room) {
        for (int i = msgs.size() - 1; i >= 0; i--) if (msgs.get(i).getString("room_id").equals(room)) return pick(msgs.get(i), "id", "body", "send_time");
        return null;
    }

    private String unread(String room, String uid) {
        int last = Integer.parseInt(marks.containsKey("read|" + room + "|" + uid) ? marks.get("read|" + room + "|" + uid) : "0"), n = 0;
        for (JSONObject m : msgs) if (m.getString("room_id").equals(room) && m.getIntValue("id") > last && !m.getString("member_id").equals(uid)) n++;
        return String.valueOf(n);
    }

    private List<Object> consultList(Req r) {
        String uid = need(r).getString("id");
        List<Object> out = new ArrayList<>();
        for (JSONObject o : organs) {
            String room = "c" + o.getString("id") + "u" + uid;
            out.add(obj("room_id", room, "room_name", o.getString("name"), "logo_url", o.getString("logo_url"), "tag_name", "法律咨询",
                    "unread_msg_num", unread(room, uid), "last_msg", lastMsg(room)));
        }
        return out;
    }

    private Object readMsg(Req r) {
        String uid = need(r).getString("id"), room = r.s("room_id");
        JSONObject last = lastMsg(room);
        String upTo = r.s("last_id").isEmpty() ? (last == null ? "0" : last.getString("id")) : r.s("last_id");
        marks.put("read|" + room + "|" + uid, upTo);
        return null;
    }

    /** Role name of a user in a room: the case tag for case rooms, else none. */
    private String roomTag(String room, String uid) {
        JSONObject c = room.matches("[gp]\\d+.*") ? byId(cases, room.substring(1).split("_")[0]) : null;
        return c == null ? "" : tagName(role(c, users.get(uid)));
    }

    private JSONObject msgOut(JSONObject m) {
        JSONObject u = users.get(m.getString("member_id")), o = pick(m, "id", "room_id", "member_id", "body", "send_time");
        o.put("member_name", str(u, "realname"));
        o.put("avatar_url", str(u, "avatar_url"));
        o.put("tag_name", roomTag(m.getString("room_id"), m.getString("member_id")));
        return o;
    }

    private Object saveMsg(Req r) {
        String uid = need(r).getString("id"), room = r.s("room_id"), body = r.s("body", "content", "text", "msg");
        if (room.isEmpty() || body.isEmpty()) throw fail("消息不能为空");
        JSONObject m = obj("id", nid(), "room_id", room, "member_id", uid, "body", body, "send_time", now(), "ts", System.currentTimeMillis());
        msgs.add(m);
        marks.put("read|" + room + "|" + uid, m.getString("id"));
        return msgOut(m);
    }

    private Object msgList(Req r) {
        need(r);
        List<Object> out = new ArrayList<>();
        int after = r.i("last_id", 0);
        for (JSONObject m : msgs) if (m.getString("room_id").equals(r.s("room_id")) && m.getIntValue("id") > after) out.add(msgOut(m));
        return out;
    }

    static long time(String s, boolean end) {
        String[] fmts = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy年MM月dd日 HH:mm", "yyyy年MM月dd日"};
        for (String f : fmts) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(f);
                df.setLenient(false);
                long t = df.parse(s.trim()).getTime();
                return f.contains("HH") ? t + (end ? 59999 : 0) : t + (end ? 86399999 : 0);
            } catch (ParseException ignored) {
            }
        }
        return end ? Long.MAX_VALUE : 0;
    }

    private Object textMsgList(Req r) {
        need(r);
        long from = time(r.s("start_at"), false), to = time(r.s("end_at"), true);
        List<Object> out = new ArrayList<>();
        for (JSONObject m : msgs) {
            long t = m.getLongValue("ts");
            if (m.getString("room_id").equals(r.s("room_id")) && t >= from && t <= to) out.add(0, msgOut(m));
        }
        return out; // newest first
    }

    private JSONObject caseOfRoom(String room) {
        for (JSONObject c : cases) if (!room.isEmpty() && room.equals(c.getString("room_id"))) return c;
        throw fail("聊天室不存在");
    }

    private Object privateRoom(Req r) {
        JSONObject u = need(r), c = caseOfRoom(r.s("room_id"));
        if ("mediator".equals(role(c, u))) return obj("room_id", c.getString("room_id"));
        return obj("room_id", "p" + c.getString("id") + "_" + u.getString("id"));
    }

    private Object privateMembers(Req r) {
        String uid = need(r).getString("id");
        JSONObject c = caseOfRoom(r.s("room_id"));
        List<Object> out = new ArrayList<>();
        for (JSONObject p : persons) {
            JSONObject pu = userOf(p);
            if (!p.getString("case_id").equals(c.getString("id")) || pu == null || pu.getString("id").equals(uid)) continue;
            String room = "p" + c.getString("id") + "_" + pu.getString("id");
            out.add(obj("room_id", room, "member_id", pu.getString("id"), "member_name", p.getString("name"), "avatar_url", str(pu, "avatar_url"),
                    "tag_name", tagName(p.getString("tag_id")), "unread_msg_num", unread(room, uid), "last_msg", lastMsg(room)));
        }
        return out;
    }

    // ---------------------------------------------------------------- cases

    static final String[][] NODES = {{"apply", "待审核"}, {"audit_pass", "待分配"}, {"distribute", "待受理"}, {"redistribution", "待重新分配"},
            {"mediate", "调解中"}, {"sign", "签署中"}, {"signed", "调解成功"}};

    static void node(JSONObject c, String nodeId) {
        for (String[] n : NODES) if (n[0].equals(nodeId)) c.put("node_name", n[1]);
        c.put("node_id", nodeId);
    }

    static void close(JSONObject c, String remark) {
        c.put("status", "closed");
        c.put("is_forbid", "1");
        c.put("node_name", "已关闭");
        c.put("remark", remark);
    }

    static String tagName(String tag) {
        switch (tag) {
            case "proposer": return "申请人";
            case "respondent": return "被申请人";
            case "mediator": return "调解员";
            case "trior": return "审判员";
            case "agent": return "代理人";
            default: return "";
        }
    }

    JSONObject caseOf(String id) {
        JSONObject c = byId(cases, id);
        if (c == null) throw fail("案件不存在");
        return c;
    }

    JSONObject userOf(JSONObject person) {
        JSONObject u = users.get(str(person, "member_id"));
        return u != null ? u : userByMobile(str(person, "mobile"));
    }

    List<JSONObject> personsOf(JSONObject c, String... tags) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : persons) {
            if (!p.getString("case_id").equals(c.getString("id"))) continue;
            for (String t : tags) if (t.equals(p.getString("tag_id"))) out.add(p);
        }
        return out;
    }

    List<JSONObject> parties(JSONObject c) {
        return personsOf(c, "proposer", "respondent");
    }

    JSONObject personOfUser(JSONObject c, JSONObject u, String... tags) {
        for (JSONObject p : personsOf(c, tags)) if (u != null && userOf(p) != null && userOf(p).getString("id").equals(u.getString("id"))) return p;
        return null;
    }

    String role(JSONObject c, JSONObject u) {
        if (u == null) return "";
        if (u.getString("id").equals(c.getString("mediator_id"))) return "mediator";
        JSONObject p = personOfUser(c, u, "proposer", "respondent", "trior", "agent");
        return p == null ? "" : p.getString("tag_id");
    }

    private JSONObject mustRole(JSONObject c, JSONObject u, String... roles) {
        String rl = role(c, u);
        for (String x : roles) if (x.equals(rl)) return u;
        throw fail("您无权进行此操作");
    }

    String signKey(String kind, JSONObject c, JSONObject u) {
        String k = kind + "|" + c.getString("id") + "|" + u.getString("id");
        if (!marks.containsKey("key|" + k)) {
            String key = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE);
            marks.put("key|" + k, key);
            signKeys.put(key, obj("kind", kind, "case_id", c.getString("id"), "uid", u.getString("id")));
        }
        return "/h5/sign/" + marks.get("key|" + k);
    }

    boolean signed(String kind, JSONObject c, String uid) {
        return marks.containsKey("sign|" + kind + "|" + c.getString("id") + "|" + uid);
    }

    /** All parties that have an account (at least one) have signed / agreed. */
    boolean allParties(JSONObject c, String kind) {
        int n = 0;
        for (JSONObject p : parties(c)) {
            JSONObject u = userOf(p);
            if (u == null) continue;
            n++;
            boolean done = kind.equals("agree") ? "1".equals(agreementOf(c).getJSONObject("agree").getString(p.getString("id"))) : signed(kind, c, u.getString("id"));
            if (!done) return false;
        }
        return n > 0;
    }

    void notifyCase(JSONObject c, String title, String content, String... tags) {
        for (JSONObject p : personsOf(c, tags)) if (userOf(p) != null) notify(userOf(p).getString("id"), title, content);
    }

    JSONObject caseOut(JSONObject c, JSONObject u) {
        JSONObject o = pick(c, "id", "case_no", "status", "node_id", "node_name", "type_id", "corporation", "company", "legal_person", "address",
                "category_id", "dispute_id", "summary", "content", "organ_id", "mediator_id", "intention_organ_id", "intention_mediator_id",
                "room_id", "video_room_id", "is_forbid", "case_agreement_status", "judicial_confirmation", "created_at", "mediate_at", "remark");
        o.put("status_name", "applying".equals(c.getString("status")) ? "申请中" : "mediating".equals(c.getString("status")) ? "调解中" : "已结束");
        o.put("category_name", name(categories, str(c, "category_id"), "name"));
        o.put("dispute_name", name(categories, str(c, "dispute_id"), "name"));
        o.put("organ_name", name(organs, str(c, "organ_id"), "name"));
        o.put("intention_organ_name", name(organs, str(c, "intention_organ_id"), "name"));
        o.put("mediator_name", str(users.get(str(c, "mediator_id")), "realname"));
        o.put("intention_mediator_name", str(users.get(str(c, "intention_mediator_id")), "realname"));
        List<JSONObject> prop = personsOf(c, "proposer");
        o.put("member_name", prop.isEmpty() ? "" : prop.get(0).getString("name"));
        JSONArray def = new JSONArray();
        for (JSONObject p : personsOf(c, "respondent")) def.add(pick(p, "id", "type_id", "name", "mobile", "company"));
        o.put("defendant", def);
        String tag = role(c, u);
        o.put("tag_id", tag);
        o.put("tag_name", tagName(tag));
        o.put("license_url", str(files.get(str(c, "license_id")), "path"));
        o.put("picture_url", str(files.get(str(c, "picture_id")), "path"));
        o.put("view_url", "/pdf/agreement/" + c.getString("id") + ".pdf");
        o.put("sign_url", u == null ? "" : signKey("agreement", c, u));
        return o;
    }

    private Object caseAdd(Req r) {
        JSONObject u = need(r);
        if (!flag(u, "is_cert")) throw fail("请先进行实名认证");
        if (r.s("category_id").isEmpty() || r.s("dispute_id").isEmpty()) throw fail("请选择调解类型和纠纷类型");
        if (r.s("content").isEmpty()) throw fail("请填写申诉事项");
        JSONArray def = r.p.get("defendant") instanceof JSONArray ? (JSONArray) r.p.get("defendant") : JSON.parseArray(r.s("defendant").isEmpty() ? "[]" : r.s("defendant"));
        if (def.isEmpty()) throw fail("请添加被申请人");
        String id = nid();
        JSONObject c = pick(new JSONObject(), "organ_id", "mediator_id", "case_no", "room_id", "video_room_id", "judicial_confirmation", "mediate_at", "remark");
        for (String k : new String[]{"type_id", "corporation", "company", "legal_person", "address", "license_id", "picture_id", "category_id", "dispute_id",
                "summary", "content", "intention_organ_id", "intention_mediator_id"}) c.put(k, r.s(k));
        c.put("id", id);
        c.put("proposer_id", u.getString("id"));
        c.put("status", "applying");
        c.put("is_forbid", "0");
        c.put("case_agreement_status", "0");
        c.put("created_at", now());
        node(c, "apply");
        cases.add(c);
        JSONObject p = pick(c, "type_id", "corporation", "company", "legal_person", "address", "license_id", "picture_id");
        p.putAll(obj("id", nid(), "case_id", id, "member_id", u.getString("id"), "tag_id", "proposer", "name", str(u, "realname"), "mobile", str(u, "mobile"),
                "audit_status", "1", "is_call", "0"));
        persons.add(p);
        for (int i = 0; i < def.size(); i++) {
            JSONObject d = def.getJSONObject(i);
            addPerson(id, str(d, "name"), str(d, "mobile"), "respondent", str(d, "type_id").isEmpty() ? "1" : str(d, "type_id"), str(d, "company"), "");
        }
        for (JSONObject a : users.values()) if (flag(a, "is_site_admin")) notify(a.getString("id"), "新的调解申请", str(u, "realname") + "提交了调解申请，请审核");
        return null;
    }

    private JSONObject addPerson(String caseId, String name, String mobile, String tag, String type, String company, String memberId) {
        JSONObject p = obj("id", nid(), "case_id", caseId, "member_id", memberId, "tag_id", tag, "name", name, "mobile", mobile, "type_id", type,
                "company", company, "corporation", "", "legal_person", "", "address", "", "picture_id", "", "license_id", "",
                "audit_status", "2".equals(type) ? "0" : "1", "is_call", "0");
        persons.add(p);
        return p;
    }

    private List<Object> caseList(Req r, String path) {
        JSONObject u = need(r);
        if (path.contains("audit") && !flag(u, "is_site_admin")) throw fail("您不是平台管理员");
        if (path.contains("distribute") && !flag(u, "is_organ_leader")) throw fail("您不是机构负责人");
        List<Object> out = new ArrayList<>();
        for (JSONObject c : cases) {
            if (!r.s("status").isEmpty() && !r.s("status").equals(c.getString("status"))) continue;
            boolean mine = path.contains("audit") || (path.contains("distribute") ? str(u, "organ_id").equals(c.getString("organ_id")) : !role(c, u).isEmpty());
            if (mine) out.add(0, caseOut(c, u));
        }
        return out;
    }

    private Object caseFlow(String action, Req r) {
        JSONObject u = need(r), c = caseOf(r.s("case_id", "id"));
        String uid = u.getString("id"), status = c.getString("status"), remark = r.s("remark");
        boolean applying = "applying".equals(status);
        switch (action) {
            case "cancel":
                mustRole(c, u, "proposer");
                if (!applying) throw fail("案件已受理，无法取消");
                close(c, "申请人取消申请");
                if (!str(c, "mediator_id").isEmpty()) notify(c.getString("mediator_id"), "案件已取消", "申请人取消了调解申请");
                break;
            case "accept":
            case "back":
                if (!uid.equals(c.getString("mediator_id")) || !applying) throw fail("该案件不在待受理状态");
                if (action.equals("back")) {
                    if (remark.isEmpty()) throw fail("请输入退回原因");
                    c.put("mediator_id", "");
                    c.put("remark", remark);
                    node(c, "redistribution");
                    notifyLeaders(c, "调解员退回案件", "退回原因：" + remark);
                } else {
                    c.put("status", "mediating");
                    c.put("case_no", "(" + now().substring(0, 4) + ")调字第" + c.getString("id") + "号");
                    c.put("mediate_at", now());
                    c.put("room_id", "g" + c.getString("id"));
                    c.put("video_room_id", String.valueOf(100000 + Integer.parseInt(c.getString("id"))));
                    node(c, "mediate");
                    notifyCase(c, "案件已受理", "调解员" + str(u, "realname") + "已受理您的案件", "proposer", "respondent");
                }
                break;
            case "audit/organ":
            case "audit/failed":
                if (!flag(u, "is_site_admin")) throw fail("您不是平台管理员");
                if (!applying) throw fail("该案件不在审核状态");
                if (action.equals("audit/failed")) {
                    if (remark.isEmpty()) throw fail("请输入不通过原因");
                    close(c, remark);
                    notifyCase(c, "调解申请未通过审核", remark, "proposer");
                } else {
                    if (byId(organs, r.s("organ_id")) == null) throw fail("请选择调解机构");
                    c.put("organ_id", r.s("organ_id"));
                    c.put("mediator_id", "");
                    node(c, "audit_pass");
                    notifyLeaders(c, "新的待分配案件", "平台已将案件分配到本机构，请指派调解员");
                    notifyCase(c, "调解申请已通过审核", "您的调解申请已分配至" + name(organs, r.s("organ_id"), "name"), "proposer");
                }
                break;
            case "distribute/mediator":
            case "distribute/back":
                if (!flag(u, "is_organ_leader") || !str(u, "organ_id").equals(c.getString("organ_id"))) throw fail("您不是该机构负责人");
                if (!applying) throw fail("该案件不在分配状态");
                if (action.equals("distribute/back")) {
                    c.put("organ_id", "");
                    c.put("mediator_id", "");
                    c.put("remark", remark);
                    node(c, "redistribution");
                    for (JSONObject a : users.values()) if (flag(a, "is_site_admin")) notify(a.getString("id"), "机构退回案件", remark);
                } else {
                    JSONObject m = mediator(r.s("mediator_id"));
                    c.put("mediator_id", m.getString("id"));
                    node(c, "distribute");
                    notify(m.getString("id"), "新的调解案件", "您有新的调解案件待受理");
                }
                break;
            case "close":
                if ("已关闭".equals(c.getString("node_name"))) throw fail("案件已关闭");
                if (role(c, u).matches("mediator|trior") || flag(u, "is_site_admin") || (flag(u, "is_organ_leader") && str(u, "organ_id").equals(c.getString("organ_id")))) {
                    String reason = r.s("item_id").isEmpty() ? remark : paramName("CASE_CLOSE", r.s("item_id"));
                    if (reason.isEmpty()) throw fail("请选择或填写关闭原因");
                    close(c, reason + (r.s("item_id").isEmpty() || remark.isEmpty() ? "" : "，" + remark));
                    notifyCase(c, "案件已关闭", c.getString("remark"), "proposer", "respondent");
                } else throw fail("您无权关闭该案件");
                break;
        }
        return null;
    }

    private void notifyLeaders(JSONObject c, String title, String content) {
        for (JSONObject a : users.values()) if (flag(a, "is_organ_leader") && str(a, "organ_id").equals(c.getString("organ_id"))) notify(a.getString("id"), title, content);
    }

    // ---------------------------------------------------------------- case parties

    JSONObject personOut(JSONObject p) {
        JSONObject u = userOf(p), o = pick(p, "id", "case_id", "tag_id", "name", "mobile", "type_id", "corporation", "company", "legal_person", "address",
                "picture_id", "license_id", "audit_status", "is_call");
        o.put("member_id", u == null ? "" : u.getString("id"));
        o.put("avatar_url", str(u, "avatar_url"));
        o.put("tag_name", tagName(p.getString("tag_id")));
        o.put("picture_url", str(files.get(str(p, "picture_id")), "path"));
        o.put("license_url", str(files.get(str(p, "license_id")), "path"));
        return o;
    }

    private Object personList(Req r) {
        need(r);
        List<Object> out = new ArrayList<>();
        for (JSONObject p : personsOf(caseOf(r.s("case_id", "id")), "proposer", "respondent", "agent", "trior")) out.add(personOut(p));
        return out;
    }

    private Object personAdd(Req r) {
        JSONObject u = need(r), c = caseOf(r.s("case_id"));
        mustRole(c, u, "mediator");
        JSONObject who = users.get(r.s("member_id", "judge_id", "user_id"));
        String name = who != null ? str(who, "realname") : r.s("name", "realname"), mobile = who != null ? str(who, "mobile") : r.s("mobile");
        if (name.isEmpty() || mobile.isEmpty()) throw fail("请填写姓名和手机号");
        String tag = r.s("tag_id", "tag");
        if (tag.isEmpty()) tag = flag(userByMobile(mobile), "is_judge") ? "trior" : "respondent";
        JSONObject p = addPerson(c.getString("id"), name, mobile, tag, r.s("type_id").isEmpty() ? "1" : r.s("type_id"), r.s("company"), who == null ? "" : who.getString("id"));
        if (userOf(p) != null) notify(userOf(p).getString("id"), "您被加入调解案件", "案件" + str(c, "case_no") + "已将您添加为" + tagName(tag));
        return personOut(p);
    }

    private Object personFlow(String action, Req r) {
        JSONObject u = need(r), p = byId(persons, r.s("id"));
        if (p == null) throw fail("当事人不存在");
        JSONObject c = caseOf(p.getString("case_id"));
        switch (action) {
            case "perfect":
                if (userOf(p) == null || !userOf(p).getString("id").equals(u.getString("id"))) throw fail("您无权提交该资料");
                for (String k : new String[]{"corporation", "picture_id", "company", "license_id", "legal_person", "address"}) p.put(k, r.s(k));
                p.put("audit_status", "3");
                notify(c.getString("mediator_id"), "当事人提交了资料", p.getString("name") + "提交了单位资料，请审核");
                break;
            case "audit":
                mustRole(c, u, "mediator");
                String st = r.s("audit_status", "status", "is_pass");
                if (!st.matches("[12]")) throw fail("请选择审核结果");
                p.put("audit_status", st);
                if (userOf(p) != null) notify(userOf(p).getString("id"), "资料审核", "1".equals(st) ? "您提交的资料已通过审核" : "您提交的资料未通过审核，请重新提交");
                break;
            case "delete":
                mustRole(c, u, "mediator");
                if ("proposer".equals(p.getString("tag_id"))) throw fail("不能删除申请人");
                persons.remove(p);
                break;
            case "call":
                mustRole(c, u, "mediator");
                p.put("is_call", "1");
                if (userOf(p) != null) notify(userOf(p).getString("id"), "视频调解邀请", "调解员邀请您进入案件" + str(c, "case_no") + "的视频调解室");
                break;
        }
        return null;
    }

    private Object personDetail(Req r) {
        JSONObject u = need(r), c = caseOf(r.s("case_id"));
        JSONObject who = users.get(r.s("member_id").isEmpty() ? u.getString("id") : r.s("member_id"));
        JSONObject p = personOfUser(c, who, "proposer", "respondent", "agent", "trior");
        if (p != null) return personOut(p);
        JSONObject o = personOut(obj("case_id", c.getString("id"), "tag_id", role(c, who), "name", str(who, "realname"), "mobile", str(who, "mobile"), "audit_status", "1", "is_call", "0"));
        o.put("id", "");
        return o;
    }

    // ---------------------------------------------------------------- records

    private JSONObject recordOf(Req r) {
        JSONObject rec = byId(records, r.s("id"));
        if (rec == null) throw fail("笔录不存在");
        need(r);
        return rec;
    }

    private JSONObject speaker(String memberId) {
        if (memberId.startsWith("m")) {
            JSONObject u = users.get(memberId.substring(1));
            return obj("member_id", memberId, "member_name", str(u, "realname"), "tag_name", "调解员");
        }
        JSONObject p = byId(persons, memberId);
        return obj("member_id", memberId, "member_name", str(p, "name"), "tag_name", tagName(str(p, "tag_id")));
    }

    JSONObject recordOut(JSONObject rec) {
        JSONObject o = pick(rec, "id", "case_id", "type_id", "result_id", "record_at", "address", "content", "created_at");
        o.put("type_name", "1".equals(rec.getString("type_id")) ? "调解笔录" : "调查笔录");
        o.put("result_name", paramName("CASE_RECORD_RESULT", str(rec, "result_id")));
        JSONArray ms = new JSONArray();
        for (Object id : rec.getJSONArray("member_ids")) ms.add(speaker(String.valueOf(id)));
        o.put("member_list", ms);
        return o;
    }

    private List<Object> recordList(Req r) {
        need(r);
        List<Object> out = new ArrayList<>();
        for (JSONObject rec : records) {
            if (rec.getString("case_id").equals(r.s("case_id")) && (r.s("type_id").isEmpty() || r.s("type_id").equals(rec.getString("type_id")))) out.add(0, recordOut(rec));
        }
        return out;
    }

    private Object recordSave(Req r) {
        JSONObject u = need(r), c = caseOf(r.s("case_id"));
        mustRole(c, u, "mediator");
        Object ids = r.p.get("member_ids");
        JSONArray members = ids instanceof JSONArray ? (JSONArray) ids : new JSONArray();
        if (!(ids instanceof JSONArray)) for (String s : r.s("member_ids").split(",")) if (!s.trim().isEmpty()) members.add(s.trim());
        if (members.isEmpty()) throw fail("请选择当事人");
        if (!r.s("type_id").matches("[12]")) throw fail("请选择笔录类型");
        JSONObject rec = r.s("id").isEmpty() ? null : byId(records, r.s("id"));
        if (rec == null) {
            rec = obj("id", nid(), "case_id", c.getString("id"), "created_at", now());
            records.add(rec);
        }
        for (String k : new String[]{"type_id", "record_at", "address", "result_id", "content"}) rec.put(k, r.s(k));
        rec.put("member_ids", members);
        return null;
    }

    private Object recordPersons(Req r) {
        need(r);
        JSONObject c = caseOf(r.s("case_id"));
        List<Object> out = new ArrayList<>();
        for (JSONObject p : personsOf(c, "proposer", "respondent", "agent")) out.add(speaker(p.getString("id")));
        if ("1".equals(r.s("flag")) && !str(c, "mediator_id").isEmpty()) out.add(speaker("m" + c.getString("mediator_id")));
        return out;
    }

    // ---------------------------------------------------------------- agreement and signing

    JSONObject agreementOf(JSONObject c) {
        JSONObject a = agreements.get(c.getString("id"));
        if (a == null) {
            a = obj("type_id", "1", "contract_prefix", "人调字", "contract_date", now().substring(0, 4), "contract_serial_no", "", "content", str(c, "content"),
                    "protocol", "", "method", "", "contract_num", "", "agree", new JSONObject());
            agreements.put(c.getString("id"), a);
        }
        return a;
    }

    private JSONArray litigants(JSONObject c, String kind, JSONObject agree) {
        JSONArray l = new JSONArray();
        for (JSONObject p : parties(c)) {
            JSONObject u = userOf(p), o = pick(u, "gender", "nation", "birthday", "job", "card_no");
            o.putAll(obj("id", p.getString("id"), "member_id", u == null ? "" : u.getString("id"), "realname", p.getString("name"), "mobile", p.getString("mobile"),
                    "tag_name", tagName(p.getString("tag_id")), "is_agree", agree == null ? "0" : agree.getString(p.getString("id")) == null ? "0" : agree.getString(p.getString("id")),
                    "is_sign", u != null && signed(kind, c, u.getString("id")) ? "1" : "0", "sign_url", u == null ? "" : signKey(kind, c, u)));
            l.add(o);
        }
        return l;
    }

    private Object agreementOut(JSONObject c, JSONObject u) {
        JSONObject a = agreementOf(c), o = pick(a, "type_id", "contract_prefix", "contract_date", "contract_serial_no", "content", "protocol", "method", "contract_num");
        o.put("case_id", c.getString("id"));
        o.put("status", c.getString("case_agreement_status"));
        o.put("litigant_list", litigants(c, "agreement", a.getJSONObject("agree")));
        o.put("view_url", "/pdf/agreement/" + c.getString("id") + ".pdf");
        o.put("sign_url", signKey("agreement", c, u));
        return o;
    }

    private Object agreementSave(Req r) {
        JSONObject c = caseOf(r.s("case_id"));
        mustRole(c, need(r), "mediator");
        if (!"mediating".equals(c.getString("status")) || !c.getString("case_agreement_status").matches("[01]?")) throw fail("协议已确认，无法修改");
        JSONObject a = agreementOf(c);
        for (String k : new String[]{"type_id", "contract_date", "contract_serial_no", "content", "protocol", "method", "contract_num"}) a.put(k, r.s(k));
        a.put("agree", new JSONObject());
        c.put("case_agreement_status", "1".equals(r.s("status")) ? "1" : "0");
        if ("1".equals(r.s("status"))) notifyCase(c, "调解协议待确认", "调解员已发送调解协议，请查看并确认", "proposer", "respondent");
        return null;
    }

    private Object agreementAgree(Req r) {
        JSONObject u = need(r), c = caseOf(r.s("case_id")), p = personOfUser(c, u, "proposer", "respondent");
        if (p == null) throw fail("您不是本案当事人");
        if (!"1".equals(c.getString("case_agreement_status"))) throw fail("当前协议状态不能操作");
        String v = r.s("is_agree");
        if (!v.matches("[12]")) throw fail("请选择是否同意");
        agreementOf(c).getJSONObject("agree").put(p.getString("id"), v);
        if (allParties(c, "agree")) c.put("case_agreement_status", "2");
        notify(c.getString("mediator_id"), "1".equals(v) ? "当事人同意调解协议" : "当事人不同意调解协议", p.getString("name") + ("1".equals(v) ? "已同意" : "不同意") + "调解协议");
        return null;
    }

    private Object startSign(Req r) {
        JSONObject u = need(r), c = caseOf(r.s("case_id"));
        mustRole(c, u, "mediator");
        if (!"2".equals(c.getString("case_agreement_status"))) throw fail("当事人尚未全部同意协议");
        c.put("case_agreement_status", "3");
        node(c, "sign");
        notifyCase(c, "请签署调解协议", "调解员已发起在线签署，请签署调解协议", "proposer", "respondent");
        return obj("sign_url", signKey("agreement", c, u));
    }

    private Object mediatorSign(Req r) {
        JSONObject u = need(r), c = caseOf(r.s("case_id"));
        mustRole(c, u, "mediator");
        if (!"4".equals(c.getString("case_agreement_status"))) throw fail("当事人尚未全部签署");
        marks.put("sign|agreement|" + c.getString("id") + "|" + u.getString("id"), now());
        c.put("case_agreement_status", "6");
        c.put("status", "closed");
        node(c, "signed");
        notifyCase(c, "调解协议已生效", "调解员已签章，调解协议签署完成", "proposer", "respondent");
        return obj("sign_url", signKey("agreement", c, u));
    }

    // ---------------------------------------------------------------- judicial confirmation

    JSONObject judicialOf(JSONObject c) {
        JSONObject j = judicial.get(c.getString("id"));
        if (j == null) {
            j = obj("status", "0", "contract_date", "", "contract_serial_no", "", "record_at", "", "content", "");
            judicial.put(c.getString("id"), j);
        }
        return j;
    }

    private Object judicialOut(JSONObject c, JSONObject u) {
        JSONObject j = judicialOf(c), o = pick(j, "contract_serial_no", "record_at", "content", "status");
        List<JSONObject> triors = personsOf(c, "trior");
        JSONObject trior = triors.isEmpty() ? null : userOf(triors.get(0));
        o.put("contract_prefix", str(j, "contract_date"));
        o.put("title", name(categories, str(c, "dispute_id"), "name"));
        o.put("address", name(courts, str(trior, "court_id"), "address"));
        o.put("trior_name", triors.isEmpty() ? "" : triors.get(0).getString("name"));
        o.put("litigant_list", litigants(c, "judicial", null));
        o.put("file_url", "2".equals(j.getString("status")) ? "/h5/doc/judicial/" + c.getString("id") : "");
        o.put("is_view", marks.containsKey("judicial_view|" + c.getString("id") + "|" + u.getString("id")) ? "1" : "0");
        o.put("sign_url", signKey("judicial", c, u));
        o.put("judicial_confirmation", c.getString("judicial_confirmation"));
        return o;
    }

    private Object judicialFlow(String action, Req r) {
        JSONObject u = need(r), c = caseOf(r.s("case_id")), j = judicialOf(c);
        String state = c.getString("judicial_confirmation");
        switch (action) {
            case "apply":
                mustRole(c, u, "proposer", "respondent");
                if (!"6".equals(c.getString("case_agreement_status"))) throw fail("调解协议签署完成后才能申请司法确认");
                if (!state.isEmpty() && !"audit_failed".equals(state)) throw fail("已申请司法确认");
                c.put("judicial_confirmation", "apply");
                notify(c.getString("mediator_id"), "司法确认申请", "当事人申请司法确认，请审核");
                break;
            case "wait":
            case "audit_failed":
                mustRole(c, u, "mediator");
                if (!"apply".equals(state)) throw fail("当前状态不能操作");
                if (action.equals("audit_failed")) {
                    if (r.s("remark").isEmpty()) throw fail("请输入拒绝原因");
                    c.put("judicial_confirmation", "audit_failed");
                    c.put("remark", r.s("remark"));
                    notifyCase(c, "司法确认申请未通过", r.s("remark"), "proposer", "respondent");
                } else {
                    c.put("judicial_confirmation", "wait");
                    if (personsOf(c, "trior").isEmpty()) {
                        for (JSONObject jd : users.values()) {
                            if (flag(jd, "is_judge")) {
                                addPerson(c.getString("id"), jd.getString("realname"), jd.getString("mobile"), "trior", "1", "", jd.getString("id"));
                                break;
                            }
                        }
                    }
                    notifyCase(c, "司法确认待审理", "案件已提交法院进行司法确认", "trior", "proposer", "respondent");
                }
                break;
            case "save":
                mustRole(c, u, "trior");
                if (!state.matches("wait|sign") || "2".equals(j.getString("status"))) throw fail("当前状态不能修改笔录");
                if (r.s("contract_date").isEmpty()) throw fail("请填写编号");
                for (String k : new String[]{"contract_date", "contract_serial_no", "record_at", "content"}) j.put(k, r.s(k));
                if ("1".equals(r.s("status"))) {
                    j.put("status", "1");
                    c.put("judicial_confirmation", "sign");
                    notifyCase(c, "请签署司法确认笔录", "审判员已发送司法确认笔录，请签署", "proposer", "respondent");
                }
                break;
        }
        return null;
    }

    // ---------------------------------------------------------------- withdrawal

    JSONObject chesuOf(JSONObject c) {
        JSONObject x = chesu.get(c.getString("id"));
        if (x == null) {
            x = obj("status", 0, "is_view", 0);
            chesu.put(c.getString("id"), x);
        }
        return x;
    }

    private Object chesuOut(JSONObject c, JSONObject u) {
        JSONObject x = chesuOf(c);
        return obj("status", x.getIntValue("status"), "is_view", x.getIntValue("is_view"), "sign_url", signKey("chesu", c, u),
                "file_url", x.getIntValue("status") == 2 ? "/pdf/ruling/" + c.getString("id") + ".pdf" : "", "pdf_url", "/pdf/chesu/" + c.getString("id") + ".pdf");
    }

    private Object chesuSign(Req r) {
        JSONObject u = need(r), c = caseOf(r.s("case_id"));
        mustRole(c, u, "proposer");
        if (str(c, "case_no").isEmpty()) throw fail("案件尚未受理");
        JSONObject x = chesuOf(c);
        if (x.getIntValue("status") == 0) x.put("status", 1);
        return obj("sign_url", signKey("chesu", c, u));
    }

    private Object chesuDownload(Req r) {
        JSONObject c = caseOf(r.s("case_id"));
        need(r);
        if (chesuOf(c).getIntValue("status") != 2) throw fail("撤诉裁定书尚未生成");
        return mail(r, "撤诉裁定书 " + c.getString("id"));
    }

    // ---------------------------------------------------------------- pages and documents

    /** Text of a document: "agreement/ID", "judicial/ID", "chesu/ID", "ruling/ID" or "news/ID"; null if unknown. */
    List<String> docText(String kind, String id) {
        List<String> l = new ArrayList<>();
        if (kind.equals("news")) {
            JSONObject n = byId(news, id);
            if (n == null) return null;
            Collections.addAll(l, n.getString("title"), n.getString("created_at"), n.getString("content"));
            return l;
        }
        JSONObject c = byId(cases, id);
        if (c == null) return null;
        List<JSONObject> parties = parties(c);
        switch (kind) {
            case "agreement":
                JSONObject a = agreementOf(c);
                Collections.addAll(l, "1".equals(a.getString("type_id")) || a.getString("type_id").isEmpty() ? "人民调解协议书" : "口头调解协议",
                        a.getString("contract_prefix") + " " + a.getString("contract_date") + " " + a.getString("contract_serial_no"));
                for (JSONObject p : parties) l.add(tagName(p.getString("tag_id")) + "：" + p.getString("name") + "  " + sigText("agreement", c, userOf(p)));
                Collections.addAll(l, "纠纷主要事实、争议事项：" + a.getString("content"), "经调解，自愿达成如下协议：" + a.getString("protocol"),
                        "履行方式、时限：" + a.getString("method"), "本协议一式" + a.getString("contract_num") + "份。",
                        "调解员：" + str(users.get(str(c, "mediator_id")), "realname") + "  " + sigText("agreement", c, users.get(str(c, "mediator_id"))));
                break;
            case "judicial":
                JSONObject j = judicialOf(c);
                Collections.addAll(l, "司法确认笔录", j.getString("contract_date") + " " + j.getString("contract_serial_no"), "时间：" + j.getString("record_at"));
                for (JSONObject p : parties) l.add(tagName(p.getString("tag_id")) + "：" + p.getString("name") + "  " + sigText("judicial", c, userOf(p)));
                l.add(j.getString("content"));
                break;
            case "chesu":
            case "ruling":
                l.add(kind.equals("chesu") ? "撤回调解申请书" : "撤诉裁定书");
                l.add("案号：" + str(c, "case_no"));
                for (JSONObject p : personsOf(c, "proposer")) l.add("申请人：" + p.getString("name") + "  " + sigText("chesu", c, userOf(p)));
                l.add(kind.equals("chesu") ? "申请人自愿撤回本案调解申请。" : "准许申请人撤回调解申请。");
                break;
            default:
                return null;
        }
        return l;
    }

    private String sigText(String kind, JSONObject c, JSONObject u) {
        String t = u == null ? null : marks.get("sign|" + kind + "|" + c.getString("id") + "|" + u.getString("id"));
        return t == null ? "（未签署）" : "（已签署 " + t + "）";
    }

    String[] pdfLines(String spec) {
        String[] s = spec.split("/");
        List<String> l = s.length == 2 ? docText(s[0], s[1]) : null;
        return l == null ? null : l.toArray(new String[0]);
    }

    /** The signing page behind a sign_url: shows the document and, when the signer may sign, a button that records it. */
    String signPage(String key, boolean post) {
        JSONObject t = signKeys.get(key.split("/")[0]);
        if (t == null) return null;
        JSONObject c = byId(cases, t.getString("case_id")), u = users.get(t.getString("uid"));
        String kind = t.getString("kind"), uid = u.getString("id");
        boolean party = personOfUser(c, u, "proposer", "respondent") != null;
        boolean can = !signed(kind, c, uid) && (kind.equals("agreement") ? party && "3".equals(c.getString("case_agreement_status"))
                : kind.equals("judicial") ? party && "1".equals(judicialOf(c).getString("status"))
                : "proposer".equals(role(c, u)) && chesuOf(c).getIntValue("status") == 1);
        if (post && can) {
            marks.put("sign|" + kind + "|" + c.getString("id") + "|" + uid, now());
            can = false;
            if (kind.equals("agreement") && allParties(c, "agreement")) {
                c.put("case_agreement_status", "4");
                notify(c.getString("mediator_id"), "当事人已全部签署", "请发起调解员签章");
            } else if (kind.equals("judicial") && allParties(c, "judicial")) {
                judicialOf(c).put("status", "2");
                c.put("judicial_confirmation", "signed");
                notifyCase(c, "司法确认完成", "当事人已全部签署司法确认笔录", "trior", "proposer", "respondent");
            } else if (kind.equals("chesu")) {
                chesuOf(c).put("status", 2);
                close(c, "申请人撤回调解申请");
                notify(c.getString("mediator_id"), "申请人撤回调解", "案件" + str(c, "case_no") + "已撤诉");
            }
        }
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>在线签署</title></head><body>");
        for (String line : docText(kind.equals("chesu") && chesuOf(c).getIntValue("status") == 2 ? "ruling" : kind, c.getString("id"))) h.append("<p>").append(esc(line)).append("</p>");
        h.append("<hr><p>签署人：").append(esc(str(u, "realname"))).append(signed(kind, c, uid) ? "（已签署）" : "").append("</p>");
        if (can) h.append("<form method=\"post\"><button type=\"submit\">确认签署</button></form>");
        return h.append("</body></html>").toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The AI legal robot page: pick a dispute type or ask; answers with matching laws and cases. */
    String robotPage(String q) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>AI法律机器人</title></head><body><h3>AI法律机器人</h3>");
        h.append("<form method=\"get\"><input name=\"q\" value=\"").append(esc(q)).append("\" placeholder=\"请输入您的问题\"><button type=\"submit\">提问</button></form><p>");
        for (JSONObject c : categories) {
            if (!"0".equals(c.getString("pid"))) h.append("<a href=\"?q=").append(enc(c.getString("name"))).append("\">").append(esc(c.getString("name"))).append("</a> ");
        }
        h.append("</p>");
        if (!q.isEmpty()) {
            h.append("<h4>").append(esc(q)).append("</h4><ul>");
            int n = 0;
            for (JSONObject x : news) {
                String text = x.getString("title") + x.getString("content");
                String w = q.replace("纠纷", "").trim();
                if (w.length() > 2) w = w.substring(0, 2);
                if (!w.isEmpty() && text.contains(w) && n++ < 5) h.append("<li><b>").append(esc(x.getString("title"))).append("</b><br>").append(esc(x.getString("summary"))).append("</li>");
            }
            h.append("</ul>").append(n == 0 ? "<p>暂未找到相关内容，建议在线申请调解或咨询调解员。</p>" : "");
        }
        return h.append("</body></html>").toString();
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
