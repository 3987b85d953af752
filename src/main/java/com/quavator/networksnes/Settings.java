/*
 * Keeps the game's user settings in static fields shared across the whole process, along with
 * enums for display filters, aspect ratios, screen orientation, controller buttons and
 * remote-control modes. loadSettings fills every field from the private "settings"
 * SharedPreferences file and falls back to defaults when an entry is missing or cannot be parsed.
 * saveSettings writes the same keys back through apply. bindKeyCode keeps two maps in step:
 * keyCodes gives each button its one code, and buttonsByKeyCode gives each code the set of buttons
 * bound to it. On-screen button rectangles are kept separately for portrait and landscape and are
 * stored as JSON strings.
 */
package com.quavator.networksnes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

class Settings {

    /**
     * Both lower- and upper-case forms are listed because HashSet lookup is case-sensitive, so a
     * mixed-case suffix such as ".Sfc" finds no match.
     */
    public static final Set<String> romExtensions = new HashSet<>(Arrays.asList(
            ".sfc", ".smc", ".swc", ".SFC", ".SMC", ".SWC"
    ));

    public static final List<String> profileNames = Arrays.asList(
            "public_profile"
    );

    private static float volume = 1;

    private static boolean vibrationEnabled = true;
    private static boolean voiceEnabled = true;
    private static boolean uiControlsEnabled = true;
    private static Orientation orientation = Orientation.LANDSCAPE;
    /**
     * Only setReady and isReady touch this flag, and neither loadSettings nor saveSettings stores
     * it, so it starts as true in each new process.
     */
    private static boolean ready = true;
    private static boolean skipAutoSearch = false;
    private static FilterMode filterMode = FilterMode.NONE;
    private static boolean hwEncoderEnabled = false;
    private static float uiOpacity = 1.0f;
    private static boolean linearSample = false;
    /**
     * This value holds only until loadSettings runs, which uses _8_7 when no aspect ratio is
     * stored.
     */
    private static AspectRatio aspectRatio = AspectRatio._4_3;

    /**
     * Inverse of keyCodes, so a key event can be turned into every button it triggers. Unbound
     * buttons are bound to 0, so after loading they all share the set under key 0.
     */
    private static TreeMap<Integer, HashSet<GameButton>> buttonsByKeyCode = new TreeMap<>();
    private static TreeMap<GameButton, Integer> keyCodes = new TreeMap<>();
    /**
     * Every GameButton has an entry here, so iterating this map binds each button exactly once.
     */
    private static TreeMap<GameButton, Integer> defaultKeyCodes = new TreeMap<>();

    /**
     * Keyed by GameButton, so a TreeMap iterates in enum declaration order.
     */
    private static TreeMap<GameButton, Rect> portRects = new TreeMap<>();
    private static TreeMap<GameButton, Rect> landscapeRects = new TreeMap<>();

