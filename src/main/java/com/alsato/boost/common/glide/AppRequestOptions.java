package com.alsato.boost.common.glide;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Overrides return this class instead of RequestOptions, so chained calls keep the subtype.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public BaseRequestOptions b(BaseRequestOptions options) {
        return apply(options);
    }

    /**
     * Must call super.b, not b, or b and apply would call each other forever.
     */
    public AppRequestOptions apply(BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.b(options);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (AppRequestOptions) super.b();
    }
}
