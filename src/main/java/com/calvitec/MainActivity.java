package com.calvitec;

import android.content.res.Configuration;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.torvarel.ImmersiveBars;

/**
 * The React activity; draws behind transparent system bars that follow the dark mode setting.
 */
public class MainActivity extends ReactActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only the night bits of uiMode count, so both NO and UNDEFINED pass false as the dark flag.
    int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    ImmersiveBars.changeBarColors(this, nightMode == Configuration.UI_MODE_NIGHT_YES, "", "");
  }
}