    // Default bindings as Android key codes; 0 means unbound.
    static {
        // Putting 0 first gives every constant an entry, so a button added to the enum without a
        // line below starts unbound instead of missing. The puts below then override the defaults
        // for the mapped buttons.
        for (GameButton button : GameButton.values()) {
            defaultKeyCodes.put(button, 0);
        }
        defaultKeyCodes.put(GameButton.LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
        defaultKeyCodes.put(GameButton.RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        defaultKeyCodes.put(GameButton.UP, KeyEvent.KEYCODE_DPAD_UP);
        defaultKeyCodes.put(GameButton.DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        // The game's A and B are crossed with the gamepad's BUTTON_B and BUTTON_A codes, and X and
        // Y are crossed the same way.
        defaultKeyCodes.put(GameButton.A, KeyEvent.KEYCODE_BUTTON_B);
        defaultKeyCodes.put(GameButton.B, KeyEvent.KEYCODE_BUTTON_A);
        defaultKeyCodes.put(GameButton.X, KeyEvent.KEYCODE_BUTTON_Y);
        defaultKeyCodes.put(GameButton.Y, KeyEvent.KEYCODE_BUTTON_X);
        defaultKeyCodes.put(GameButton.LEFT_TRIGGER, KeyEvent.KEYCODE_BUTTON_L1);
        defaultKeyCodes.put(GameButton.RIGHT_TRIGGER, KeyEvent.KEYCODE_BUTTON_R1);
        defaultKeyCodes.put(GameButton.SELECT, KeyEvent.KEYCODE_BUTTON_SELECT);
        defaultKeyCodes.put(GameButton.START, KeyEvent.KEYCODE_BUTTON_START);
        defaultKeyCodes.put(GameButton.QUICK_SAVE, 0);
        defaultKeyCodes.put(GameButton.QUICK_LOAD, 0);
        defaultKeyCodes.put(GameButton.MENU, 0);
        defaultKeyCodes.put(GameButton.EXIT, 0);
        defaultKeyCodes.put(GameButton.CHAT, 0);
    }

    public static float getVolume() {
        return volume;
    }

    /**
     * Returns null when no rectangle has been stored for that button in the chosen orientation.
     */
    public static Rect getButtonRect(GameButton button, boolean isPortrait) {
        TreeMap<GameButton, Rect> rectMap = isPortrait ? portRects : landscapeRects;
        return rectMap.get(button);
    }

    /**
     * Returns null when no button is bound to keyCode, because bindKeyCode drops empty sets.
     * Otherwise it returns the live internal set, not a copy. A lookup for 0 yields every unbound
     * button.
     */
    public static Iterable<GameButton> getButtonsForKeyCode(int keyCode) {
        return buttonsByKeyCode.get(keyCode);
    }

    /**
     * Built from the constant's name(), so renaming a GameButton constant leaves its stored
     * binding under a key that is never read again.
     */
    private static String buttonPrefKey(GameButton btn) {
        return "com.quavator.networksnes.SETTINGS_BUTTON_" + btn.name();
    }

    public enum FilterMode {
        NONE,
        HQ2X,
        HQ4X,
        _2XBR,
        _4XBR,
        XBR_LV2_FAST_2X,
        XBR_LV2_FAST_4X,
        XBR_LV2_2X,
        XBR_LV2_4X,
        SCANLINE,
        CRT_HYLLIAN,
        CRT_CGWG_FAST;

        /**
         * Gives display labels only. Persistence uses name(), so these labels can change without
         * breaking stored settings. Constants without a case, such as SCANLINE, fall through to
         * the lower-cased name, for example "scanline".
         */
        @Override
        public String toString() {
            switch (this) {
                case _2XBR:
                    return "2xbr";

                case _4XBR:
                    return "4xbr";

                case XBR_LV2_FAST_2X:
                    return "2xbr lv2 fast";

                case XBR_LV2_FAST_4X:
                    return "4xbr lv2 fast";

                case XBR_LV2_2X:
                    return "2xbr lv2";

                case XBR_LV2_4X:
                    return "4xbr lv2";

                case CRT_HYLLIAN:
                    return "crt hyllian";

                case CRT_CGWG_FAST:
                    return "crt cgwg fast";

                default:
                    return name().toLowerCase();
            }
        }
    }

    public enum AspectRatio {
        _4_3,
        _1_1,
        _3_2,
        _16_9,
        FULL,
        _5_4,
        _6_5,
        _7_6,
        _8_7,
        _9_8,
        _10_9;

        @Override
        public String toString() {
            switch (this) {
                case _1_1:
                    return "1:1";

                case _3_2:
                    return "3:2";

                case _4_3:
                    return "4:3";

                case _16_9:
                    return "16:9";

                case FULL:
                    return "full screen";

                case _5_4:
                    return "5:4";

                case _6_5:
                    return "6:5";

                case _7_6:
                    return "7:6";

                case _8_7:
                    return "8:7";

                case _9_8:
                    return "9:8";

                case _10_9:
                    return "10:9";

                default:
                    return name().toLowerCase();
            }
        }
    }

    public enum Orientation {
        AUTO,
        LANDSCAPE,
        PORTRAIT;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    /**
     * Declaration order sets the iteration order of every TreeMap keyed by this enum. name() is
     * what gets stored in preference keys and rectangle JSON, so renaming a constant loses its
     * saved data.
     */
    public enum GameButton {
        A,
        B,
        X,
        Y,
        START,
        SELECT,
        LEFT_TRIGGER,
        RIGHT_TRIGGER,
        LEFT,
        RIGHT,
        UP,
        DOWN,
        QUICK_SAVE,
        QUICK_LOAD,
        MENU,
        EXIT,
        CHAT;

        @Override
        public String toString() {
            switch (this) {
                case LEFT_TRIGGER:
                    return "L";

                case RIGHT_TRIGGER:
                    return "R";

                case QUICK_SAVE:
                    return "Quick Save";

                case QUICK_LOAD:
                    return "Quick Load";

                case MENU:
                    return "Menu";

                case EXIT:
                    return "Exit";

                case CHAT:
                    return "Chat";

                default:
                    return this.name();
            }
        }
    }

    public enum RemoteControlMode {
        NO_REMOTE_CONTROL,
        ENABLE_LAN_REMOTE_CONTROL,
        ENABLE_WIFI_DIRECT_REMOTE_CONTROL,
        CONNECT_LAN_REMOTE_CONTROL,
        ENABLE_INTERNET_REMOTE_CONTROL_FB,
        ENABLE_INTERNET_REMOTE_CONTROL_GOOGLE,
        ENABLE_INTERNET_REMOTE_CONTROL_PUBLIC,
        JOIN_INTERNET_REMOTE_CONTROL_FB,
        JOIN_INTERNET_REMOTE_CONTROL_GOOGLE,
        JOIN_INTERNET_REMOTE_CONTROL_PUBLIC,
        QUICKJOIN_INTERNET_REMOTE_CONTROL_GOOGLE;

        /**
         * True for two of the three ENABLE_INTERNET_REMOTE_CONTROL constants.
         * ENABLE_INTERNET_REMOTE_CONTROL_PUBLIC returns false.
         */
        public boolean isInternetRemoteEnabled() {
            return this == ENABLE_INTERNET_REMOTE_CONTROL_FB
                    || this == ENABLE_INTERNET_REMOTE_CONTROL_GOOGLE;
        }

        /**
         * Only the join, quick-join and LAN-connect modes return false. NO_REMOTE_CONTROL also
         * returns true, so isEnabled is what tells it apart.
         */
        public boolean isHost() {
            switch (this) {
                case QUICKJOIN_INTERNET_REMOTE_CONTROL_GOOGLE:
                case JOIN_INTERNET_REMOTE_CONTROL_FB:
                case JOIN_INTERNET_REMOTE_CONTROL_GOOGLE:
                case JOIN_INTERNET_REMOTE_CONTROL_PUBLIC:
                case CONNECT_LAN_REMOTE_CONTROL:
                    return false;

                default:
                    return true;
            }
        }

        public boolean isEnabled() {
            switch (this) {
                case NO_REMOTE_CONTROL:
                    return false;

                default:
                    return true;
            }
        }
    }

    public static void setVolume(float volume) {
        Settings.volume = volume;
    }

    /**
     * One button holds one code, but several buttons may share a code. For example, with default
     * bindings A sits in the set for KEYCODE_BUTTON_B. Rebinding A to KEYCODE_BUTTON_A removes A
     * from that set, deletes the set if it is now empty, records the new code, and adds A to the
     * KEYCODE_BUTTON_A set, which becomes {A, B}.
     */
    public static void bindKeyCode(int keyCode, GameButton button) {
        Integer oldKeyCode = keyCodes.get(button);
        if (oldKeyCode != null) {
            // keyCode is autoboxed, so this compares values. Returning early leaves both maps
            // unchanged when the binding is already in place.
            if (oldKeyCode.equals(keyCode)) {
                return;
            }

            HashSet<GameButton> buttons = buttonsByKeyCode.get(oldKeyCode);
            if (buttons != null) {
                buttons.remove(button);
                // Removing empty sets is what makes getButtonsForKeyCode return null, not an empty
                // set, for a code nobody uses.
                if (buttons.size() == 0) {
                    buttonsByKeyCode.remove(oldKeyCode);
                }
            }
        }
        keyCodes.put(button, keyCode);

        HashSet<GameButton> buttons = buttonsByKeyCode.get(keyCode);
        if (buttons == null) {
            buttons = new HashSet<>();
            buttonsByKeyCode.put(keyCode, buttons);
        }
        buttons.add(button);
    }

    public static void loadSettings(Context context) {
        // Must be called before the getters reflect stored values. It reads the same preference
        // file and keys that saveSettings writes.
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        volume = prefs.getFloat("com.quavator.networksnes.SETTINGS_VOL", 1.0f);
        vibrationEnabled = prefs.getBoolean("com.quavator.networksnes.SETTINGS_VIBRATION_KEY", true);
        voiceEnabled = prefs.getBoolean("com.quavator.networksnes.SETTINGS_VOICE_ENABLE", true);
        uiControlsEnabled = prefs.getBoolean("com.quavator.networksnes.SETTINGS_UI_CONTROLS_ENABLE", true);
        skipAutoSearch = prefs.getBoolean("com.quavator.networksnes.SETTINGS_SKIP_AUTO_SEARCH_DURING_RESUME", false);
        hwEncoderEnabled = prefs.getBoolean("com.quavator.networksnes.SETTINGS_HW_ENCODER_NEW", false);
        uiOpacity = prefs.getFloat("com.quavator.networksnes.SETTINGS_UI_CONTROLS_OPACITY", 1.0f);
        linearSample = prefs.getBoolean("com.quavator.networksnes.SETTINGS_DISPLAY_LINEAR_SAMPLE", false);

        // valueOf throws IllegalArgumentException for a stored name that matches no constant. The
        // catch then resets the filter to NONE.
        try {
            String filterString = prefs.getString("com.quavator.networksnes.SETTINGS_DISPLAY_FILTER_MODE", FilterMode.NONE.name());
            filterMode = FilterMode.valueOf(filterString);
        } catch (Exception e) {
            e.printStackTrace();
            filterMode = FilterMode.NONE;
        }

        try {
            // An absent entry gives LANDSCAPE through the getString default. A stored name that
            // fails to parse goes to the catch and gives AUTO.
            String orientationString = prefs.getString("com.quavator.networksnes.SETTINGS_ORIENTATION", Orientation.LANDSCAPE.name());
            orientation = Enum.valueOf(Orientation.class, orientationString);
        } catch (Exception e) {
            e.printStackTrace();
            orientation = Orientation.AUTO;
        }

        try {
            String aspectRatioString = prefs.getString("com.quavator.networksnes.SETTINGS_DISPLAY_ASPECT_RATIO", AspectRatio._8_7.name());
            aspectRatio = AspectRatio.valueOf(aspectRatioString);
        } catch (Exception e) {
            e.printStackTrace();
            aspectRatio = AspectRatio._8_7;
        }

        // Binds every button, using its stored code when one exists and its default otherwise.
        // bindKeyCode moves buttons between sets, so calling this again keeps both maps
        // consistent.
        for (Map.Entry<GameButton, Integer> entry : defaultKeyCodes.entrySet()) {
            loadKeyCode(prefs, entry.getKey(), entry.getValue());
        }
        // loadRects adds to the existing maps without clearing them, so rectangles already in
        // memory stay unless the stored JSON replaces them.
        loadRects(prefs, "com.quavator.networksnes.SETTINGS_UI_BTN_PORT_RECTS", portRects);
        loadRects(prefs, "com.quavator.networksnes.SETTINGS_UI_BTN_LANDSCAPE_RECTS", landscapeRects);
    }

    /**
     * Each entry becomes an array in the order left, right, top, bottom, which loadRects reads
     * back by the same indexes. For example, a Rect with left 10, top 20, right 110 and bottom 80
     * under button A is written as "A":[10,110,20,80].
     */
    private static void saveRects(SharedPreferences.Editor editor, String key, TreeMap<GameButton, Rect> map) {
        JSONObject json = new JSONObject();
        Iterable<Map.Entry<GameButton, Rect>> entries = map.entrySet();
        if (entries != null) {
            for (Map.Entry<GameButton, Rect> entry : entries) {
                JSONArray ja = new JSONArray();
                GameButton btn = entry.getKey();
                Rect rect = entry.getValue();
                ja.put(rect.left).put(rect.right).put(rect.top).put(rect.bottom);
                try {
                    json.put(btn.name(), ja);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // An empty map is written as "{}", which loadRects reads as no rectangles.
        editor.putString(key, json.toString());
    }

    private static void loadKeyCode(SharedPreferences prefs, GameButton button, int defaultKeyCode) {
        bindKeyCode(prefs.getInt(buttonPrefKey(button), defaultKeyCode), button);
    }

    /**
     * The "{}" default makes a missing key load nothing. Any failure, such as bad JSON, an unknown
     * button name or an array shorter than four, jumps to the catch and skips the remaining
     * entries. Entries already put into the map stay there.
     */
    private static void loadRects(SharedPreferences prefs, String key, TreeMap<GameButton, Rect> map) {
        String defaultValue = "{}";
        String json = prefs.getString(key, defaultValue);
        try {
            JSONObject jo = new JSONObject(json);
            Iterator<String> keys = jo.keys();
            while (keys != null && keys.hasNext()) {
                String name = keys.next();
                // Throws IllegalArgumentException for names that no longer match a GameButton
                // constant.
                GameButton button = GameButton.valueOf(name);
                JSONArray ja = jo.getJSONArray(name);
                Rect rect = new Rect();
                // These indexes follow the left, right, top, bottom order written by saveRects,
                // not the left, top, right, bottom order of Rect's constructor.
                rect.left = ja.getInt(0);
                rect.right = ja.getInt(1);
                rect.top = ja.getInt(2);
                rect.bottom = ja.getInt(3);
                map.put(button, rect);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the caller's Rect object itself, so later changes to that object also change the
     * stored rectangle. The change stays in memory until saveSettings runs.
     */
    public static void setButtonRect(GameButton button, Rect rect, boolean isPortrait) {
        TreeMap<GameButton, Rect> rectMap = isPortrait ? portRects : landscapeRects;
        rectMap.put(button, rect);
    }

    public static void setAspectRatio(AspectRatio ratio) {
        aspectRatio = ratio;
    }

    public static void setFilterMode(FilterMode mode) {
        filterMode = mode;
    }

    public static void setOrientation(Orientation orientation) {
        Settings.orientation = orientation;
    }

    public static void setReady(boolean ready) {
        Settings.ready = ready;
    }

    public static AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public static void setUiOpacity(float opacity) {
        uiOpacity = opacity;
    }

    /**
     * apply commits asynchronously and reports no failure. The ready flag is not saved.
     */
    public static void saveSettings(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putFloat("com.quavator.networksnes.SETTINGS_VOL", volume);
        editor.putBoolean("com.quavator.networksnes.SETTINGS_VIBRATION_KEY", vibrationEnabled);
        editor.putBoolean("com.quavator.networksnes.SETTINGS_VOICE_ENABLE", voiceEnabled);
        editor.putBoolean("com.quavator.networksnes.SETTINGS_UI_CONTROLS_ENABLE", uiControlsEnabled);
        editor.putString("com.quavator.networksnes.SETTINGS_ORIENTATION", orientation.name());
        editor.putBoolean("com.quavator.networksnes.SETTINGS_SKIP_AUTO_SEARCH_DURING_RESUME", skipAutoSearch);
        editor.putString("com.quavator.networksnes.SETTINGS_DISPLAY_FILTER_MODE", filterMode.name());
        editor.putBoolean("com.quavator.networksnes.SETTINGS_HW_ENCODER_NEW", hwEncoderEnabled);
        editor.putFloat("com.quavator.networksnes.SETTINGS_UI_CONTROLS_OPACITY", uiOpacity);
        editor.putBoolean("com.quavator.networksnes.SETTINGS_DISPLAY_LINEAR_SAMPLE", linearSample);
        editor.putString("com.quavator.networksnes.SETTINGS_DISPLAY_ASPECT_RATIO", aspectRatio.name());
        // Writes only buttons that have been bound at least once. After loadSettings or
        // applyDefaultKeyCodes, that is every button.
        Iterable<Map.Entry<GameButton, Integer>> entries = getKeyCodeEntries();
        if (entries != null) {
            for (Map.Entry<GameButton, Integer> entry : entries) {
                editor.putInt(buttonPrefKey(entry.getKey()), entry.getValue());
            }
        }
        saveRects(editor, "com.quavator.networksnes.SETTINGS_UI_BTN_PORT_RECTS", portRects);
        saveRects(editor, "com.quavator.networksnes.SETTINGS_UI_BTN_LANDSCAPE_RECTS", landscapeRects);
        editor.apply();
    }

    public static void setSkipAutoSearch(boolean skip) {
        skipAutoSearch = skip;
    }

    public static FilterMode getFilterMode() {
        return filterMode;
    }

    public static void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
    }

    /**
     * Returns a live view of the map, so bindKeyCode calls made while it is being iterated change
     * what the iterator sees.
     */
    public static Iterable<Map.Entry<GameButton, Integer>> getKeyCodeEntries() {
        return keyCodes.entrySet();
    }

    public static void setHwEncoderEnabled(boolean enabled) {
        hwEncoderEnabled = enabled;
    }

    public static Orientation getOrientation() {
        return orientation;
    }

    public static void setUiControlsEnabled(boolean enabled) {
        uiControlsEnabled = enabled;
    }

    public static float getUiOpacity() {
        return uiOpacity;
    }

    public static void setLinearSample(boolean sample) {
        linearSample = sample;
    }

    public static void setVoiceEnabled(boolean voiceEnabled) {
        Settings.voiceEnabled = voiceEnabled;
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * Counts only the buttons that have a rectangle in that orientation, not every GameButton.
     */
    public static int getButtonRectCount(boolean isPortrait) {
        TreeMap<GameButton, Rect> rectMap = isPortrait ? portRects : landscapeRects;
        return rectMap.size();
    }

    /**
     * Inverse of the stored skip flag, which defaults to false, so auto search is on unless it has
     * been turned off.
     */
    public static boolean isAutoSearchEnabled() {
        return !skipAutoSearch;
    }

    /**
     * Clears memory only. The stored JSON keeps the old rectangles until saveSettings overwrites
     * them.
     */
    public static void clearButtonRects(boolean isPortrait) {
        TreeMap<GameButton, Rect> rectMap = isPortrait ? portRects : landscapeRects;
        rectMap.clear();
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public static boolean isVoiceChatEnabled() {
        return voiceEnabled;
    }

    public static boolean isHwEncoderEnabled() {
        return hwEncoderEnabled;
    }

    public static boolean isUiControlsEnabled() {
        return uiControlsEnabled;
    }

    public static boolean isLinearSample() {
        return linearSample;
    }

    public static final byte[] headerBytes = {
            0x48, 0x51, 0x4E, 0x45, 0x54,
    };

    /**
     * Rebinds every button to its default through bindKeyCode, so both maps stay consistent.
     * Stored preferences keep the old bindings until saveSettings runs.
     */
    public static void applyDefaultKeyCodes() {
        for (Map.Entry<GameButton, Integer> entry : defaultKeyCodes.entrySet()) {
            bindKeyCode(entry.getValue(), entry.getKey());
        }
    }
}
