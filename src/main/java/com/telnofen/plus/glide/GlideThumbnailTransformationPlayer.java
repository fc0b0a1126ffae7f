package com.telnofen.plus.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Cuts the seek preview for a position out of a video's sprite sheet.
 *
 * Sprite sheet layout: tiles of TILE_WIDTH x TILE_HEIGHT pixels (64x36), one tile for every
 * INTERVAL_MS (5 s) of the video from 0, placed left to right and then row by row; the number of
 * columns is the sheet width divided by the tile width. For example, 32 s on a 448 px wide sheet
 * (7 columns) is tile 6, the last one of the first row. A position past the last tile shows the
 * last tile; a sheet smaller than one tile is shown whole.
 */
public class GlideThumbnailTransformationPlayer extends BitmapTransformation {

    private static final String ID = "com.telnofen.plus.glide.GlideThumbnailTransformationPlayer";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    public static final int TILE_WIDTH = 64;
    public static final int TILE_HEIGHT = 36;
    public static final int INTERVAL_MS = 5000;

    private final int index;

    public GlideThumbnailTransformationPlayer(int positionMs) {
        index = Math.max(positionMs, 0) / INTERVAL_MS;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int columns = toTransform.getWidth() / TILE_WIDTH;
        int rows = toTransform.getHeight() / TILE_HEIGHT;
        if (columns == 0 || rows == 0) {
            return toTransform;
        }
        int tile = Math.min(index, columns * rows - 1);
        int x = (tile % columns) * TILE_WIDTH;
        int y = (tile / columns) * TILE_HEIGHT;
        return Bitmap.createBitmap(toTransform, x, y, TILE_WIDTH, TILE_HEIGHT);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideThumbnailTransformationPlayer && ((GlideThumbnailTransformationPlayer) o).index == index;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + index;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putInt(index).array());
    }
}
