/*
 * Glide module whose applyOptions sets the builder's preferred decode format to ARGB_8888, four
 * bytes per pixel with alpha, and whose registerComponents adds nothing.
 */
package com.mivorio.dev230101.app317229;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

// Decode images with full ARGB_8888 quality
public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
