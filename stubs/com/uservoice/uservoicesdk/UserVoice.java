// Stand-in for the UserVoice help desk SDK (com.uservoice.uservoicesdk). There is no help desk here: "contact us"
// and the help center both open a mail the user writes in their own mail app, with the app's details (the
// config's custom fields) in the body.
package com.uservoice.uservoicesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

public class UserVoice {

    private static Config config;

    public static void init(Config config, Context context) {
        UserVoice.config = config;
    }

    public static Config getConfig() {
        return config;
    }

    public static void launchContactUs(Context context) {
        context.startActivity(createMailIntent("Contact us"));
    }

    public static void launchUserVoice(Activity activity) {
        activity.startActivity(createMailIntent("Help & info"));
    }

    private static Intent createMailIntent(String subject) {
        StringBuilder body = new StringBuilder("\n\n");
        for (Map.Entry<String, String> field : config.getCustomFields().entrySet()) {
            body.append(field.getKey()).append(": ").append(field.getValue()).append('\n');
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        return intent;
    }
}
