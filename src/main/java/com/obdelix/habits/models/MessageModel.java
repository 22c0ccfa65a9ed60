package com.obdelix.habits.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdelix.habits.R;
import com.obdelix.habits.managers.sharedpreferences.UserSharedPreferences;
import com.obdelix.habits.models.entry.CommentMessageEntry;
import com.obdelix.habits.models.entry.LikeMessageEntry;
import com.obdelix.habits.models.entry.SuperviseMessageEntry;
import com.obdelix.habits.network.MessageService;
import com.obdelix.habits.network.core.MyCallBack;
import com.obdelix.habits.network.core.RequestHelper;
import com.obdelix.habits.utils.BroadcastreveiverUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;

/**
 * Reads message summaries and lists from MessageService, and keeps unread counts in
 * UserSharedPreferences. Requests are skipped entirely when no callback is registered.
 */
public class MessageModel extends BaseModel {

    private Context mContext;
    private MessageService messageService;

    public MessageModel(Context context) {
        mContext = context;
        messageService = RequestHelper.create(MessageService.class);
    }


    /**
     * Fetches the latest supervise, comment and like messages plus their unread counts.
     */
    public void summary(){
        final SummaryCallBack callBack = getCallback(SummaryCallBack.class);
        if(callBack!=null){
            Call<JsonObject> call = messageService.summary();
            callMap.put("summary", call);
            call.enqueue(new MyCallBack(){
                @Override
                protected void onSuccess(JsonElement response) {
                    callMap.remove("summary");

                    Gson gson = new Gson();
                    JsonObject jsonObject = response.getAsJsonObject();

                    // Each "last" entry is parsed inside its own try. A missing or malformed entry
                    // becomes null without stopping the other two or the counts.
                    SuperviseMessageEntry superviseMessage = null;
                    if(jsonObject.get("superviseLast")!=null){
                        try{
                            superviseMessage = gson.fromJson(jsonObject.get("superviseLast"), SuperviseMessageEntry.class);
                        }
                        catch (Exception e){}
                    }

                    CommentMessageEntry commentMessage=null;
                    try {
                        JsonElement commentElement = jsonObject.get("commentLast");
                        if(commentElement!=null) {
                            commentMessage = gson.fromJson(jsonObject.get("commentLast"), CommentMessageEntry.class);
                        }
                    }
                    catch (Exception e){}

                    LikeMessageEntry likeMessage =null;
                    try {
                        JsonElement likeMessageElement = jsonObject.get("likeLast");
                        if(likeMessageElement!=null){
                            likeMessage = gson.fromJson(jsonObject.get("likeLast"), LikeMessageEntry.class);
                        }
                    }
                    catch (Exception e){}

                    // A count that is absent from the response is stored as 0, which clears any
                    // previous unread value.
                    int like = 0;
                    if(jsonObject.get("like")!=null) {
                        like = jsonObject.get("like").getAsInt();
                    }

                    int supervise = 0;
                    if(jsonObject.get("supervise")!=null) {
                        supervise = jsonObject.get("supervise").getAsInt();
                    }

                    int comment = 0;
                    if(jsonObject.get("comment")!=null){
                        comment = jsonObject.get("comment").getAsInt();
                    }


                    // Counts are written before the callback runs, so getLike, getComment and
                    // getSupervise already return the new values inside success.
                    UserSharedPreferences sharedPreferences = UserSharedPreferences.newInstance(mContext);
                    sharedPreferences.updateLikeUnRead(like);
                    sharedPreferences.updateCommentUnRead(comment);
                    sharedPreferences.updateSuperviseUnRead(supervise);

                    callBack.success(superviseMessage , commentMessage ,likeMessage);
                }
                @Override
                protected void onError(int errorCode) {
                    callMap.remove("summary");
                    callBack.onFailure(mContext.getString(R.string.network_failure));
                }
                @Override
                protected void onFailure(String errorStr) {
                    callMap.remove("summary");
                    callBack.onFailure(mContext.getString(R.string.network_failure)+":"+errorStr);
                }
            });
        }
    }

