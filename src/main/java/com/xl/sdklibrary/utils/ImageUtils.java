/*
 * Loads a remote image into an ImageView through ImageLoader, after skipping destroyed activities
 * and null or empty URLs.
 */
package com.xl.sdklibrary.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.zhy.base.imageloader.ImageLoader;

public class ImageUtils {

    /**
     * 加载网络图片，以'/'开头的地址补上"http:"
     */
    public static void loadImage(Activity activity, String imageUrl, ImageView imageView) {
        if (activity.isDestroyed()) {
            return;
        }
        if(imageUrl == null){
            return;
        }
        if (imageUrl.length() <= 0) {
            return;
        }
        if (imageUrl.charAt(0) == '/') {
            ImageLoader.with(activity).load("http:" + imageUrl, imageView);
        } else {
            ImageLoader.with(activity).load(imageUrl, imageView);
        }

    }

}
