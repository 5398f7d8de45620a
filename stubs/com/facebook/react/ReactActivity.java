// Stand-in for React Native's ReactActivity: a plain Activity. React Native's JS engine and renderer load
// Android-only native libraries and are not run here; the JS UI (component TWVGTranslator) is not in this repo.
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {

    protected String getMainComponentName() {
        return null;
    }
}
