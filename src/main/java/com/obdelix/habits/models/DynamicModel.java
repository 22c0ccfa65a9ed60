package com.obdelix.habits.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obdelix.habits.R;
import com.obdelix.habits.models.entry.DynamicEntry;
import com.obdelix.habits.models.entry.SendDynamicEntry;
import com.obdelix.habits.network.DynamicService;
import com.obdelix.habits.network.core.MyCallBack;
import com.obdelix.habits.network.core.RequestHelper;
import com.obdelix.habits.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;

/**
 * Wraps DynamicService requests. Each method looks up its callback interface, stores the in-flight
 * call in callMap under the method's name, and removes that entry on every outcome before
 * reporting. onError reports only the network_failure text and drops the code; onFailure appends
 * ":" and the error text.
 */
public class DynamicModel extends BaseModel {

    private DynamicService activityService;
    private Context mContext;


    public DynamicModel(Context context) {
        mContext = context;
        activityService = RequestHelper.create(DynamicService.class);
    }


    /**
     * Likes or toggles a like on an activity. isMyLike is optional and is left out of the request
     * entirely when null, rather than sent empty.
     */
    public void approval(String activityId , String isMyLike){

        final ApprovalCallBack callBack = getCallback(ApprovalCallBack.class);

        Map<String, String> params = new HashMap<String, String>();
        params.put("activityId", activityId);
        if(isMyLike != null) {
            params.put("isMyLike", isMyLike);
        }

        // No null check on the callback here, unlike MessageModel, so a callback must be
        // registered before calling.
        Call<JsonObject> call = activityService.approval(params);
        callMap.put("approval", call);
        call.enqueue(new MyCallBack(){
            @Override
            protected void onSuccess(JsonElement response) {
                callMap.remove("approval");
                callBack.success();
            }
            @Override
            protected void onError(int errorCode) {
                callMap.remove("approval");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }
            @Override
            protected void onFailure(String errorStr) {
                callMap.remove("approval");
                callBack.onFailure(mContext.getString(R.string.network_failure)+":"+errorStr);
            }
        });
    }


    /**
     * Posts a comment, optionally as a reply to toUser.
     */
    public void addComment(final String activityId ,final DynamicEntry.UserEntry toUser ,final String text){

        final AddCommentListCallBack callBack = getCallback(AddCommentListCallBack.class);

        // Text with zero length is rejected locally with the not_null message. No request is made
        // and nothing is put in callMap.
        if(StringUtils.getLength(text)<=0){
            callBack.onFailure(mContext.getString(R.string.not_null));
            return;
        }


        Map<String, String> params = new HashMap<String, String>();
        params.put("activityId", activityId);
        params.put("text" , text);
        // toUserId is sent only for replies; a top-level comment omits the key.
        if(toUser!=null){
            params.put("toUserId", toUser.getId());
        }

        Call<JsonObject> call = activityService.addComment(params);
        callMap.put("addComment", call);
        call.enqueue(new MyCallBack(){
            @Override
            protected void onSuccess(JsonElement response) {
                callMap.remove("addComment");

                JsonObject jsonObject = response.getAsJsonObject();
                // A false result is reported as a plain network failure, with no server detail.
                boolean result = jsonObject.get("result").getAsBoolean();

                if(result){
                    // The comment is built locally instead of re-fetching the list. It uses the
                    // current user as author, the reply target as passed in, the server's
                    // comment_id, and the text that was sent.
                    DynamicEntry dynamicEntry = new DynamicEntry();
                    DynamicEntry.Comments comments = dynamicEntry.newComments();

                    UserModel userModel = new UserModel(mContext);
                    comments.setBy(dynamicEntry.newUserEntry(userModel.queryMe()));
                    comments.setTo(toUser);
                    comments.setCommentId(response.getAsJsonObject().get("comment_id").getAsString());
                    comments.setText(text);

                    callBack.success(comments);
                }
                else{
                    callBack.onFailure(mContext.getString(R.string.network_failure));
                }
            }
            @Override
            protected void onError(int errorCode) {
                callMap.remove("addComment");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }
            @Override
            protected void onFailure(String errorStr) {
                callMap.remove("addComment");
                callBack.onFailure(mContext.getString(R.string.network_failure)+":"+errorStr);
            }
        });
    }


    /**
     * comments is dereferenced for its id, so it must not be null.
     */
    public void deleteComment(String activityId ,DynamicEntry.Comments comments){

        final DeleteCommentListCallBack callBack = getCallback(DeleteCommentListCallBack.class);

        Call<JsonObject> call = activityService.deleteComment(activityId , comments.getCommentId());
        callMap.put("deleteComment", call);
        call.enqueue(new MyCallBack(){
            @Override
            protected void onSuccess(JsonElement response) {
                callMap.remove("deleteComment");

                callBack.success();
            }
            @Override
            protected void onError(int errorCode) {
                callMap.remove("deleteComment");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }
            @Override
            protected void onFailure(String errorStr) {
                callMap.remove("deleteComment");
                callBack.onFailure(mContext.getString(R.string.network_failure)+":"+errorStr);
            }
        });
    }


