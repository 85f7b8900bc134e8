package com.zaldenia.playads.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Looks resources up by name, so the library needs no R of the app it ships in.
 */
public class Res {

    public static int layout(Context ctx, String name) {
        return get(ctx, name, "layout");
    }

    public static int id(Context ctx, String name) {
        return get(ctx, name, "id");
    }

    public static int string(Context ctx, String name) {
        return get(ctx, name, "string");
    }

    /**
     * null when the layout has no view of that name.
     */
    public static View findViewById(Activity act, String name) {
        return act.findViewById(id(act, name));
    }

    private static int get(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    private Res() {}
}
