/*
 * Part of the backend replacement (see StubServer): members and their sessions. Login is by
 * phone: step 1 issues a login session id and a 4-digit code (written to the log, where an SMS
 * would carry it); step 2 checks the code and answers the member, created on first login, with
 * a fresh member_session_id. A member's jid is its numeric id, and a new member gets its chat
 * account (Xmpp). Also the profile, password, phone number and avatar, and the reports and
 * feedback members send.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

class MemberApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s) {
        Store st = s.store;
        s.on("/Member/login", req -> {
            String mobile = req.need("mobile");
            if (req.get("verify_code") == null) {
                JsonObject code = new JsonObject();
                code.addProperty("session_id", UUID.randomUUID().toString());
                code.addProperty("mobile", mobile);
                code.addProperty("code", String.format("%04d", RANDOM.nextInt(10000)));
                st.table("login_codes").add(code);
                StubServer.LOG.info("login code for " + mobile + ": " + code.get("code").getAsString());
                return code.get("session_id").getAsString();
            }
            JsonObject code = st.first("login_codes", "session_id", req.get("session_id", "-"));
            if (code == null || !code.get("mobile").getAsString().equals(mobile)
                    || !code.get("code").getAsString().equals(req.get("verify_code"))) {
                throw new StubServer.Fail(1, "验证码错误");
            }
            st.table("login_codes").remove(code);
            JsonObject member = st.first("members", "mobile", mobile);
            if (member == null) {
                member = new JsonObject();
                member.addProperty("mobile", mobile);
                member.addProperty("name", mobile);
                member.addProperty("header", "");
                member.addProperty("is_salesman", "0");
                member.addProperty("is_check", "0");
                member.addProperty("status", "1");
                member.addProperty("star", "5");
                st.insert("members", member);
                member.addProperty("jid", member.get("id").getAsString());
                Xmpp.register(member.get("id").getAsString());
            }
            JsonObject reply = member.deepCopy();
            reply.addProperty("member_session_id", st.newToken(member));
            return reply;
        });
        s.on("/Member/loginout", req -> {
            req.member();
            st.dropToken(req.get("member_session_id"));
            return "";
        });
        s.on("/Member/modUserNick", req -> {
            req.member().addProperty("name", req.need("name"));
            return "";
        });
        s.on("/Member/get_member", req -> {
            JsonObject member = req.member();
            JsonObject info = SocialApi.profile(st, member.get("id").getAsString()).deepCopy();
            info.add("nick_name", member.get("name"));
            info.add("header", member.get("header"));
            return info;
        });
        s.on("/Member/mod_member", req -> {
            JsonObject member = req.member();
            JsonObject profile = SocialApi.profile(st, member.get("id").getAsString());
            member.addProperty("name", req.need("nick_name"));
            for (String field : new String[]{"signature", "driving_exp", "gender"}) {
                profile.addProperty(field, req.get(field, ""));
            }
            return "";
        });
        // A member who has only logged in by code has no password yet and sets one without the old.
        s.on("/Member/modPasswordByNor", req -> {
            JsonObject member = req.member();
            if (member.has("password") && !member.get("password").getAsString().equals(req.get("old_password"))) {
                throw new StubServer.Fail(1, "原密码错误");
            }
            member.addProperty("password", req.need("new_password"));
            return "";
        });
        s.on("/Member/modUsername", req -> {
            JsonObject member = req.member();
            String mobile = req.need("mobile");
            if (st.first("members", "mobile", mobile) != null) {
                throw new StubServer.Fail(1, "该手机号已注册");
            }
            member.addProperty("mobile", mobile);
            return "";
        });
        s.on("/Member/uploadHeader", req -> {
            JsonObject member = req.member();
            Req.Upload file = null;
            for (Req.Upload f : req.files.values()) {
                if (f.bytes.length > 0) { // the other version sends four parts, the unused ones empty
                    file = f;
                    break;
                }
            }
            if (file == null) {
                throw new StubServer.Fail(1, "请选择头像");
            }
            member.addProperty("header", upload(st, file));
            JsonObject reply = new JsonObject();
            reply.add("header", member.get("header"));
            return reply;
        });
        s.on("/Member/report", req -> {
            String target = req.need("system_user_id");
            int type = req.getInt("type", 0);
            if (st.first("members", "id", target) == null || type < 1 || type > 7) {
                throw new StubServer.Fail(1, "举报对象或类型不存在");
            }
            JsonObject report = new JsonObject();
            report.addProperty("member_id", req.member().get("id").getAsString());
            report.addProperty("system_user_id", target);
            report.addProperty("type", String.valueOf(type));
            report.addProperty("addtime", now());
            st.insert("reports", report);
            return "";
        });
        StubServer.Action feedback = req -> {
            JsonObject row = new JsonObject();
            row.addProperty("member_id", req.member().get("id").getAsString());
            row.addProperty("content", req.need("content"));
            row.addProperty("addtime", now());
            st.insert("feedback", row);
            return "";
        };
        s.on("/Member/feedback", feedback);
        s.on("/Merchant/feedback", feedback);
    }

    /** Keeps an uploaded file and returns the URL it is served under. */
    static String upload(Store st, Req.Upload file) {
        try {
            return st.saveUpload(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
