/*
 * Part of the backend replacement (see StubServer): members' profiles and albums, follows (one
 * table read both ways: whom a member follows and who follows them), the discover feed (posts
 * with photos, their distance from the asker, comments and replies to comments) and the chat
 * helpers (friend search by phone, a chat user's name and avatar, file upload, and the push
 * notifications a chat message queues for its receiver). A member's system_user_id and jid are
 * its id; the friend search answers the chat address (id@im.example), and it and the chat's file
 * upload need no session, as the other tree sends none. The program sends the session as
 * member_session_id, the other tree as session_id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

class SocialApi {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("/Answer/getUserInfo", req -> {
            String me = me(st, req).get("id").getAsString();
            String uid = req.get("system_user_id", me);
            JsonObject m = user(st, uid);
            JsonObject info = profile(st, uid).deepCopy();
            JsonObject car = CarApi.defaultCar(st, uid);
            List<JsonObject> posts = posts(st, p -> p.get("system_user_id").getAsString().equals(uid));
            JsonArray recentPics = posts.isEmpty() ? new JsonArray() : posts.get(0).getAsJsonArray("pics");
            info.addProperty("id", uid);
            info.add("nick_name", m.get("name"));
            info.add("name", m.get("name"));
            info.addProperty("system_user_id", uid);
            info.addProperty("fans_count", String.valueOf(st.find("follows", f -> f.get("target_id").getAsString().equals(uid)).size()));
            info.addProperty("attention_count", String.valueOf(st.find("follows", f -> f.get("member_id").getAsString().equals(uid)).size()));
            info.addProperty("laud_count", String.valueOf(AnswerApi.received(st, "lauds", uid)));
            info.addProperty("collect_count", String.valueOf(AnswerApi.received(st, "favourites", uid)));
            info.add("header", m.get("header"));
            info.addProperty("brand_icon", car == null ? "" : car.get("icon").getAsString());
            info.addProperty("cart_model", car == null ? "" : car.get("view_name").getAsString());
            info.addProperty("model_name", car == null ? "" : car.get("model_name").getAsString());
            info.addProperty("recent_count", String.valueOf(posts.size()));
            info.addProperty("recent_content", posts.isEmpty() ? "" : posts.get(0).get("content").getAsString());
            info.addProperty("recent_pics", recentPics.size() == 0 ? "" : recentPics.get(0).getAsJsonObject().get("hs").getAsString());
            info.addProperty("is_attention", follow(st, me, uid) == null ? "0" : "1");
            info.addProperty("is_chat", uid.equals(me) ? "0" : "1");
            return info;
        });
        s.on("/Answer/editUserInfo", req -> {
            JsonObject m = me(st, req);
            JsonObject p = profile(st, m.get("id").getAsString());
            m.addProperty("name", req.need("nick_name"));
            for (String field : new String[]{"driving_exp", "signature", "gender", "interests", "haunts", "personal_description"}) {
                p.addProperty(field, req.get(field, ""));
            }
            JsonArray albums = req.get("pics", "").isEmpty() ? new JsonArray() : JsonParser.parseString(req.get("pics")).getAsJsonArray();
            albums.addAll(uploads(st, req));
            p.add("albums", albums);
            return "";
        });
        s.on("/Answer/userAttention", req -> {
            String me = me(st, req).get("id").getAsString();
            String uid = user(st, req.need("system_user_id")).get("id").getAsString();
            if (uid.equals(me)) {
                throw new StubServer.Fail(1, "不能关注自己");
            }
            JsonObject f = follow(st, me, uid);
            boolean followed = f == null;
            if (f != null) {
                st.table("follows").remove(f);
            } else {
                f = new JsonObject();
                f.addProperty("member_id", me);
                f.addProperty("target_id", uid);
                st.insert("follows", f);
            }
            // The other version reads "1" as now followed and "3" as no longer followed.
            return Collections.singletonMap("is_attention", followed ? "1" : "3");
        });
        s.on("/Answer/myAttention", req -> fans(st, req, "member_id", "target_id"));
        s.on("/Answer/myFans", req -> fans(st, req, "target_id", "member_id"));

        s.on("/Answer/getNearbyRecent", req -> {
            String me = me(st, req).get("id").getAsString();
            boolean followed = req.get("type", "1").equals("2");
            List<JsonObject> posts = posts(st, p -> !followed || follow(st, me, p.get("system_user_id").getAsString()) != null);
            return Collections.singletonMap("list", events(st, req, Store.page(posts, req.getInt("page", 1), req.getInt("num", 20))));
        });
        s.on("/Answer/getSomeoneRecent", req -> {
            me(st, req);
            String uid = req.need("system_user_id");
            List<JsonObject> posts = posts(st, p -> p.get("system_user_id").getAsString().equals(uid));
            Map<String, Object> reply = new HashMap<>();
            reply.put("count", String.valueOf(posts.size()));
            reply.put("list", events(st, req, Store.page(posts, req.getInt("page", 1), req.getInt("num", 10))));
            return reply;
        });
        s.on("/Answer/getRecentDetail", req -> {
            me(st, req);
            JsonObject post = post(st, req.need("id"));
            JsonObject event = event(st, req, post);
            JsonArray child = new JsonArray();
            for (JsonObject c : comments(st, post)) {
                JsonObject reply = new JsonObject();
                reply.add("id", c.get("id"));
                reply.add("pid", c.get("pid"));
                reply.add("reply_name", user(st, c.get("system_user_id").getAsString()).get("name"));
                reply.add("pidname", answered(st, post, c.get("pid").getAsString()).get("name"));
                reply.add("reply_content", c.get("reply_content"));
                reply.add("addtime", c.get("addtime"));
                child.add(reply);
            }
            event.add("child", child);
            return event;
        });
        s.on("/Answer/replyToRecent", req -> {
            String me = me(st, req).get("id").getAsString();
            JsonObject post = post(st, req.need("recent_id"));
            String pid = req.get("pid", "0");
            answered(st, post, pid);
            JsonObject c = new JsonObject();
            c.add("recent_id", post.get("id"));
            c.addProperty("pid", pid);
            c.addProperty("system_user_id", me);
            c.addProperty("reply_content", req.need("reply_content"));
            c.addProperty("addtime", MemberApi.now());
            st.insert("recent_comments", c);
            return "";
        });
        // The replies to the member's posts and comments, newest first.
        s.on("/Answer/recentMessageList", req -> {
            String me = me(st, req).get("id").getAsString();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : st.find("recent_comments", c -> !c.get("system_user_id").getAsString().equals(me))) {
                JsonObject post = post(st, c.get("recent_id").getAsString());
                JsonObject to = answered(st, post, c.get("pid").getAsString());
                if (to.get("id").getAsString().equals(me)) {
                    JsonObject from = user(st, c.get("system_user_id").getAsString());
                    JsonObject n = new JsonObject();
                    n.add("id", c.get("id"));
                    n.add("reply_id", c.get("id"));
                    n.add("recent_id", post.get("id"));
                    n.add("recent", post.get("content"));
                    n.add("msg", c.get("reply_content"));
                    n.add("send_name", from.get("name"));
                    n.add("header", from.get("header"));
                    n.add("revice_name", to.get("name"));
                    n.add("addtime", c.get("addtime"));
                    list.add(0, n);
                }
            }
            return list;
        });
        s.on("/Answer/addSomeoneRecent", req -> {
            String me = me(st, req).get("id").getAsString();
            JsonArray pics = uploads(st, req);
            if (req.get("content", "").trim().isEmpty() && pics.size() == 0) {
                throw new StubServer.Fail(1, "内容不能为空");
            }
            JsonObject post = new JsonObject();
            post.addProperty("system_user_id", me);
            post.addProperty("content", req.get("content", ""));
            post.addProperty("longitude", req.need("longitude"));
            post.addProperty("latitude", req.need("latitude"));
            post.addProperty("addtime", MemberApi.now());
            post.addProperty("laud_count", "0");
            post.add("pics", pics);
            st.insert("posts", post);
            return "";
        });

        s.on("/Chat/searchFriend", req -> {
            JsonObject asker = st.memberByToken(req.get("member_session_id", req.get("session_id")));
            String me = asker == null ? "" : asker.get("id").getAsString();
            String phone = req.need("phone");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : st.find("members", m -> m.get("mobile").getAsString().contains(phone) && !m.get("id").getAsString().equals(me))) {
                JsonObject c = new JsonObject();
                c.addProperty("jid", m.get("id").getAsString() + "@" + Xmpp.DOMAIN);
                c.add("name", m.get("name"));
                c.add("phone", m.get("mobile"));
                c.add("header", m.get("header"));
                found.add(c);
            }
            return found;
        });
        s.on("/Chat/getChatUserData", req -> {
            JsonObject m = st.first("members", "id", req.need("jid"));
            JsonObject merchant = st.first("merchants", "system_user_id", req.get("jid"));
            JsonObject data = new JsonObject();
            if (m != null) {
                data.add("name", m.get("name"));
                data.add("header", m.get("header"));
                data.addProperty("type", 2);
            } else if (merchant != null) {
                data.add("name", merchant.get("merchant_name"));
                data.add("header", merchant.get("header"));
                data.addProperty("type", 1);
            } else {
                throw new StubServer.Fail(1, "用户不存在");
            }
            return data;
        });
        s.on("/Chat/uploadPic", req -> { // sent with no session, by the chat stand-in and the other tree
            if (req.files.isEmpty()) {
                throw new StubServer.Fail(1, "没有文件");
            }
            return MemberApi.upload(st, req.files.values().iterator().next());
        });
        s.on("/Chat/jpush", req -> {
            JsonObject extra = new JsonObject();
            extra.addProperty("type", 1);
            extra.add("from", me(st, req).get("id"));
            extra.addProperty("content", req.need("content"));
            JsonObject push = new JsonObject();
            push.addProperty("alias", req.need("jid"));
            push.add("extra", extra);
            st.insert("pushes", push);
            return "";
        });
    }

    /** The asking member, by member_session_id or else session_id; an unknown one gives code 2. */
    private static JsonObject me(Store st, Req req) throws StubServer.Fail {
        JsonObject m = req.get("member_session_id") == null ? st.memberByToken(req.get("session_id")) : null;
        return m != null ? m : req.member();
    }

    private static JsonObject user(Store st, String id) throws StubServer.Fail {
        return st.need("members", id, "用户不存在");
    }

    /** The member's profile row, made with empty fields on first use. */
    static JsonObject profile(Store st, String memberId) {
        synchronized (st) {
            JsonObject p = st.first("profiles", "system_user_id", memberId);
            if (p == null) {
                p = new JsonObject();
                p.addProperty("system_user_id", memberId);
                for (String field : new String[]{"driving_exp", "signature", "interests", "haunts", "personal_description"}) {
                    p.addProperty(field, "");
                }
                p.addProperty("gender", "1");
                p.add("albums", new JsonArray());
                st.table("profiles").add(p);
            }
            return p;
        }
    }

    private static JsonObject follow(Store st, String memberId, String targetId) {
        List<JsonObject> f = st.find("follows", r -> r.get("member_id").getAsString().equals(memberId)
                && r.get("target_id").getAsString().equals(targetId));
        return f.isEmpty() ? null : f.get(0);
    }

    /** One page of the members on the other side of a user's follows, latest first. */
    private static Object fans(Store st, Req req, String side, String other) throws StubServer.Fail {
        String uid = req.get("system_user_id", me(st, req).get("id").getAsString());
        List<JsonObject> follows = st.find("follows", f -> f.get(side).getAsString().equals(uid));
        Collections.reverse(follows);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement f : Store.page(follows, req.getInt("page", 1), req.getInt("num", 10))) {
            String id = f.getAsJsonObject().get(other).getAsString();
            JsonObject m = user(st, id);
            JsonObject car = CarApi.defaultCar(st, id);
            JsonObject fan = new JsonObject();
            fan.addProperty("system_user_id", id);
            fan.add("nick_name", m.get("name"));
            fan.add("header", m.get("header"));
            fan.addProperty("brand_icon", car == null ? "" : car.get("icon").getAsString());
            fan.add("gender", profile(st, id).get("gender"));
            list.add(fan);
        }
        return Collections.singletonMap("list", list);
    }

    /** The posts that pass the filter, newest first. */
    private static List<JsonObject> posts(Store st, Predicate<JsonObject> filter) {
        List<JsonObject> posts = st.find("posts", filter);
        posts.sort(Comparator.comparing((JsonObject p) -> p.get("addtime").getAsString())
                .thenComparing(p -> Integer.parseInt(p.get("id").getAsString())).reversed());
        return posts;
    }

    private static JsonObject post(Store st, String id) throws StubServer.Fail {
        return st.need("posts", id, "动态不存在");
    }

    private static List<JsonObject> comments(Store st, JsonObject post) {
        return st.find("recent_comments", c -> c.get("recent_id").getAsString().equals(post.get("id").getAsString()));
    }

    /** The member a reply answers: the post's author for pid 0, else the author of comment pid. */
    private static JsonObject answered(Store st, JsonObject post, String pid) throws StubServer.Fail {
        if (pid.equals("0")) {
            return user(st, post.get("system_user_id").getAsString());
        }
        for (JsonObject c : comments(st, post)) {
            if (c.get("id").getAsString().equals(pid)) {
                return user(st, c.get("system_user_id").getAsString());
            }
        }
        throw new StubServer.Fail(1, "评论不存在");
    }

    private static JsonArray events(Store st, Req req, JsonArray posts) throws StubServer.Fail {
        JsonArray events = new JsonArray();
        for (JsonElement p : posts) {
            events.add(event(st, req, p.getAsJsonObject()));
        }
        return events;
    }

    /** A post as the feed shows it: its author, the author's car brand, distance and comment count. */
    private static JsonObject event(Store st, Req req, JsonObject post) throws StubServer.Fail {
        String uid = post.get("system_user_id").getAsString();
        JsonObject m = user(st, uid);
        JsonObject car = CarApi.defaultCar(st, uid);
        JsonObject e = post.deepCopy();
        e.add("name", m.get("name"));
        e.add("header", m.get("header"));
        e.addProperty("brand_icon", car == null ? "" : car.get("icon").getAsString());
        e.addProperty("distance", String.format(Locale.ROOT, "%.1f", km(
                Double.parseDouble(req.get("latitude", "0")), Double.parseDouble(req.get("longitude", "0")),
                post.get("latitude").getAsDouble(), post.get("longitude").getAsDouble())));
        e.addProperty("comment_count", String.valueOf(comments(st, post).size()));
        return e;
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The request's files, kept and served, as pictures {hs: thumbnail, hd and hb: full size}. */
    static JsonArray uploads(Store st, Req req) {
        JsonArray pics = new JsonArray();
        for (Req.Upload file : req.files.values()) {
            String url = MemberApi.upload(st, file);
            JsonObject pic = new JsonObject();
            pic.addProperty("hs", url);
            pic.addProperty("hd", url);
            pic.addProperty("hb", url);
            pics.add(pic);
        }
        return pics;
    }
}
