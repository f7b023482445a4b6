package com.zhy.base.imageloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 替身：代替 hongyangAndroid 的 base-imageloader 库（com.zhy.base.imageloader.ImageLoader），此处无法获得该库。
 * 只有 ImageUtils 用到的 with(Activity).load(url, imageView)：在工作线程用 HttpURLConnection 取图、
 * BitmapFactory 解码，再回到主线程设到 ImageView 上。没有缓存。
 */
public class ImageLoader {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });

    private final Activity activity;

    private ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public static ImageLoader with(Activity activity) {
        return new ImageLoader(activity);
    }

    public void load(String url, ImageView imageView) {
        // 复用的 ImageView（列表项）只接收最后一次请求的图片
        imageView.setTag(url);
        EXECUTOR.execute(() -> {
            Bitmap bitmap = fetch(url);
            if (bitmap == null || activity.isDestroyed()) {
                return;
            }
            activity.runOnUiThread(() -> {
                if (url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