    public void getApprovalList(String activityId){
        final GetApprovalListCallBack callBack = getCallback(GetApprovalListCallBack.class);

        Call<JsonObject> call = activityService.getApprovalList(activityId);
        callMap.put("getApprovalList", call);
        call.enqueue(new MyCallBack(){
            @Override
            protected void onSuccess(JsonElement response) {
                callMap.remove("getApprovalList");

                Gson gson = new Gson();
                // The response body is read as a JSON array of users.
                List<DynamicEntry.UserEntry> list  = gson.fromJson(response, new TypeToken<List<DynamicEntry.UserEntry>>() {}.getType());

                callBack.success(list);
            }
            @Override
            protected void onError(int errorCode) {
                callMap.remove("getApprovalList");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }
            @Override
            protected void onFailure(String errorStr) {
                callMap.remove("getApprovalList");
                callBack.onFailure(mContext.getString(R.string.network_failure)+":"+errorStr);
            }
        });
    }


    public void getCommentList(String activityId){
        final GetCommentListCallBack callBack = getCallback(GetCommentListCallBack.class);

        Call<JsonObject> call = activityService.getCommentList(activityId);
        callMap.put("getCommentList", call);
        call.enqueue(new MyCallBack(){
            @Override
            protected void onSuccess(JsonElement response) {
                callMap.remove("getCommentList");

                Gson gson = new Gson();
                // The response body is read as a JSON array of comments.
                List<DynamicEntry.Comments> list = gson.fromJson(response, new TypeToken<List<DynamicEntry.Comments>>() {}.getType());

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
                callBack.onFailure(mContext.getString(R.string.network_failure)+":"+errorStr);
            }
        });
    }


    /**
     * Publishes a new post. The same entry object is updated in place and handed back on success
     * and on failure, so the caller can match the result to what it sent.
     */
    public void addDynamic(final SendDynamicEntry entry){
        final AddDynamicCallBack callBack = getCallback(AddDynamicCallBack.class);

        Map<String, String> params = new HashMap<String, String>();
        params.put("habitId", entry.getHabitId());
        // pics is sent only when non-empty; otherwise the key is absent.
        if(StringUtils.getLength(entry.getPics())>0) {
            params.put("pics", entry.getPics());
        }
        params.put("content", entry.getContent());
        // getPrivacy() is dereferenced, so the entry must carry a privacy value.
        params.put("privacyType",entry.getPrivacy().toString());

        Call<JsonObject> call = activityService.addDynamic(params);
        callMap.put("addDynamic", call);
        call.enqueue(new MyCallBack(){
            @Override
            protected void onSuccess(JsonElement response) {
                callMap.remove("addDynamic");

                Gson gson = new Gson();
                // Only id, ts and myScore are taken from the server's reply. Every other field
                // keeps the values the caller set.
                SendDynamicEntry dynamicEntry = gson.fromJson(response, SendDynamicEntry.class);
                entry.setId(dynamicEntry.getId());
                entry.setTs(dynamicEntry.getTs());
                entry.setMyScore(dynamicEntry.getMyScore());

                callBack.success(entry);
            }
            @Override
            protected void onError(int errorCode) {
                callMap.remove("addDynamic");
                callBack.onFailure(mContext.getString(R.string.network_failure) ,entry);
            }
            @Override
            protected void onFailure(String errorStr) {
                callMap.remove("addDynamic");
                callBack.onFailure(mContext.getString(R.string.network_failure)+":"+errorStr , entry);
            }
        });
    }


    /**
     * Fetches a single activity by id.
     */
    public void one(String activityId){

        final OneCallBack callBack = getCallback(OneCallBack.class);

        Call<JsonObject> call = activityService.one(activityId);
        callMap.put("one", call);
        call.enqueue(new MyCallBack(){
            @Override
            protected void onSuccess(JsonElement response) {
                callMap.remove("one");

                Gson gson = new Gson();
                DynamicEntry entry = gson.fromJson(response, DynamicEntry.class);
                callBack.success(entry);
            }
            @Override
            protected void onError(int errorCode) {
                callMap.remove("one");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }
            @Override
            protected void onFailure(String errorStr) {
                callMap.remove("one");
                callBack.onFailure(mContext.getString(R.string.network_failure)+":"+errorStr);
            }
        });
    }


    /**
     * Both methods receive the entry that was submitted, so a failed post can be retried or shown
     * again.
     */
    public interface AddDynamicCallBack{
        void success(SendDynamicEntry entry);
        void onFailure(String msg , SendDynamicEntry entry);
    }

    public interface GetCommentListCallBack {
        void success(List<DynamicEntry.Comments> list);
        void onFailure(String msg);
    }

    public interface GetApprovalListCallBack {
        void success(List<DynamicEntry.UserEntry> list);
        void onFailure(String msg);
    }

    public interface DeleteCommentListCallBack {
        void success();
        void onFailure(String msg);
    }

    public interface AddCommentListCallBack {
        void success(DynamicEntry.Comments comments);
        void onFailure(String msg);
    }

    public interface ApprovalCallBack {
        void success();
        void onFailure(String msg);
    }


    public interface OneCallBack {
        void success(DynamicEntry entry);
        void onFailure(String msg);
    }
}
