// Stand-in for the Facebook SDK's share dialog: there is no social service here, so show only logs.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareVideoContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public void show(ShareVideoContent content) {
        Log.i("ShareDialog", "video not shared: no social service");
    }
}
