package com.calvitec;

import static org.junit.Assert.assertTrue;

import com.calvitec.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void startedAppReportsTheEnginesStateToJavaScript() throws Throwable {
    List<String> out = new ArrayList<>();
    Host host = new Host(out::add);
    host.run("call PlayerManager.enqueue [\"track-1\",\"/k/1\",\"1\",0,215000,null,null,0,false,\"t\",\"s\",\"1\",[],[]]");
    host.run("call PlayerManager.resume");
    host.run("call PlayerManager.getState");

    String state = out.get(out.size() - 1);
    assertTrue(state, state.startsWith("resolve PlayerManager.getState {\"state\":\"playing\",\"identifier\":\"track-1\""));
  }
}
