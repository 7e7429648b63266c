/*
 * Resolves a theme attribute to the Drawable that the context's current theme assigns to it.
 */
package com.milafen.encompassvideo.Utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class ResourceUtilities {

    private static final String LOGGER_TAG = "[DateTimeUtilities]";

    public static Drawable getDrawable(Context context, int attr) {
        // The attribute is the only entry in the array, so its value is at index 0. The TypedArray
        // is recycled after the Drawable is read, and getDrawable yields null when the attribute
        // is unset.
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        Drawable draw = ta.getDrawable(0);
        ta.recycle();
        return draw;
    }
}
