/*
 * Points the engine's log file at a temporary path from JavaScript, then logs through both
 * JavaScript and the native Logger and reads the file back line by line.
 */
package com.calvitec.logging;

import static org.junit.Assert.assertEquals;

import com.calvitec.App;
import com.calvitec.log.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

  @Test
  public void javaScriptAndTheNativeLoggerWriteTheEnginesLogFile() throws Throwable {
    File log = new File(Files.createTempDirectory("logs").toFile(), "js/calvitec.log");
    new App().run("call LogManager.initializeFileLogging [\"" + log + "\"]",
        "call LogManager.sendLog [4,\"from js token=abcdefgh1234\"]");
    Logger.d("debug %s", "auth_token=abcdefgh1234");
    Logger.i("info user[password]=secret99");
    Logger.i("sign in user[password]=p@ss-w0rd!&user[login]=me");
    Logger.w("warning token=abc");
    Logger.e("error %d", 7);

    // Each line starts with a level: 4 as sent from JavaScript, then 3 to 0 for debug, info,
    // warning and error. Native secrets are masked: a token keeps its last four characters,
    // token=abc keeps none, and a password is removed up to the next ampersand.
    assertEquals(Arrays.asList("4 from js token=abcdefgh1234", "3 debug auth_token=...1234",
        "2 info user[password]=<REMOVED>",
        "2 sign in user[password]=<REMOVED>&user[login]=me", "1 warning token=...", "0 error 7"), Files.readAllLines(log.toPath()));
  }
}
