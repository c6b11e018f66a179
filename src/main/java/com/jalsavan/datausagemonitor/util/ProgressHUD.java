/*
 * Provides a centered, lightly dimmed loading dialog built from the progress_hud layout, with an
 * animated spinner image and an optional message line. The static show method constructs,
 * configures and displays the dialog in one call. setMessage can change the text later, and
 * onWindowFocusChanged starts the spinner animation once the window exists.
 */
package com.jalsavan.datausagemonitor.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsavan.datausagemonitor.R;

public class ProgressHUD extends Dialog {
    public ProgressHUD(Context context) {
        super(context);
    }

    public ProgressHUD(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // AnimationDrawable.start has no visible effect before the window is attached, so the
        // animation is started on focus change; this runs on every focus change.
        ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }

    /**
     * Null or empty messages are ignored, leaving the current text and visibility unchanged, so
     * this method cannot hide the message shown by show.
     */
    public void setMessage(CharSequence message) {
        if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable) {
        ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_hud);

        // With no text, the message view is removed from the layout so the spinner appears alone.
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) dialog.findViewById(R.id.message);
            txt.setText(message);
        }
        dialog.setCancelable(cancelable);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The gravity change takes effect through the setAttributes call below, together with the
        // dim amount.
        wlp.gravity = Gravity.CENTER;

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A dim of 0.2 lets most of the screen behind the dialog show through.
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        return dialog;
    }
}
