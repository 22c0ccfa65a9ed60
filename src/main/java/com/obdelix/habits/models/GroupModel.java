/*
 * Wraps the group endpoints of GroupService and, for a few of them, keeps the local group table in
 * step through GroupManager. Each request method first reads the callback registered for its own
 * callback interface through getCallback, then builds a string parameter map and stores the
 * pending Call in callMap under the method's name. It then enqueues the Call with a MyCallBack
 * whose three outcomes all remove that key before reporting. Successful responses are turned into
 * entry objects with Gson, and some are merged with local habit or user data before the callback
 * gets them. Failures always reach the callback as text built from the network_failure string
 * resource.
 */
package com.obdelix.habits.models;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdelix.habits.R;
import com.obdelix.habits.managers.GroupManager;
import com.obdelix.habits.managers.HabitManager;
import com.obdelix.habits.managers.UserManager;
import com.obdelix.habits.models.entry.CatalogEntry;
import com.obdelix.habits.models.entry.GroupEntry;
import com.obdelix.habits.models.entry.GroupMemberEntry;
import com.obdelix.habits.models.entry.GroupPropertyEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.PractitionersEntry;
import com.obdelix.habits.models.entry.RankingUserEntry;
import com.obdelix.habits.models.entry.UserEntry;
import com.obdelix.habits.network.GroupService;
import com.obdelix.habits.network.core.MyCallBack;
import com.obdelix.habits.network.core.RequestHelper;
import com.obdelix.habits.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;

/**
 * Holds no request state of its own beyond mContext and groupService; pending calls and registered
 * callbacks live in callMap and the callback registry that BaseModel supplies.
 */
public class GroupModel extends BaseModel {

    /**
     * Used for string resources, for the GroupManager, HabitManager and UserManager instances each
     * method creates, and for sending the group-change broadcast.
     */
    private Context mContext;

    /**
     * Built once per model in the constructor and shared by every request method, so all calls
     * from one GroupModel go through the same service proxy.
     */
    private GroupService groupService;

    public GroupModel(Context context) {
        this.mContext = context;
        groupService = RequestHelper.create(GroupService.class);
    }

    /**
     * 团列表（自己所在的团）
     */
    public void list() {
        // Passing null is what makes the success path rewrite the local group table; a non-null id
        // only fetches and reports.
        list(null);
    }