    /**
     * Returns the cached unread count from the last summary or clear. It makes no network call.
     */
    public int getLike(){
        UserSharedPreferences userSharedPreferences = UserSharedPreferences.newInstance(mContext);
        return userSharedPreferences.getLikeUnRead();
    }

    /**
     * The count is cleared before the broadcast, so listeners reading the preferences see 0.
     */
    public void clearLike(){
        UserSharedPreferences userSharedPreferences = UserSharedPreferences.newInstance(mContext);
        userSharedPreferences.clearLikeUnRead();
        BroadcastreveiverUtils.refreshAppMessageUnread(mContext);
    }

    public int getComment(){
        UserSharedPreferences userSharedPreferences = UserSharedPreferences.newInstance(mContext);
        return userSharedPreferences.getCommentUnRead();
    }

    /**
     * The count is cleared before the broadcast, so listeners reading the preferences see 0.
     */
    public void clearComment(){
        UserSharedPreferences userSharedPreferences = UserSharedPreferences.newInstance(mContext);
        userSharedPreferences.clearCommentUnRead();
        BroadcastreveiverUtils.refreshAppMessageUnread(mContext);
    }


    public int getSupervise(){
        UserSharedPreferences userSharedPreferences = UserSharedPreferences.newInstance(mContext);
        return userSharedPreferences.getSuperviseUnRead();
    }


    /**
     * number is forwarded unchanged; the page size is fixed at 20.
     */
    public void getCommentList( Integer number){
        final GetCommentListCallBack callBack = getCallback(GetCommentListCallBack.class);
        if(callBack!=null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("number", number);
            params.put("count", 20);


            Call<JsonObject> call = messageService.getCommentList(params);
            callMap.put("getCommentList", call);
            call.enqueue(new MyCallBack(){
                @Override
                protected void onSuccess(JsonElement response) {
                    callMap.remove("getCommentList");

                    Gson gson = new Gson();
                    // The response body is read as a JSON array of comment messages.
                    List<CommentMessageEntry> list = gson.fromJson(response, new TypeToken<List<CommentMessageEntry>>() {}.getType());

                    callBack.success(list);
                }
                @Override
                protected void onError(int errorCode) {
                    callMap.remove("getCommentList");
                    callBack.onFailure(mContext.getString(R.string.network_failure));
                }
                @Override
                protected void onFailure(String errorStr) {
                    callMap.remove("getCommentList");
                    callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + errorStr);
                }
            });
        }
    }


    /**
     * number is forwarded unchanged; the page size is fixed at 20.
     */
    public void getLikeList( Integer number){
        final GetLikeListCallBack callBack = getCallback(GetLikeListCallBack.class);
        if(callBack!=null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("number", number);
            params.put("count", 20);

            Call<JsonObject> call = messageService.getLikeList(params);
            callMap.put("getLikeList", call);
            call.enqueue(new MyCallBack(){
                @Override
                protected void onSuccess(JsonElement response) {
                    callMap.remove("getLikeList");

                    Gson gson = new Gson();
                    // The response body is read as a JSON array of like messages.
                    List<LikeMessageEntry> list = gson.fromJson(response, new TypeToken<List<LikeMessageEntry>>() {}.getType());

                    callBack.success(list);
                }
                @Override
                protected void onError(int errorCode) {
                    callMap.remove("getLikeList");
                    callBack.onFailure(mContext.getString(R.string.network_failure));
                }
                @Override
                protected void onFailure(String errorStr) {
                    callMap.remove("getLikeList");
                    callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + errorStr);
                }
            });
        }
    }


    /**
     * Any of the three arguments may be null when the server omitted it or it failed to parse.
     */
    public interface SummaryCallBack {
        void success(SuperviseMessageEntry superviseMessage ,CommentMessageEntry commentMessage,LikeMessageEntry likeMessage );
        void onFailure(String msg);
    }
    public interface GetCommentListCallBack {
        void success(List<CommentMessageEntry> list);
        void onFailure(String msg);
    }
    public interface GetLikeListCallBack {
        void success(List<LikeMessageEntry> list);
        void onFailure(String msg);
    }

}
