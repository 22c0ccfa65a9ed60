package com.obdelix.habits.service;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.managers.DevelopsManager;
import com.obdelix.habits.managers.HabitManager;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.HabitSetupEntry;
import com.obdelix.habits.models.entry.HabitTagsEntry;
import com.obdelix.habits.models.helper.DevelopHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppDataServiceTest extends HabitsTestCase {

    /** A habit just created is loaded with its methods (their next reminder worked out) and the reminder is set again. */
    @Test
    public void aCreatedHabitIsLoadedWithItsMethods() throws Exception {
        signUp("13300000005");
        final Application app = RuntimeEnvironment.getApplication();
        final DevelopsModel develops = new DevelopsModel(app);
        develops.defaultDevelops();
        waitFor(() -> develops.getDefaultDevelops().size() > 0);
        DevelopHelper helper = DevelopHelper.newInstance();
        helper.init();

        HabitSetupEntry habit = new HabitSetupEntry();
        habit.setName("Read a page");
        habit.setPeriod(0);
        habit.setCatalogs(Arrays.asList(new Gson().fromJson("{\"id\":\"2\"}", HabitTagsEntry.class)));
        final String[] id = new String[1];
        HabitModel model = new HabitModel(app);
        model.putCallback(HabitModel.HabitCreateCallBack.class, new HabitModel.HabitCreateCallBack() {
            @Override
            public void success(String habitId) {
                id[0] = habitId;
            }

            @Override
            public void onFailure(String message) {
                id[0] = message;
            }
        });
        model.habitCreate(habit, helper.getCreateList());
        waitFor(() -> id[0] != null);

        Intent load = shadowOf(app).getNextStartedService();
        assertEquals(AppDataService.class.getName(), load.getComponent().getClassName());
        Robolectric.buildService(AppDataService.class, load).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.obdelix.habits.service.ALARM".equals(i.getAction())));

        assertEquals("Read a page", new HabitManager(app).queryById(id[0]).getName());
        List<DevelopEntry> stored = new DevelopsManager(app).queryByHabitId(id[0]);
        assertEquals(1, stored.size());
        assertEquals(helper.getCreateList().get(0).getName(), stored.get(0).getName());
        assertTrue(stored.get(0).getNextRemindTime() > System.currentTimeMillis());
        Intent next;
        do {
            next = shadowOf(app).getNextStartedService();
        } while (!AlarmService.class.getName().equals(next.getComponent().getClassName()));
    }
}
