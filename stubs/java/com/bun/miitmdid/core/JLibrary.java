// Stand-in for the MSA OAID SDK (com.bun.miitmdid.core.JLibrary), not the real SDK: the real entry
// loads the SDK's native library; the stand-in has none, so there is nothing to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
