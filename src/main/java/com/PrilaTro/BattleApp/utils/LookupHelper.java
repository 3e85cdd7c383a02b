/*
 * Turns a filter index into either a lookup bitmap decoded from a drawable resource or a GPUImage
 * filter object. Both switches cover indexes 0 to 12. Their default label sits on case 0, so any
 * other index gets the plain lookup or the base filter. getLookupBitmap reads resources through
 * the stored application context, while the static createFilter takes it from MyApplication
 * directly.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import jp.co.cyberagent.android.gpuimage.GPUImage1990sFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageChillFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCookieFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDopeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDreamFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFamFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHomieFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHunanFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLitFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMarsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRebelFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTgodFilter;

public class LookupHelper {

    private Context context;

    /**
     * The context argument is not stored; the application context from MyApplication is kept for
     * resource access instead.
     */
    public LookupHelper(@NonNull Context context) {
        this.context = MyApplication.getAppContext();
    }

    @Nullable
    public Bitmap getLookupBitmap(int filterIndex) {
        switch (filterIndex) {
            // default falls into case 0, so an index such as -1 or 13 decodes the plain lookup
            // resource.
            default:
            case 0:
                return decodeBitmap(R.drawable.lookup);
            case 1:
                return decodeBitmap(R.drawable.lookup_lit);
            case 2:
                return decodeBitmap(R.drawable.lookup_dope);
            case 3:
                return decodeBitmap(R.drawable.lookup_tgod);
            case 4:
                return decodeBitmap(R.drawable.lookup_cookies);
            case 5:
                return decodeBitmap(R.drawable.lookup_fam);
            case 6:
                return decodeBitmap(R.drawable.lookup_homie);
            case 7:
                return decodeBitmap(R.drawable.lookup_chill);
            case 8:
                return decodeBitmap(R.drawable.lookup_1990s);
            case 9:
                return decodeBitmap(R.drawable.lookup_hunan);
            case 10:
                return decodeBitmap(R.drawable.lookup_dream);
            case 11:
                return decodeBitmap(R.drawable.lookup_mars);
            case 12:
                return decodeBitmap(R.drawable.lookup_rebel);
        }
    }

    @Nullable
    private Bitmap decodeBitmap(@DrawableRes int drawableRes) {
        // decodeResource returns null when the resource cannot be decoded, so callers must handle
        // null from either path.
        try {
            return BitmapFactory.decodeResource(context.getResources(), drawableRes);
        } catch (OutOfMemoryError e) {
            // Not enough memory to hold the bitmap; no lookup bitmap is returned.
            return null;
        }
    }

    @NonNull
    public static GPUImageFilter createFilter(int id) {
        switch (id) {
            // Unknown ids fall to case 0 and get the base GPUImageFilter, which passes colors
            // through unchanged.
            default:
            case 0:
                return new GPUImageFilter();
            case 1:
                return new GPUImageLitFilter(MyApplication.getAppContext());
            case 2:
                return new GPUImageDopeFilter(MyApplication.getAppContext());
            case 3:
                return new GPUImageTgodFilter(MyApplication.getAppContext());
            case 4:
                return new GPUImageCookieFilter(MyApplication.getAppContext());
            case 5:
                return new GPUImageFamFilter(MyApplication.getAppContext());
            case 6:
                return new GPUImageHomieFilter(MyApplication.getAppContext());
            case 7:
                return new GPUImageChillFilter(MyApplication.getAppContext());
            case 8:
                return new GPUImage1990sFilter(MyApplication.getAppContext());
            case 9:
                return new GPUImageHunanFilter(MyApplication.getAppContext());
            case 10:
                return new GPUImageDreamFilter(MyApplication.getAppContext());
            case 11:
                return new GPUImageMarsFilter(MyApplication.getAppContext());
            // Unlike cases 1 to 11, this filter is built without a context.
            case 12:
                return new GPUImageRebelFilter();
        }
    }
}
