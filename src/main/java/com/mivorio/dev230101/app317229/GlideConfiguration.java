package com.mivorio.dev230101.app317229;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

// Decode images with full ARGB_8888 quality
public class GlideConfiguration implements a {
    @Override
    public final void a(f_2 builder) {
        // ARGB_8888 costs four bytes per pixel, twice RGB_565's two.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
