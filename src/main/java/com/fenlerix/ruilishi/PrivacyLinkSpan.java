/*
 * Keeps the context it was built with and starts WebViewActivity through an explicit intent.
 */
package com.fenlerix.ruilishi;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The link in the privacy dialog's text: opens the privacy page.
 */
public final class PrivacyLinkSpan extends ClickableSpan {
    public final Context context;

    public PrivacyLinkSpan(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View widget) {
        // The intent carries no extras, so the page always shows the same content.
        context.startActivity(new Intent(context, WebViewActivity.class));
    }
}
