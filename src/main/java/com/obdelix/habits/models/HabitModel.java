/*
 * Wraps the server's habit endpoints and keeps the local habit, develop and group tables in step
 * with the answers. Request methods look up their listener by interface class through getCallback,
 * build a parameter map, keep the pending Call in callMap under a fixed per-method key, and
 * enqueue it. In each of the three outcomes they remove that key before calling the listener.
 * Success bodies are parsed with Gson; some handlers also write rows through HabitManager,
 * DevelopsManager or GroupManager, send refresh broadcasts, or start AlarmService or
 * AppDataService. getHabit, queryAll and queryHomeHabitByPage only read the local table,
 * synchronously.
 */
package com.obdelix.habits.models;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdelix.habits.R;
import com.obdelix.habits.managers.DevelopsManager;
import com.obdelix.habits.managers.GroupManager;
import com.obdelix.habits.managers.HabitManager;
import com.obdelix.habits.models.entry.BannerEntry;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.DynamicEntry;
import com.obdelix.habits.models.entry.GroupEntry;
import com.obdelix.habits.models.entry.GroupPropertyEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.HabitInfoEntry;
import com.obdelix.habits.models.entry.HabitSetupEntry;
import com.obdelix.habits.models.entry.HabitTagsEntry;
import com.obdelix.habits.models.entry.SearchHabitEntry;
import com.obdelix.habits.models.entry.UserInfoHabitEntry;
import com.obdelix.habits.network.GroupService;
import com.obdelix.habits.network.HabitService;
import com.obdelix.habits.network.core.MyCallBack;
import com.obdelix.habits.network.core.RequestHelper;
import com.obdelix.habits.service.AlarmService;
import com.obdelix.habits.service.AppDataService;
import com.obdelix.habits.utils.BroadcastreveiverUtils;
import com.obdelix.habits.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;

/**
 * 习惯资源类<br>
 */
public class HabitModel extends BaseModel {

	/**
	 * Used for string resources, for the local managers built on demand, for the refresh
	 * broadcasts and for starting services; the response handlers capture it, so it is read after
	 * the request returns.
	 */
	private Context mContext;
	
	/**
	 * Habit endpoint proxy built once in the constructor and shared by the request methods; group
	 * creation builds its own GroupService proxy instead.
	 */
	private HabitService habitService;

	/**
	 * Listener contracts, each looked up by class through getCallback; a listener gets either
	 * success with the parsed payload or onFailure with a message ready to show.
	 */
	public interface RecommandCallBack {
		public void success(List<BannerEntry> list);

		public void onFailure(String message);
	}
	
	public interface CatalogListCallBack {
		public void success(List<HabitTagsEntry> list);

		public void onFailure(String message);
	}
	
	public interface CatalogHabitsCallBack {
		public void success(List<HabitEntry> list);

		public void onFailure(String message);
	}
	
	public interface SearchCallBack {
		public void success(SearchHabitEntry entry);

		public void onFailure(String message);
	}
	
	public interface AddCallBack {
		public void success();

		public void onFailure(String message);
	}
	
	/**
	 * Carries no data: home writes its results to the local habit table, and callers read them
	 * back with queryAll or queryHomeHabitByPage.
	 */
	public interface HomeCallBack {
		public void success();

		public void onFailure(String message);
	}
	
	public interface InfoCallBack {
		public void success(HabitInfoEntry entry);

		public void onFailure(String message);
	}
	
	/**
	 * total is the "total" field of the achieve response, which is also broadcast as the new
	 * score.
	 */
	public interface AchieveCallBack {
		public void success(int total);

		public void onFailure(String message);
	}
	
	/**
	 * The entry passed here carries the habitId that was requested, set after parsing.
	 */
	public interface GetSetupCallBack {
		public void success(HabitSetupEntry entry);
		public void onFailure(String message);
	}
	
	public interface ImgEditCallBack {
		public void success();
		public void onFailure(String message);
	}
	
	public interface MottoEditCallBack {
		public void success();
		public void onFailure(String message);
	}
	
