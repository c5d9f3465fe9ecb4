package unnamed;

/** Sends a text report of the account (cmd 82) to the QQ server at a URL, over the session's link. */
final class ReportSender {
   final void send(String url, String content, String account, SessionHub hub) {
      if (hub.builder.sessionKey == null) {
         return;
      }
      byte[] a = ByteUtil.encodeString(account);
      byte[] c = ByteUtil.encodeString(content);
      byte[] body = new byte[4 + a.length + c.length];
      ByteUtil.writeShort(body, 0, (short) a.length);
      ByteUtil.copyIn(body, 2, a, a.length);
      ByteUtil.writeShort(body, 2 + a.length, (short) c.length);
      ByteUtil.copyIn(body, 4 + a.length, c, c.length);
      if (!url.equals(hub.address)) {
         hub.setAddress(url);
         hub.open();
      }
      hub.request(82, body, null);
   }
}
