/*
 * Plain stand-in for the TalkingData analytics SDK (not served by any registry here): page events
 * are written to the log instead of being sent to the analytics service.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

    public static void onPageStart(Context context, String pageName) {
        Log.d("TCAgent", "page start: " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d("TCAgent", "page end: " + pageName);
    }
}
