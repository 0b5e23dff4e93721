/*
 * A RequestOptions whose apply and clone return this class, so chains and copies keep it;
 * AppRequestManager stores its default options in this form.
 */
package com.alsato.boost.common.glide;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Must call super.apply, or apply would call itself forever.
     */
    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }
}
