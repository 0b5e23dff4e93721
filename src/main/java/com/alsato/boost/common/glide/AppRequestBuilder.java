package com.alsato.boost.common.glide;

import android.content.Context;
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

/**
 * Typed overrides that return AppRequestBuilder, so chained calls keep this type. Each cast throws
 * ClassCastException if the superclass ever returns a builder of another class.
 */
public final class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Each inherited short-named override forwards to a named wrapper. Each wrapper must call
     * super, not this, or the pair would recurse forever.
     */
    @Override
    public BaseRequestOptions a(int placeholderId) {
        return setPlaceholder(placeholderId);
    }

    @Override
    public BaseRequestOptions a(Drawable drawable) {
        return loadDrawable(drawable);
    }

    @Override
    public BaseRequestOptions a(Priority priority) {
        return loadUri(priority);
    }

    /**
     * Both a(BaseRequestOptions) and b(BaseRequestOptions) end in super.a through applyOptions.
     */
    @Override
    public RequestBuilder a(BaseRequestOptions requestOptions) {
        return applyOptions(requestOptions);
    }

    @Override
    public RequestBuilder a(RequestListener requestListener) {
        return addListener(requestListener);
    }

    @Override
    public RequestBuilder a(Object model) {
        return loadModel(model);
    }

    @Override
    public BaseRequestOptions b(BaseRequestOptions requestOptions) {
        return applyOptions(requestOptions);
    }

    /**
     * Package-private, so only code in this package, such as AppRequestManager.a(Class), builds
     * these directly.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The parameter is a Priority despite the method name. It is passed unchanged to
     * super.a(Priority).
     */
    public AppRequestBuilder<TranscodeType> loadUri(Priority uri) {
        return (AppRequestBuilder<TranscodeType>) super.a(uri);
    }

    public AppRequestBuilder<TranscodeType> loadDrawable(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.a(drawable);
    }

    public AppRequestBuilder<TranscodeType> setPlaceholder(int placeholderId) {
        return (AppRequestBuilder<TranscodeType>) super.a(placeholderId);
    }

    public AppRequestBuilder<TranscodeType> noAnimation() {
        return (AppRequestBuilder<TranscodeType>) super.d();
    }

    public AppRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    /**
     * The listener is typed to TranscodeType, so it must match the resource class this builder was
     * created for.
     */
    public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    /**
     * Any model type is accepted here. Whether a loader handles it is decided by Glide's registry
     * when the request runs.
     */
    public AppRequestBuilder<TranscodeType> loadModel(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.a(model);
    }

    @Override
    public RequestBuilder a() {
        return (AppRequestBuilder<TranscodeType>) super.a();
    }

    @Override
    public RequestBuilder a(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @Override
    public RequestBuilder a(File file) {
        return (AppRequestBuilder<TranscodeType>) super.a(file);
    }

    @Override
    public RequestBuilder a(String string) {
        return (AppRequestBuilder<TranscodeType>) super.a(string);
    }

    @Override
    public RequestBuilder b(RequestListener transferListener) {
        return (AppRequestBuilder<TranscodeType>) super.b(transferListener);
    }

    @Override
    public BaseRequestOptions a(Transformation transformation) {
        return (AppRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    public BaseRequestOptions f() {
        return (AppRequestBuilder<TranscodeType>) super.f();
    }

    @Override
    public BaseRequestOptions e() {
        return (AppRequestBuilder<TranscodeType>) super.e();
    }

    @Override
    public BaseRequestOptions d() {
        return (AppRequestBuilder<TranscodeType>) super.d();
    }

    @Override
    public BaseRequestOptions c() {
        return (AppRequestBuilder<TranscodeType>) super.c();
    }

    @Override
    public BaseRequestOptions a(DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @Override
    public BaseRequestOptions a(Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.a(resourceClass);
    }

    @Override
    public <T> BaseRequestOptions a(Option<T> option, T value) {
        return (AppRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @Override
    public BaseRequestOptions b() {
        return (AppRequestBuilder<TranscodeType>) super.a();
    }

    @Override
    public BaseRequestOptions a(Key signature) {
        return (AppRequestBuilder<TranscodeType>) super.a(signature);
    }

    @Override
    public BaseRequestOptions a(int overrideWidth, int overrideHeight) {
        return (AppRequestBuilder<TranscodeType>) super.a(overrideWidth, overrideHeight);
    }

    @Override
    public BaseRequestOptions b(boolean onlyRetrieveFromCache) {
        return (AppRequestBuilder<TranscodeType>) super.b(onlyRetrieveFromCache);
    }

    @Override
    public BaseRequestOptions a(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
    }

    @Override
    public BaseRequestOptions a(boolean sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    @Override
    public BaseRequestOptions a(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (AppRequestBuilder<TranscodeType>) super.a();
    }
}
