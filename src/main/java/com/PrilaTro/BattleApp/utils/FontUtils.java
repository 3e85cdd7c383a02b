package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The bold face used for usernames and counts; the app's regular face comes from Calligraphy.
 */
public class FontUtils {

    private static Typeface typeface;

    /**
     * Loaded once from assets/fonts/OpenSans-Bold.ttf, the face ImageUtils draws with, and shared
     * afterwards.
     */
    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/OpenSans-Bold.ttf");
        }
        return typeface;
    }
}
