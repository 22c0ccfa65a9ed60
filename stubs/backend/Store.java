/*
 * Stand-in for the app's backend server: the in-memory data (users, habits, develops, groups, posts, messages,
 * invitations), the seed catalogs read from stubs/backend/seed.json, and the JSON views shared by the handlers.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Store {

    static class User {
        String id, phone, password, oauth, nickName, avatar, birthday, region, motto;
        int sex = 1;
        boolean single;
        final Map<String, UserHabit> habits = new LinkedHashMap<>();
    }

    static class Habit {
        String id, name, creatorId, img, motto, remindTime;
        int type, period;
        long updateTime = System.currentTimeMillis();
        List<String> catalogIds = new ArrayList<>();
        /** 加入习惯时复制给用户的培养方案模板 */
        List<JsonObject> develops = new ArrayList<>();
    }

    /** 用户 × 习惯 */
    static class UserHabit {
        Habit habit;
        String image, motto, countdown;
        int period, continues, executeDays, points;
        long lastActionTime, updateTime = System.currentTimeMillis();
        final Map<String, JsonObject> develops = new LinkedHashMap<>();
        final Map<String, JsonObject> alarms = new LinkedHashMap<>();
    }

    static class Group {
        String id, name, avatar, introduction, catalogId, adminId;
        long tribeId;
        final Set<String> habitIds = new LinkedHashSet<>();
        /** 成员 id → 群昵称 */
        final Map<String, String> members = new LinkedHashMap<>();
    }

    static class Post {
        String id, userId, habitId, text, img;
        int privacy;
        long ts;
        final Map<String, Long> likes = new LinkedHashMap<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String id, byId, toId, text;
        long ts;
        boolean deleted;
    }

    /** 收到的消息: like / comment / supervise */
    static class Message {
        String kind, toId, fromId, content, activityId, habitId, commentId;
        long ts;
        boolean deleted;
    }

    static class Invitation {
        String id, creatorId, habitId, groupId;
    }

    final Gson gson = new Gson();
    private long seq = 1000;
    private long tribeSeq = 90000000L;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final List<String[]> feedback = new ArrayList<>();
    final Map<String, Habit> habits = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, Invitation> invitations = new HashMap<>();

    JsonArray habitCatalogs = new JsonArray(), groupCatalogs = new JsonArray(), banners = new JsonArray(),
            defaultDevelops = new JsonArray();
    JsonObject version = new JsonObject();

    String newId() {
        return String.valueOf(++seq);
    }

    long newTribeId() {
        return ++tribeSeq;
    }

    static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---------------------------------------------------------------- seed

    /** 读 stubs/backend/seed.json (工作目录), 找不到时读 classpath 上的 backend/seed.json */
    void loadSeed() throws IOException {
        Path file = Paths.get("stubs/backend/seed.json");
        JsonObject seed;
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                seed = JsonParser.parseReader(r).getAsJsonObject();
            }
        } else {
            InputStream in = Store.class.getResourceAsStream("seed.json");
            if (in == null) {
                throw new IOException("seed.json not found");
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                seed = JsonParser.parseReader(r).getAsJsonObject();
            }
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
            images.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
        }
        habitCatalogs = seed.getAsJsonArray("habitCatalogs");
        groupCatalogs = seed.getAsJsonArray("groupCatalogs");
        banners = seed.getAsJsonArray("banners");
        defaultDevelops = seed.getAsJsonArray("defaultDevelops");
        version = seed.getAsJsonObject("version");
        for (JsonElement e : seed.getAsJsonArray("habits")) {
            JsonObject o = e.getAsJsonObject();
            Habit h = new Habit();
            h.id = o.get("id").getAsString();
            h.name = o.get("name").getAsString();
            h.img = str(o, "img");
            h.motto = str(o, "motto");
            h.period = o.has("period") ? o.get("period").getAsInt() : 0;
            h.remindTime = str(o, "remindTime");
            for (JsonElement c : o.getAsJsonArray("catalogs")) {
                h.catalogIds.add(c.getAsString());
            }
            for (JsonElement d : o.getAsJsonArray("develops")) {
                h.develops.add(d.getAsJsonObject());
            }
            habits.put(h.id, h);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---------------------------------------------------------------- lookups

    User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) {
            throw new HabitServer.ApiError("1-20", "用户不存在", "No such user");
        }
        return u;
    }

    Habit habit(String id) {
        Habit h = id == null ? null : habits.get(id);
        if (h == null) {
            throw new HabitServer.ApiError("3-1", "习惯不存在", "No such habit");
        }
        return h;
    }

    UserHabit userHabit(User u, String habitId) {
        UserHabit uh = u.habits.get(habitId);
        if (uh == null) {
            throw new HabitServer.ApiError("3-2", "你还没有加入这个习惯", "You have not joined this habit");
        }
        return uh;
    }

    Group group(String id) {
        Group g = id == null ? null : groups.get(id);
        if (g == null) {
            throw new HabitServer.ApiError("4-1", "群不存在", "No such group");
        }
        return g;
    }

    Post post(String id) {
        Post p = id == null ? null : posts.get(id);
        if (p == null) {
            throw new HabitServer.ApiError("5-1", "动态不存在", "No such post");
        }
        return p;
    }

    /** 我收到的消息, 最新在前 */
    List<Message> messagesFor(User u) {
        List<Message> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).toId.equals(u.id)) {
                list.add(messages.get(i));
            }
        }
        return list;
    }

    int memberCount(Habit h) {
        int n = 0;
        for (User u : users.values()) {
            if (u.habits.containsKey(h.id)) {
                n++;
            }
        }
        return n;
    }

    /** 加入习惯: 从习惯的模板复制培养方案 (新 id) */
    UserHabit join(User u, Habit h) {
        UserHabit uh = new UserHabit();
        uh.habit = h;
        uh.period = h.period;
        uh.image = h.img;
        uh.motto = h.motto;
        int i = 0;
        for (JsonObject t : h.develops) {
            JsonObject d = t.deepCopy();
            d.addProperty("id", uuid());
            d.addProperty("order_index", i++);
            fillDevelop(d, h.id);
            uh.develops.put(d.get("id").getAsString(), d);
        }
        u.habits.put(h.id, uh);
        return uh;
    }

    /** 培养方案必有的键: id, habit_id, result_state, last_execute_time_long */
    static void fillDevelop(JsonObject d, String habitId) {
        if (!d.has("id")) {
            d.addProperty("id", uuid());
        }
        d.addProperty("habit_id", habitId);
        if (!d.has("result_state")) {
            d.addProperty("result_state", 0);
        }
        if (!d.has("last_execute_time_long")) {
            d.addProperty("last_execute_time_long", 0L);
        }
    }

    // ---------------------------------------------------------------- days

    static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static boolean checkedToday(UserHabit uh) {
        return uh.lastActionTime > 0 && day(uh.lastActionTime).equals(LocalDate.now());
    }

    /** 上一个应打卡日: period 0 每天, 1 工作日 */
    static LocalDate previousDueDay(int period, LocalDate today) {
        LocalDate d = today.minusDays(1);
        while (period == 1 && (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY)) {
            d = d.minusDays(1);
        }
        return d;
    }

    // ---------------------------------------------------------------- views

    /** 键值对 → JsonObject, 值为 null 的键省略 */
    JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
            }
        }
        return o;
    }

    /** UserEntry (models/entry/UserEntry) */
    JsonObject userEntry(User u) {
        return obj("userId", u.id, "nickName", u.nickName, "avatar", u.avatar, "sex", u.sex, "isSingle", u.single,
                "birthday", u.birthday, "region", u.region, "motto", u.motto);
    }

    /** HabitEntry; 带上 me 在该习惯上的状态 */
    JsonObject habitEntry(Habit h, User me) {
        UserHabit uh = me == null ? null : me.habits.get(h.id);
        User creator = h.creatorId == null ? null : users.get(h.creatorId);
        JsonObject o = obj("id", h.id, "name", h.name, "type", h.type, "img", h.img,
                "member_count", String.valueOf(memberCount(h)), "is_my_habit", uh == null ? 0 : 1, "similar", 0,
                "creator", creator == null ? "Habits" : creator.nickName, "period", h.period,
                "remind_time", h.remindTime, "update_time", h.updateTime);
        if (uh != null) {
            JsonArray lib = new JsonArray();
            lib.add(obj("image", uh.image, "motto", uh.motto));
            o.add("photo_lib", lib);
            o.addProperty("period", uh.period);
            o.addProperty("continues", uh.continues);
            o.addProperty("update_time", uh.updateTime);
            if (uh.image != null) {
                o.addProperty("img", uh.image);
            }
            if (uh.lastActionTime > 0) {
                o.addProperty("last_action_time", uh.lastActionTime);
            }
            if (checkedToday(uh)) {
                o.addProperty("check", "1");
            }
        }
        return o;
    }

    static <T> List<T> page(List<T> all, int page, int count) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * count);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }
}
