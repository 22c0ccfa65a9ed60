/*
 * Stand-in for the app's backend server: the GroupService endpoints (catalogs, recommend list, search, create,
 * property, members, join/exit, shared habits, nickname, admin updates, leaderboard, participants, supervise).
 */
package backend;

import backend.HabitServer.ApiError;
import backend.HabitServer.Handler;
import backend.Store.Group;
import backend.Store.User;
import backend.Store.UserHabit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class GroupApi {

    static void register(Map<String, Handler> routes) {
        routes.put("group/catalogList", r -> r.store.groupCatalogs);
        routes.put("group/recommendList", r -> {
            Store s = r.store;
            User me = r.me();
            List<Group> list = new ArrayList<>(s.groups.values());
            list.sort((a, b) -> b.members.size() - a.members.size());
            List<JsonObject> out = new ArrayList<>();
            for (Group g : Store.page(list, 1, 20)) {
                out.add(property(s, g, me));
            }
            return out;
        });
        routes.put("group/search/by/name", r -> {
            Store s = r.store;
            User me = r.me();
            String key = r.need("groupName").trim().toLowerCase();
            List<JsonObject> list = new ArrayList<>();
            for (Group g : s.groups.values()) {
                if (g.name.toLowerCase().contains(key)) {
                    list.add(property(s, g, me));
                }
            }
            return s.obj("groups", Store.page(list, r.num("page", 1), r.num("count", 20)));
        });
        routes.put("group/create", r -> {
            Store s = r.store;
            User me = r.me();
            Group g = new Group();
            g.id = s.newId();
            g.name = r.need("groupName");
            g.avatar = r.str("avatar");
            g.introduction = r.str("introduction");
            g.catalogId = r.need("groupCatalogId");
            g.adminId = me.id;
            g.tribeId = s.newTribeId();
            for (String id : r.need("habitIds").split(",")) {
                g.habitIds.add(s.habit(id).id);
            }
            g.members.put(me.id, "");
            s.groups.put(g.id, g);
            return s.obj("groupId", g.id, "tribeId", g.tribeId);
        });
        routes.put("group/property", r -> property(r.store, r.store.group(r.need("groupId")), r.me()));
        routes.put("group/members", r -> {
            Store s = r.store;
            r.me();
            Group g = s.group(r.need("groupId"));
            List<JsonObject> list = new ArrayList<>();
            for (String id : g.members.keySet()) {
                User u = s.user(id);
                JsonArray habits = new JsonArray();
                for (UserHabit uh : u.habits.values()) {
                    if (g.habitIds.contains(uh.habit.id)) {
                        habits.add(s.obj("habitId", uh.habit.id, "habitName", uh.habit.name, "executeDays", uh.executeDays));
                    }
                }
                // 没有群习惯的成员: 列出群习惯, 执行天数 0
                if (habits.size() == 0) {
                    for (String hid : g.habitIds) {
                        habits.add(s.obj("habitId", hid, "habitName", s.habit(hid).name, "executeDays", 0));
                    }
                }
                list.add(s.obj("userId", u.id, "nickname", nick(g, u), "avatar", u.avatar, "habits", habits));
            }
            return list;
        });
        routes.put("user/group/list", r -> {
            Store s = r.store;
            User me = r.me();
            String uid = HabitApi.empty(r.str("userId"));
            User u = uid == null ? me : s.user(uid);
            List<JsonObject> list = new ArrayList<>();
            for (Group g : s.groups.values()) {
                if (g.members.containsKey(u.id)) {
                    JsonArray habits = new JsonArray();
                    for (String hid : g.habitIds) {
                        habits.add(s.obj("name", s.habit(hid).name));
                    }
                    list.add(s.obj("groupId", g.id, "name", g.name, "avatar", g.avatar, "tribeId", g.tribeId,
                            "member", g.members.size(), "habits", habits));
                }
            }
            return list;
        });
        routes.put("user/group/add", r -> {
            User me = r.me();
            Group g = r.store.group(r.need("groupId"));
            if (g.members.containsKey(me.id)) {
                throw new ApiError("4-2", "你已经在这个群里了", "You are already a member of this group");
            }
            g.members.put(me.id, "");
            return null;
        });
        // 退出群; 群主退出则解散
        routes.put("user/group/delete", r -> {
            Store s = r.store;
            User me = r.me();
            Group g = member(s, r.need("groupId"), me);
            if (me.id.equals(g.adminId)) {
                s.groups.remove(g.id);
            } else {
                g.members.remove(me.id);
            }
            return null;
        });
        routes.put("user/group/nickname", r -> {
            User me = r.me();
            member(r.store, r.need("groupId"), me).members.put(me.id, r.need("textValue"));
            return null;
        });
        routes.put("group/name/update", r -> {
            admin(r).name = r.need("textValue");
            return null;
        });
        routes.put("group/introduction/update", r -> {
            admin(r).introduction = r.need("textValue");
            return null;
        });
        routes.put("group/avatar/update", r -> {
            admin(r).avatar = r.need("image");
            return null;
        });
        // 设置群习惯 (完整的新选择)
        routes.put("group/habit/add", r -> {
            Group g = admin(r);
            List<String> ids = new ArrayList<>();
            for (String id : r.need("habitIds").split(",")) {
                ids.add(r.store.habit(id).id);
            }
            g.habitIds.clear();
            g.habitIds.addAll(ids);
            return null;
        });
        routes.put("group/habits", r -> {
            Store s = r.store;
            User me = r.me();
            List<JsonObject> list = new ArrayList<>();
            for (String hid : s.group(r.need("groupId")).habitIds) {
                list.add(s.habitEntry(s.habit(hid), me));
            }
            return list;
        });
        // 我也有的群习惯, 以及群里坚持它的人数; 只有一个时是另一种格式
        routes.put("user/group/habits", r -> {
            Store s = r.store;
            User me = r.me();
            Group g = s.group(r.need("groupId"));
            JsonArray habits = new JsonArray();
            JsonArray single = null;
            for (String hid : g.habitIds) {
                if (me.habits.containsKey(hid)) {
                    JsonArray keepers = new JsonArray();
                    for (String uid : g.members.keySet()) {
                        User u = s.user(uid);
                        if (u.habits.containsKey(hid)) {
                            keepers.add(s.obj("userId", u.id, "nickName", u.nickName, "avatar", u.avatar));
                        }
                    }
                    habits.add(s.obj("habit_id", hid, "insist_users", keepers.size()));
                    single = keepers;
                }
            }
            if (habits.size() == 1) {
                return s.obj("count", 1, "habit_id", habits.get(0).getAsJsonObject().get("habit_id"), "insist_users", single);
            }
            return s.obj("count", habits.size(), "habits", habits);
        });
        // 排行: 群里有这个习惯的成员按积分排序, 调用者总在其中
        routes.put("group/leaderboard", r -> {
            Store s = r.store;
            User me = r.me();
            Group g = s.group(r.need("groupId"));
            String hid = r.need("habitId");
            List<User> ranked = new ArrayList<>();
            for (String uid : g.members.keySet()) {
                User u = s.user(uid);
                if (u.habits.containsKey(hid) || u == me) {
                    ranked.add(u);
                }
            }
            if (!ranked.contains(me)) {
                ranked.add(me);
            }
            ranked.sort((a, b) -> points(b, hid) - points(a, hid));
            List<JsonObject> list = new ArrayList<>();
            for (User u : ranked) {
                list.add(s.obj("userId", u.id, "avatar", u.avatar, "userNickname", nick(g, u), "points", points(u, hid)));
            }
            return list;
        });
        routes.put("user/group/habit/participants", r -> {
            Store s = r.store;
            r.me();
            Group g = s.group(r.need("groupId"));
            String hid = r.need("habitId");
            List<User> keepers = new ArrayList<>();
            for (String uid : g.members.keySet()) {
                User u = s.user(uid);
                if (u.habits.containsKey(hid)) {
                    keepers.add(u);
                }
            }
            JsonArray executed = new JsonArray(), unexecuted = new JsonArray();
            for (User u : Store.page(keepers, r.num("page", 1), r.num("count", 20))) {
                JsonObject o = s.obj("userId", u.id, "nickName", u.nickName, "avatar", u.avatar);
                (Store.checkedToday(u.habits.get(hid)) ? executed : unexecuted).add(o);
            }
            return s.obj("executed", executed, "unexecuted", unexecuted);
        });
        routes.put("group/superivse", r -> {
            Store s = r.store;
            User me = r.me();
            User to = s.user(r.need("userId"));
            Store.Message m = new Store.Message();
            m.kind = "supervise";
            m.toId = to.id;
            m.fromId = me.id;
            m.content = r.str("message");
            m.habitId = r.str("habitId");
            m.ts = System.currentTimeMillis();
            s.messages.add(m);
            return null;
        });
    }

    /** GroupPropertyEntry */
    static JsonObject property(Store s, Group g, User me) {
        User admin = s.users.get(g.adminId);
        StringBuilder names = new StringBuilder();
        for (String hid : g.habitIds) {
            names.append(names.length() > 0 ? "," : "").append(s.habit(hid).name);
        }
        String catalog = null;
        for (JsonElement c : s.groupCatalogs) {
            if (g.catalogId.equals(Store.str(c.getAsJsonObject(), "id"))) {
                catalog = Store.str(c.getAsJsonObject(), "name");
            }
        }
        JsonArray members = new JsonArray();
        for (String uid : g.members.keySet()) {
            User u = s.user(uid);
            members.add(s.obj("id", u.id, "name", nick(g, u), "user_avatar", u.avatar));
        }
        return s.obj("id", g.id, "groupName", g.name, "avatar", g.avatar, "groupCatalog", catalog,
                "groupHabits", names.toString(), "memberCount", g.members.size(), "introduction", g.introduction,
                "groupNickname", g.members.containsKey(me.id) ? g.members.get(me.id) : "",
                "admin", s.obj("id", admin.id, "name", admin.nickName, "avatar", admin.avatar), "groupMembers", members);
    }

    private static String nick(Group g, User u) {
        String n = g.members.get(u.id);
        return n == null || n.isEmpty() ? u.nickName : n;
    }

    private static int points(User u, String habitId) {
        UserHabit uh = u.habits.get(habitId);
        return uh == null ? 0 : uh.points;
    }

    private static Group member(Store s, String groupId, User me) {
        Group g = s.group(groupId);
        if (!g.members.containsKey(me.id)) {
            throw new ApiError("4-3", "你不在这个群里", "You are not a member of this group");
        }
        return g;
    }

    private static Group admin(HabitServer.Req r) {
        Group g = r.store.group(r.need("groupId"));
        if (!r.me().id.equals(g.adminId)) {
            throw new ApiError("4-4", "只有群主可以修改", "Only the group admin can change this");
        }
        return g;
    }
}
