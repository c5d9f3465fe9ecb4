package unnamed;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** MicroEmulator's default device without a window, so that tests can use Font, Image and Graphics. */
final class TestDevice {
   static synchronized void start() throws Exception {
      if (DeviceFactory.getDevice() != null) {
         return;
      }
      System.setProperty("java.awt.headless", "true");
      EmulatorContext c = new EmulatorContext() {
         final DeviceDisplay display = new J2SEDeviceDisplay(this);
         final FontManager fonts = new J2SEFontManager();
         final InputMethod input = new J2SEInputMethod();
         public DisplayComponent getDisplayComponent() { return null; }
         public InputMethod getDeviceInputMethod() { return input; }
         public DeviceDisplay getDeviceDisplay() { return display; }
         public FontManager getDeviceFontManager() { return fonts; }
         public java.io.InputStream getResourceAsStream(String n) { return getClass().getResourceAsStream(n); }
         public boolean platformRequest(String u) { return false; }
      };
      DeviceFactory.setDevice(DeviceImpl.create(c, TestDevice.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
   }
}
