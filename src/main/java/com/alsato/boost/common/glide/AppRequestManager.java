package com.alsato.boost.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Request manager whose builders are AppRequestBuilder, so callers get the typed wrappers without
 * casting.
 */
public final class AppRequestManager extends RequestManager {

    @Override
    public RequestBuilder a(File file) {
        return loadFile(file);
    }

    @Override
    public RequestBuilder a(Integer resourceId) {
        return loadResource(resourceId);
    }

    @Override
    public RequestBuilder a(Object model) {
        return loadModel(model);
    }

    @Override
    public RequestBuilder a(String string) {
        return loadString(string);
    }

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Only AppRequestOptions ever reach super.a. A plain RequestOptions is copied into a new
     * AppRequestOptions first, so the original object is never stored.
     */
    @Override
    public void a(RequestOptions requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new AppRequestOptions().apply(requestOptions));
        }
    }

    /**
     * Each cast below holds only while the builder returned is an AppRequestBuilder. Otherwise it
     * throws ClassCastException at the call site.
     */
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.d();
    }

    public AppRequestBuilder<Drawable> loadString(String string) {
        return (AppRequestBuilder<Drawable>) super.a(string);
    }

    public AppRequestBuilder<Drawable> loadFile(File file) {
        return (AppRequestBuilder<Drawable>) super.a(file);
    }

    public AppRequestBuilder<Drawable> loadResource(Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.a(resourceId);
    }

    public AppRequestBuilder<Drawable> loadModel(Object model) {
        return (AppRequestBuilder<Drawable>) super.a(model);
    }

    /**
     * Builds every typed builder for this manager as an AppRequestBuilder with the given resource
     * class.
     */
    @Override
    public RequestBuilder a(Class aClass) {
        return new AppRequestBuilder(this.a, this, aClass, this.b);
    }
}
