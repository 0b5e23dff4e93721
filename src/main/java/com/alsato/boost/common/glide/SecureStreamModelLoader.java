/*
 * Feeds Glide a stream from FavIconCache for each SecureStreamModel path. Glide gets the loader
 * from the nested factory, and the loader pairs each model with a fetcher. The fetcher opens the
 * stream and passes it to the callback, keeping it so cleanup can close it after decoding.
 */
package com.alsato.boost.common.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.alsato.boost.common.glide.SecureStreamModelLoader.SecureStreamModel;
import com.alsato.boost.securebrowser.core.FavIconCache;
import com.welvelix.common.util.IoUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;

public final class SecureStreamModelLoader implements ModelLoader<SecureStreamModel, InputStream> {

    /**
     * Private, so instances come only from the nested factory.
     */
    private SecureStreamModelLoader() {
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(SecureStreamModel model, int width, int height, Options options) {
        // The model is the cache key, since SecureStreamModel extends Key.
        return new ModelLoader.LoadData<>(model, new SecureStreamFetcher(model));
    }

    @Override
    public boolean handles(SecureStreamModel model) {
        return true;
    }

    static final class SecureStreamFetcher implements DataFetcher<InputStream> {

        private String path;
        private InputStream stream;

        private SecureStreamFetcher(SecureStreamModel securePackageStreamWrapper) {
            // The path is read once, when Glide builds the load data.
            path = securePackageStreamWrapper.getPath();
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
            try {
                stream = FavIconCache.openFavIconStream(path);
                callback.onDataReady(stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            IoUtils.closeQuietly(stream);
        }

        @Override
        public void cancel() {

        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the data came from the device, not a remote source.
            return DataSource.LOCAL;
        }
    }

    public static final class SecureStreamLoaderFactory implements ModelLoaderFactory<SecureStreamModel, InputStream> {

        @Override
        public ModelLoader<SecureStreamModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new SecureStreamModelLoader();
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Besides the path, implementations supply Key's equality and disk key, which decide cache
     * hits.
     */
    public interface SecureStreamModel extends Key {

        String getPath();
    }
}
