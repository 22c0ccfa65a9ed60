package com.obdelix.habits.common;

/**
 * 服务器地址. Every host is on the backend that the system property "habits.server" names,
 * by default the one on this machine.
 */
public class Constant {

    public static final String SERVER = System.getProperty("habits.server", "http://127.0.0.1:8080/");

    public static final String REST_HOST = SERVER + "api/";

    public static final String IMAGE_HOST = SERVER + "images/";

    public static final String HTML_HOST = SERVER + "html/habit";

    public static final String HABIT_HOST = SERVER + "invitation/**";

    public static final String INVITATION_HOST = SERVER + "invitation/group";

    public static final String UPDATE_HOST = SERVER + "download/habits.apk";
}
