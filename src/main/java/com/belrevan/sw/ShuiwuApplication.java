package com.belrevan.sw;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.belrevan.sw.model.Sysuser;

/**
 * Keeps the session token and the logged-in user, and sets up the image loader at start.
 */
public class ShuiwuApplication extends Application {

    String token;
    private Sysuser user;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Not getUser(): the android-all jar that the build compiles against has a hidden ContextWrapper.getUser(). */
    public Sysuser getSysuser() {
        return user;
    }

    public void setUser(Sysuser user) {
        this.user = user;
    }
}
