package com.draranor.westernroad.Utils;

import com.bumptech.glide.request.RequestOptions;

/* The app's request options type, as Glide's annotation processor writes it for MyAppGlideModule. */
public final class GlideOptions extends RequestOptions {
}
