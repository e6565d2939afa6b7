// Stand-in for AppRatingDialog (not served here): a plain dialog with the icon, title and message,
// whose rate button opens the app's store page. Colours, text size and the trigger and repeat
// counts are taken but not applied: the dialog keeps the theme's readable colours and shows on
// every show().
package com.shurajcodx.appratingdialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Builder collects the icon, title, message and button label, and build() wraps an AlertDialog
 * made from them; the rate button tries a market: link for the app's own package name, and when no
 * activity handles it, opens the same package's Play Store web page instead.
 */
public class AppRatingDialog {
    private final AlertDialog dialog;

    private AppRatingDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private Drawable icon;
        private String title;
        private String message;
        private String rateButtonText = "Rate";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTriggerCount(int count) {
            return this;
        }

        public Builder setRepeatCount(int count) {
            return this;
        }

        public Builder setLayoutBackgroundColor(int colorRes) {
            return this;
        }

        public Builder setIconDrawable(boolean show, Drawable drawable) {
            icon = show ? drawable : null;
            return this;
        }

        public Builder setTitleText(String text) {
            title = text;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            return this;
        }

        public Builder setMessageText(String text) {
            message = text;
            return this;
        }

        public Builder setMessageTextColor(int colorRes) {
            return this;
        }

        public Builder setMessageTextSize(int dimenRes) {
            return this;
        }

        public Builder setRateButtonText(String text, Object font) {
            rateButtonText = text;
            return this;
        }

        public Builder setRateButtonTextColor(int colorRes) {
            return this;
        }

        public Builder setRateButtonBackground(int colorRes) {
            return this;
        }

        public AppRatingDialog build() {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setIcon(icon)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(rateButtonText, (d, which) -> openStorePage())
                    .create();
            return new AppRatingDialog(dialog);
        }

        private void openStorePage() {
            String id = context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException noStore) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
            }
        }
    }
}
