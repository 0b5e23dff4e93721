package com.alsato.boost.common.glide;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * The app's Glide setup: installed apps' icons (PackageIconModel) load through the project's own
 * loader. Glide finds it
 * through com.bumptech.glide.GeneratedAppGlideModuleImpl, which also makes Glide.with() hand out
 * AppRequestManager.
 */
@GlideModule
public final class AlsaToGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.prepend(PackageIconModel.class, InputStream.class, new AppIconModelLoader.AppIconLoaderFactory());
        // SecureStreamModelLoader.SecureStreamLoaderFactory joins here with the secure browser
        // (its FavIconCache is not in the build yet).
    }

    /**
     * Every module is named here, so the manifest is not searched for old-style modules.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    /**
     * Empties Glide's disk cache; the cache must be cleared off the main thread.
     */
    public static final class ClearDiskCacheTask extends AsyncTask<Void, Void, Void> {
        private final Context context;

        public ClearDiskCacheTask(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Glide.get(context).clearDiskCache();
            return null;
        }
    }
}
