// Stand-in for React Native's ReactActivity (react-android): a real androidx LifecycleOwner that
// hands its lifecycle to the delegate. Back reaches the JavaScript root, which nothing here handles,
// so the default back behaviour runs.
package com.facebook.react;

import android.os.Bundle;
import androidx.core.app.ComponentActivity;

public abstract class ReactActivity extends ComponentActivity {
  private ReactActivityDelegate delegate;

  protected String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  public ReactActivityDelegate getReactActivityDelegate() {
    return delegate;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate = createReactActivityDelegate();
    delegate.onCreate();
  }

  @Override
  protected void onDestroy() {
    delegate.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    invokeDefaultOnBackPressed();
  }

  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }
}
