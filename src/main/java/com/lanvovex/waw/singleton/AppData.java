package com.lanvovex.waw.singleton;

import java.util.ArrayList;

/** Data shared by the screens: each category's picture count, as the picture server gave it. */
public class AppData {
    public static String colorfulPhotoCount;
    public static String flowersPhotoCount;
    public static String heartPhotoCount;
    public static String landscapePhotoCount;
    public static String lovePhotoCount;
    public static String darkPhotoCount;

    public static final ArrayList<String> urlM = new ArrayList<>();
    public static final ArrayList<String> urlO = new ArrayList<>();
}
