/*
 * Opens the system chooser to send plain text to another app, with title as the chooser's heading.
 */
package com.evretia.livelibrary;

import android.content.Context;
import android.content.Intent;

public class ShareUtil {
    public static void shareText(Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
