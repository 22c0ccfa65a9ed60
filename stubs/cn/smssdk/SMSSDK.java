/*
 * Stand-in for the Mob SMS SDK: getVerificationCode asks the backend to send a code
 * (POST Constant.SERVER + "sms/send?zone=..&phone=..") and reports the result to the registered
 * EventHandlers on the main looper.
 */
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;

import com.obdelix.habits.common.Constant;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    /**
     * Unlike the real SDK, which sends the code through its own SMS service, this stub posts the
     * request to the app's backend at Constant.SERVER.
     */
    public static void getVerificationCode(final String zone, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    error = send(zone, phone);
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                if (error == null) {
                    report(RESULT_COMPLETE, null);
                } else {
                    // The app reads the message as JSON and shows its "detail"
                    String json;
                    try {
                        json = new JSONObject().put("detail", error).toString();
                    } catch (Exception e) {
                        json = error;
                    }
                    report(RESULT_ERROR, new Exception(json));
                }
            }
        }, "sms").start();
    }

    /** Returns null when the backend took the request, otherwise what went wrong. */
    private static String send(String zone, String phone) throws Exception {
        URL url = new URL(Constant.SERVER + "sms/send?zone=" + URLEncoder.encode(zone, "UTF-8")
                + "&phone=" + URLEncoder.encode(phone, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setFixedLengthStreamingMode(0);
            conn.getOutputStream().close();
            int status = conn.getResponseCode();
            if (status != 200) {
                return "HTTP " + status;
            }
            InputStream body = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = body.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            body.close();
            String text = bytes.toString("UTF-8");
            JSONObject reply = new JSONObject(text);
            return reply.optInt("apistatus") == 1 ? null : reply.optString("error", text);
        } finally {
            conn.disconnect();
        }
    }

    private static void report(final int result, final Object data) {
        // Handlers hear the result on the main looper here, whereas the real SDK calls afterEvent
        // on a background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
                }
            }
        });
    }
}
