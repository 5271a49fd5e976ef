/*
 * Marks the app's Glide module so Glide generates its API, keeping default options.
 */
package com.branotro.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {
}
