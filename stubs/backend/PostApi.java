/*
 * Stand-in for the app's backend server: posts ("dynamics": add, feeds, likes, comments) and the MessageService
 * endpoints, whose like / comment / supervise messages come from those actions.
 */
package backend;

import backend.HabitServer.Handler;
import backend.Store.Comment;
import backend.Store.Message;
import backend.Store.Post;
import backend.Store.User;
import backend.Store.UserHabit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class PostApi {

    static void register(Map<String, Handler> routes) {
        routes.put("user/activity/add", r -> {
            Store s = r.store;
            User me = r.me();
            UserHabit uh = s.userHabit(me, r.need("habitId"));
            Post p = new Post();
            p.id = s.newId();
            p.userId = me.id;
            p.habitId = uh.habit.id;
            p.text = r.str("content") == null ? "" : r.str("content");
            p.img = HabitApi.empty(r.str("pics"));
            p.privacy = r.num("privacyType", 0);
            p.ts = System.currentTimeMillis();
            s.posts.put(p.id, p);
            return s.obj("id", p.id, "ts", p.ts, "myScore", uh.points);
        });
        routes.put("user/activity/one", r -> {
            Post p = r.store.post(r.need("activityId"));
            if (!visible(p, r.me())) {
                throw new HabitServer.ApiError("5-4", "这是私密动态", "This post is private");
            }
            return entry(r.store, p);
        });
        // 习惯的动态, 最新在前; activityId 为游标 (返回更早的)
        routes.put("user/activity/activities", r -> {
            User me = r.me();
            String hid = r.need("habitId");
            return feed(r, me, p -> p.habitId.equals(hid), r.num("count", 5));
        });
        routes.put("user/group/habit/activity", r -> {
            Store s = r.store;
            User me = r.me();
            String hid = r.need("habitId");
            Store.Group g = s.group(r.need("groupId"));
            return feed(r, me, p -> p.habitId.equals(hid) && g.members.containsKey(p.userId), r.num("limit", 5));
        });
        // 热门: 赞 + 评论多的在前
        routes.put("user/activity/hot", r -> {
            Store s = r.store;
            User me = r.me();
            String hid = r.need("habitId");
            List<Post> list = new ArrayList<>();
            for (Post p : s.posts.values()) {
                if (p.habitId.equals(hid) && visible(p, me)) {
                    list.add(p);
                }
            }
            list.sort((a, b) -> a.likes.size() + live(a) != b.likes.size() + live(b)
                    ? b.likes.size() + live(b) - a.likes.size() - live(a) : Long.compare(b.ts, a.ts));
            List<JsonObject> out = new ArrayList<>();
            for (Post p : Store.page(list, r.num("page", 1), r.num("count", 5))) {
                out.add(entry(s, p));
            }
            return out;
        });
        routes.put("user/activity/approval", r -> {
            Store s = r.store;
            User me = r.me();
            Post p = s.post(r.need("activityId"));
            if ("0".equals(r.str("isMyLike"))) {
                p.likes.remove(me.id);
            } else if (!p.likes.containsKey(me.id)) {
                p.likes.put(me.id, System.currentTimeMillis());
                message(s, "like", p.userId, me, p, null, null);
            }
            return null;
        });
        routes.put("user/activity/getApprovalList", r -> {
            Store s = r.store;
            r.me();
            List<JsonObject> list = new ArrayList<>();
            for (String uid : s.post(r.need("activityId")).likes.keySet()) {
                list.add(postUser(s, s.user(uid)));
            }
            return list;
        });
        routes.put("user/activity/getCommentList", r -> {
            r.me();
            return comments(r.store, r.store.post(r.need("activityId")));
        });
        routes.put("user/activity/addComment", r -> {
            Store s = r.store;
            User me = r.me();
            Post p = s.post(r.need("activityId"));
            Comment c = new Comment();
            c.id = s.newId();
            c.byId = me.id;
            c.toId = HabitApi.empty(r.str("toUserId"));
            c.text = r.need("text");
            c.ts = System.currentTimeMillis();
            p.comments.add(c);
            message(s, "comment", p.userId, me, p, c.text, c.id);
            if (c.toId != null && !c.toId.equals(p.userId)) {
                message(s, "comment", c.toId, me, p, c.text, c.id);
            }
            return s.obj("result", true, "comment_id", c.id);
        });
        // 评论作者或动态作者可删除
        routes.put("user/activity/deleteComment", r -> {
            Store s = r.store;
            User me = r.me();
            Post p = s.post(r.need("activityId"));
            String cid = r.need("commentId");
            for (Comment c : p.comments) {
                if (c.id.equals(cid) && !c.deleted) {
                    if (!me.id.equals(c.byId) && !me.id.equals(p.userId)) {
                        throw new HabitServer.ApiError("5-2", "不能删除别人的评论", "You cannot delete this comment");
                    }
                    c.deleted = true;
                    for (Message m : s.messages) {
                        if (cid.equals(m.commentId)) {
                            m.deleted = true;
                        }
                    }
                    return null;
                }
            }
            throw new HabitServer.ApiError("5-3", "评论不存在", "No such comment");
        });

        // 消息: 计数为累计总数
        routes.put("message/summary", r -> {
            Store s = r.store;
            User me = r.me();
            JsonObject o = new JsonObject();
            for (String kind : new String[]{"like", "comment", "supervise"}) {
                List<Message> list = inbox(s, me, kind);
                o.addProperty(kind, list.size());
                if (!list.isEmpty()) {
                    o.add(kind + "Last", view(s, list.get(0)));
                }
            }
            return o;
        });
        routes.put("message/count", r -> r.store.messagesFor(r.me()).size());
        routes.put("message/getLikeList", r -> messages(r, "like"));
        routes.put("message/getCommentList", r -> messages(r, "comment"));
        routes.put("message/getSuperviseList", r -> messages(r, "supervise"));
    }

    interface Filter {
        boolean accept(Post p);
    }

    private static List<JsonObject> feed(HabitServer.Req r, User me, Filter filter, int count) {
        Store s = r.store;
        List<Post> list = new ArrayList<>();
        for (Post p : s.posts.values()) {
            if (filter.accept(p) && visible(p, me)) {
                list.add(p);
            }
        }
        Collections.reverse(list);
        String cursor = HabitApi.empty(r.str("activityId"));
        int from = 0;
        if (cursor != null) {
            while (from < list.size() && !list.get(from).id.equals(cursor)) {
                from++;
            }
            from++;
        }
        List<JsonObject> out = new ArrayList<>();
        for (int i = from; i < list.size() && out.size() < count; i++) {
            out.add(entry(s, list.get(i)));
        }
        return out;
    }

    private static boolean visible(Post p, User me) {
        return p.privacy == 0 || p.userId.equals(me.id);
    }

    private static int live(Post p) {
        int n = 0;
        for (Comment c : p.comments) {
            n += c.deleted ? 0 : 1;
        }
        return n;
    }

    /** DynamicEntry */
    static JsonObject entry(Store s, Post p) {
        User u = s.user(p.userId);
        UserHabit uh = u.habits.get(p.habitId);
        JsonArray likes = new JsonArray();
        for (String uid : p.likes.keySet()) {
            likes.add(postUser(s, s.user(uid)));
        }
        return s.obj("activityId", p.id, "userid", u.id, "nickname", u.nickName, "avatar", u.avatar,
                "executeDays", uh == null ? 0 : uh.executeDays, "ts", p.ts, "privacyType", p.privacy, "img", p.img,
                "text", p.text, "likeList", likes, "numLike", p.likes.size(), "comments", comments(s, p),
                "numComments", live(p));
    }

    /** DynamicEntry.UserEntry */
    static JsonObject postUser(Store s, User u) {
        return s.obj("id", u.id, "nickname", u.nickName, "avatar", u.avatar, "motto", u.motto);
    }

    /** DynamicEntry.Comments, 已删除的不列出 */
    private static List<JsonObject> comments(Store s, Post p) {
        List<JsonObject> list = new ArrayList<>();
        for (Comment c : p.comments) {
            if (!c.deleted) {
                list.add(s.obj("commentId", c.id, "by", postUser(s, s.user(c.byId)),
                        "to", c.toId == null ? null : postUser(s, s.user(c.toId)), "text", c.text));
            }
        }
        return list;
    }

    /** 给别人的动作留一条消息 (自己对自己的不算) */
    private static void message(Store s, String kind, String toId, User from, Post p, String content, String commentId) {
        if (toId.equals(from.id)) {
            return;
        }
        Message m = new Message();
        m.kind = kind;
        m.toId = toId;
        m.fromId = from.id;
        m.activityId = p.id;
        m.habitId = p.habitId;
        m.content = content;
        m.commentId = commentId;
        m.ts = System.currentTimeMillis();
        s.messages.add(m);
    }

    /** 某类消息, 最新在前 */
    private static List<Message> inbox(Store s, User me, String kind) {
        List<Message> list = new ArrayList<>();
        for (Message m : s.messagesFor(me)) {
            if (m.kind.equals(kind)) {
                list.add(m);
            }
        }
        return list;
    }

    private static List<JsonObject> messages(HabitServer.Req r, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (Message m : Store.page(inbox(r.store, r.me(), kind), r.num("number", 1), r.num("count", 20))) {
            out.add(view(r.store, m));
        }
        return out;
    }

    /** LikeMessageEntry / CommentMessageEntry / SuperviseMessageEntry */
    private static JsonObject view(Store s, Message m) {
        User from = s.user(m.fromId);
        JsonObject o = s.obj("senderName", from.nickName, "senderAvatar", from.avatar, "executeTime", m.ts,
                "activityId", m.activityId);
        if ("comment".equals(m.kind)) {
            o.addProperty("content", m.content);
            o.addProperty("deleteFlag", m.deleted ? 1 : 0);
        } else if ("supervise".equals(m.kind)) {
            Store.Habit h = m.habitId == null ? null : s.habits.get(m.habitId);
            o.addProperty("message", m.content);
            o.addProperty("habitId", m.habitId);
            o.addProperty("habitName", h == null ? null : h.name);
        }
        return o;
    }
}
