package com.obdelix.habits;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelix.habits.activity.support.Skip;
import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.fragments.habit.HabitDetailFragment;
import com.obdelix.habits.fragments.habit.SearchHabitResultsFragment;
import com.obdelix.habits.managers.sharedpreferences.AppSharedPreferences;
import com.obdelix.habits.managers.sharedpreferences.UserSharedPreferences;
import com.obdelix.habits.models.helper.DevelopHelper;
import com.obdelix.habits.models.helper.LocalAlbumHelper;
import com.obdelix.habits.openim.Helper.LoginSampleHelper;
import com.obdelix.habits.social.MyUMAuthListener;
import com.obdelix.habits.utils.NotificationHelper;
import com.obdelix.habits.utils.SmilyUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.obdelix.habits.common.Constant;
import com.obdelix.habits.models.UserModel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.HabitServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: the backend stand-in on a free loopback port, pointed at through the
 * "habits.server" setting before the app reads it, and the screens driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HabitsTestCase {

    protected static final String PASSWORD = "abc123";

    protected static HabitServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = HabitServer.start(0);
            System.setProperty("habits.server", "http://127.0.0.1:" + server.getPort() + "/");
        }
    }

    /** Each test is a new start of the program: the singletons that a process would lose go too. */
    @After
    public void forgetProcessState() throws Exception {
        for (Class<?> cls : SINGLETONS) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        HabitApplication.isRunInBackground = false;
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        localBroadcasts.set(null, null);
    }

    private static final Class<?>[] SINGLETONS = {
            UserSharedPreferences.class, AppSharedPreferences.class, HabitApplication.class,
            LoginSampleHelper.class, MyUMAuthListener.class, LocalAlbumHelper.class, DevelopHelper.class,
            SearchHabitResultsFragment.class, HabitDetailFragment.class, NotificationHelper.class,
            SmilyUtils.class, Skip.class};

    /**
     * Registers a new user with this phone through the app's own UserModel (the SMS code that
     * the backend stand-in issued) and waits until the app holds the login.
     */
    protected static UserModel signUp(String phone) throws Exception {
        HttpURLConnection sms = (HttpURLConnection) new URL(Constant.SERVER + "sms/send?zone=86&phone=" + phone).openConnection();
        sms.setRequestMethod("POST");
        sms.getResponseCode();
        final String[] result = new String[1];
        UserModel model = new UserModel(RuntimeEnvironment.getApplication());
        model.putCallback(UserModel.RegisterCallBack.class, new UserModel.RegisterCallBack() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onFailure(String msg) {
                result[0] = msg;
            }
        });
        model.register(phone, PASSWORD, server.smsCode(phone));
        waitFor(() -> result[0] != null);
        assertEquals("ok", result[0]);
        return model;
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the Activity that the given one started last, as the system would. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while the network threads answer. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Steps of a test, which may throw. */
    protected interface Steps {
        void run() throws Exception;
    }

    /** The backend stand-in's store: its data, and the lock each request holds while it is answered. */
    protected static Object backendStore() throws Exception {
        Field store = HabitServer.class.getDeclaredField("store");
        store.setAccessible(true);
        return store.get(server);
    }

    /** Runs the steps while the backend answers nothing: what they send waits, and is answered after them. */
    protected static void whileServerWaits(Steps steps) throws Exception {
        synchronized (backendStore()) {
            steps.run();
        }
    }

    /** Runs the start of this service that the app asked for last, as the system would; returns that start. */
    protected static <S extends Service> Intent runStartedService(Class<S> cls) {
        Intent start, found = null;
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (cls.getName().equals(start.getComponent().getClassName())) {
                found = start;
            }
        }
        Robolectric.buildService(cls, found).create().startCommand(0, 1);
        return found;
    }

    /** The texts a user sees on the screen, in order. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
