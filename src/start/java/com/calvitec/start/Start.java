// The start (see README): runs the app under Robolectric and plays a script, one line a step.
package com.calvitec.start;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

public class Start {
  public static void main(String[] args) {
    // The script path travels through a system property, because JUnitCore creates and runs Play
    // itself and passes no arguments.
    System.setProperty("calvitec.script", args[0]);
    // Play runs under the Robolectric runner, so the app gets a simulated Android environment.
    Result result = new JUnitCore().run(Play.class);
    for (Failure failure : result.getFailures()) {
      System.out.println("failed " + failure.getTrace());
    }
    // Exits 0 only when the script ran without failures, otherwise 1.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @RunWith(RobolectricTestRunner.class)
  public static class Play {
    @Test
    public void play() throws Throwable {
      Host host = new Host(System.out::println);
      // Lines run in order; the first line that throws ends the script, and its trace is printed
      // as a failure.
      for (String line : Files.readAllLines(Paths.get(System.getProperty("calvitec.script")))) {
        host.run(line);
      }
    }
  }
}
