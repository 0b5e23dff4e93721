/*
 * Base for browser screens whose presenter type the subclass supplies. After the shared setup in
 * super.onCreate, it colours the status bar and the recent-tasks entry with one of two colours,
 * chosen by the dark-mode preference. On devices below API 21 nothing beyond the base setup
 * happens.
 */
package com.alsato.boost.securebrowser.ui.activity;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.securebrowser.core.SecureBrowserPrefs;
import com.welvelix.common.ui.presenter.Presenter;

public abstract class BaseBrowserActivity<P extends Presenter> extends BaseActivity<P>
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStatusBarColor and ActivityManager.TaskDescription only exist from API 21, so older
        // devices keep the default look.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            int primaryDarkColor =  SecureBrowserPrefs.isDarkModeEnabled(this)?getResources().getColor(R.color.al):getResources().getColor(R.color.ak);

            Window window = getWindow();
            window.setStatusBarColor(primaryDarkColor);

            Bitmap ic_launcher = BitmapFactory.decodeResource(getResources(), R.drawable.qg);
            setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.a4i), ic_launcher, primaryDarkColor));
            // The bitmap is recycled only after the TaskDescription has been built from it; the
            // null check covers decodeResource returning null when the resource can't be decoded.
            if (ic_launcher != null && !ic_launcher.isRecycled())
            {
                ic_launcher.recycle();
            }
        }
    }
}
