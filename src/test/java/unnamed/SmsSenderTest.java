package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

public class SmsSenderTest {
   private final BlockingQueue<String> log = new ArrayBlockingQueue<String>(10);

   // the WMA side: Connector.open("sms://...") gets a connection whose sent text messages are logged
   private Object proxy(Class<?> type, InvocationHandler h) {
      return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, h);
   }

   private void installSms(final boolean fail) {
      final String[] text = new String[2];
      final Object message = proxy(TextMessage.class, new InvocationHandler() {
         public Object invoke(Object p, Method m, Object[] a) {
            if (m.getName().equals("setAddress")) {
               text[0] = (String) a[0];
            } else if (m.getName().equals("setPayloadText")) {
               text[1] = (String) a[0];
            }
            return null;
         }
      });
      final Object conn = proxy(MessageConnection.class, new InvocationHandler() {
         public Object invoke(Object p, Method m, Object[] a) throws Exception {
            if (m.getName().equals("send")) {
               if (fail) {
                  throw new java.io.IOException("no network");
               }
               log.add(text[0] + "|" + text[1]);
            }
            return m.getName().equals("newMessage") ? message : null;
         }
      });
      ImplFactory.registerGCF("sms", proxy(ConnectorDelegate.class, new InvocationHandler() {
         public Object invoke(Object p, Method m, Object[] a) {
            log.add("open " + a[0]);
            return conn;
         }
      }));
   }

   private SmsResultListener host() {
      return new SmsResultListener() {
         public void report(int status, int id) {
            log.add("report " + status + " " + id);
         }
      };
   }

   private String next() throws InterruptedException {
      return log.poll(5, TimeUnit.SECONDS);
   }

   @Test
   public void textGoesToTheWmaConnectionAndIsReported() throws Exception {
      installSms(false);
      assertTrue(new SmsSender(host()).send("13800138000", "hello", 7));
      assertEquals("open sms://13800138000", next());
      assertEquals("sms://13800138000|hello", next());
      assertEquals("report 2 7", next());
   }

   @Test
   public void failedSendIsReported() throws Exception {
      installSms(true);
      assertTrue(new SmsSender(host()).send("10086", "x", 3));
      assertEquals("open sms://10086", next());
      assertEquals("report 1 3", next());
   }

   @Test
   public void numberWithOtherThanDigitsIsRefused() {
      installSms(false);
      assertFalse(new SmsSender(host()).send("138-0013", "x", 1));
      assertEquals(0, log.size());
   }
}
