package zenvotia.sim2gmcommerce;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import zenvotia.sim2gmcommerce.langueoutils.LocaleManager;

/**
 * Base of the app's screens: each one opens in the language LocaleManager saved.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
