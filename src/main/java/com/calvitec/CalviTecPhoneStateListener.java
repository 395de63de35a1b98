package com.calvitec;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calvitec.engine.EngineState;
import com.obvotia.plex.treble.Treble;

public class CalviTecPhoneStateListener extends PhoneStateListener {

  /**
   * Keeps track of a call that interrupted active playback so that when
   * the call is finished we know that we have to resume playback.
   */
  private boolean m_ongoingCall;

  @Override
  public void onCallStateChanged(int state, String incomingNumber) {
    switch (state) {
      case TelephonyManager.CALL_STATE_IDLE:
        if (m_ongoingCall) {
          m_ongoingCall = false;
          Treble.play();
        }
        break;
      case TelephonyManager.CALL_STATE_OFFHOOK:
      case TelephonyManager.CALL_STATE_RINGING:
        EngineState engineState = EngineState.FromTrebleState(Treble.state());
        if (engineState == EngineState.Playing) {
          Treble.pause(false);
          m_ongoingCall = true;
        }
        break;
    }
  }
}
