package com.qq.e.comm.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.y.Q.Q.Q.o.J;
import com.y.Q.o.Q.p;
import com.y.Q.o.a;
import com.y.Q.o.g;
import com.y.Q.o.x.Q_2;

public class ImageLoaderHelper {
    public static g imageLoader;
    public static ImageLoaderHelper instance;

    // 单例创建
    public static ImageLoaderHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoaderHelper.class) {
                if (instance == null) {
                    instance = new ImageLoaderHelper(context);
                }
            }
        }
        return instance;
    }

    public ImageLoaderHelper(Context ctx) {
        a config = new a.Q_2(ctx)
                .o(4)
                .S(3)
                .o()
                .o(new com.y.Q.Q.o.Q.J())
                .W(50 * 1024 * 1024)
                .o(new J())
                .o(p.LIFO)
                .o(buildDisplayOptions())
                .o(new Q_2(ctx, 5000, 30000))
                .S()
                .W();

        g.o().o(config);
        imageLoader = g.o();
    }

    public final com.y.Q.o.J buildDisplayOptions() {
        return new com.y.Q.o.J.Q_2()
                .o(true)
                .S(true)
                .o(Bitmap.Config.RGB_565)
                .o(new BitmapFactory.Options())
                .o();
    }

    public void displayImage(ImageView dst, String site) {
        if (imageLoader != null) {
            imageLoader.o(site, dst, null, null);
        }
    }

}
