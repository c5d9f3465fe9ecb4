/*
 * Stand-in for the phone's SMS centre. MicroEmulator's own sms:// connection opens nothing, so this launcher
 * registers one for "sms" and then starts MicroEmulator (org.microemu.app.Main) with its arguments. A text sent
 * through it is appended to the file named by the system property sms.log (default target/sms.log) as
 * "<address>|<text>"; nothing leaves the machine. Started by start.sh.
 */
package sms;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

public final class SmsCenter extends ConnectorAdapter {
   public static void main(String[] args) {
      ImplFactory.registerGCF("sms", new SmsCenter());
      org.microemu.app.Main.main(args);
   }

   public Connection open(String name, int mode, boolean timeouts) {
      return new Link();
   }

   static final class Text implements TextMessage {
      private String address;
      private String text;
      private final Date time = new Date();

      public String getPayloadText() {
         return text;
      }

      public void setPayloadText(String text) {
         this.text = text;
      }

      public String getAddress() {
         return address;
      }

      public void setAddress(String address) {
         this.address = address;
      }

      public Date getTimestamp() {
         return time;
      }
   }

   static final class Link implements MessageConnection {
      public Message newMessage(String type) {
         return new Text();
      }

      public Message newMessage(String type, String address) {
         Message m = new Text();
         m.setAddress(address);
         return m;
      }

      public int numberOfSegments(Message m) {
         return 1;
      }

      public Message receive() throws IOException {
         throw new IOException("this SMS centre only sends");
      }

      public void send(Message m) throws IOException {
         FileWriter log = new FileWriter(System.getProperty("sms.log", "target/sms.log"), true);
         log.write(m.getAddress() + "|" + ((TextMessage) m).getPayloadText() + "\n");
         log.close();
      }

      public void setMessageListener(MessageListener l) throws IOException {
         throw new IOException("this SMS centre only sends");
      }

      public void close() {
      }
   }
}
