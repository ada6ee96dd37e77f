// Stand-in for an unknown library's initializer (com.app.lib), called once from MyApplication.onCreate.
// Nothing here needs setting up, so it does nothing.
package com.app.lib;

import android.content.Context;

public class LibInitializer {

    public static void init(Context context) {
    }
}
