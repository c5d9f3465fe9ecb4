package com.tencent.kqq2006.ui;

import java.util.TimerTask;

import javax.microedition.midlet.MIDlet;

// Ends the MIDlet when AppUtils.init() has hung for two minutes.
final class StartupWatchdog extends TimerTask {
   private final MIDlet midlet;

   StartupWatchdog(MIDlet midlet) {
      this.midlet = midlet;
   }

   public final void run() {
      midlet.notifyDestroyed();
   }
}
