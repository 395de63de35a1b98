// Part of the stand-ins in stubs/ (see README): clears the engine stand-in and the session links
// after each test, as Robolectric does for its own shadows.
package com.calvitec.host;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class HostShadows implements ShadowProvider {
  @Override
  public void reset(ClassTracker classTracker) {
    ShadowTreble.reset();
    ShadowSessionLink.resetLinks();
  }

  @Override
  public String[] getProvidedPackageNames() {
    return new String[0];
  }

  @Override
  public Collection<Map.Entry<String, String>> getShadows() {
    return Collections.emptyList();
  }
}
