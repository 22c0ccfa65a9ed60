/*
 * Handles the user's account on the client: it checks input, sends account and profile requests
 * through UserService, saves results through UserManager, and reports each outcome to a callback
 * interface fetched with getCallback when the operation starts. Most requests are recorded in
 * callMap under an operation name and removed from it in each of their outcomes. Phone login runs
 * in two stages: the server login stores the token and user id, then the IM sign-in runs, and if
 * that fails the server session is ended and the local user record reset. Logging out goes from IM
 * logout to server logout to a local wipe of user, habit, alarm, group and develops data. Profile
 * setters patch the cached own record once the server accepts, or start AppDataService to reload
 * it when none is cached.
 */
package com.obdelix.habits.models;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelix.habits.R;
import com.obdelix.habits.managers.AlarmManager;
import com.obdelix.habits.managers.DevelopsManager;
import com.obdelix.habits.managers.GroupManager;
import com.obdelix.habits.managers.HabitManager;
import com.obdelix.habits.managers.UserManager;
import com.obdelix.habits.models.entry.UserEntry;
import com.obdelix.habits.network.UserService;
import com.obdelix.habits.network.core.MyCallBack;
import com.obdelix.habits.network.core.RequestHelper;
import com.obdelix.habits.openim.Helper.LoginSampleHelper;
import com.obdelix.habits.service.AlarmService;
import com.obdelix.habits.service.AppDataService;
import com.obdelix.habits.utils.PasswordUtils;
import com.obdelix.habits.utils.RegexValidationUtils;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import retrofit.Call;

/**
 * Callbacks are read once, when an operation starts, and captured in final locals, so registering
 * a different callback afterwards does not change where a request already sent reports. Network
 * errors follow one rule everywhere: onError(int) reports only the network_failure string and
 * drops the code, while onFailure(msg) reports network_failure + ":" + msg.
 */
public class UserModel extends BaseModel {

    /**
     * Used to resolve error strings, to build a fresh UserManager and the other managers for each
     * access, and to start AppDataService and AlarmService.
     */
    private Context mContext;

    /**
     * Each UserModel builds its own service proxy through RequestHelper.create when it is
     * constructed.
     */
    private UserService userService = RequestHelper.create(UserService.class);


    public UserModel(Context context) {
        this.mContext = context;
    }