    /**
     * 团列表（userId为空时为自己所在的团）
     *
     * @param userId 用户ID
     */
    public void list(final String userId) {
        // The callback is captured here, when the request is made, so swapping the registered
        // ListCallBack afterwards does not change who receives this response; add() relies on
        // that.
        final ListCallBack callBack = getCallback(ListCallBack.class);

        Map<String, String> params = new HashMap<>();
        // With a null userId the map stays empty and the request carries no userId parameter at
        // all.
        if (userId != null) {
            params.put("userId", userId);
        }

        Call<JsonObject> call = groupService.list(params);

        // The key is freed again on success, error and failure alike, so callMap only holds calls
        // still in flight.
        callMap.put("list", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                callMap.remove("list");

                Gson gson = new Gson();
                List<GroupEntry> data = gson.fromJson(content,
                        new TypeToken<List<GroupEntry>>() {
                        }.getType());
                // Gson yields null when the content is JSON null, so this keeps the database step
                // and the callback from ever receiving null; they get an empty list instead.
                if (data == null) {
                    data = new ArrayList<>();
                }

                // Another user's groups must not overwrite the table that holds the current user's
                // own groups, so only the null-userId query touches it.
                if (userId == null) {
                    // 查询自己的团， 更新数据库团列表
                    GroupManager groupManager = new GroupManager(mContext);
                    // Clearing the table before inserting makes it an exact copy of the server
                    // list; an empty response therefore leaves the local table empty.
                    groupManager.deleteAll();
                    groupManager.insert(data);
                }

                // The local table is already rewritten by the time the callback runs, so a caller
                // may read queryLocList() inside success and see the new data.
                callBack.success(data);
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("list");
                // The HTTP status code is not passed on; the caller only gets the plain
                // network_failure text.
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("list");
                // The error text is joined after a colon, giving "<network_failure text>:<error>".
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 本地查询团列表（自己所在的团）
     */
    public List<GroupEntry> queryLocList() {
        // Reads only the local table, which list() with no userId refreshes; nothing is fetched
        // here and the call runs synchronously.
        GroupManager groupManager = new GroupManager(mContext);
        return groupManager.queryAll();
    }

    /**
     * 团属性 - 获取团信息
     *
     * @param groupId 团组ID
     */
    public void property(final String groupId) {
        final PropertyCallBack callBack = getCallback(PropertyCallBack.class);

        // Unlike list(), the group id goes to the service as a direct argument rather than through
        // a parameter map.
        Call<JsonObject> call = groupService.property(groupId);

        callMap.put("property", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                callMap.remove("property");

                Gson gson = new Gson();
                GroupPropertyEntry data = gson.fromJson(content,
                        GroupPropertyEntry.class);

                // The nickname counts as unset when StringUtils.getLength reports zero or less;
                // the fallback is filled in before the callback sees the entry.
                if (StringUtils.getLength(data.getGroupNickname()) <= 0) {
                    // 若没有设置组内昵称，使用用户昵称
                    UserManager userManager = new UserManager(mContext);
                    // The current user's id from UserManager selects the locally stored user whose
                    // nickname is copied into the entry.
                    UserEntry user = userManager.queryUser(userManager.getUserId());
                    data.setGroupNickname(user.getNickName());
                }

                callBack.success(data);
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("property");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("property");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 团-添加团
     * <p/>
     * 成功后重新获取团列表
     *
     * @param groupId 团组ID
     */
    public void add(final String groupId) {
        // Captured before the request so the final report goes to the AddCallBack registered at
        // call time, not to whatever is registered once the refresh finishes.
        final AddCallBack callBack = getCallback(AddCallBack.class);

        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);

        Call<JsonObject> call = groupService.add(params);

        callMap.put("add", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                callMap.remove("add");

                // This registers a temporary list callback and then refreshes the group list. add
                // therefore reports success only after the local group table has been rewritten.
                // The registration must come before list(), because list() reads its callback at
                // call time; the caller's own list callback is put back right after. If the refresh
                // fails, add reports failure even though the server has already added the group.
                // The refreshed list itself is not passed on.
                ListCallBack listCallBack = getCallback(ListCallBack.class);
                putCallback(ListCallBack.class, new ListCallBack() {
                    @Override
                    public void success(List<GroupEntry> list) {
                        // The refreshed list is ignored here; only the plain success is forwarded
                        // to the AddCallBack.
                        callBack.success();
                    }

                    @Override
                    public void onFailure(String error) {
                        // Any error detail from the refresh is dropped, and the caller receives
                        // just the network_failure text.
                        callBack.onFailure(mContext.getString(R.string.network_failure));
                    }
                });
                list();
                putCallback(ListCallBack.class, listCallBack);
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("add");
                // No refresh is attempted when the add request itself fails, so the local table is
                // left unchanged.
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("add");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 团-删除团
     *
     * @param groupId 团组ID
     */
    public void delete(final String groupId) {
        // Unlike add(), delete updates the local table directly and does not reload the list from
        // the server.
        final DeleteCallBack callBack = getCallback(DeleteCallBack.class);

        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);

        Call<JsonObject> call = groupService.delete(params);

        callMap.put("delete", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                callMap.remove("delete");

                // 更新数据库团列表
                GroupManager manager = new GroupManager(mContext);
                // Only the row with this groupId is removed; the other local groups stay as they
                // were.
                manager.deleteById(groupId);

                // 广播通知群组数量改变
                Intent intent = new Intent("com.obdelix.habits.service.GROUP");
                // The broadcast goes out after the local delete, so a receiver that re-reads the
                // table already sees the group gone.
                mContext.sendBroadcast(intent);

                // The callback comes last, after both the local delete and the broadcast have
                // happened.
                callBack.success();
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("delete");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("delete");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 团-推荐列表
     */
    public void recommendList() {
        // Recommended groups are only passed on and never stored locally, so they are fetched
        // again on each call.
        final RecommendListCallBack callBack = getCallback(RecommendListCallBack.class);

        Call<JsonObject> call = groupService.recommendList();

        callMap.put("recommendList", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                callMap.remove("recommendList");

                Gson gson = new Gson();
                // The response content itself is the JSON array, read directly as
                // GroupPropertyEntry items.
                List<GroupPropertyEntry> data = gson.fromJson(content,
                        new TypeToken<List<GroupPropertyEntry>>() {
                        }.getType());

                callBack.success(data);
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("recommendList");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("recommendList");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 团-搜索（分页）
     *
     * @param search   搜索关键字
     * @param pageNum  分页参数,当前页
     */
    public void search(String search, final int pageNum) {
        final SearchCallBack callBack = getCallback(SearchCallBack.class);

        Map<String, String> params = new HashMap<>();
        // The keyword is sent as the group name to match, with no length check or trimming on this
        // side.
        params.put("groupName", search);
        // Page and page size go as strings; for pageNum 2 the map holds page "2" and count "20",
        // so the page size is fixed at 20.
        params.put("page", String.valueOf(pageNum));
        params.put("count", String.valueOf(20));

        Call<JsonObject> call = groupService.searchByName(params);

        callMap.put("search", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                callMap.remove("search");

                Gson gson = new Gson();
                // Unlike the other list responses, the array here sits under the "groups" key of
                // the returned object.
                List<GroupPropertyEntry> data = gson.fromJson(content.getAsJsonObject().get("groups"),
                        new TypeToken<List<GroupPropertyEntry>>() {
                        }.getType());

                callBack.success(data);
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("search");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("search");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 团类目列表
     */
    public void catalogList() {
        final CatalogListCallBack callBack = getCallback(CatalogListCallBack.class);

        Call<JsonObject> call = groupService.catalogList();

        callMap.put("catalogList", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                callMap.remove("catalogList");

                Gson gson = new Gson();
                // Catalog entries are deserialized straight from the content array and not cached
                // locally.
                List<CatalogEntry> data = gson.fromJson(content,
                        new TypeToken<List<CatalogEntry>>() {
                        }.getType());

                callBack.success(data);
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("catalogList");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("catalogList");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 本地查询单个团组（根据tribeId）
     */
    public GroupEntry queryByTribeIdFromLoc(String tribeId) {
        GroupManager groupManager = new GroupManager(mContext);
        // Local lookup by tribeId only; the result is whatever GroupManager returns, and list()
        // must have filled the table first for a match to exist.
        return groupManager.queryByTribeId(tribeId);
    }

    /**
     * 本地查询单个团组（根据团ID）
     */
    public GroupEntry queryByGroupIdFromLoc(String groupId) {
        GroupManager groupManager = new GroupManager(mContext);
        // Same local lookup keyed by groupId; avatarUpdate and nameUpdate use the same query
        // before writing back.
        return groupManager.queryByGroupId(groupId);
    }

    /**
     * 团习惯列表
     *
     * @param groupId 团组ID
     */
    public void habits(String groupId) {
        final HabitsCallBack callBack = getCallback(HabitsCallBack.class);

        // These are the group's habits as the server returns them, unlike myHabits, which builds
        // its entries from the local habit table.
        Call<JsonObject> call = groupService.habits(groupId);

        callMap.put("habits", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                callMap.remove("habits");

                Gson gson = new Gson();
                List<HabitEntry> data = gson.fromJson(content,
                        new TypeToken<List<HabitEntry>>() {
                        }.getType());

                callBack.success(data);
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("habits");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("habits");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 团任务列表
     * <p/>
     * 获取我在该团组的共享任务，习惯信息取自本地数据库
     *
     * @param groupId 团组ID
     */
    public void myHabits(String groupId) {
        // The server supplies only habit ids and member counts here; every returned HabitEntry is
        // a local row with its member count overwritten.
        final MyHabitsCallBack callBack = getCallback(MyHabitsCallBack.class);

        Call<JsonObject> call = groupService.myHabits(groupId);

        callMap.put("myHabits", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                callMap.remove("myHabits");

                JsonObject obj = content.getAsJsonObject();
                // count picks between the two response shapes: 1 means a flat object, and any
                // other value, including 0, means a "habits" array.
                int count = obj.get("count").getAsInt();

                // 本地习惯数据
                HabitManager habitManager = new HabitManager(mContext);
                // 本地存在的习惯列表
                List<HabitEntry> list = new ArrayList<>();
                // 一个习惯（api没有数组）
                if (count == 1) {
                    // In the single-habit shape the habit id sits on the top-level object and
                    // insist_users is an array of users.
                    String habit_id = obj.get("habit_id").getAsString();
                    HabitEntry entry = habitManager.queryById(habit_id);
                    if (entry == null) {
                        // Left out as in the other shape: the caller gets an empty list.
                        callBack.success(list);
                        return;
                    }

                    // The member count is the array length; with insist_users holding three users,
                    // memberCount becomes "3".
                    JsonArray jsonArray = obj.get("insist_users").getAsJsonArray();
                    entry.setMemberCount(String.valueOf(jsonArray.size()));

                    list.add(entry);
                } else {
                    // 多个习惯
                    JsonArray array = obj.get("habits").getAsJsonArray();
                    for (JsonElement elem : array) {
                        String habit_id = elem.getAsJsonObject().get("habit_id").getAsString();
                        HabitEntry entry = habitManager.queryById(habit_id);
                        // Habits the server lists but the local table lacks are skipped; for
                        // elements h1 with 4 users and h2 with 2, where only h1 is stored locally,
                        // the result is one entry whose memberCount is "4".
                        if (entry != null) {
                            entry.setMemberCount(String.valueOf(elem.getAsJsonObject().get("insist_users").getAsInt()));

                            list.add(entry);
                        }
                    }
                }

                callBack.success(list);
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("myHabits");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("myHabits");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 团-分享习惯
     * <p/>
     * 将我的习惯分享到团
     *
     * @param groupId  分享给团组
     * @param habitIds 分享的习惯
     */
    public void habitAdd(final String groupId, String habitIds) {
        // When getCallback yields null, nothing is sent and no error is reported anywhere.
        final HabitAddCallBack callBack = getCallback(HabitAddCallBack.class);
        if (callBack == null) {
            return;
        }
        // An empty habitIds string fails locally with not_null and no request is made; the string
        // is otherwise sent exactly as given.
        if (StringUtils.getLength(habitIds) <= 0) {
            callBack.onFailure(mContext.getString(R.string.not_null));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("habitIds", habitIds);

        Call<JsonObject> call = groupService.habitAdd(params);

        callMap.put("habitAdd", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                callMap.remove("habitAdd");

                callBack.success();
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("habitAdd");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("habitAdd");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 修改头像
     * <p/>
     * 返回成功，则用新图更新数据库的值
     *
     * @param groupId 团组ID
     * @param avatar  新图
     */
    public void avatarUpdate(final String groupId, final String avatar) {
        // With no registered AvatarUpdateCallBack the request is not sent at all.
        final AvatarUpdateCallBack callBack = getCallback(AvatarUpdateCallBack.class);
        if (callBack == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        // The avatar value is sent under the "image" key and, once the server accepts it, the same
        // string is stored locally.
        params.put("image", avatar);

        Call<JsonObject> call = groupService.avatarUpdate(params);

        callMap.put("avatarUpdate", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                // 更新数据库
                GroupManager groupManager = new GroupManager(mContext);
                GroupEntry groupEntry = groupManager.queryByGroupId(groupId);
                // A group missing from the local table is not created; only a row that already
                // exists gets the new avatar.
                if (groupEntry != null) {
                    groupEntry.setAvatar(avatar);
                    // The changed entry is written back through insert, the same method list()
                    // uses to fill the table.
                    groupManager.insert(groupEntry);
                }

                callMap.remove("avatarUpdate");

                callBack.success();
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("avatarUpdate");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("avatarUpdate");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 修改团名
     *
     * @param groupId   团组ID
     * @param textValue 团名称
     */
    public void nameUpdate(final String groupId, final String textValue) {
        final NameUpdateCallBack callBack = getCallback(NameUpdateCallBack.class);
        if (callBack == null) {
            return;
        }
        // Names are limited to 1–20 by StringUtils.getLength; a 21-long name fails with
        // name_too_long and no request is made.
        if (StringUtils.getLength(textValue) <= 0) {
            callBack.onFailure(mContext.getString(R.string.not_null));
            return;
        }
        if (StringUtils.getLength(textValue) > 20) {
            callBack.onFailure(mContext.getString(R.string.name_too_long));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("textValue", textValue);

        Call<JsonObject> call = groupService.nameUpdate(params);

        callMap.put("nameUpdate", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                callMap.remove("nameUpdate");

                // 更新数据库
                GroupManager groupManager = new GroupManager(mContext);
                // The local rename happens only after the server accepts it, so a failed request
                // leaves the stored name unchanged.
                GroupEntry groupEntry = groupManager.queryByGroupId(groupId);
                if (groupEntry != null) {
                    groupEntry.setName(textValue);
                    groupManager.insert(groupEntry);
                }

                callBack.success();
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("nameUpdate");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("nameUpdate");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 修改团简介
     *
     * @param groupId   团组ID
     * @param textValue 团简介
     */
    public void introductionUpdate(final String groupId, final String textValue) {
        final IntroductionUpdateCallBack callBack = getCallback(IntroductionUpdateCallBack.class);
        if (callBack == null) {
            return;
        }
        // Introductions may be 1–300 long; empty text fails with not_null and longer text with
        // introduction_too_long, both without a request.
        if (StringUtils.getLength(textValue) <= 0) {
            callBack.onFailure(mContext.getString(R.string.not_null));
            return;
        }
        if (StringUtils.getLength(textValue) > 300) {
            callBack.onFailure(mContext.getString(R.string.introduction_too_long));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("textValue", textValue);

        Call<JsonObject> call = groupService.introductionUpdate(params);

        callMap.put("introductionUpdate", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                // Nothing is stored locally for the introduction, so property() is the place to
                // read it back.
                callMap.remove("introductionUpdate");

                callBack.success();
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("introductionUpdate");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("introductionUpdate");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 修改组内昵称
     *
     * @param groupId   团组ID
     * @param textValue 组内昵称
     */
    public void groupNickname(final String groupId, final String textValue) {
        final GroupNicknameUpdateCallBack callBack = getCallback(GroupNicknameUpdateCallBack.class);
        if (callBack == null) {
            return;
        }
        // The nickname has the same 1–20 limit and error messages as nameUpdate.
        if (StringUtils.getLength(textValue) <= 0) {
            callBack.onFailure(mContext.getString(R.string.not_null));
            return;
        }
        if (StringUtils.getLength(textValue) > 20) {
            callBack.onFailure(mContext.getString(R.string.name_too_long));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("textValue", textValue);

        Call<JsonObject> call = groupService.groupNickname(params);

        callMap.put("groupNickname", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                // The new nickname is not stored locally; property() fetches it from the server
                // and falls back to the user's nickname only when it is empty.
                callMap.remove("groupNickname");

                callBack.success();
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("groupNickname");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("groupNickname");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 查看共同习惯（参习惯）
     *
     * @param groupId  团组ID
     * @param habitId  团组习惯id
     * @param page     当前页
     */
    public void participants(final String groupId, final String habitId, final String page) {
        final ParticipantsCallBack callBack = getCallback(ParticipantsCallBack.class);
        if (callBack == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("habitId", habitId);
        // The page is taken as a string and sent unchanged, while count is fixed at 20, as in
        // search().
        params.put("page", page);
        params.put("count", String.valueOf(20));

        Call<JsonObject> call = groupService.participants(params);

        callMap.put("participants", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                callMap.remove("participants");

                Gson gson = new Gson();
                // The whole response is read as a single PractitionersEntry object rather than as
                // a list.
                PractitionersEntry data = gson.fromJson(content,
                        PractitionersEntry.class);

                callBack.success(data);
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("participants");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("participants");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 团习惯监督
     *
     * @param userId  用户ID
     * @param message 监督信息
     * @param habitId 任务ID
     */
    public void superivse(final String userId, final String message, final String habitId) {
        final SuperivseCallBack callBack = getCallback(SuperivseCallBack.class);
        if (callBack == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        // The message is sent without the length or empty checks that the text-update methods
        // apply.
        params.put("userId", userId);
        params.put("message", message);
        params.put("habitId", habitId);

        Call<JsonObject> call = groupService.superivse(params);

        callMap.put("superivse", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                callMap.remove("superivse");

                callBack.success();
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("superivse");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("superivse");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * Fetches a group's member list and returns it only after each member's name has been set from
     * its nickname.
     */
    public void members(String groupId) {
        final MembersCallBack callBack = getCallback(MembersCallBack.class);
        if (callBack == null) {
            return;
        }

        Call<JsonObject> call = groupService.members(groupId);

        callMap.put("members", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                callMap.remove("members");

                Gson gson = new Gson();
                List<GroupMemberEntry> data = gson.fromJson(content,
                        new TypeToken<List<GroupMemberEntry>>() {
                        }.getType());

                // name设置成nickname
                for (GroupMemberEntry member : data) {
                    // Replaces name with nickname so that code reading name gets the nickname
                    // shown in the group.
                    member.setName(member.getNickname());
                }

                callBack.success(data);
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("members");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("members");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * 团习惯排名
     *
     * @param groupId 团组ID
     * @param habitId 团习惯ID
     */
    public void leaderboard(final String groupId, final String habitId) {
        final LeaderboardCallBack callBack = getCallback(LeaderboardCallBack.class);
        if (callBack == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("habitId", habitId);

        // The ranking is scoped by both the group and the habit; both ids go in the parameter map.
        Call<JsonObject> call = groupService.leaderboard(params);

        callMap.put("leaderboard", call);
        call.enqueue(new MyCallBack() {

            @Override
            protected void onSuccess(JsonElement content) {
                callMap.remove("leaderboard");

                Gson gson = new Gson();
                // The response array is read directly as ranking entries and reported in the
                // server's order without re-sorting.
                List<RankingUserEntry> data = gson.fromJson(content,
                        new TypeToken<List<RankingUserEntry>>() {
                        }.getType());

                callBack.success(data);
            }

            @Override
            protected void onError(int statusCode) {
                callMap.remove("leaderboard");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String error) {
                callMap.remove("leaderboard");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + error);
            }

        });
    }

    /**
     * Looked up by list() when it is called; add() registers a temporary instance of it for the
     * duration of its list() call.
     */
    public interface ListCallBack {

        /**
         * 成功后的回调
         */
        void success(List<GroupEntry> data);

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    /**
     * The entry handed over already has its group nickname filled, falling back to the stored
     * user's nickname.
     */
    public interface PropertyCallBack {

        /**
         * 成功后的回调
         */
        void success(GroupPropertyEntry data);

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    /**
     * success() fires only after the follow-up list refresh has rewritten the local group table.
     */
    public interface AddCallBack {

        /**
         * 成功后的回调
         */
        void success();

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    /**
     * success() comes after the local row is removed and the group-change broadcast is sent.
     */
    public interface DeleteCallBack {

        /**
         * 成功后的回调
         */
        void success();

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    public interface RecommendListCallBack {

        /**
         * 成功后的回调
         */
        void success(List<GroupPropertyEntry> data);

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    /**
     * Receives the "groups" array from one page of results, requested with a page size of 20.
     */
    public interface SearchCallBack {

        /**
         * 成功后的回调
         */
        void success(List<GroupPropertyEntry> data);

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    public interface CatalogListCallBack {

        /**
         * 成功后的回调
         */
        void success(List<CatalogEntry> data);

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    public interface HabitsCallBack {

        /**
         * 成功后的回调
         */
        void success(List<HabitEntry> data);

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    /**
     * Entries are local habit rows with memberCount replaced; habits that are not stored locally
     * are missing from the list.
     */
    public interface MyHabitsCallBack {

        /**
         * 成功后的回调
         */
        void success(List<HabitEntry> data);

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    public interface HabitAddCallBack {

        /**
         * 成功后的回调
         */
        void success();

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    public interface AvatarUpdateCallBack {

        /**
         * 成功后的回调
         */
        void success();

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    /**
     * success() comes after any existing local row has the new name.
     */
    public interface NameUpdateCallBack {

        /**
         * 成功后的回调
         */
        void success();

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    public interface IntroductionUpdateCallBack {

        /**
         * 成功后的回调
         */
        void success();

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    public interface GroupNicknameUpdateCallBack {

        /**
         * 成功后的回调
         */
        void success();

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    public interface ParticipantsCallBack {

        /**
         * 成功后的回调
         */
        void success(PractitionersEntry data);

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    public interface SuperivseCallBack {

        /**
         * 成功后的回调
         */
        void success();

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    /**
     * Every member passed here has its name already replaced by its nickname.
     */
    public interface MembersCallBack {

        /**
         * 成功后的回调
         */
        void success(List<GroupMemberEntry> data);

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

    public interface LeaderboardCallBack {

        /**
         * 成功后的回调
         */
        void success(List<RankingUserEntry> data);

        /**
         * 失败后提示
         */
        void onFailure(String error);
    }

}
