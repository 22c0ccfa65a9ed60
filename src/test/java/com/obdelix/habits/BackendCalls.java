package com.obdelix.habits;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.managers.UserManager;
import com.obdelix.habits.service.AppDataService;
import com.obdelix.habits.utils.PasswordUtils;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Calls to the backend stand-in as another client would make them, to set up or read its state. */
public class BackendCalls {

    /** The token the app holds now. */
    public static String token() {
        return new UserManager(RuntimeEnvironment.getApplication()).getToken();
    }

    /** POSTs REST_HOST + path (with its query) under the token and returns the reply. */
    public static JsonObject api(String pathAndQuery, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.REST_HOST + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        if (token != null) {
            c.setRequestProperty("HABIT-TOKEN", token);
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
        }
    }

    /** Registers the phone on the backend as another device would; this device stays logged out. */
    public static void register(String phone, String password) throws Exception {
        HttpURLConnection sms = (HttpURLConnection) new URL(Constant.SERVER + "sms/send?zone=86&phone=" + phone).openConnection();
        sms.setRequestMethod("POST");
        sms.getResponseCode();
        String code = HabitsTestCase.server.smsCode(phone);
        JsonObject reply = api("register?device=APP&telephone=" + phone + "&verifycode=" + code + "&password="
                + URLEncoder.encode(PasswordUtils.getInstance().encryption(password), "UTF-8"), null);
        if (reply.get("apistatus").getAsInt() != 1) {
            throw new AssertionError(reply.toString());
        }
    }

    /** Runs AppDataService with this type, as the app starts it (e.g. ALL after login). */
    public static void startDataService(AppDataService.Type type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDataService.class).putExtra("type", type);
        Robolectric.buildService(AppDataService.class, intent).create().startCommand(0, 1);
    }

    /** The profile the backend holds for the token's user. */
    public static JsonObject me(String token) throws Exception {
        return api("user/userInfo", token).getAsJsonObject("result");
    }
}