	public interface CreateCallBack {
		public void success();
		public void onFailure(String message);
	}
	
	public interface ActivitiesCallBack {
		public void success(List<DynamicEntry> list);
		public void onFailure(String message);
	}
	
	public interface HotCallBack {
		public void success(List<DynamicEntry> list);
		public void onFailure(String message);
	}
	
	public interface DeleteCallBack {
		public void success();
		public void onFailure(String message);
	}
	
	/**
	 * id is the whole response body read as a string.
	 */
	public interface HabitCreateCallBack {
		public void success(String id);
		public void onFailure(String message);
	}
	
	public interface UserHabitInfoCallBack {
		public void success(List<UserInfoHabitEntry> list);
		public void onFailure(String message);
	}
	
	public interface PeriodEditCallBack {
		public void success();
		public void onFailure(String message);
	}

	/**
	 * Only stores the context and builds the service proxy; no request is made until a method is
	 * called.
	 */
	public HabitModel(Context context) {
		this.mContext = context;

		habitService = RequestHelper.create(HabitService.class);
	}

	/**
	 * 首页Banner
	 */
	public void recommand() {
		// A null listener means nobody is waiting for the result, so the request is not sent at
		// all.
		final RecommandCallBack callBack = getCallback(RecommandCallBack.class);
		if (callBack == null) {
			return;
		}
		// The endpoint takes no parameters, so an empty map is sent.
		Call<JsonObject> call = habitService.recommand(new HashMap<String, String>());

		// The pending call stays in callMap under this key until one of the three handlers below
		// removes it.
		callMap.put("recommand", call);

		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("recommand");
				Gson gson = new Gson();
				// A TypeToken is needed because a plain class literal cannot carry the List
				// element type, and Gson would otherwise build untyped maps.
				List<BannerEntry> data = gson.fromJson(json, new TypeToken<List<BannerEntry>>() {}.getType());
				callBack.success(data);
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("recommand");
				// onError gives only the generic network failure text; the error code is not
				// passed on.
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("recommand");
				// onFailure appends the server's message after a colon, so the listener gets the
				// network_failure text, then ":", then that message.
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	/**
	 * 目录列表
	 * @param start 起始页
	 */
	public void catalogList(int start) {
		final CatalogListCallBack callBack = getCallback(CatalogListCallBack.class);
		if (callBack == null) {
			return;
		}
		// Paging here uses start and limit with a fixed page size of 20, while catalogHabits and
		// search send page and count.
		Map<String, String> map = new HashMap<>();
		map.put("start", String.valueOf(start));
		map.put("limit", String.valueOf(20));
		Call<JsonObject> call = habitService.catalogList(map);

		callMap.put("catalogList", call);

		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("catalogList");
				Gson gson = new Gson();
				List<HabitTagsEntry> data = gson.fromJson(json, new TypeToken<List<HabitTagsEntry>>() {}.getType());
				callBack.success(data);
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("catalogList");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("catalogList");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	/**
	 * 根据目录id查询习惯列表
	 * @param catalogId 目录id
	 * @param catalogString 目录关键字
	 * @param start 起始页
	 */
	public void catalogHabits(String catalogId,String catalogString,int start) {
		final CatalogHabitsCallBack callBack = getCallback(CatalogHabitsCallBack.class);
		if (callBack == null) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		// Both the id and the keyword are put into the map as given, including null.
		map.put("habitCatalogId", catalogId);
		map.put("habitCatalogString", catalogString);
		map.put("page", String.valueOf(start));
		map.put("count", String.valueOf(20));
		Call<JsonObject> call = habitService.catalogHabits(map);

		callMap.put("catalogHabits", call);

		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("catalogHabits");
				Gson gson = new Gson();
				// Parsed as a list of habits and handed on unchanged; unlike home, nothing is
				// written to the local table.
				List<HabitEntry> data = gson.fromJson(json, new TypeToken<List<HabitEntry>>() {}.getType());
				callBack.success(data);
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("catalogHabits");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("catalogHabits");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	/**
	 * 搜索习惯
	 * @param search 搜索关键字
	 * @param start 起始页
	 */
	public void search(String search,int start) {
		final SearchCallBack callBack = getCallback(SearchCallBack.class);
		if (callBack == null) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("search", search);
		map.put("page", String.valueOf(start));
		map.put("count", String.valueOf(20));
		Call<JsonObject> call = habitService.search(map);

		callMap.put("search", call);

		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("search");
				Gson gson = new Gson();
				// Search returns one object rather than a list, so it is parsed straight into
				// SearchHabitEntry.
				SearchHabitEntry data = gson.fromJson(json, SearchHabitEntry.class);
				
				callBack.success(data);
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("search");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("search");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	/**
	 * 添加习惯
	 * @param habitId 习惯id
	 */
	public void add(String habitId) {
		final AddCallBack callBack = getCallback(AddCallBack.class);
		if (callBack == null) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("habitId", habitId);
		Call<JsonObject> call = habitService.add(map);

		callMap.put("add", call);

		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				// The response body is not read; success only means the server accepted the
				// request, and the local table is not touched.
				callMap.remove("add");
				
				callBack.success();
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("add");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("add");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	
	/**
	 * 查询主页习惯
	 * @param habitId 为null时查询最新习惯并清空本地表，有数据查询此后习惯
	 */
	public void home(String habitId) {
		final HomeCallBack callBack = getCallback(HomeCallBack.class);
		if (callBack == null) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		if (habitId != null) {
			map.put("habit", habitId);
		}
		Call<JsonObject> call = habitService.home(map);

		callMap.put("home", call);

		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("home");
				Gson gson = new Gson();
				List<HabitEntry> habits = gson.fromJson(json, new TypeToken<List<HabitEntry>>() {}.getType());
				// Each habit gets setAsc with its index in the response, so the stored order
				// follows the server order; three results get asc 0, 1 and 2, and a later page
				// also starts again at 0.
				for (int i = 0;i< habits.size();i++) {
					habits.get(i).synchronousVal();
					habits.get(i).setAsc(i);
				}
				HabitManager habitManager = new HabitManager(mContext);
				//如果没有输入habit记录，则说明有新数据，清空表
				if (habitId == null) {
					// A first-page load replaces the table: with habitId null every row is deleted
					// before the insert, so habits gone from the server vanish locally, while
					// paged loads insert without deleting.
					habitManager.deleteAll();
				}
				habitManager.insert(habits);
				// Success carries nothing; the listener reads the fresh rows back from the table.
				callBack.success();
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("home");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("home");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	/**
	 * First-page form of home, which also clears the local table before storing.
	 */
	public void home() {
		home(null);
	}
	
	/**
	 * 分页查询数据库中的首页习惯
	 * @param startPage 起始页
	 */
	public List<HabitEntry> queryHomeHabitByPage(int startPage) {
		HabitManager habitManager = new HabitManager(mContext);
		// Reads only the local table written by home, five habits per page; no request is made, so
		// it returns whatever the last home call stored.
		return habitManager.queryPage(startPage, 5);
	}
	
	/**
	 * 查询数据库所有首页习惯
	 */
	public List<HabitEntry> queryAll() {
		HabitManager habitManager = new HabitManager(mContext);
		// Synchronous read of every stored home habit, with no network access.
		return habitManager.queryAll();
	}
	
	
	
	
	
	
	
	
	/**
	 * 获取习惯信息
	 */
	public void info(final String habitId) {
		final InfoCallBack callBack = getCallback(InfoCallBack.class);
		if (callBack == null) {
			return;
		}
		
		// The habit id is passed to the service as its own argument rather than in a parameter
		// map.
		Call<JsonObject> call = habitService.info(habitId);
		callMap.put("info", call);
		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("info");
				Gson gson = new Gson();
				HabitInfoEntry data = gson.fromJson(json, HabitInfoEntry.class);
				
				//修改数据库中成员个数
				HabitManager habitManager = new HabitManager(mContext);
				// Only the member count is copied into the stored habit, converted to a string.
				// The row is looked up by the same habitId that was requested; a habit not stored
				// here has no row to update.
				HabitEntry entry = habitManager.queryById(habitId);
				if (entry != null) {
					entry.setMemberCount(String.valueOf(data.getMemberCount()));
					habitManager.insert(entry);
				}
				
				// The listener receives the full parsed info whether or not a local row was found.
				callBack.success(data);
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("info");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("info");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	/**
	 * 执行习惯
	 * @param habitId 习惯id
	 * @param state 状态
	 * @param stepType 步骤类型，"1"时标记为已打卡
	 * @param developId 细则id
	 */
	public void achieve(final String habitId,String state,String stepType,final String developId) {
		final AchieveCallBack callBack = getCallback(AchieveCallBack.class);
		if (callBack == null) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("habitId", habitId);
		map.put("state", state);
		map.put("stepType", stepType);
		// developId is optional and is left out of the request when null.
		if (developId != null) {
			map.put("developId", developId);
		}
		
		Call<JsonObject> call = habitService.achieve(map);
		callMap.put("achieve", call);
		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("achieve");
				JsonObject jsonObject = json.getAsJsonObject();
				// total and last_action_time are read unconditionally, while continues is copied
				// to the habit only when present.
				int total = jsonObject.get("total").getAsInt();
				long lastActionTime = jsonObject.get("last_action_time").getAsLong();
				JsonElement jsonElement = jsonObject.get("continues");
				//更新数据库习惯连续次数和打卡状态
				HabitManager habitManager = new HabitManager(mContext);
				HabitEntry entry = habitManager.queryById(habitId);
				
				if (jsonElement != null) {
					entry.setContinues(jsonElement.getAsInt());
				}
				
				// Step type "1" marks the habit checked and stamps it with the device clock; other
				// step types leave the check state and time as they were.
				if ("1".equals(stepType)) {
					entry.setCheck("1");
					entry.setLastActionTime(System.currentTimeMillis());//本地时间
				}
				
				habitManager.insert(entry);

				//修改数据库细则状态
				DevelopsManager developsManager = new DevelopsManager(mContext);
				DevelopEntry developEntry = developsManager.queryById(developId);
				// The develop record takes the server time, while the habit above takes the local
				// time. Without a develop id there is no record to update.
				if (developEntry != null) {
					developEntry.setLastExecuteTimeLong(lastActionTime);
					// state must be a decimal integer string, since it is parsed with
					// Integer.valueOf here; state "1" gives the develop a result state of 1.
					developEntry.setResultState(Integer.valueOf(state));
					developsManager.insert(developEntry);
				}
				
				// Both broadcasts go out whether or not a develop was updated; the second carries
				// the new total.
				BroadcastreveiverUtils.refreshHabitList(mContext);
				BroadcastreveiverUtils.refreshHabitScoreList(mContext, total);
				
				//执行成功，判断是否开启了该细则闹钟，刷新闹钟
				if (developEntry != null && Integer.valueOf(1).equals(developEntry.getIsAlarmOpen())) {
					Intent intent = new Intent(mContext, AlarmService.class);
					mContext.startService(intent);
				}
				
				callBack.success(total);
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("achieve");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("achieve");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	/**
	 * 获取习惯设置
	 * @param habitId 习惯id
	 */
	public void getSetup(final String habitId) {
		final GetSetupCallBack callBack = getCallback(GetSetupCallBack.class);
		Call<JsonObject> call = habitService.getSetUp(habitId);
		callMap.put("getSetup", call);
		call.enqueue(new MyCallBack() {
			
			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("getSetup");
				Gson gson = new Gson();
				HabitSetupEntry entry = gson.fromJson(json, HabitSetupEntry.class);
				// The parsed setup is given the requested habitId, so the entry passed on carries
				// the habit it was fetched for.
				entry.setId(habitId);
				callBack.success(entry);
			}
			
			@Override
			protected void onError(int errorCode) {
				callMap.remove("getSetup");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}
			
			@Override
			protected void onFailure(String message) {
				callMap.remove("getSetup");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	/**
	 * 修改上传图片
	 * @param img 图片
	 * @param habitId 习惯id
	 */
	public void imgEdit(String img,final String habitId) {
		final ImgEditCallBack callBack = getCallback(ImgEditCallBack.class);
		
		// The service takes the habit id first and the image second, the reverse of this method's
		// parameters.
		Call<JsonObject> call = habitService.imageEdit(habitId,img);

		callMap.put("imgEdit", call);

		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("imgEdit");
				// The local copy is read back by habitId only after the server accepts the change.
				HabitEntry entry = getHabit(habitId);
				// The stored photo list is replaced by a one-element list holding the new image,
				// so any further photos in the local row are dropped.
				List<HabitEntry.PhotoLib> photoLibs = new ArrayList<>();
				HabitEntry.PhotoLib photoLib = entry.newPhotoLib(img);
				// The new first photo keeps the motto that the old one carried (see mottoEdit).
				if (entry.getPhotoLib() != null && entry.getPhotoLib().size() > 0) {
					photoLib.setMotto(entry.getPhotoLib().get(0).getMotto());
				}
				photoLibs.add(photoLib);
				
				entry.setPhotoLib(photoLibs);
				entry.synchronousVal();
				// The update time comes from the device clock, not from the server.
				entry.setUpdateTime(System.currentTimeMillis());
				
				HabitManager habitManager = new HabitManager(mContext);
				habitManager.insert(entry);
				
				callBack.success();
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("imgEdit");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("imgEdit");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	/**
	 * 修改口号
	 * @param motto 新口号
	 * @param habitId 习惯id
	 */
	public void mottoEdit(final String motto,final String habitId) {
		final MottoEditCallBack callBack = getCallback(MottoEditCallBack.class);
		
		// An empty motto is rejected with the not_null message before any request is made.
		if (motto.length() == 0) {
			callBack.onFailure(mContext.getString(R.string.not_null));
			return;
		}
		
		Map<String, String> map = new HashMap<>();
		map.put("habitId", habitId);
		map.put("textValue", motto);
		
		Call<JsonObject> call = habitService.mottoEdit(map);

		callMap.put("mottoEdit", call);

		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("mottoEdit");
				HabitEntry entry = getHabit(habitId);
				List<HabitEntry.PhotoLib> photoLibs = entry.getPhotoLib();
				// With no photo list at all, nothing is added and the motto is not stored locally;
				// an empty list gets a new photo entry with an empty image and the motto.
				if (photoLibs != null) {
					if (photoLibs.size() > 0) {
						photoLibs.get(0).setMotto(motto);
					} else {
						HabitEntry.PhotoLib photoLib = entry.newPhotoLib("");
						photoLib.setMotto(motto);
						photoLibs.add(photoLib);
					}
				}
				
				entry.setPhotoLib(photoLibs);
				entry.setUpdateTime(System.currentTimeMillis());
				
				HabitManager habitManager = new HabitManager(mContext);
				habitManager.insert(entry);
				
				// The home list is told to refresh once the row is saved.
				BroadcastreveiverUtils.refreshHabitList(mContext);
				
				callBack.success();
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("mottoEdit");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("mottoEdit");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	
	/**
	 * 根据habitId从数据库获取习惯对象
	 * @param habitId　习惯habitId，非主键id
	 */
	public HabitEntry getHabit(String habitId) {
		HabitEntry habitEntry = null;
		
		//习惯编号不能为空
		if (StringUtils.getLength(habitId) <= 0) {
			return habitEntry;
		} else {
			// 从数据库获取
			HabitManager habitManager = new HabitManager(mContext);
			habitEntry = habitManager.queryById(habitId);
		}
		
		return habitEntry;
	}
	
	
	
	
	
	
	
	
	
	/**
	 * 创建团体
	 * @param entry 团体属性
	 */
	public void create(final GroupPropertyEntry entry) {
		final CreateCallBack callBack = getCallback(CreateCallBack.class);
		// Checks run in order: name, habit ids, catalog; only the first failure is reported and no
		// request is sent.
		if(StringUtils.getLength(entry.getGroupName()) <= 0){
			callBack.onFailure(mContext.getString(R.string.no_groupname));
		}else if(StringUtils.getLength(entry.getGroupHabits()) <= 0){
			callBack.onFailure(mContext.getString(R.string.no_group_habits));
		}else if(entry.getCatalog() == null){
			callBack.onFailure(mContext.getString(R.string.no_groupCatalog));
		}
		else{
			Map<String, String> map = new HashMap<>();
			map.put("groupName", entry.getGroupName());
			// avatar and introduction are sent only when present, while habitIds, device "APP" and
			// the catalog id are always included.
			if (entry.getAvatar()!=null) {
				map.put("avatar", entry.getAvatar());
			}
			map.put("habitIds", entry.getGroupHabits());
			map.put("device", "APP");
			map.put("groupCatalogId", entry.getCatalog().getId());
			if (StringUtils.getLength(entry.getIntroduction()) > 0) {
				map.put("introduction", entry.getIntroduction());
			}
			
			// Group creation uses a GroupService proxy built for this call rather than the shared
			// habitService.
			Call<JsonObject> call = RequestHelper.create(GroupService.class).create(map);
	
			callMap.put("create", call);
	
			call.enqueue(new MyCallBack() {
	
				@Override
				protected void onSuccess(JsonElement json) {
					callMap.remove("create");
					// The response must hold groupId and tribeId; they are stored with the name
					// and avatar submitted here, and the fourth GroupEntry argument is false.
					String groupId = json.getAsJsonObject().get("groupId").getAsString();
					Long tribeId = json.getAsJsonObject().get("tribeId").getAsLong();
					GroupEntry groupEntry = new GroupEntry(groupId, entry.getGroupName(), entry.getAvatar(), false,tribeId);
					GroupManager manager = new GroupManager(mContext);
					manager.insert(groupEntry);
					
					callBack.success();
				}
	
				@Override
				protected void onError(int errorCode) {
					callMap.remove("create");
					callBack.onFailure(mContext.getString(R.string.network_failure));
				}
	
				@Override
				protected void onFailure(String message) {
					callMap.remove("create");
					callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
				}
			});
		}
	}
	
	/**
	 * 查询此习惯动态
	 * @param habitId 习惯id
	 * @param activityId 动态id
	 */
	public void activities(String habitId,String activityId) {
		final ActivitiesCallBack callBack = getCallback(ActivitiesCallBack.class);
		if (callBack == null) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("habitId", habitId);
		// Page size is five; activityId is sent as given, including null.
		map.put("count", String.valueOf(5));
		map.put("activityId", activityId);
		
		Call<JsonObject> call = habitService.activities(map);

		callMap.put("activities", call);

		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("activities");
				Gson gson = new Gson();
				List<DynamicEntry> list = gson.fromJson(json, new TypeToken<List<DynamicEntry>>() {}.getType());
				
				callBack.success(list);
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("activities");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("activities");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	/**
	 * 查询此团体此习惯动态
	 * @param groupId 团体id
	 * @param habitId 习惯id
	 * @param activityId 动态id
	 */
	public void groupActivities(String groupId,String habitId,String activityId) {
		final ActivitiesCallBack callBack = getCallback(ActivitiesCallBack.class);
		if (callBack == null) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("groupId", groupId);
		map.put("habitId", habitId);
		// This endpoint names its page size limit rather than count.
		map.put("limit", String.valueOf(5));
		map.put("activityId", activityId);
		
		Call<JsonObject> call = habitService.groupActivities(map);

		callMap.put("groupActivities", call);

		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("groupActivities");
				Gson gson = new Gson();
				List<DynamicEntry> list = gson.fromJson(json, new TypeToken<List<DynamicEntry>>() {}.getType());
				
				callBack.success(list);
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("groupActivities");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("groupActivities");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	/**
	 * 热门动态
	 * @param habitId 习惯id
	 * @param page 页码数
	 */
	public void hot(String habitId,int page) {
		final HotCallBack callBack = getCallback(HotCallBack.class);
		if (callBack == null) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("habitId", habitId);
		map.put("count", String.valueOf(5));
		// Unlike activities, hot pages by page number instead of an activity id.
		map.put("page", String.valueOf(page));
		
		Call<JsonObject> call = habitService.hot(map);

		callMap.put("hot", call);

		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("hot");
				Gson gson = new Gson();
				List<DynamicEntry> list = gson.fromJson(json, new TypeToken<List<DynamicEntry>>() {}.getType());
				
				callBack.success(list);
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("hot");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("hot");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	/**
	 * 删除此习惯
	 * @param habitId 习惯id
	 */
	public void delete(final String habitId) {
		final DeleteCallBack callBack = getCallback(DeleteCallBack.class);
		if (callBack == null) {
			return;
		}
		
		Call<JsonObject> call = habitService.delete(habitId);

		callMap.put("delete", call);

		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("delete");
				
				HabitManager habitManager = new HabitManager(mContext);
				// On success the habit row and every develop row of that habit are deleted, then
				// the alarm service is started whether or not any of those develops had an alarm
				// on.
				habitManager.deleteById(habitId);

				// 删除目标细则
				DevelopsManager developsManager = new DevelopsManager(mContext);
				developsManager.deleteByHabitId(habitId);

				//刷新闹钟
				Intent intent = new Intent(mContext, AlarmService.class);
				mContext.startService(intent);
				
				callBack.success();
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("delete");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("delete");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	/**
	 * 创建习惯
	 * @param entry 目标参数对象
	 * @param habitDevelops 细则参数列表
	 */
	public void habitCreate(HabitSetupEntry entry,List<DevelopEntry> habitDevelops) {
		final HabitCreateCallBack callBack = getCallback(HabitCreateCallBack.class);
		if (callBack == null) {
			return;
		}
		// Values are typed Object; the develops go in as one JSON string.
		Map<String, Object> map = new HashMap<>();
		
		// Validation order: name, catalogs, a non-empty develop list, at least one develop with
		// state 1, at least one with its alarm on; the first failure returns with its message and
		// nothing is sent.
		if (StringUtils.getLength(entry.getName()) <= 0) {
			callBack.onFailure(mContext.getString(R.string.no_habitname));
			return;
		} else {
			map.put("name", entry.getName());
		}
		
		map.put("type", entry.getType());
		map.put("period", String.valueOf(entry.getPeriod()));
		if (StringUtils.getLength(entry.getImg()) > 0) {
			map.put("img", entry.getImg());
		}
		
		// motto is put even when null or empty, unlike img, which is sent only when non-empty.
		map.put("motto", entry.getMotto());
		if (null == entry.getCatalogs()) {
			callBack.onFailure(mContext.getString(R.string.catalogs_null));
			return;
		} else if (entry.getCatalogs().size() == 0) {
			callBack.onFailure(mContext.getString(R.string.catalogs_null));
			return;
		} else {
			// 目录id以逗号拼接
			StringBuilder catalogs = new StringBuilder();
			for (HabitTagsEntry habitCatalogEntry : entry.getCatalogs()) {
				catalogs.append(habitCatalogEntry.getId());
				catalogs.append(",");
			}
			
			// Drops the trailing comma: catalogs with ids 3 and 7 build "3,7," and send "3,7"; the
			// size check above guarantees there is a comma to remove.
			map.put("catalogs", catalogs.substring(0, catalogs.length() - 1));
		}
		
		if (StringUtils.getLength(entry.getRemindTime()) > 0) {
			map.put("remindTime", entry.getRemindTime());
		} else {
			// remindTime is always sent, as an empty string when no time is set.
			map.put("remindTime", "");
		}
		
		if (habitDevelops.size() == 0) {
			callBack.onFailure(mContext.getString(R.string.develops_null));
			return;
		} else {
			int alarmNumber = 0;
			int openNumber = 0;
			for (DevelopEntry habitDevelop : habitDevelops) {
				// Example: three develops with states 1, 0, 1 and alarm flags all 0 give
				// openNumber 2 and alarmNumber 0, so alarm_all_closed is reported; null flags
				// count as 0.
				if (Integer.valueOf(1).equals(habitDevelop.getIsAlarmOpen())) {
					alarmNumber++;
				}
				
				if (Integer.valueOf(1).equals(habitDevelop.getState())) {
					openNumber++;
				}
			}
			
			if (openNumber == 0) {
				callBack.onFailure(mContext.getString(R.string.develops_all_closed));
				return;
			} else if (alarmNumber == 0) {
				callBack.onFailure(mContext.getString(R.string.alarm_all_closed));
				return;
			} else {
				Gson gson = new Gson();
				// All develops, including closed ones, are serialized into one JSON string
				// parameter.
				String list = gson.toJson(habitDevelops);
				map.put("habitDevelops", list);
			}
		}
		
		Call<JsonObject> call = habitService.habitCreate(map);

		callMap.put("habitCreate", call);

		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("habitCreate");
				
				//启动service，获取此习惯
				String habitId = json.getAsString();
				Intent intentHome = new Intent(mContext,AppDataService.class);
				intentHome.putExtra("type", AppDataService.Type.HABIT);
				intentHome.putExtra("id", habitId);
				mContext.startService(intentHome);
				
				callBack.success(json.getAsString());
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("habitCreate");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("habitCreate");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	/**
	 * 查询用户习惯列表
	 * @param userId 用户id
	 * @param page 页码数
	 */
	public void userHabitInfo(String userId,int page) {
		final UserHabitInfoCallBack callBack = getCallback(UserHabitInfoCallBack.class);
		if (callBack == null) {
			return;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("userId", userId);
		// page is sent as a string but limit as the integer 20, which the Object-valued map
		// allows.
		map.put("page", String.valueOf(page));
		map.put("limit", 20);
		Call<JsonObject> call = habitService.userHabitInfo(map);

		callMap.put("userHabitInfo", call);
		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				callMap.remove("userHabitInfo");
				Gson gson = new Gson();
				// Parsed as a list and handed on unchanged; nothing is written locally.
				List<UserInfoHabitEntry> list = gson.fromJson(json, new TypeToken<List<UserInfoHabitEntry>>() {}.getType());
				
				callBack.success(list);
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("userHabitInfo");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("userHabitInfo");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
	
	/**
	 * 修改目标周期
	 * @param habitId 目标id
	 * @param period 周期
	 */
	public void periodEdit(final String habitId,Integer period) {
		final PeriodEditCallBack callBack = getCallback(PeriodEditCallBack.class);
		if (callBack == null) {
			return;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("habitId", habitId);
		// period is converted to text before it is sent.
		map.put("period", String.valueOf(period));

		Call<JsonObject> call = habitService.periodEdit(map);

		callMap.put("periodEdit", call);

		call.enqueue(new MyCallBack() {

			@Override
			protected void onSuccess(JsonElement json) {
				//设置数据库时间
				HabitManager habitManager = new HabitManager(mContext);
				HabitEntry entry = habitManager.queryById(habitId);
				// The new period and the update time are written locally. Nothing happens when the
				// habit is not in the local table.
				if (entry != null) {
					entry.setPeriod(period);
					entry.setUpdateTime(System.currentTimeMillis());
					habitManager.insert(entry);
				}
				
				// Here the call key is removed only after the local write, just before success is
				// reported.
				callMap.remove("periodEdit");
				callBack.success();
			}

			@Override
			protected void onError(int errorCode) {
				callMap.remove("periodEdit");
				callBack.onFailure(mContext.getString(R.string.network_failure));
			}

			@Override
			protected void onFailure(String message) {
				callMap.remove("periodEdit");
				callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + message);
			}
		});
	}
}
