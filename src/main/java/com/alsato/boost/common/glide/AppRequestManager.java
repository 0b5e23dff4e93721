/*
 * A Glide request manager that hands out AppRequestBuilder. Builders come from as(Class), and
 * Glide's asBitmap and load methods reach it through the base class, which is why the casts in
 * this class hold. Default options are kept as AppRequestOptions.
 */
package com.alsato.boost.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public final class AppRequestManager extends RequestManager {

    @Override
    public AppRequestBuilder<Drawable> load(File file) {
        // Each load override forwards to a named method that calls super.load; those methods must
        // not call this.load, or the pair would recurse.
        return loadFile(file);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Object model) {
        return loadObject(model);
    }

    @Override
    public AppRequestBuilder<Drawable> load(String string) {
        return loadString(string);
    }

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Only AppRequestOptions ever reach super.setRequestOptions. A plain RequestOptions is copied into a new
     * AppRequestOptions first, so the original object is never stored.
     */
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // apply copies the options set in requestOptions onto the new AppRequestOptions, e.g.
            // a plain RequestOptions with centerCrop becomes an AppRequestOptions with centerCrop.
            super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
        }
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        // super.asBitmap builds through as(Bitmap.class), so the result is an AppRequestBuilder.
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    public AppRequestBuilder<Drawable> loadString(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

    public AppRequestBuilder<Drawable> loadFile(File file) {
        return (AppRequestBuilder<Drawable>) super.load(file);
    }

    public AppRequestBuilder<Drawable> loadResourceId(Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }

    public AppRequestBuilder<Drawable> loadObject(Object model) {
        return (AppRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> aClass) {
        // Replaces Glide's own builder creation; the package-private constructor is reachable here
        // because both classes share a package.
        return new AppRequestBuilder<>(this.glide, this, aClass, this.context);
    }
}
