package com.draranor.westernroad.Utils;

import android.content.Context;

import com.bumptech.glide.Glide;

/* The app's typed entry to Glide, as Glide's annotation processor writes it for MyAppGlideModule. */
public final class GlideApp {

    private GlideApp() {
    }

    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
