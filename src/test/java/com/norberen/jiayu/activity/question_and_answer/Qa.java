/*
 * Static helpers that insert question, answer and post rows straight into a StubServer's store and
 * return each new row's id. Each row gets a fixed addtime, and questions and posts get an empty
 * pics array. Two readers return a TextView's text, either from a view tree or from a freshly
 * built list row.
 */
package com.norberen.jiayu.activity.question_and_answer;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.StubServer;

/** Questions, answers and posts put straight into the backend replacement's store; texts shown. */
public final class Qa {
    /**
     * The category goes into "pid"; callers check it there.
     */
    public static String question(StubServer server, String asker, String category, String title) {
        JsonObject q = new JsonObject();
        q.addProperty("system_user_id", asker);
        q.addProperty("pid", category);
        q.addProperty("title", title);
        q.add("pics", new JsonArray());
        q.addProperty("addtime", "2016-06-01 10:00");
        return server.store.insert("questions", q).get("id").getAsString();
    }

    /** An answer to the question (to "0"), or a reply to row to under the answer root. */
    public static String answer(StubServer server, String issue, String author, String to, String root, String text) {
        JsonObject a = new JsonObject();
        a.addProperty("issue_id", issue);
        a.addProperty("system_user_id", author);
        a.addProperty("pid", to);
        a.addProperty("root", root);
        a.addProperty("reply_content", text);
        a.addProperty("addtime", "2016-06-01 11:00");
        return server.store.insert("answers", a).get("id").getAsString();
    }

    /**
     * Every post gets the same fixed longitude and latitude.
     */
    public static String post(StubServer server, String author, String content) {
        JsonObject p = new JsonObject();
        p.addProperty("system_user_id", author);
        p.addProperty("content", content);
        p.addProperty("longitude", "120.1551");
        p.addProperty("latitude", "30.2741");
        p.addProperty("addtime", "2016-06-01 09:00");
        p.add("pics", new JsonArray());
        return server.store.insert("posts", p).get("id").getAsString();
    }

    /**
     * Throws if the id is not found under parent (null) or is not a TextView.
     */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of view id in the list's row. */
    public static String text(ListView list, int row, int id) {
        // Asks the adapter for a new row view with no view to reuse, so it reads the adapter's
        // data for that position whether or not the row is on screen.
        return text(list.getAdapter().getView(row, null, list), id);
    }
}
