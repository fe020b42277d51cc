// Stand-in for the share SDK's image attachment.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return bitmap == null ? "无图片" : "图片 " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