    /**
     * Phone and password login. If no LoginCallBack is registered, nothing is checked or sent. On
     * success, the token, user id, telephone and encrypted password are stored before the IM
     * sign-in, so later steps can read them from UserManager.
     */
    public void login(final String telephone,final  String password) {
        final LoginCallBack callBack = getCallback(LoginCallBack.class);
        if (callBack != null) {
            // The telephone is rejected only when StringUtils.getLength returns -1. Unlike
            // register, no checkMobile test is applied here.
            if (StringUtils.getLength(telephone) == -1) {
                callBack.onFailure(mContext.getString(R.string.username_error));
            } else if (RegexValidationUtils.checkLettersAndMunbers(password) && StringUtils.getLength(password) >= 6) {
                // Reached only when the password passes checkLettersAndMunbers and has at least 6
                // characters; a 5-character password such as "abc12" goes to the password_error
                // branch, and no request is sent.
                Map<String, String> params = new HashMap<>();
                params.put("telephone", telephone);
                // Only the PasswordUtils-encrypted form leaves the device; the same encrypted form
                // is stored locally on success.
                params.put("password", PasswordUtils.getInstance().encryption(password));
                params.put("device", "APP");
                // deviceInfo joins the phone model and the Android version with a single "-".
                params.put("deviceInfo", SystemUtils.getPhoneModel() + "-"+ SystemUtils.getAndroidVersion());

                Call<JsonObject> call = userService.login(params);
                // The key "login" is shared with the third-party login, so starting one login
                // while another is in flight replaces the earlier entry.
                callMap.put("login", call);
                call.enqueue(new MyCallBack() {
                    @Override
                    protected void onSuccess(JsonElement res) {
                        callMap.remove("login");
                        UserManager manager = new UserManager(mContext);
                        // The response must be a JSON object with "token" and "user_id" fields;
                        // Gson's get returns null for an absent field, and getAsString on it
                        // throws inside this callback.
                        String token = res.getAsJsonObject().get("token").getAsString();
                        manager.updateToken(token);

                        String userId = res.getAsJsonObject().get("user_id").getAsString();
                        manager.updateUserId(userId);

                        // The telephone and the encrypted password are saved only after the server
                        // accepts the login, so a rejected attempt leaves the earlier values in
                        // place.
                        manager.updateTelephone(telephone);
                        manager.updatePassword(PasswordUtils.getInstance().encryption(password));
                        // The IM account is signed in with the user id as its name and the MD5 of
                        // that id as its password, so both are derived entirely from the id the
                        // server returned.
                        LoginSampleHelper.getInstance().loginSample(userId,PasswordUtils.encodeByMD5(userId),new IWxCallback() {
                            @Override
                            public void onSuccess(Object... result) {
                                UserManager m = new UserManager(mContext);
                                // The analytics profile is keyed by the user id re-read from
                                // storage, which the steps above have just written.
                                MobclickAgent.onProfileSignIn(m.getUserId());
                                callBack.onSuccess();
                            }

                            @Override
                            public void onProgress(int i) {
                            }

                            @Override
                            public void onError(int i, String s) {
                                // The token and user id are already stored at this point, so
                                // loginFailed ends the server session and resets them before the
                                // failure is reported.
                                loginFailed(callBack, s);
                            }
                        });

                    }

                    @Override
                    protected void onError(int e) {
                        callMap.remove("login");
                        callBack.onFailure(mContext.getString(R.string.network_failure));
                    }

                    @Override
                    protected void onFailure(String msg) {
                        callMap.remove("login");
                        callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + msg);
                    }
                });
            } else {
                callBack.onFailure(mContext.getString(R.string.password_error));
            }
        }
    }


    /**
     * Third-party login with a platform access token and openid. No input is checked, and unlike
     * phone login no telephone or password is stored; the IM sign-in and failure handling are the
     * same.
     */
    public void login(String accessToken, String openid,String platform) {
        final LoginCallBack callBack = getCallback(LoginCallBack.class);
        if (callBack != null) {
            Map<String, String> params = new HashMap<>();
            params.put("accessToken", accessToken);
            params.put("openid", openid);
            params.put("device", "APP");
            params.put("platform", platform);

            // Sent to the service's thridLogin endpoint under the same "login" key as the phone
            // login.
            Call<JsonObject> call = userService.thridLogin(params);
            callMap.put("login", call);
            call.enqueue(new MyCallBack() {
                @Override
                protected void onSuccess(JsonElement res) {
                    UserManager manager = new UserManager(mContext);
                    String token = res.getAsJsonObject().get("token").getAsString();
                    manager.updateToken(token);

                    String userId = res.getAsJsonObject().get("user_id").getAsString();
                    manager.updateUserId(userId);
                    LoginSampleHelper.getInstance().loginSample(userId,PasswordUtils.encodeByMD5(userId),new IWxCallback() {
                        @Override
                        public void onSuccess(Object... result) {
                            UserManager m = new UserManager(mContext);
                            MobclickAgent.onProfileSignIn(m.getUserId());
                            callBack.onSuccess();
                        }

                        @Override
                        public void onProgress(int i) {
                        }

                        @Override
                        public void onError(int i, String s) {
                            loginFailed(callBack, s);
                        }
                    });

                }

                @Override
                protected void onError(int e) {
                    callMap.remove("login");
                    callBack.onFailure(mContext.getString(R.string.network_failure));
                }

                @Override
                protected void onFailure(String msg) {
                    callMap.remove("login");
                    callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + msg);
                }
            });
        }
    }


    /**
     * Registers a phone account, then logs in with the same credentials. RegisterCallBack reports
     * success only after that login, including its IM sign-in, finishes.
     */
    public void register(final String mobile,final String password,String code) {
        final RegisterCallBack callBack = getCallback(RegisterCallBack.class);
        if (callBack != null) {
            // Registration requires checkMobile to pass, which is stricter than the length-only
            // test in login.
            if (!RegexValidationUtils.checkMobile(mobile)) {
                callBack.onFailure(mContext.getString(R.string.username_error));
            } else if (StringUtils.getLength(code) == 0) {
                callBack.onFailure(mContext.getString(R.string.verification_code_error));
            } else if (RegexValidationUtils.checkLettersAndMunbers(password) && StringUtils.getLength(password) >= 6) {
                Map<String, String> params = new HashMap<>();
                params.put("telephone", mobile);
                // The encrypted password is sent here, while the plain password is kept in the
                // closure for the follow-up login, which encrypts it itself.
                params.put("password", PasswordUtils.getInstance().encryption(password));
                params.put("verifycode", code);
                params.put("device", "APP");

                Call<JsonObject> call = userService.register(params);
                callMap.put("register", call);
                call.enqueue(new MyCallBack() {
                    @Override
                    protected void onError(int e) {
                        callMap.remove("register");
                        callBack.onFailure(mContext.getString(R.string.network_failure));
                    }

                    @Override
                    protected void onSuccess(JsonElement res) {
                        callMap.remove("register");
                        // The registered LoginCallBack is replaced with one that forwards to
                        // RegisterCallBack. Any LoginCallBack set by the caller earlier is
                        // overwritten and will not hear about this login.
                        putCallback(LoginCallBack.class, new LoginCallBack() {
                            @Override
                            public void onSuccess() {
                                callBack.onSuccess();
                            }

                            @Override
                            public void onFailure(String msg) {
                                callBack.onFailure(msg);
                            }
                        });
                        // The plain password is passed because login encrypts it again; passing
                        // the encrypted form would encrypt it twice.
                        login(mobile, password);

                    }

                    @Override
                    protected void onFailure(String msg) {
                        callMap.remove("register");
                        callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + msg);
                    }
                });
            } else {
                callBack.onFailure(mContext.getString(R.string.password_error));
            }
        }
    }


    /**
     * Uses the same checks as register, in the same order: mobile, then code, then password. On
     * success no local state changes; the new password is not written to UserManager.
     */
    public void passwordReset(final String mobile,final  String password,String code) {
        final PasswordResetCallBack callBack = getCallback(PasswordResetCallBack.class);
        if (callBack != null) {
            if (!RegexValidationUtils.checkMobile(mobile)) {
                callBack.onFailure(mContext.getString(R.string.username_error));
            } else if (StringUtils.getLength(code) == 0) {
                callBack.onFailure(mContext.getString(R.string.verification_code_error));
            } else if (RegexValidationUtils.checkLettersAndMunbers(password) && StringUtils.getLength(password) >= 6) {
                Map<String, String> params = new HashMap<>();
                params.put("telephone", mobile);
                params.put("password", PasswordUtils.getInstance().encryption(password));
                params.put("verifycode", code);
                params.put("device", "APP");

                Call<JsonObject> call = userService.passwordReset(params);
                callMap.put("passwordReset", call);
                call.enqueue(new MyCallBack() {
                    @Override
                    protected void onSuccess(JsonElement res) {
                        callMap.remove("passwordReset");
                        callBack.onSuccess();
                    }

                    @Override
                    protected void onError(int e) {
                        callMap.remove("passwordReset");
                        callBack.onFailure(mContext.getString(R.string.network_failure));
                    }

                    @Override
                    protected void onFailure(String msg) {
                        callMap.remove("passwordReset");
                        callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + msg);
                    }
                });
            } else {
                callBack.onFailure(mContext.getString(R.string.password_error));
            }
        }
    }


    /**
     * Logged in means a stored token with StringUtils.getLength above 0. The token is not checked
     * against the server.
     */
    public boolean isLogin() {
        UserManager manager = new UserManager(mContext);
        String token = manager.getToken();
        if (StringUtils.getLength(token) > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Wipes local state only and sends no request. The analytics sign-off, user reset and deletion
     * of habits, alarms, groups and develops run in sequence on the calling thread.
     */
    public void exit() {
        MobclickAgent.onProfileSignOff();
        UserManager manager = new UserManager(mContext);
        manager.reset();

        HabitManager habitManager = new HabitManager(mContext);
        habitManager.deleteAll();

        AlarmManager alarmManager = new AlarmManager(mContext);
        alarmManager.deleteAll();

        GroupManager groupManager = new GroupManager(mContext);
        groupManager.deleteAll();

        DevelopsManager developsManager = new DevelopsManager(mContext);
        developsManager.deleteAll();

        // AlarmService is started only after the alarm records have been deleted.
        mContext.startService(new Intent(mContext, AlarmService.class));
    }

    /**
     * Runs the IM logout first. Only when it succeeds does the server logout run, followed by the
     * local wipe in exit; the callback is told last.
     */
    public void logOut(){
        LoginSampleHelper.getInstance().logout(new IWxCallback() {
            // This field is set when the anonymous callback is built, that is, when logOut is
            // called, not when the IM logout answers.
            LogOutCallBack callBack = getCallback(LogOutCallBack.class);
            @Override
            public void onSuccess(Object... result) {
                // The logout request reads the token when it goes out, so the account is wiped
                // once the server has answered.
                unbindAccount(new Runnable() {
                    @Override
                    public void run() {
                        exit();
                        if(callBack!=null) {
                            callBack.onSuccess();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onError(int i, String s) {
                // When the IM logout fails, the server logout is not sent and exit is not run, so
                // the token and all local data stay in place.
                if(callBack!=null) {
                    callBack.onFailure(s);
                }
            }
        });
    }

    /**
     * Sends the server logout with no follow-up; local data and the IM session are left untouched.
     */
    public void unbindAccount(){
        unbindAccount(null);
    }

    /**
     * A login whose IM sign-in failed ends the server session; the unbind request reads the token
     * as it goes out, so the local account is wiped, and the failure reported, once the server has
     * answered.
     */
    private void loginFailed(final LoginCallBack callBack, final String message) {
        unbindAccount(new Runnable() {
            @Override
            public void run() {
                // Only the user record is reset here. Habits, alarms, groups and develops are
                // kept, unlike in exit.
                new UserManager(mContext).reset();
                callBack.onFailure(message);
            }
        });
    }

    /**
     * then, if any, runs once the server has answered, whatever the answer.
     */
    private void unbindAccount(final Runnable then){
        Call<JsonObject> call = userService.logout();
        call.enqueue(new MyCallBack() {
            @Override
            protected void onSuccess(JsonElement res) {
                answered();
            }

            @Override
            protected void onError(int e) {
                answered();
            }

            @Override
            protected void onFailure(String msg) {
                answered();
            }

            // The server logout's outcome is ignored: success, error code and failure message all
            // lead to the same follow-up.
            private void answered() {
                if (then != null) {
                    then.run();
                }
            }
        });
    }


    /**
     * Each call reads the value fresh through a new UserManager, so it reflects any update stored
     * since the last call.
     */
    public String getToken() {
        UserManager manager = new UserManager(mContext);
        return manager.getToken();
    }

    public String getUserId() {
        UserManager manager = new UserManager(mContext);
        return manager.getUserId();
    }


    /**
     * Returns the image signature. When isLoc is true and a non-empty signature is cached, it is
     * returned synchronously and no request is sent. Otherwise a fresh one is fetched, cached and
     * returned.
     */
    public void imageSign(boolean isLoc) {
        final ImageSignCallBack callBack = getCallback(ImageSignCallBack.class);
        if (isLoc) {
            UserManager manager = new UserManager(mContext);
            String sign = manager.getImagesSign();
            // An empty cached signature counts as absent, so it falls through to the network
            // request.
            if (sign.length() > 0) {
                callBack.onSuccess(sign);
                return;
            }
        }

        Call<JsonObject> call = userService.imageSign();
        callMap.put("imageSign", call);
        call.enqueue(new MyCallBack() {
            @Override
            protected void onSuccess(JsonElement res) {
                callMap.remove("imageSign");
                // The response body is read as a single JSON string, not as an object.
                String sign = res.getAsString();
                UserManager manager = new UserManager(mContext);
                manager.updateImagesSign(sign);
                callBack.onSuccess(sign);
            }

            @Override
            protected void onError(int e) {
                callMap.remove("imageSign");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String msg) {
                callMap.remove("imageSign");
                callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + msg);
            }
        });
    }


    /**
     * Looks up the stored user by the stored user id. The profile setters below treat a null
     * result as meaning no cached record.
     */
    public UserEntry queryMe() {
        UserManager manager = new UserManager(mContext);
        return manager.queryUser(manager.getUserId());
    }


    /**
     * Fetches a user by user id and/or group id and saves the returned record locally through
     * updateUser before handing it to the callback.
     */
    public void userInfo(String userId,String groupId) {
        final UserInfoCallBack callBack = getCallback(UserInfoCallBack.class);
        if (callBack != null) {
            Map<String, String> params = new HashMap<>();
            // A parameter is sent only when its StringUtils.getLength is above 0, so empty ids are
            // left out of the request.
            if (StringUtils.getLength(userId) > 0) {
                params.put("userId", userId);
            }
            if (StringUtils.getLength(groupId) > 0) {
                params.put("groupId", groupId);
            }
            Call<JsonObject> call = userService.userInfo(params);
            callMap.put("userInfo", call);
            call.enqueue(new MyCallBack() {
                @Override
                protected void onSuccess(JsonElement res) {
                    callMap.remove("userInfo");
                    Gson gson = new Gson();
                    // The whole response is mapped onto UserEntry by Gson field names.
                    UserEntry userEntry = gson.fromJson(res, UserEntry.class);
                    UserManager manager = new UserManager(mContext);
                    // Whatever user the server returned is written to local storage, not only the
                    // current user.
                    manager.updateUser(userEntry);

                    callBack.onSuccess(userEntry);
                }

                @Override
                protected void onError(int e) {
                    callMap.remove("userInfo");
                    callBack.onFailure(mContext.getString(R.string.network_failure));
                }

                @Override
                protected void onFailure(String msg) {
                    callMap.remove("userInfo");
                    callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + msg);
                }
            });
        }
    }

    /**
     * Same request as userInfo, with only a user id, but the result is passed on without being
     * stored. It uses its own callMap key, so it can run alongside userInfo without replacing that
     * entry.
     */
    public void getUserInfo(String userId) {
        final UserInfoCallBack callBack = getCallback(UserInfoCallBack.class);
        if (callBack != null) {
            Map<String, String> params = new HashMap<>();
            if (StringUtils.getLength(userId) > 0) {
                params.put("userId", userId);
            }
            Call<JsonObject> call = userService.userInfo(params);
            callMap.put("getUserInfo", call);
            call.enqueue(new MyCallBack() {
                @Override
                protected void onSuccess(JsonElement res) {
                    callMap.remove("getUserInfo");
                    Gson gson = new Gson();
                    UserEntry userEntry = gson.fromJson(res, UserEntry.class);
                    callBack.onSuccess(userEntry);
                }

                @Override
                protected void onError(int e) {
                    callMap.remove("getUserInfo");
                    callBack.onFailure(mContext.getString(R.string.network_failure));
                }

                @Override
                protected void onFailure(String msg) {
                    callMap.remove("getUserInfo");
                    callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + msg);
                }
            });
        }
    }


    /**
     * Asks the server for an invitation for a group and/or habit. Only non-null ids are sent;
     * unlike userInfo, an empty string is still sent.
     */
    public void createInvitation(String groupId,String habitId,String supervise) {
        final CreateInvitationCallBack callBack = getCallback(CreateInvitationCallBack.class);
        if (callBack != null) {
            Map<String, String> params = new HashMap<>();
            if(groupId!=null) {
                params.put("groupId", groupId);
            }
            if(habitId!=null) {
                params.put("habitId", habitId);
            }
            Call<JsonObject> call = userService.createInvitation(params);
            callMap.put("createInvitation", call);
            call.enqueue(new MyCallBack() {
                @Override
                protected void onSuccess(JsonElement res) {
                    callMap.remove("createInvitation");
                    // The invitation comes back as a bare JSON string and is passed on unchanged.
                    String invitation = res.getAsString();
                    callBack.onSuccess(invitation);
                }

                @Override
                protected void onError(int e) {
                    callMap.remove("createInvitation");
                    callBack.onFailure(mContext.getString(R.string.network_failure));
                }

                @Override
                protected void onFailure(String msg) {
                    callMap.remove("createInvitation");
                    callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + msg);
                }
            });
        }
    }


    /**
     * Profile setter. After the server accepts the new avatar, it patches the cached own record.
     * The callback is told of success whether the local record was patched or a reload was
     * started.
     */
    public void avatar(final String avatar) {
        final AvatarCallBack callBack = getCallback(AvatarCallBack.class);

        Call<JsonObject> call = userService.avatar(avatar);
        callMap.put("avatar",call);
        call.enqueue(new MyCallBack() {
            @Override
            protected void onSuccess(JsonElement res) {
                callMap.remove("avatar");
                // queryMe reads storage at answer time, so the patch applies to whatever record is
                // cached then.
                UserEntry userEntry = queryMe();
                if(userEntry==null){
                    // With no cached own record there is nothing to patch, so AppDataService is
                    // started with type ME to fetch one, and it will already contain the new
                    // value.
                    Intent intent = new Intent(mContext, AppDataService.class);
                    intent.putExtra("type", AppDataService.Type.ME);
                    mContext.startService(intent);
                }else {
                    userEntry.setAvatar(avatar);
                    UserManager manager = new UserManager(mContext);
                    manager.updateUser(userEntry);
                }

                callBack.onSuccess();
            }

            @Override
            protected void onError(int e) {
                callMap.remove("avatar");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String msg) {
                callMap.remove("avatar");
                callBack.onFailure(mContext.getString(R.string.network_failure)+":"+msg);
            }
        });
    }

    /**
     * Same flow as avatar, for the nickname: the server update comes first, then the local patch
     * or reload, then the callback.
     */
    public void nickName(final String nickName) {
        final NickNameCallBack callBack = getCallback(NickNameCallBack.class);
        Call<JsonObject> call = userService.nickName(nickName);
        callMap.put("nickName",call);
        call.enqueue(new MyCallBack() {
            @Override
            protected void onSuccess(JsonElement res) {
                callMap.remove("nickName");
                UserEntry userEntry = queryMe();
                if(userEntry==null){
                    Intent intent = new Intent(mContext, AppDataService.class);
                    intent.putExtra("type", AppDataService.Type.ME);
                    mContext.startService(intent);
                }else {
                    userEntry.setNickName(nickName);
                    UserManager manager = new UserManager(mContext);
                    manager.updateUser(userEntry);
                }
                callBack.onSuccess();
            }

            @Override
            protected void onError(int e) {
                callMap.remove("nickName");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String msg) {
                callMap.remove("nickName");
                callBack.onFailure(mContext.getString(R.string.network_failure)+":"+msg);
            }
        });
    }

    /**
     * The birthday is taken in milliseconds and sent and cached in whole seconds as a string; e.g.
     * 1500000000123 ms becomes "1500000000", so the trailing 123 ms are dropped by integer
     * division.
     */
    public void birthday(final long birthday) {
        final BirthdayCallBack callBack = getCallback(BirthdayCallBack.class);
        // A time later than the current clock is rejected with time_error before any request is
        // sent; a time exactly equal to now is accepted.
        if(birthday>System.currentTimeMillis()){

            callBack.onFailure(mContext.getString(R.string.time_error));
        }else {
            Call<JsonObject> call = userService.birthday(String.valueOf(birthday / 1000));
            callMap.put("birthday", call);
            call.enqueue(new MyCallBack() {
                @Override
                protected void onSuccess(JsonElement res) {
                    callMap.remove("birthday");
                    UserEntry userEntry = queryMe();
                    if (userEntry == null) {
                        Intent intent = new Intent(mContext, AppDataService.class);
                        intent.putExtra("type", AppDataService.Type.ME);
                        mContext.startService(intent);
                    } else {
                        // The cached value matches what was sent, seconds as a string, not the
                        // millisecond input.
                        userEntry.setBirthday(String.valueOf(birthday / 1000));
                        UserManager manager = new UserManager(mContext);
                        manager.updateUser(userEntry);
                    }
                    callBack.onSuccess();
                }

                @Override
                protected void onError(int e) {
                    callMap.remove("birthday");
                    callBack.onFailure(mContext.getString(R.string.network_failure));
                }

                @Override
                protected void onFailure(String msg) {
                    callMap.remove("birthday");
                    callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + msg);
                }
            });
        }
    }

    /**
     * Same flow as avatar. The int is sent and cached as given, with no range check.
     */
    public void sex(final int sex) {
        final SexCallBack callBack = getCallback(SexCallBack.class);
        Call<JsonObject> call = userService.sex(sex);
        callMap.put("sex",call);
        call.enqueue(new MyCallBack() {
            @Override
            protected void onSuccess(JsonElement res) {
                callMap.remove("sex");
                UserEntry userEntry = queryMe();
                if(userEntry==null){
                    Intent intent = new Intent(mContext, AppDataService.class);
                    intent.putExtra("type", AppDataService.Type.ME);
                    mContext.startService(intent);
                }else {
                    userEntry.setSex(sex);
                    UserManager manager = new UserManager(mContext);
                    manager.updateUser(userEntry);
                }
                callBack.onSuccess();
            }

            @Override
            protected void onError(int e) {
                callMap.remove("sex");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String msg) {
                callMap.remove("sex");
                callBack.onFailure(mContext.getString(R.string.network_failure)+":"+msg);
            }
        });
    }

    /**
     * Same flow as avatar, storing the flag through setIsSingle.
     */
    public void single(final boolean single) {
        final SingleCallBack callBack = getCallback(SingleCallBack.class);
        Call<JsonObject> call = userService.single(single);
        callMap.put("single",call);
        call.enqueue(new MyCallBack() {
            @Override
            protected void onSuccess(JsonElement res) {
                callMap.remove("single");
                UserEntry userEntry = queryMe();
                if(userEntry==null){
                    Intent intent = new Intent(mContext, AppDataService.class);
                    intent.putExtra("type", AppDataService.Type.ME);
                    mContext.startService(intent);
                }else {
                    userEntry.setIsSingle(single);
                    UserManager manager = new UserManager(mContext);
                    manager.updateUser(userEntry);
                }
                callBack.onSuccess();
            }

            @Override
            protected void onError(int e) {
                callMap.remove("single");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String msg) {
                callMap.remove("single");
                callBack.onFailure(mContext.getString(R.string.network_failure)+":"+msg);
            }
        });
    }
    /**
     * Same flow as avatar. The region string is sent and cached as given.
     */
    public void region(final String region) {
        final RegionCallBack callBack = getCallback(RegionCallBack.class);
        Call<JsonObject> call = userService.region(region);
        callMap.put("region",call);
        call.enqueue(new MyCallBack() {
            @Override
            protected void onSuccess(JsonElement res) {
                callMap.remove("region");
                UserEntry userEntry = queryMe();
                if(userEntry==null){
                    Intent intent = new Intent(mContext, AppDataService.class);
                    intent.putExtra("type", AppDataService.Type.ME);
                    mContext.startService(intent);
                }else {
                    userEntry.setRegion(region);
                    UserManager manager = new UserManager(mContext);
                    manager.updateUser(userEntry);
                }
                callBack.onSuccess();
            }

            @Override
            protected void onError(int e) {
                callMap.remove("region");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String msg) {
                callMap.remove("region");
                callBack.onFailure(mContext.getString(R.string.network_failure)+":"+msg);
            }
        });
    }

    /**
     * Same flow as avatar. The motto is sent and cached as given, and may be empty.
     */
    public void motto(final String motto) {
        final MottoCallBack callBack = getCallback(MottoCallBack.class);
        Call<JsonObject> call = userService.motto(motto);
        callMap.put("motto",call);
        call.enqueue(new MyCallBack() {
            @Override
            protected void onSuccess(JsonElement res) {
                callMap.remove("motto");
                UserEntry userEntry = queryMe();
                if(userEntry==null){
                    Intent intent = new Intent(mContext, AppDataService.class);
                    intent.putExtra("type", AppDataService.Type.ME);
                    mContext.startService(intent);
                }else {
                    userEntry.setMotto(motto);
                    UserManager manager = new UserManager(mContext);
                    manager.updateUser(userEntry);
                }
                callBack.onSuccess();

            }

            @Override
            protected void onError(int e) {
                callMap.remove("motto");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String msg) {
                callMap.remove("motto");
                callBack.onFailure(mContext.getString(R.string.network_failure)+":"+msg);
            }
        });
    }


    /**
     * Sends feedback text; nothing is stored locally on success.
     */
    public void feedback(final String content) {
        final FeedbackCallBack callBack = getCallback(FeedbackCallBack.class);
        // Content with StringUtils.getLength of 0 or less fails with not_null, and no request is
        // sent.
        if(StringUtils.getLength(content)<=0){
            callBack.onFailure(mContext.getString(R.string.not_null));
        }else {
            Call<JsonObject> call = userService.feedback(content);
            callMap.put("feedback", call);
            call.enqueue(new MyCallBack() {
                @Override
                protected void onSuccess(JsonElement res) {
                    callMap.remove("feedback");
                    callBack.onSuccess();
                }

                @Override
                protected void onError(int e) {
                    callMap.remove("feedback");
                    callBack.onFailure(mContext.getString(R.string.network_failure));
                }

                @Override
                protected void onFailure(String msg) {
                    callMap.remove("feedback");
                    callBack.onFailure(mContext.getString(R.string.network_failure) + ":" + msg);
                }
            });
        }
    }

    /**
     * Joins through an invitation id. Success returns no data and changes nothing locally.
     */
    public void autoJoin(String invitationId) {
        final AutoJoinCallBack callBack = getCallback(AutoJoinCallBack.class);
        Map<String,String> params = new HashMap<>();
        // The id is put in the map even when it is null, and is sent without any check.
        params.put("invitationId",invitationId);
        Call<JsonObject> call = userService.autoJoin(params);
        callMap.put("autoJoin",call);
        call.enqueue(new MyCallBack() {
            @Override
            protected void onSuccess(JsonElement res) {
                callMap.remove("autoJoin");
                callBack.onSuccess();
            }

            @Override
            protected void onError(int e) {
                callMap.remove("autoJoin");
                callBack.onFailure(mContext.getString(R.string.network_failure));
            }

            @Override
            protected void onFailure(String msg) {
                callMap.remove("autoJoin");
                callBack.onFailure(mContext.getString(R.string.network_failure)+":"+msg);
            }
        });
    }









    /**
     * Receives the result of both login methods, and also the forwarded login that register
     * starts, because register replaces this callback.
     */
    public interface LoginCallBack {
        void onSuccess();

        void onFailure(String msg);
    }

    /**
     * onSuccess fires only after the follow-up login succeeds; failures from either the
     * registration or the login arrive through onFailure.
     */
    public interface RegisterCallBack {
        void onSuccess();

        void onFailure(String msg);
    }

    public interface PasswordResetCallBack {
        void onSuccess();

        void onFailure(String msg);
    }

    /**
     * onFailure carries the IM logout's error text as given, not the network_failure string.
     */
    public interface LogOutCallBack {
        void onSuccess();

        void onFailure(String msg);
    }

    /**
     * onSuccess receives either the cached signature or the one just fetched, and cannot tell
     * which.
     */
    public interface ImageSignCallBack {
        void onSuccess(String sign);

        void onFailure(String msg);
    }

    /**
     * Shared by userInfo and getUserInfo; only userInfo has stored the entry before onSuccess is
     * called.
     */
    public interface UserInfoCallBack {
        void onSuccess(UserEntry userEntry);

        void onFailure(String msg);
    }

    /**
     * onSuccess receives the invitation string exactly as the server returned it.
     */
    public interface CreateInvitationCallBack {
        void onSuccess(String invitation);

        void onFailure(String msg);
    }

    /**
     * onSuccess fires even when the local record could not be patched and a reload was started
     * instead.
     */
    public interface AvatarCallBack {
        void onSuccess();

        void onFailure(String msg);
    }

    public interface NickNameCallBack {
        void onSuccess();

        void onFailure(String msg);
    }

    /**
     * onFailure also receives time_error for a future birthday, synchronously and before any
     * request.
     */
    public interface BirthdayCallBack {
        void onSuccess();

        void onFailure(String msg);
    }

    public interface SexCallBack {
        void onSuccess();

        void onFailure(String msg);
    }

    public interface SingleCallBack {
        void onSuccess();

        void onFailure(String msg);
    }

    public interface RegionCallBack {
        void onSuccess();

        void onFailure(String msg);
    }

    public interface MottoCallBack {
        void onSuccess();

        void onFailure(String msg);
    }

    /**
     * onFailure also receives not_null for empty content, synchronously and before any request.
     */
    public interface FeedbackCallBack {
        void onSuccess();

        void onFailure(String msg);
    }

    /**
     * onFailure receives only network errors, since the invitation id is not checked.
     */
    public interface AutoJoinCallBack{
        void onSuccess();
        void onFailure(String msg);
    }
}
