package com.melnozo.menuapp;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;
import com.melnozo.menuapp.database.DBHelper;
import com.melnozo.menuapp.utils.Utility;

import java.io.InputStream;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application {
    private static App instance;
    private RequestQueue requestQueue;
    private DBHelper dbHelper;
    private String dbUserId;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/JF_Flat_regular.otf")
                .setFontAttrId(uk.co.chrisjenx.calligraphy.R.attr.fontPath)
                .build());
        // Glide's image loads go where the setting points, like the Volley requests.
        Glide.get(this).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                final HttpUrlGlideUrlLoader loader = new HttpUrlGlideUrlLoader();
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl url, int width, int height) {
                        return loader.getResourceFetcher(new GlideUrl(serverUrl(url.toStringUrl())), width, height);
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * The address of the server every request goes to, from the system property
     * "menuapp.server" (e.g. "http://127.0.0.1:8123"). When it is set, the scheme, host and port
     * of url are replaced by it and the path and query kept; unset, url is returned as it is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("menuapp.server");
        if (url == null || server == null || server.trim().isEmpty() || !url.contains("://")) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server.trim().replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return serverUrl(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * The SQLite cache of the signed-in user (its own file per id stored by
     * Utility.addUserPrefById); opened again when another user signs in.
     */
    public synchronized DBHelper getDbHelper() {
        String userId = Utility.getUserId(this);
        if (dbHelper == null || !userId.equals(dbUserId)) {
            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = userId.isEmpty() ? new DBHelper(this) : new DBHelper(this, userId);
            dbUserId = userId;
        }
        return dbHelper;
    }
}
