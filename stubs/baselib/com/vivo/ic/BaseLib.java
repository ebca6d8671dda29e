// Stand-in for the outside base library that the game links beside this one: it keeps the
// application Context that the game hands to init, for code that has no Context of its own.
package com.vivo.ic;

import android.content.Context;

public class BaseLib {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
