/*
 * Stand-in for the app's backend server: the small HTML pages (habit introduction for the WebView at
 * Constant.HTML_HOST, invitation page at Constant.HABIT_HOST / INVITATION_HOST).
 */
package backend;

import com.google.gson.JsonObject;

class Pages {

    /** 习惯介绍; 未知习惯 → null (404) */
    static String habit(Store s, String id) {
        Store.Habit h = id == null ? null : s.habits.get(id);
        if (h == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(esc(h.name)).append("</h1>");
        if (h.motto != null) {
            b.append("<p>").append(esc(h.motto)).append("</p>");
        }
        b.append("<p>").append(s.memberCount(h)).append(" 人在坚持</p><ul>");
        for (JsonObject d : h.develops) {
            b.append("<li>").append(esc(Store.str(d, "title"))).append(": ").append(esc(Store.str(d, "name"))).append("</li>");
        }
        return html(h.name, b.append("</ul>").toString());
    }

    /** 邀请页; "group" 是通用的群邀请链接 */
    static String invitation(Store s, String id) {
        Store.Invitation inv = s.invitations.get(id);
        if (inv == null) {
            return "group".equals(id) ? html("邀请", "<h1>来一起养成习惯吧</h1><p>打开 App 加入群组。</p>") : null;
        }
        Store.User from = s.users.get(inv.creatorId);
        StringBuilder b = new StringBuilder("<h1>").append(esc(from == null ? "" : from.nickName)).append(" 邀请你</h1>");
        if (inv.habitId != null && s.habits.containsKey(inv.habitId)) {
            b.append("<p>一起坚持习惯: ").append(esc(s.habits.get(inv.habitId).name)).append("</p>");
        }
        if (inv.groupId != null && s.groups.containsKey(inv.groupId)) {
            b.append("<p>加入群组: ").append(esc(s.groups.get(inv.groupId).name)).append("</p>");
        }
        return html("邀请", b.toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
