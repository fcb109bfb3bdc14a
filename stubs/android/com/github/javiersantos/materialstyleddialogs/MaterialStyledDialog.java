/*
 * Stand-in for MaterialStyledDialogs (no registry serves it): its Builder hands on to material-dialogs'
 * MaterialDialog, which the styled dialogs are built on, with the icon, title, description, button and
 * callback given. The header style and the animation options are not drawn.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {

    public static class Builder {
        private final MaterialDialog.Builder builder;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setIcon(int iconRes) {
            builder.iconRes(iconRes);
            return this;
        }

        public Builder setStyle(Style style) {
            return this;
        }

        public Builder setTitle(String title) {
            builder.title(title);
            return this;
        }

        public Builder setDescription(String description) {
            builder.content(description);
            return this;
        }

        public Builder withDialogAnimation(boolean animate) {
            return this;
        }

        public Builder withDarkerOverlay(boolean darker) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        public Builder setPositiveText(int textRes) {
            builder.positiveText(textRes);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            builder.onPositive(callback);
            return this;
        }

        public MaterialDialog show() {
            return builder.show();
        }
    }
}
