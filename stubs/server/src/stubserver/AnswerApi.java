/*
 * Part of the backend replacement (see StubServer): the other version's questions and answers.
 * A question has a category (pid, one of the seed's answer_categories), a title, a text and
 * pictures. Answers and replies are rows of one table: pid "0" answers the question, any other
 * pid replies to that row, and root is the answer a reply hangs under. Members follow questions
 * (question_follows), like answers (lauds) and collect them (favourites of type 3, through
 * MerchantApi's /Home/collect); the Q&A notices are worked out from these rows. The calls carry
 * the member's token as session_id.
 */
package stubserver;

import static stubserver.MerchantApi.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class AnswerApi {
    static void register(StubServer s) {
        Store st = s.store;
        s.on("/Answer/getAnswerCategory", req -> st.table("answer_categories"));
        s.on("/Answer/addQuestion", req -> {
            String me = req.member().get("id").getAsString();
            JsonObject category = st.need("answer_categories", req.need("pid"), "分类不存在");
            JsonObject q = new JsonObject();
            q.addProperty("system_user_id", me);
            q.add("pid", category.get("id"));
            q.addProperty("title", req.need("title"));
            q.addProperty("content", req.get("content", ""));
            q.add("pics", SocialApi.uploads(st, req));
            q.addProperty("addtime", MemberApi.now());
            st.insert("questions", q);
            return "";
        });
        // No session: the list is open to everyone.
        s.on("/Answer/getAnswerList", req -> {
            String pid = req.get("pid", "");
            return Collections.singletonMap("list", page(st, req, newest(st.find("questions", q -> pid.isEmpty() || str(q, "pid").equals(pid)))));
        });
        s.on("/Answer/search", req -> {
            String keyword = req.get("keyword", "").trim();
            JsonArray list = page(st, req, newest(st.find("questions", q -> !keyword.isEmpty()
                    && (str(q, "title").contains(keyword) || str(q, "content").contains(keyword)))));
            for (int i = 0; i < list.size(); i++) {
                JsonObject v = list.get(i).getAsJsonObject();
                List<JsonObject> answers = newest(answers(st, v.get("id").getAsString()));
                v.add("last_answer", answers.isEmpty() ? new JsonPrimitive("") : answer(st, answers.get(0)));
            }
            return Collections.singletonMap("list", list);
        });
        s.on("/Answer/getQuestionDetail", req -> {
            String me = req.member().get("id").getAsString();
            JsonObject q = question(st, req.need("id"));
            String id = q.get("id").getAsString();
            JsonObject d = view(st, q);
            d.add("category_name", d.get("pidname"));
            d.addProperty("issue_id", id);
            d.addProperty("is_attention", follow(st, me, id) == null ? "0" : "1");
            List<JsonObject> mine = st.find("answers", a -> str(a, "issue_id").equals(id) && str(a, "pid").equals("0")
                    && str(a, "system_user_id").equals(me));
            d.addProperty("is_answered", mine.isEmpty() ? "0" : "1");
            d.addProperty("edit_answer", mine.isEmpty() ? "" : str(mine.get(0), "id"));
            JsonArray list = new JsonArray();
            for (JsonObject a : answers(st, id)) {
                JsonObject v = answer(st, a);
                v.add("child", replies(st, a));
                list.add(v);
            }
            d.add("list", list);
            return d;
        });
        s.on("/Answer/attentionQuestion", req -> {
            String me = req.member().get("id").getAsString();
            String id = question(st, req.need("id")).get("id").getAsString();
            JsonObject f = follow(st, me, id);
            if (f != null) {
                st.table("question_follows").remove(f);
            } else {
                f = new JsonObject();
                f.addProperty("member_id", me);
                f.addProperty("issue_id", id);
                st.insert("question_follows", f);
            }
            return Collections.singletonMap("count", String.valueOf(followers(st, id)));
        });
        s.on("/Answer/getQuestionReply", req -> str(mine(st, req), "reply_content"));
        s.on("/Answer/editQuestionReply", req -> {
            JsonObject a = mine(st, req);
            a.addProperty("reply_content", req.need("reply_content"));
            return "";
        });
        s.on("/Answer/replyToSomeone", req -> {
            String me = req.member().get("id").getAsString();
            String issue = question(st, req.need("issue_id")).get("id").getAsString();
            String pid = req.get("pid", "0");
            String root = "0";
            if (!pid.equals("0")) {
                JsonObject to = row(st, pid);
                if (!str(to, "issue_id").equals(issue)) {
                    throw new StubServer.Fail(1, "回答不存在");
                }
                root = str(to, "root").equals("0") ? pid : str(to, "root");
            }
            JsonObject a = new JsonObject();
            a.addProperty("issue_id", issue);
            a.addProperty("system_user_id", me);
            a.addProperty("pid", pid);
            a.addProperty("root", root);
            a.addProperty("reply_content", req.need("reply_content"));
            a.addProperty("addtime", MemberApi.now());
            st.insert("answers", a);
            return "";
        });
        s.on("/Answer/dealOneAnswerData", req -> {
            String me = req.member().get("id").getAsString();
            JsonObject a = row(st, req.need("id"));
            JsonObject v = answer(st, a);
            v.addProperty("is_laud", mark(st, "lauds", me, v.get("id").getAsString()) == null ? "0" : "1");
            v.addProperty("is_collect", mark(st, "favourites", me, v.get("id").getAsString()) == null ? "0" : "1");
            v.add("child", replies(st, a));
            return v;
        });
        s.on("/Answer/clickLuad", req -> {
            String me = req.member().get("id").getAsString();
            String id = row(st, req.need("id")).get("id").getAsString();
            toggle(st, "lauds", me, id);
            return Collections.singletonMap("laud_count", String.valueOf(st.find("lauds", on(id)).size()));
        });
        s.on("/Answer/getSomeoneAnswer", req -> {
            req.member();
            String uid = req.need("system_user_id");
            Map<String, Object> reply = new HashMap<>();
            if (req.get("type", "1").equals("1")) {
                List<JsonObject> questions = newest(st.find("questions", q -> str(q, "system_user_id").equals(uid)));
                reply.put("count", String.valueOf(questions.size()));
                reply.put("list", page(st, req, questions));
                return reply;
            }
            List<JsonObject> answers = newest(st.find("answers", a -> str(a, "pid").equals("0") && str(a, "system_user_id").equals(uid)));
            JsonArray list = new JsonArray();
            for (JsonElement e : Store.page(answers, req.getInt("page", 1), req.getInt("num", 15))) {
                JsonObject a = e.getAsJsonObject();
                JsonObject v = answer(st, a);
                // The row opens the question, so its id is the question's.
                v.addProperty("id", str(a, "issue_id"));
                v.add("title", question(st, str(a, "issue_id")).get("title"));
                v.addProperty("collect_count", String.valueOf(st.find("favourites", on(str(a, "id"))).size()));
                list.add(v);
            }
            reply.put("count", String.valueOf(answers.size()));
            reply.put("list", list);
            return reply;
        });
        // Notices for the member, newest first: 1 an answer to my question, 2 a reply to my answer
        // or reply, 3 an answer to a question I follow, 4 a reply under a question I follow.
        s.on("/Answer/messageList", req -> {
            JsonObject me = req.member();
            String my = me.get("id").getAsString();
            List<JsonObject> notices = new ArrayList<>();
            for (JsonObject a : newest(st.find("answers", a -> !str(a, "system_user_id").equals(my)))) {
                JsonObject q = question(st, str(a, "issue_id"));
                boolean answer = str(a, "pid").equals("0");
                String owner = answer ? str(q, "system_user_id") : str(row(st, str(a, "pid")), "system_user_id");
                String type = owner.equals(my) ? (answer ? "1" : "2")
                        : follow(st, my, str(q, "id")) == null ? null : (answer ? "3" : "4");
                if (type != null) {
                    JsonObject from = member(st, str(a, "system_user_id"));
                    JsonObject n = new JsonObject();
                    n.add("id", a.get("id"));
                    n.add("issue_id", q.get("id"));
                    n.addProperty("type", type);
                    n.add("header", from.get("header"));
                    n.add("send_name", from.get("name"));
                    n.add("revice_name", me.get("name"));
                    n.add("msg", a.get("reply_content"));
                    notices.add(n);
                }
            }
            return notices;
        });
    }

    /** Received likes (table "lauds") or collections ("favourites") of the member's answers. */
    static int received(Store st, String table, String uid) {
        int n = 0;
        for (JsonObject a : st.find("answers", a -> str(a, "pid").equals("0") && str(a, "system_user_id").equals(uid))) {
            n += st.find(table, on(str(a, "id"))).size();
        }
        return n;
    }

    /** /Home/collect of type 3: collects the answer, or lets it go again. */
    static Object collect(Store st, JsonObject member, String answerId) throws StubServer.Fail {
        toggle(st, "favourites", member.get("id").getAsString(), row(st, answerId).get("id").getAsString());
        return "";
    }

    private static Predicate<JsonObject> on(String answerId) {
        return r -> str(r, "type").equals("3") && str(r, "obj_id").equals(answerId);
    }

    private static JsonObject mark(Store st, String table, String member, String answerId) {
        List<JsonObject> found = st.find(table, on(answerId).and(r -> str(r, "member_id").equals(member)));
        return found.isEmpty() ? null : found.get(0);
    }

    private static void toggle(Store st, String table, String member, String answerId) {
        JsonObject m = mark(st, table, member, answerId);
        if (m != null) {
            st.table(table).remove(m);
            return;
        }
        m = new JsonObject();
        m.addProperty("member_id", member);
        m.addProperty("obj_id", answerId);
        m.addProperty("type", "3");
        m.addProperty("addtime", MemberApi.now());
        st.insert(table, m);
    }

    private static List<JsonObject> newest(List<JsonObject> rows) {
        Collections.reverse(rows);
        return rows;
    }

    private static JsonObject member(Store st, String id) {
        return st.first("members", "id", id);
    }

    private static JsonObject question(Store st, String id) throws StubServer.Fail {
        return st.need("questions", id, "问题不存在");
    }

    private static JsonObject row(Store st, String id) throws StubServer.Fail {
        return st.need("answers", id, "回答不存在");
    }

    /** The asking member's own answer or reply named by id. */
    private static JsonObject mine(Store st, Req req) throws StubServer.Fail {
        JsonObject a = row(st, req.need("id"));
        if (!str(a, "system_user_id").equals(req.member().get("id").getAsString())) {
            throw new StubServer.Fail(1, "只能修改自己的回答");
        }
        return a;
    }

    private static JsonObject follow(Store st, String member, String issueId) {
        List<JsonObject> f = st.find("question_follows", r -> str(r, "member_id").equals(member) && str(r, "issue_id").equals(issueId));
        return f.isEmpty() ? null : f.get(0);
    }

    private static int followers(Store st, String issueId) {
        return st.find("question_follows", r -> str(r, "issue_id").equals(issueId)).size();
    }

    /** The answers (not the replies) to the question, oldest first. */
    private static List<JsonObject> answers(Store st, String issueId) {
        return st.find("answers", a -> str(a, "issue_id").equals(issueId) && str(a, "pid").equals("0"));
    }

    /** One page of the questions as the lists show them. */
    private static JsonArray page(Store st, Req req, List<JsonObject> questions) {
        JsonArray list = new JsonArray();
        for (JsonElement q : Store.page(questions, req.getInt("page", 1), req.getInt("num", 15))) {
            list.add(view(st, q.getAsJsonObject()));
        }
        return list;
    }

    /** A question as the lists show it: its asker, category, answer and follower counts. */
    private static JsonObject view(Store st, JsonObject q) {
        JsonObject asker = member(st, str(q, "system_user_id"));
        JsonObject v = q.deepCopy();
        v.add("name", asker.get("name"));
        v.add("header", asker.get("header"));
        v.add("pidname", st.first("answer_categories", "id", str(q, "pid")).get("name"));
        v.addProperty("answer_num", String.valueOf(answers(st, str(q, "id")).size()));
        v.addProperty("attention", String.valueOf(followers(st, str(q, "id"))));
        return v;
    }

    /** An answer with its author and like count. */
    private static JsonObject answer(Store st, JsonObject a) {
        JsonObject author = member(st, str(a, "system_user_id"));
        JsonObject v = a.deepCopy();
        v.add("name", author.get("name"));
        v.add("header", author.get("header"));
        v.addProperty("laud_count", String.valueOf(st.find("lauds", on(str(a, "id"))).size()));
        return v;
    }

    /** The replies under an answer, oldest first, each with the name of the one it answers. */
    private static JsonArray replies(Store st, JsonObject answer) {
        JsonArray child = new JsonArray();
        for (JsonObject r : st.find("answers", r -> str(r, "root").equals(str(answer, "id")))) {
            JsonObject v = answer(st, r);
            v.add("pidname", member(st, str(st.first("answers", "id", str(r, "pid")), "system_user_id")).get("name"));
            child.add(v);
        }
        return child;
    }
}
