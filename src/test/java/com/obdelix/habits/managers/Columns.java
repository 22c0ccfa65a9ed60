/*
 * properties reads a Dao's Property constants, field maps each one to the entity field of the same
 * name, and fill and assertSameColumns loop over the pairs. The manager tests use seeds 1 and 2 to
 * get two entities that differ in every column.
 */
package com.obdelix.habits.managers;

import java.lang.reflect.Field;

import de.greenrobot.dao.Property;

import static org.junit.Assert.assertEquals;

/** The columns a greenDAO Dao declares in its Properties: filled with distinct values, and compared. */
final class Columns {

    private Columns() {
    }

    /** Sets every column of the entity to a value of its own, built from the seed. */
    static <T> T fill(T entity, Class<?> dao, int seed) throws Exception {
        for (Property p : properties(dao)) {
            Object value;
            if (p.type == String.class) {
                value = p.name + "-" + seed;
            } else if (p.type == Integer.class) {
                // Seed 2 with ordinal 3 gives 203 here and 1500000000203 for a Long, and a String
                // becomes name-2; any other type gets a Boolean whose value flips between seeds 1
                // and 2.
                value = seed * 100 + p.ordinal;
            } else if (p.type == Long.class) {
                value = 1500000000000L + seed * 100 + p.ordinal;
            } else {
                value = (seed + p.ordinal) % 2 == 0;
            }
            field(entity, p).set(entity, value);
        }
        return entity;
    }

    static void assertSameColumns(Class<?> dao, Object expected, Object actual) throws Exception {
        for (Property p : properties(dao)) {
            // The column name is the failure message, so a mismatch reports which column differs.
            assertEquals(p.name, field(expected, p).get(expected), field(actual, p).get(actual));
        }
    }

    private static Field field(Object entity, Property p) throws Exception {
        // The field must be declared on the entity's own class under the property's name.
        Field f = entity.getClass().getDeclaredField(p.name);
        f.setAccessible(true);
        return f;
    }

    private static Property[] properties(Class<?> dao) throws Exception {
        // The nested class is loaded by its binary name with $, and its fields are static, so get
        // takes null.
        Field[] fields = Class.forName(dao.getName() + "$Properties").getFields();
        Property[] properties = new Property[fields.length];
        for (int i = 0; i < fields.length; i++) {
            properties[i] = (Property) fields[i].get(null);
        }
        return properties;
    }
}
