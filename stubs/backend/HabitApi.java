/*
 * Stand-in for the app's backend server: the HabitService, DevelopService and AlarmService endpoints (catalogs,
 * banners, search, create, join, home list, settings, check-in, delete, develops, alarms).
 */
package backend;

import backend.HabitServer.ApiError;
import backend.HabitServer.Handler;
import backend.Store.Habit;
import backend.Store.User;
import backend.Store.UserHabit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class HabitApi {

    static void register(Map<String, Handler> routes) {
        routes.put("habit/recommand", r -> r.store.banners);
        routes.put("habit/catalog/list", r -> page(r.store.habitCatalogs, r.num("start", 1), r.num("limit", 20)));
        routes.put("habit/catalog/habits", r -> {
            Store s = r.store;
            User me = r.me();
            String catalogId = r.need("habitCatalogId");
            List<JsonObject> list = new ArrayList<>();
            for (Habit h : s.habits.values()) {
                if (h.catalogIds.contains(catalogId)) {
                    list.add(s.habitEntry(h, me));
                }
            }
            return Store.page(list, r.num("page", 1), r.num("count", 20));
        });
        // 名称包含关键字 = 相同 (similar 0), 只有目录名包含 = 相似 (similar 1); 相同的排在前面
        routes.put("habit/search", r -> {
            Store s = r.store;
            User me = r.me();
            String key = r.need("search").trim().toLowerCase();
            List<JsonObject> same = new ArrayList<>(), similar = new ArrayList<>();
            for (Habit h : s.habits.values()) {
                if (h.name.toLowerCase().contains(key)) {
                    same.add(s.habitEntry(h, me));
                } else if (catalogMatches(s, h, key)) {
                    JsonObject o = s.habitEntry(h, me);
                    o.addProperty("similar", 1);
                    similar.add(o);
                }
            }
            List<JsonObject> all = new ArrayList<>(same);
            all.addAll(similar);
            return s.obj("count", all.size(), "similar_count", similar.size(),
                    "habits", Store.page(all, r.num("page", 1), r.num("count", 20)));
        });
        routes.put("habit/create", r -> {
            Store s = r.store;
            User me = r.me();
            Habit h = new Habit();
            h.id = s.newId();
            h.name = r.need("name");
            h.type = r.num("type", 0);
            h.period = r.num("period", 0);
            h.img = empty(r.str("img"));
            h.motto = r.str("motto");
            h.remindTime = empty(r.str("remindTime"));
            h.creatorId = me.id;
            if (r.str("catalogs") != null) {
                h.catalogIds.addAll(Arrays.asList(r.str("catalogs").split(",")));
            }
            UserHabit uh = new UserHabit();
            uh.habit = h;
            uh.period = h.period;
            uh.image = h.img;
            uh.motto = h.motto;
            if (r.str("habitDevelops") != null) {
                for (JsonElement e : JsonParser.parseString(r.str("habitDevelops")).getAsJsonArray()) {
                    JsonObject d = e.getAsJsonObject();
                    Store.fillDevelop(d, h.id);
                    uh.develops.put(d.get("id").getAsString(), d);
                    JsonObject t = d.deepCopy();
                    t.remove("id");
                    t.remove("result_state");
                    t.remove("last_execute_time_long");
                    t.remove("nextRemindTime");
                    h.develops.add(t);
                }
            }
            s.habits.put(h.id, h);
            me.habits.put(h.id, uh);
            return h.id;
        });
        routes.put("user/habit/add", r -> {
            Store s = r.store;
            User me = r.me();
            Habit h = s.habit(r.need("habitId"));
            if (me.habits.containsKey(h.id)) {
                throw new ApiError("3-3", "你已经加入了这个习惯", "You have already joined this habit");
            }
            s.join(me, h);
            return null;
        });
        routes.put("user/habit/home", r -> {
            Store s = r.store;
            User me = r.me();
            String only = empty(r.str("habit"));
            List<JsonObject> list = new ArrayList<>();
            for (UserHabit uh : me.habits.values()) {
                if (only == null || only.equals(uh.habit.id)) {
                    list.add(s.habitEntry(uh.habit, me));
                }
            }
            return list;
        });
        routes.put("user/habit/info", r -> {
            Store s = r.store;
            User me = r.me();
            Habit h = s.habit(r.need("habitId"));
            UserHabit uh = me.habits.get(h.id);
            return s.obj("score", String.valueOf(uh == null ? 0 : uh.points), "memberCount", s.memberCount(h));
        });
        routes.put("user/habit/userHabitInfo", r -> {
            Store s = r.store;
            r.me();
            User u = s.user(r.need("userId"));
            List<JsonObject> list = new ArrayList<>();
            for (UserHabit uh : u.habits.values()) {
                list.add(s.obj("habit_id", uh.habit.id, "habit_name", uh.habit.name,
                        "habit_image", uh.image != null ? uh.image : uh.habit.img, "is_creatar", u.id.equals(uh.habit.creatorId),
                        "habit_points", uh.points, "execute_days", uh.executeDays, "habit_motto", uh.motto));
            }
            return Store.page(list, r.num("page", 1), r.num("limit", 20));
        });
        routes.put("user/habit/editView", r -> {
            Store s = r.store;
            User me = r.me();
            UserHabit uh = s.userHabit(me, r.need("habitId"));
            JsonArray catalogs = new JsonArray();
            for (JsonElement c : s.habitCatalogs) {
                if (uh.habit.catalogIds.contains(Store.str(c.getAsJsonObject(), "id"))) {
                    catalogs.add(c);
                }
            }
            return s.obj("name", uh.habit.name, "type", uh.habit.type, "period", uh.period, "img", uh.image,
                    "motto", uh.motto, "catalogs", catalogs, "remindTime", uh.habit.remindTime,
                    "creator", me.id.equals(uh.habit.creatorId));
        });
        routes.put("user/habit/period/edit", r -> {
            UserHabit uh = r.store.userHabit(r.me(), r.need("habitId"));
            uh.period = r.num("period", uh.period);
            uh.updateTime = System.currentTimeMillis();
            return null;
        });
        routes.put("user/habit/img/edit", r -> {
            UserHabit uh = r.store.userHabit(r.me(), r.need("habitId"));
            uh.image = r.need("img");
            uh.updateTime = System.currentTimeMillis();
            return null;
        });
        routes.put("user/habit/motto/edit", r -> {
            UserHabit uh = r.store.userHabit(r.me(), r.need("habitId"));
            uh.motto = r.need("textValue");
            uh.updateTime = System.currentTimeMillis();
            return null;
        });
        routes.put("user/habit/countdown/edit", r -> {
            r.store.userHabit(r.me(), r.need("habitId")).countdown = r.str("countdown");
            return null;
        });
        routes.put("user/habit/delete", r -> {
            User me = r.me();
            r.store.userHabit(me, r.need("habitId"));
            me.habits.remove(r.need("habitId"));
            return null;
        });
        // 打卡: stepType 1 = 当天最后一项, 完成当天打卡 (连续天数, 执行天数, 积分)
        routes.put("user/habit/achieve", r -> {
            Store s = r.store;
            UserHabit uh = s.userHabit(r.me(), r.need("habitId"));
            long now = System.currentTimeMillis();
            JsonObject d = r.str("developId") == null ? null : uh.develops.get(r.str("developId"));
            if (d != null) {
                d.addProperty("result_state", r.num("state", 1));
                d.addProperty("last_execute_time_long", now);
            }
            if ("1".equals(r.str("stepType")) && !Store.checkedToday(uh)) {
                LocalDate today = LocalDate.now();
                boolean kept = uh.lastActionTime > 0 && Store.day(uh.lastActionTime).equals(Store.previousDueDay(uh.period, today));
                uh.continues = kept ? uh.continues + 1 : 1;
                uh.executeDays++;
                uh.points += 10;
                uh.lastActionTime = now;
            }
            return s.obj("total", uh.points, "last_action_time", now, "continues", uh.continues);
        });

        // 培养方案
        routes.put("habit/defaultDevelops", r -> r.store.defaultDevelops);
        routes.put("user/habit/getDevelops", r -> {
            User me = r.me();
            String ids = empty(r.str("habitIds"));
            List<JsonObject> list = new ArrayList<>();
            for (UserHabit uh : me.habits.values()) {
                if (ids == null || Arrays.asList(ids.split(",")).contains(uh.habit.id)) {
                    list.addAll(uh.develops.values());
                }
            }
            return list;
        });
        routes.put("user/habit/setDevelops", r -> {
            Store s = r.store;
            UserHabit uh = s.userHabit(r.me(), r.need("habitId"));
            List<JsonObject> next = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(r.need("habitDevelops")).getAsJsonArray()) {
                JsonObject d = e.getAsJsonObject();
                JsonObject old = d.has("id") ? uh.develops.get(d.get("id").getAsString()) : null;
                for (String k : new String[]{"result_state", "last_execute_time_long"}) {
                    if (old != null && !d.has(k)) {
                        d.add(k, old.get(k));
                    }
                }
                Store.fillDevelop(d, uh.habit.id);
                next.add(d);
            }
            uh.develops.clear();
            for (JsonObject d : next) {
                uh.develops.put(d.get("id").getAsString(), d);
            }
            return null;
        });
        routes.put("user/habit/setRemindTime", r -> {
            Store s = r.store;
            UserHabit uh = s.userHabit(r.me(), r.need("habitId"));
            JsonObject d = JsonParser.parseString(r.need("habitDevelop")).getAsJsonObject();
            String id = Store.str(d, "id");
            JsonObject old = id == null ? null : uh.develops.get(id);
            if (old == null) {
                throw new ApiError("3-4", "培养方案不存在", "No such develop");
            }
            for (Map.Entry<String, JsonElement> e : d.entrySet()) {
                old.add(e.getKey(), e.getValue());
            }
            old.addProperty("habit_id", uh.habit.id);
            return null;
        });

        // 旧的提醒 (AlarmModel)
        routes.put("user/habit/getAlarms", r -> {
            Store s = r.store;
            User me = r.me();
            String only = empty(r.str("habitId"));
            List<JsonObject> list = new ArrayList<>();
            for (UserHabit uh : me.habits.values()) {
                if (only == null || only.equals(uh.habit.id)) {
                    list.add(s.obj("id", uh.habit.id, "alarms", new ArrayList<>(uh.alarms.values())));
                }
            }
            return list;
        });
        // 同一 remindId 可能出现两次, 后者为准
        routes.put("user/habit/alarms/edit", r -> {
            UserHabit uh = r.store.userHabit(r.me(), r.need("habitId"));
            uh.alarms.clear();
            String alarms = empty(r.str("alarms"));
            if (alarms != null) {
                for (JsonElement e : JsonParser.parseString(alarms).getAsJsonArray()) {
                    JsonObject a = e.getAsJsonObject();
                    String id = Store.str(a, "remindId");
                    uh.alarms.remove(id);
                    uh.alarms.put(id == null ? Store.uuid() : id, a);
                }
            }
            return null;
        });
    }

    private static boolean catalogMatches(Store s, Habit h, String key) {
        for (JsonElement c : s.habitCatalogs) {
            JsonObject o = c.getAsJsonObject();
            String name = Store.str(o, "name");
            if (h.catalogIds.contains(Store.str(o, "id")) && name != null && name.toLowerCase().contains(key)) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonElement> page(JsonArray array, int page, int count) {
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement e : array) {
            all.add(e);
        }
        return Store.page(all, page, count);
    }

    static String empty(String v) {
        return v == null || v.isEmpty() ? null : v;
    }
}
