package com.obdelix.habits.models.entry;

import java.io.Serializable;

/**
 * A supervise message of the message centre. No member is read by the app.
 */
public class SuperviseMessageEntry implements Serializable {
}
