/*
 * Covers car browsing, where the car asks for screens and JavaScript supplies them. A request for
 * a key with no held screen emits onCarScreenRequested, JavaScript answers with sendCarScreen, and
 * the held screen then answers root and children queries. Containers become entries with flag 1
 * and playable items entries with flag 2, which are MediaBrowser's browsable and playable flags,
 * and an empty thumb becomes a null icon. An answer must match the requested key and arrive in
 * time, otherwise an error is reported.
 */
package com.calvitec.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvitec.App;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarBrowsingTest {
  /**
   * A root screen, with the empty key, holding one container that has a thumb and one playable
   * item whose thumb is empty.
   */
  private static final String ROOT_SCREEN = "call PlayerManager.sendCarScreen [{\"key\":\"\",\"items\":["
      + "{\"title\":\"Albums\",\"key\":\"/albums\",\"container\":true,\"playable\":false,\"thumb\":\"http://h/a.png\"},"
      + "{\"title\":\"Song\",\"key\":\"/songs/1\",\"container\":false,\"playable\":true,\"thumb\":\"\"}]}]";
  private App m_app;

  @Before
  public void setUp() {
    // CarScreenManager keeps a static instance, so it is cleared before each test to drop any
    // screen held by an earlier test.
    ReflectionHelpers.setStaticField(CarScreenManager.class, "m_Instance", null);
    m_app = new App();
  }

  @Test
  public void aConnectionBeforeAnyScreenAsksJavaScriptAndIsRefused() throws Throwable {
    // With no screen held, the root query asks JavaScript for the empty key and is answered with
    // null at once.
    assertEquals(Arrays.asList("event onCarScreenRequested {\"key\":\"\"}", "car root null"), m_app.run("car root"));
  }

  @Test
  public void theRootListsTheScreenJavaScriptSent() throws Throwable {
    List<String> out = m_app.run("car root", ROOT_SCREEN, "car root", "car children root");

    // The first root query, made before the screen arrives, is refused; only the query after
    // sendCarScreen yields the root id.
    assertEquals("car root root", out.get(2));
    assertEquals("car children root [{\"id\":\"\\/albums\",\"title\":\"Albums\",\"flags\":1,\"icon\":\"http:\\/\\/h\\/a.png\"},"
        + "{\"id\":\"\\/songs\\/1\",\"title\":\"Song\",\"flags\":2,\"icon\":null}]", out.get(3));
  }

  @Test
  public void aChildIsAskedForAndAnsweredWithTheNextScreen() throws Throwable {
    m_app.run(ROOT_SCREEN);
    List<String> out = m_app.run("car children /albums",
        "call PlayerManager.sendCarScreen [{\"key\":\"/albums\",\"items\":[{\"title\":\"Morning\",\"key\":\"/albums/1\",\"container\":true,\"playable\":false}]}]",
        "wait 500");

    assertEquals("event onCarScreenRequested {\"key\":\"\\/albums\"}", out.get(0));
    assertEquals("car children /albums [{\"id\":\"\\/albums\\/1\",\"title\":\"Morning\",\"flags\":1,\"icon\":null}]", out.get(1));
  }

  @Test
  public void aLateScreenForAnotherKeyIsNotTheAnswer() throws Throwable {
    m_app.run(ROOT_SCREEN);
    // The /artists screen arrives while /albums is pending and produces no output, so the 300 ms
    // wait passes with no answer; only the matching screen settles the request.
    List<String> out = m_app.run("car children /albums",
        "call PlayerManager.sendCarScreen [{\"key\":\"/artists\",\"items\":[{\"title\":\"Band\",\"key\":\"/artists/1\",\"container\":true,\"playable\":false}]}]",
        "wait 300",
        "call PlayerManager.sendCarScreen [{\"key\":\"/albums\",\"items\":[{\"title\":\"Morning\",\"key\":\"/albums/1\",\"container\":true,\"playable\":false}]}]",
        "wait 500");

    assertEquals(Arrays.asList("event onCarScreenRequested {\"key\":\"\\/albums\"}",
        "car children /albums [{\"id\":\"\\/albums\\/1\",\"title\":\"Morning\",\"flags\":1,\"icon\":null}]"), out);
  }

  @Test
  public void noScreenInTimeIsAnErrorAndAScreenWithoutItemsChangesNothing() throws Throwable {
    m_app.run(ROOT_SCREEN);
    // The screen has no items list and is ignored, so the 5600 ms wait outlasts the request and an
    // error is reported for /artists.
    List<String> out = m_app.run("car children /artists", "call PlayerManager.sendCarScreen [{\"key\":\"/artists\"}]", "wait 5600");

    assertEquals(Arrays.asList("event onCarScreenRequested {\"key\":\"\\/artists\"}", "car error /artists"), out);
  }

  @Test
  public void screensResolveTheirKeyAndSkipWhatTheyCannotUse() throws Exception {
    // No screen is built without an items list. A missing or empty key resolves to ROOT_KEY, null
    // items are skipped, and an absent thumb becomes null.
    assertNull(CarScreenHelper.CreateFrom(App.map("{\"key\":\"/a\"}")));
    assertEquals(CarScreenManager.ROOT_KEY, CarScreenHelper.CreateFrom(App.map("{\"items\":[]}")).id());
    CarScreen screen = CarScreenHelper.CreateFrom(App.map(
        "{\"key\":\"\",\"items\":[null,{\"title\":\"T\",\"key\":\"/t\",\"playable\":true,\"container\":false}]}"));
    assertEquals(CarScreenManager.ROOT_KEY, screen.id());
    assertEquals(1, screen.items().size());
    assertNull(screen.items().get(0).thumb());
    assertEquals("/x", CarScreenHelper.CreateFrom(App.map("{\"key\":\"/x\",\"items\":[]}")).id());
  }

  @Test
  public void onlyAHeldScreenWithItemsIsTheRoot() throws Exception {
    CarScreen withItems = CarScreenHelper.CreateFrom(App.map(
        "{\"items\":[{\"title\":\"T\",\"key\":\"/t\",\"playable\":true,\"container\":false}]}"));

    assertTrue(CarScreenHelper.IsRoot(withItems, CarScreenManager.ROOT_KEY));
    assertFalse(CarScreenHelper.IsRoot(withItems, "/t"));
    // A screen with no items is not the root, whatever its id, and neither is a null screen.
    assertFalse(CarScreenHelper.IsRoot(CarScreen.From("root", new ArrayList<>()), CarScreenManager.ROOT_KEY));
    assertFalse(CarScreenHelper.IsRoot(null, CarScreenManager.ROOT_KEY));
  }
}
