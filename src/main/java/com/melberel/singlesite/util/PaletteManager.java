package com.melberel.singlesite.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.support.v7.graphics.Palette;

/**
 * Keeps the palettes already made, keyed by the string the caller gives (the bitmap's info), so
 * a card shown again is coloured without generating its palette once more.
 */
public class PaletteManager {

    private final LruCache<String, Palette> cache = new LruCache<>(100);

    public interface Callback {
        void onPaletteReady(Palette palette);
    }

    public void getPalette(final String key, Bitmap bitmap, final Callback callback) {
        Palette palette = cache.get(key);
        if (palette != null) {
            callback.onPaletteReady(palette);
            return;
        }
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette generated) {
                if (generated != null) {
                    cache.put(key, generated);
                }
                callback.onPaletteReady(generated);
            }
        });
    }
}
