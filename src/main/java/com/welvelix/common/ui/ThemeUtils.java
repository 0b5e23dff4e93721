package com.welvelix.common.ui;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * 处理主题中属性的一些工具类方法，以资源ID为参数，返回一个值或是一个对象。
 *
 */
public final class ThemeUtils {

    /**
     * Return a resource ID of an attribute.
     *
     * @param context      在一个指定的context中使用这个方法
     * @param attr         需要去主题中去取的属性值
     * @param defaultResId 当取不到这个属性值的情况下，返回的默认id
     * @return 这个attribute的资源id
     */
    public static int resolveAttrResourceId(Context context, int attr, int defaultResId) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        // Returns defaultResId when the theme does not define attr as a resource reference.
        final int resourceId = ta.getResourceId(0, defaultResId);
        // Recycle only after reading, because the array goes back to a shared pool.
        ta.recycle();
        return resourceId;
    }
}
