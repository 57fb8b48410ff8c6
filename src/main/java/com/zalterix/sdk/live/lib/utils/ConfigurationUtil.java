/*
 * Reads the current resource configuration from a Context to answer orientation queries.
 */
package com.zalterix.sdk.live.lib.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ConfigurationUtil {

    public static Configuration getConfiguration(Context context) {
        return context.getResources().getConfiguration();
    }

    public static boolean isPortrait(Context context) {
        Configuration configuration = getConfiguration(context);
        // Landscape and undefined orientations both give false.
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }
    
}
