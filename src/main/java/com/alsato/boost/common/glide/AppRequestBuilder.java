/*
 * Narrows Glide's fluent request builder so that every chained call returns AppRequestBuilder, and
 * callers keep this type to the end of a chain. Some overrides cast super's result directly;
 * others forward to a public method with a different name that makes the super call and the cast.
 * The casts hold because Glide returns either this builder or, after autoClone, a clone of it, and
 * cloning keeps the runtime class. AppRequestManager.as creates these builders, so its load and
 * asBitmap calls hand them out.
 */
package com.alsato.boost.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public final class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Each inherited override forwards to a named wrapper. Each wrapper must call
     * super, not this, or the pair would recurse forever.
     */
    @Override
    public AppRequestBuilder<TranscodeType> placeholder(int placeholderId) {
        return setPlaceholder(placeholderId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        // Routes to loadDrawable, which only sets the placeholder shown while loading; the
        // drawable is not used as the model.
        return loadDrawable(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        // Routes to loadUri, which sets the request priority.
        return loadUri(priority);
    }

    /**
     * apply ends in super.apply through applyOptions.
     */
    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return applyOptions(requestOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        // Routes to loadModel, whose super.load stores the model; Glide later picks a ModelLoader
        // by the model's class.
        return loadModel(model);
    }

    /**
     * Package-private, so only code in this package, such as AppRequestManager.as(Class), builds
     * these directly.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        // transcodeClass fixes the resource type the request finally yields, such as Drawable or
        // Bitmap.
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The parameter is a Priority despite the method name. It is passed unchanged to
     * super.priority(Priority).
     */
    public AppRequestBuilder<TranscodeType> loadUri(Priority uri) {
        return (AppRequestBuilder<TranscodeType>) super.priority(uri);
    }

    public AppRequestBuilder<TranscodeType> loadDrawable(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    public AppRequestBuilder<TranscodeType> setPlaceholder(int placeholderId) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(placeholderId);
    }

    public AppRequestBuilder<TranscodeType> noAnimation() {
        // Has the same effect as the dontAnimate override below; both end in super.dontAnimate.
        return (AppRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    public AppRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        // addListener appends to the listeners already set, whereas listener further down replaces
        // them all.
        return (AppRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    public AppRequestBuilder<TranscodeType> loadModel(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Integer resourceId) {
        // Resource ids, files and strings go straight to super.load, unlike load(Object), which
        // goes through loadModel.
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(File file) {
        return (AppRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> transferListener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(transferListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // A single transformation replaces any set earlier, and the same holds for circleCrop,
        // fitCenter and centerCrop, so only the last of these calls in a chain takes effect.
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> circleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> fitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    public AppRequestBuilder<TranscodeType> dontAnimate() {
        return (AppRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    public AppRequestBuilder<TranscodeType> centerCrop() {
        return (AppRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public <T> AppRequestBuilder<TranscodeType> set(Option<T> option, T value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> autoClone() {
        // After autoClone, later option calls modify and return a clone rather than this builder,
        // so a shared base request stays unchanged.
        return (AppRequestBuilder<TranscodeType>) super.autoClone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> signature(Key signature) {
        return (AppRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @Override
    public AppRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
        // Requests this exact size in pixels instead of the target view's size.
        return (AppRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public AppRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // With true, a request that misses the caches fails instead of fetching from the model.
        return (AppRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Scales the target size: with 0.5, a 200x100 target loads at 100x50. Glide rejects values
        // outside 0 to 1.
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // Object cloning keeps the runtime class, so the copy is still an AppRequestBuilder and
        // the cast holds.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }
}
