/*
 * Builds intents for sending an email-type message and for opening a URL in an external browser.
 */
package com.sybevan.kamigami2.utils.system;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class IntentUtils {
    public static Intent newEmailIntent(String email, String subject, String body, String cc) {
        Intent rval = new Intent(Intent.ACTION_SEND);

        // Null or empty fields are left out, so an empty cc adds no EXTRA_CC; address and cc go in
        // as one-element arrays because those extras take arrays.
        if (!TextUtils.isEmpty(body)) {
            rval.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (!TextUtils.isEmpty(email)) {
            rval.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });
        }
        if (!TextUtils.isEmpty(subject)) {
            rval.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(cc)) {
            rval.putExtra(Intent.EXTRA_CC, new String[]{ cc });
        }
        rval.setType("message/rfc822");

        return rval;
    }

    public static Intent newExternalBrowserIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

}
