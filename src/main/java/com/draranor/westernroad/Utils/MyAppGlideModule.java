/*
 * Registers an application Glide module that adds no components or options.
 */
package com.draranor.westernroad.Utils;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {
}
