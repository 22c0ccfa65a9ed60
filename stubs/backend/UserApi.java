/*
 * Stand-in for the app's backend server: the UserService endpoints (register, login, third-party login,
 * profile, logout, password reset, feedback, image signing) and the invitations (friend/...).
 */
package backend;

import backend.HabitServer.ApiError;
import backend.HabitServer.Handler;
import backend.Store.User;

import java.util.Map;

class UserApi {

    static void register(Map<String, Handler> routes) {
        routes.put("register", r -> {
            Store s = r.store;
            String phone = r.need("telephone");
            checkCode(s, phone, r.need("verifycode"));
            for (User u : s.users.values()) {
                if (phone.equals(u.phone)) {
                    throw new ApiError("1-3", "该手机号已注册", "This phone number is already registered");
                }
            }
            User u = new User();
            u.id = s.newId();
            u.phone = phone;
            u.password = r.need("password");
            u.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            s.users.put(u.id, u);
            s.smsCodes.remove(phone);
            return null;
        });
        routes.put("login", r -> {
            Store s = r.store;
            String phone = r.need("telephone"), password = r.need("password");
            for (User u : s.users.values()) {
                if (phone.equals(u.phone) && password.equals(u.password)) {
                    return session(s, u);
                }
            }
            throw new ApiError("1-5", "手机号或密码错误", "Wrong phone number or password");
        });
        Handler third = r -> {
            Store s = r.store;
            String key = r.need("platform") + ":" + r.need("openid");
            for (User u : s.users.values()) {
                if (key.equals(u.oauth)) {
                    return session(s, u);
                }
            }
            User u = new User();
            u.id = s.newId();
            u.oauth = key;
            u.nickName = r.str("platform") + "用户" + u.id;
            s.users.put(u.id, u);
            return session(s, u);
        };
        routes.put("thrid/login", third);
        routes.put("thrid/autoToken", third);
        routes.put("password/reset", r -> {
            Store s = r.store;
            String phone = r.need("telephone");
            checkCode(s, phone, r.need("verifycode"));
            for (User u : s.users.values()) {
                if (phone.equals(u.phone)) {
                    u.password = r.need("password");
                    s.smsCodes.remove(phone);
                    return null;
                }
            }
            throw new ApiError("1-6", "该手机号未注册", "This phone number is not registered");
        });
        routes.put("logout", r -> {
            if (r.token != null) {
                r.store.tokens.remove(r.token);
            }
            return null;
        });
        routes.put("user/userInfo", r -> {
            User me = r.me();
            String id = r.str("userId");
            return r.store.userEntry(id == null || id.isEmpty() ? me : r.store.user(id));
        });
        routes.put("user/avatar", r -> {
            r.me().avatar = r.need("avatar");
            return null;
        });
        routes.put("user/nickName", r -> {
            r.me().nickName = r.need("textValue");
            return null;
        });
        routes.put("user/birthday", r -> {
            r.me().birthday = r.need("birthday");
            return null;
        });
        routes.put("user/sex", r -> {
            r.me().sex = r.num("sex", 1);
            return null;
        });
        routes.put("user/single", r -> {
            r.me().single = Boolean.parseBoolean(r.need("single"));
            return null;
        });
        routes.put("user/region", r -> {
            r.me().region = r.str("region");
            return null;
        });
        routes.put("user/motto", r -> {
            r.me().motto = r.str("textValue");
            return null;
        });
        routes.put("issues/feedback", r -> {
            r.store.feedback.add(new String[]{r.me().id, r.need("textValue")});
            return null;
        });
        // 图片上传签名: 上传走 /images/upload, 这里只给出一个签名串
        routes.put("images/sign", r -> "sign-" + Store.uuid());

        routes.put("friend/createInvitation", r -> {
            Store s = r.store;
            Store.Invitation inv = new Store.Invitation();
            inv.id = s.newId();
            inv.creatorId = r.me().id;
            inv.habitId = r.str("habitId");
            inv.groupId = r.str("groupId");
            if (inv.habitId != null) {
                s.habit(inv.habitId);
            }
            if (inv.groupId != null) {
                s.group(inv.groupId);
            }
            s.invitations.put(inv.id, inv);
            return inv.id;
        });
        // invitationId 是整个链接, id 取最后一段路径
        routes.put("friend/autoJoin", r -> {
            Store s = r.store;
            User me = r.me();
            String uri = r.need("invitationId").replaceAll("[?#].*$", "").replaceAll("/+$", "");
            Store.Invitation inv = s.invitations.get(uri.substring(uri.lastIndexOf('/') + 1));
            if (inv == null) {
                throw new ApiError("6-1", "邀请不存在", "No such invitation");
            }
            if (inv.habitId != null && !me.habits.containsKey(inv.habitId)) {
                s.join(me, s.habit(inv.habitId));
            }
            if (inv.groupId != null) {
                s.group(inv.groupId).members.putIfAbsent(me.id, "");
            }
            return null;
        });
        routes.put("about/version", r -> r.store.version);
    }

    private static Object session(Store s, User u) {
        String token = Store.uuid();
        s.tokens.put(token, u.id);
        return s.obj("token", token, "user_id", u.id);
    }

    /** 验证码必须是服务器为这个手机号发出的 */
    private static void checkCode(Store s, String phone, String code) {
        if (!code.equals(s.smsCodes.get(phone))) {
            throw new ApiError("1-4", "验证码错误", "Wrong verification code");
        }
    }
}
