// Stand-in for React Native (stubs/, see README): the real react-android needs its native bridge
// and cannot run on a JVM. Only the members this program calls, with the behaviour they rely on.
package com.facebook.react.bridge;

/**
 * Settles once: the first resolve or reject reaches JavaScript, any later one is dropped.
 */
public class PromiseImpl implements Promise {
  private Callback m_resolve;
  private Callback m_reject;

  public PromiseImpl(Callback resolve, Callback reject) {
    m_resolve = resolve;
    m_reject = reject;
  }

  @Override
  public synchronized void resolve(Object value) {
    if (m_resolve != null) {
      m_resolve.invoke(value);
    }
    m_resolve = null;
    m_reject = null;
  }

  @Override
  public synchronized void reject(String code, String message) {
    if (m_reject != null) {
      m_reject.invoke(code, message);
    }
    m_resolve = null;
    m_reject = null;
  }
}
