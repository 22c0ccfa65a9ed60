/*
 * Fetches the default methods from the test server twice through DevelopsModel and checks that the
 * second fetch replaces the three stored defaults instead of adding to them.
 */
package com.obdelix.habits.managers;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.entry.DevelopDefaultEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class DevelopDefaultManagerTest extends HabitsTestCase {

    @Test
    public void eachFetchOfTheDefaultsReplacesTheStoredOnes() throws Exception {
        final DevelopsModel model = new DevelopsModel(RuntimeEnvironment.getApplication());
        model.defaultDevelops();
        waitFor(() -> model.getDefaultDevelops().size() > 0);
        List<DevelopDefaultEntry> first = model.getDefaultDevelops();

        List<String> rows = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (DevelopDefaultEntry entry : first) {
            rows.add(entry.getTitle() + "|" + entry.getName() + "|" + entry.getUrl());
            ids.add(entry.getUuId());
        }
        // Rows are sorted because the stored order is not what is being tested.
        Collections.sort(rows);
        assertEquals("[Focus|Keep at it for ten minutes|seed-blue, Review|Note down how it went|seed-purple,"
                + " Start|Take the first small step|seed-green]", rows.toString());
        assertEquals(3, ids.size());

        model.defaultDevelops();
        // New uuids show that the second fetch was stored, and the count staying at 3 shows that
        // the old rows were removed.
        waitFor(() -> !ids.contains(model.getDefaultDevelops().get(0).getUuId()));
        assertEquals(3, model.getDefaultDevelops().size());
    }
}
