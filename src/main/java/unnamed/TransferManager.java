/*
 * Decodes incoming 101 messages about file and picture transfers, builds the byte messages the
 * transfers send, and tracks the session's transfers and attachments. dispatch checks the header,
 * lets decodePacket pick a parse method by subtype, and hands the filled packet to a waiting
 * request on the hub or to the Transfer matching its key index, sender address and direction.
 * openAttachment, answerOffer and closeAttachment act on attachments found by id or channel. tick
 * schedules request 4, and onMessage stores what its command 100 reply carries. start must run
 * before dispatch, the transfer calls or tick, since each uses the hub it stores.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

/** The file and picture transfers of the session: hands each 101 IM to its transfer, keeps their attachments and fetches the file agent's key (100). */
public class TransferManager implements FileImHandler, ReplyCallback {
   /**
    * Transfers are kept unique by the triple (kind, channel, type), which is also the lookup key
    * used by findTransfer.
    */
   private Vector transfers = new Vector();
   /**
    * Attachments are compared by equals when added and found by id, channelId, marker or direction
    * elsewhere.
    */
   public Vector attachments = new Vector();
   private SessionHub hub;
   // 16-byte type markers, all zero except for the last byte
   private static byte[] key0;
   private static byte[] key1;
   private static byte[] key2;
   private static byte[] key3;
   private TransferMonitor listener;
   /**
    * Receive and send ids start at random values from start and advance by one per call, wrapping
    * back to 0 instead of going negative.
    */
   private short nextRecvId = 0;
   private short nextSendId = 0;
   /**
    * Ticks counted since the last scheduled request 4, only while ticking is true.
    */
   private int tickCount = 0;
   /**
    * Set once a command 100 reply arrives; nothing here clears it again.
    */
   private boolean ready = false;
   private byte flag;
   /**
    * keyA and keyB stay null until the command 100 reply sets them from its extra and payload
    * fields.
    */
   private byte[] keyA = null;
   private byte[] keyB = null;
   private boolean ticking = false;

   public final void start(SessionHub hub, TransferMonitor listener) {
      this.hub = hub;
      this.listener = listener;
      Random random = new Random();
      // nextInt(32767) already gives 0..32766, so abs and the modulo leave the value unchanged and
      // both ids start in that range.
      this.nextSendId = (short)(Math.abs(random.nextInt(32767)) % 32767);
      this.nextRecvId = (short)(Math.abs(random.nextInt(32767)) % 32767);
   }

   public final void setRecvId(short id) {
      this.nextRecvId = id;
   }

   public final short nextSendIdValue() {
      // Returns the value before the increment, so the first call after start gives the random
      // seed itself.
      short current = this.nextSendId;
      ++this.nextSendId;
      // A short at 32767 becomes -32768 after the increment; this resets it to 0, so ids stay in
      // 0..32767.
      if(this.nextSendId < 0) {
         this.nextSendId = 0;
      }

      return current;
   }

   public final short nextRecvIdValue() {
      short current = this.nextRecvId;
      ++this.nextRecvId;
      if(this.nextRecvId < 0) {
         this.nextRecvId = 0;
      }

      return current;
   }

   /**
    * Only entries whose type is 0 (outgoing) or 1 (incoming) can match; any other type is skipped,
    * and an exception during the scan, such as a failing cast, yields null like a miss.
    */
   private Transfer findTransfer(int kind, long channel, int type) {
      Transfer found = null;

      try {
         for(int i = 0; i < this.transfers.size(); ++i) {
            Transfer transfer;
            if((transfer = (Transfer)this.transfers.elementAt(i)).type == 0) {
               Transfer outgoing = (OutgoingTransfer)transfer;
               if(channel == outgoing.channel && kind == outgoing.kind && type == outgoing.type) {
                  return outgoing;
               }
            } else if(transfer.type == 1) {
               Transfer incoming = (IncomingTransfer)transfer;
               if(channel == incoming.channel && kind == incoming.kind && type == incoming.type) {
                  return incoming;
               }
            }
         }

         return found;
      } catch (Exception e) {
         return found;
      }
   }

   public final void addTransfer(Transfer transfer) {
      // An empty list takes the transfer directly; otherwise it is added only if no entry has the
      // same kind, channel and type, so a second transfer with that triple is silently dropped.
      if(this.transfers.size() == 0) {
         this.transfers.addElement(transfer);
      } else {
         boolean known = false;
         for(int i = 0; i < this.transfers.size(); ++i) {
            if(transfer.kind == ((Transfer)this.transfers.elementAt(i)).kind && transfer.channel == ((Transfer)this.transfers.elementAt(i)).channel && transfer.type == ((Transfer)this.transfers.elementAt(i)).type) {
               known = true;
               break;
            }
         }

         if(!known) {
            this.transfers.addElement(transfer);
         }
      }

   }

   public final void removeTransfer(Transfer transfer) {
      // Removal is by equals, so an absent transfer is a no-op.
      if(this.transfers.indexOf(transfer) >= 0) {
         this.transfers.removeElement(transfer);
      }

   }

   public final void addAttachment(Attachment attachment) {
      // Duplicates by equals are skipped, so adding the same attachment twice keeps one entry.
      if(this.attachments.size() == 0) {
         this.attachments.addElement(attachment);
      } else if(this.attachments.indexOf(attachment) == -1) {
         this.attachments.addElement(attachment);
      }

   }

   public final void removeAttachment(int id) {
      // If no attachment has this id, findAttachment gives null and removeElement finds nothing to
      // remove.
      this.attachments.removeElement(this.findAttachment(id));
   }

   private Attachment findAttachment(int id) {
      Attachment found = null;

      // The loop does not stop at the first hit, so with duplicate ids the last matching
      // attachment is returned.
      for(int i = 0; i < this.attachments.size(); ++i) {
         if(id == ((Attachment)this.attachments.elementAt(i)).id) {
            found = (Attachment)this.attachments.elementAt(i);
         }
      }

      return found;
   }

   /**
    * Maps a transfer type 0..3 to its static 16-byte marker; any other type gives null.
    */
   public static byte[] keyForType(int type) {
      byte[] key;
      switch(type) {
      case 0:
         key = key0;
         break;
      case 1:
         key = key1;
         break;
      case 2:
         key = key2;
         break;
      case 3:
         key = key3;
         break;
      default:
         key = null;
      }

      return key;
   }

   private static boolean keysEqual(byte[] first, byte[] second) {
      boolean equal = true;

      // Compares exactly 16 bytes, so both arrays must hold at least 16, or indexing throws.
      for(int i = 0; i < 16; ++i) {
         if(first[i] != second[i]) {
            equal = false;
            break;
         }
      }

      return equal;
   }

   /**
    * Inverse of keyForType: returns 0..3 for a matching marker, -1 for none; the markers differ
    * only in their last byte, so that byte decides.
    */
   public final int keyIndex(byte[] key) {
      int index = -1;
      if(keysEqual(key, key0)) {
         index = 0;
      } else if(keysEqual(key, key1)) {
         index = 1;
      } else if(keysEqual(key, key2)) {
         index = 2;
      } else if(keysEqual(key, key3)) {
         index = 3;
      }

      return index;
   }

   // Writes the name without its 4-character extension, followed by a fixed trailer
   public static String writeFileHeader(int format, String fileName, byte[] buffer) {
      // The format chooses one trailer byte; formats other than 0, 1 and 2 fall back to the value
      // of format 0.
      int marker;
      switch(format) {
      case 0:
         marker = 65;
         break;
      case 1:
         marker = 66;
         break;
      case 2:
         marker = 68;
         break;
      default:
         marker = 65;
      }

      // The name must have at least 4 characters or substring throws; for example "cat.jpg" writes
      // the bytes of "cat" and the trailer starts at index 3.
      byte[] baseName = fileName.substring(0, fileName.length() - 4).getBytes();
      ByteUtil.copyRange(buffer, 0, baseName, 0, baseName.length);
      int pos = 0 + baseName.length;
      // The trailer is 26 bytes, so the buffer needs room for baseName.length + 26; the returned
      // name is the argument unchanged.
      buffer[pos++] = 19;
      buffer[pos++] = 76;
      buffer[pos++] = 21;
      buffer[pos++] = 50;
      buffer[pos++] = (byte)marker;
      buffer[pos++] = 65;
      buffer[pos++] = 57;
      buffer[pos++] = 57;
      buffer[pos++] = 57;
      buffer[pos++] = 57;
      buffer[pos++] = 57;
      buffer[pos++] = 57;
      buffer[pos++] = 32;
      buffer[pos++] = 0;
      buffer[pos++] = 57;
      buffer[pos++] = 0;
      buffer[pos++] = 0;
      buffer[pos++] = -1;
      buffer[pos++] = 0;
      buffer[pos++] = -122;
      buffer[pos++] = 2;
      buffer[pos++] = -53;
      buffer[pos++] = -50;
      buffer[pos++] = -52;
      buffer[pos++] = -27;
      buffer[pos] = 13;
      return fileName;
   }

   /**
    * Returns null when packet or authKey is null; otherwise the message is the 56-byte address and
    * key header, then the type byte and zero fields up to offset 69, then the title, optional text
    * and size text separated by 0x1F.
    */
   public static byte[] buildFileMessage(ImPacket packet, byte[] authKey, String text, long size) {
      if(packet != null && authKey != null) {
         // 69 bytes of fixed header and fields, plus each present section and its 0x1F separator,
         // plus the size text, which has no trailing separator.
         int total = 69;
         String title = "Send File";
         int titleLength = 0;
         int textLength = 0;
         if(title.length() > 0) {
            titleLength = title.getBytes().length;
            total += titleLength + 1;
         }

         if(text != null) {
            // The text is encoded once here to size the buffer and again when copied, so both
            // encodings must have the same length.
            textLength = ByteUtil.encodeString(text).length;
            total += textLength + 1;
         }

         // The size text is the decimal size and a unit suffix; with no text the total is 69 + 10
         // for the 9-byte title and separator + the size text's byte length.
         String sizeText = (new StringBuffer()).append(size).append(" 字节").toString();
         int sizeLength = sizeText.getBytes().length;
         byte[] message;
         ByteUtil.copyIn(message = new byte[total + sizeLength], 0, packet.toBytes(), 40);
         ByteUtil.copyIn(message, 40, authKey, 16);
         message[56] = 2;
         ByteUtil.writeInt(message, 57, 0L);
         ByteUtil.writeShort(message, 61, (short)0);
         ByteUtil.writeInt(message, 63, 0L);
         ByteUtil.writeShort(message, 67, (short)0);
         ByteUtil.copyIn(message, 69, title.getBytes(), titleLength);
         int pos = 69 + titleLength;
         message[pos++] = 31;
         if(text != null) {
            ByteUtil.copyIn(message, pos, ByteUtil.encodeString(text), textLength);
            pos += textLength;
            message[pos++] = 31;
         }

         ByteUtil.copyRange(message, pos, sizeText.getBytes(), 0, sizeLength);
         return message;
      } else {
         return null;
      }
   }

   /**
    * Same 56-byte layout as writeAddressAndKey: the first 40 bytes of the packet, then 16 key
    * bytes.
    */
   public static byte[] buildHeader(ImPacket packet, byte[] authKey) {
      if(packet != null && authKey != null) {
         byte[] header;
         ByteUtil.copyIn(header = new byte[56], 0, packet.toBytes(), 40);
         ByteUtil.copyIn(header, 40, authKey, 16);
         return header;
      } else {
         return null;
      }
   }

   /**
    * 71 bytes: the 56-byte header, type byte 1 at 56, then zero fields filling 57..70.
    */
   public final byte[] buildAcceptIm(ImPacket packet, byte[] authKey) {
      if(packet != null && authKey != null) {
         byte[] message;
         writeAddressAndKey(message = new byte[71], 0, packet, authKey);
         message[56] = 1;
         ByteUtil.writeInt(message, 57, 0L);
         ByteUtil.writeShort(message, 61, (short)0);
         ByteUtil.writeShort(message, 63, (short)0);
         ByteUtil.writeInt(message, 65, 0L);
         ByteUtil.writeShort(message, 69, (short)0);
         return message;
      } else {
         return null;
      }
   }

   /**
    * Just the 56-byte address and key header with nothing after it.
    */
   public final byte[] buildEmptyIm(ImPacket packet, byte[] authKey) {
      if(packet != null && authKey != null) {
         byte[] message;
         writeAddressAndKey(message = new byte[56], 0, packet, authKey);
         return message;
      } else {
         return null;
      }
   }

   /**
    * 96 bytes: header, type byte 2 at 56, zero fields 57..68, the reversed value at 69..72, flags
    * at 73, offset at 75, a 16-byte digest at 79 and a closing 1 at 95; the digest must hold at
    * least 16 bytes.
    */
   public final byte[] buildSignedHeader(ImPacket packet, byte[] authKey, long reversedValue, short flags, long offset, byte[] digest) {
      if(packet != null && authKey != null) {
         byte[] message;
         writeAddressAndKey(message = new byte[96], 0, packet, authKey);
         message[56] = 2;
         ByteUtil.writeInt(message, 57, 0L);
         ByteUtil.writeShort(message, 61, (short)0);
         ByteUtil.writeInt(message, 63, 0L);
         ByteUtil.writeShort(message, 67, (short)0);
         byte[] valueBytes;
         ByteUtil.writeInt(valueBytes = new byte[4], 0, reversedValue);
         // stored in reverse byte order
         message[69] = valueBytes[3];
         message[70] = valueBytes[2];
         message[71] = valueBytes[1];
         message[72] = valueBytes[0];
         ByteUtil.writeShort(message, 73, flags);
         ByteUtil.writeInt(message, 75, offset);
         ByteUtil.copyIn(message, 79, digest, 16);
         message[95] = 1;
         return message;
      } else {
         return null;
      }
   }

   /**
    * Always fills bytes 0..55 regardless of offset and returns 56, the length written.
    */
   private static int writeAddressAndKey(byte[] target, int offset, ImPacket packet, byte[] authKey) {
      ByteUtil.copyIn(target, 0, packet.toBytes(), 40);
      ByteUtil.copyIn(target, 40, authKey, 16);
      return 56;
   }

   /**
    * Fills a TransferNoticePacket: request id from body offset 34, key from 46..61 and decoded
    * content from 62 to the end; a body under 62 bytes makes the array size negative, and that
    * exception returns false.
    */
   private static boolean parseTransferNotice(ImPacket packet, byte[] data) {
      boolean parsed;
      try {
         TransferNoticePacket request;
         (request = (TransferNoticePacket)packet).imType = 0;
         request.requestId = ByteUtil.readShort(data, 34);
         if(request.authKey == null) {
            request.authKey = new byte[16];
         }

         ByteUtil.readBytes(data, 46, request.authKey, 16);
         int length;
         byte[] rest = new byte[length = data.length - 62];
         ByteUtil.readBytes(data, 62, rest, length);
         request.content = ByteUtil.decodeString(rest);
         parsed = true;
      } catch (Exception e) {
         e.printStackTrace();
         parsed = false;
      }

      return parsed;
   }

   /**
    * Accepts only bodies of at least 62 bytes whose key at 46..61 equals one of the four markers;
    * an unknown key is cleared and the offer rejected.
    */
   private boolean parseFileOffer(QqFrame header, byte[] data) {
      boolean parsed;
      try {
         FileOfferPacket packet;
         PacketBuilder.readImHeader(packet = (FileOfferPacket)header, data);
         if(62 > data.length) {
            return false;
         }

         if(packet.authKey == null) {
            packet.authKey = new byte[16];
         }

         ByteUtil.copyRange(packet.authKey, 0, data, 46, 16);
         if(!ByteUtil.sameBytes(packet.authKey, key0, 16) && !ByteUtil.sameBytes(packet.authKey, key1, 16) && !ByteUtil.sameBytes(packet.authKey, key3, 16) && !ByteUtil.sameBytes(packet.authKey, key2, 16)) {
            packet.authKey = null;
            return false;
         }

         int count = 0;
         int[] separators = new int[2];

         for(int i = 73; i < data.length; ++i) {
            // the first separator ends the title and the last one starts the size: the UTF-16 name may hold 0x1F bytes
            if(data[i] == 31) {
               separators[count == 0 ? 0 : 1] = i;
               count = count == 0 ? 1 : 2;
            }
         }

         byte[] chunk;
         int length;
         // With two separators the title between 73 and the first is read but discarded, the text
         // between them is decoded, and the size follows the last one; a text that fails to decode
         // is left unset.
         if(count == 2) {
            if((length = separators[0] - 73) > 0) {
               ByteUtil.readBytes(data, 73, chunk = new byte[length], length);
               new String(chunk);
            }

            if((length = separators[1] - separators[0] - 1) > 0) {
               ByteUtil.readBytes(data, separators[0] + 1, chunk = new byte[length], length);

               try {
                  packet.text = ByteUtil.decodeString(chunk);
               } catch (Exception e) {
               }
            }

            ByteUtil.readBytes(data, separators[1] + 1, chunk = new byte[length = data.length - separators[1] - 1], length);
            packet.value = parseLong(chunk);
         } else if(count == 1) {
            int start = 74;
            if((length = separators[0] - 73) > 0) {
               ByteUtil.readBytes(data, 73, chunk = new byte[length], length);
               start = 73 + (length + 1);
               packet.text = new String(chunk);
            }

            ByteUtil.readBytes(data, start, chunk = new byte[length = data.length - start], length);
            packet.value = parseLong(chunk);
         }

         // With no separator at or after 73, the offer still succeeds with text and value unset.
         return true;
      } catch (Exception e) {
         parsed = false;
         e.printStackTrace();
      }

      return parsed;
   }

   // Parses the leading decimal digits of the bytes, 0 if there are none
   private static long parseLong(byte[] bytes) {
      if(bytes == null) {
         return 0L;
      } else {
         long value = 0L;

         try {
            String text = new String(bytes);
            StringBuffer digits = new StringBuffer();
            char[] chars = text.toCharArray();

            for(int i = 0; i < chars.length && Character.isDigit(chars[i]); ++i) {
               digits.append(chars[i]);
            }

            if(digits.length() > 0) {
               value = (long)Integer.parseInt(digits.toString());
            }

            return value;
         } catch (Exception e) {
            value = 0L;
            e.printStackTrace();
            return value;
         }
      }
   }

   /**
    * Accept, withdraw and refuse parse the same way: the common IM header plus the 16-byte key at
    * 46, with no check against the markers.
    */
   private boolean parseFileAccept(QqFrame header, byte[] data) {
      boolean parsed;
      try {
         FileImPacket packet;
         PacketBuilder.readImHeader(packet = (FileAcceptPacket)header, data);
         if(packet.authKey == null) {
            packet.authKey = new byte[16];
         }

         ByteUtil.copyRange(packet.authKey, 0, data, 46, 16);
         parsed = true;
      } catch (Exception e) {
         parsed = false;
         e.printStackTrace();
      }

      return parsed;
   }

   private boolean parseFileWithdraw(QqFrame header, byte[] data) {
      boolean parsed;
      try {
         FileImPacket packet;
         PacketBuilder.readImHeader(packet = (FileWithdrawPacket)header, data);
         if(packet.authKey == null) {
            packet.authKey = new byte[16];
         }

         ByteUtil.copyRange(packet.authKey, 0, data, 46, 16);
         parsed = true;
      } catch (Exception e) {
         parsed = false;
         e.printStackTrace();
      }

      return parsed;
   }

   private boolean parseFileRefuse(QqFrame header, byte[] data) {
      boolean parsed;
      try {
         FileImPacket packet;
         PacketBuilder.readImHeader(packet = (FileRefusePacket)header, data);
         if(packet.authKey == null) {
            packet.authKey = new byte[16];
         }

         ByteUtil.copyRange(packet.authKey, 0, data, 46, 16);
         parsed = true;
      } catch (Exception e) {
         parsed = false;
         e.printStackTrace();
      }

      return parsed;
   }

   /**
    * Same checks as parseFileOffer, but the sections start at 77 and the text is decoded with the
    * platform charset rather than decodeString.
    */
   private boolean parseDirectFileOffer(QqFrame header, byte[] data) {
      boolean parsed;
      try {
         DirectFileOfferPacket packet;
         PacketBuilder.readImHeader(packet = (DirectFileOfferPacket)header, data);
         if(62 > data.length) {
            return false;
         }

         if(packet.authKey == null) {
            packet.authKey = new byte[16];
         }

         ByteUtil.copyRange(packet.authKey, 0, data, 46, 16);
         if(!ByteUtil.sameBytes(packet.authKey, key0, 16) && !ByteUtil.sameBytes(packet.authKey, key1, 16) && !ByteUtil.sameBytes(packet.authKey, key3, 16) && !ByteUtil.sameBytes(packet.authKey, key2, 16)) {
            packet.authKey = null;
            return false;
         }

         int pos = 77;
         int count = 0;
         // Room for three separators; a fourth 0x1F byte overflows the array, and the caught
         // exception makes the parse return false.
         int[] separators = new int[3];
         byte[] tail;
         ByteUtil.copyRange(tail = new byte[data.length - 77], 0, data, 77, data.length - 77);

         for(; pos < data.length; ++pos) {
            if(data[pos] == 31) {
               separators[count] = pos;
               ++count;
            }
         }

         byte[] chunk;
         int length;
         // Two separators give discarded title, text and size; one gives title as text and size;
         // zero or three leave text and value unset and still return true.
         if(count == 2) {
            if((length = separators[0] - 77) > 0) {
               ByteUtil.readBytes(data, 77, chunk = new byte[length], length);
               new String(chunk);
            }

            if((length = separators[1] - separators[0] - 1) > 0) {
               ByteUtil.readBytes(data, separators[0] + 1, chunk = new byte[length], length);
               packet.text = new String(chunk);
            }

            ByteUtil.readBytes(data, separators[1] + 1, chunk = new byte[length = data.length - separators[1] - 1], length);
            packet.value = parseLong(chunk);
         } else if(count == 1) {
            if((length = separators[0] - 77) > 0) {
               ByteUtil.readBytes(data, 77, chunk = new byte[length], length);
               packet.text = new String(chunk);
            }

            ByteUtil.readBytes(data, separators[0] + 1, chunk = new byte[length = data.length - separators[0] - 1], length);
            packet.value = parseLong(chunk);
         }

         return true;
      } catch (Exception e) {
         parsed = false;
         e.printStackTrace();
      }

      return parsed;
   }

   /**
    * Reads fixed fields after the key: an int at 75 into fileOffset, a short at 79 into flagByte,
    * an int at 81 into fileSize and 16 checksum bytes at 85..100.
    */
   private boolean parseFileAgent(QqFrame header, byte[] data) {
      FileAgentPacket packet = (FileAgentPacket)header;
      boolean parsed;
      try {
         PacketBuilder.readImHeader(packet, data);
         if(packet.authKey == null) {
            packet.authKey = new byte[16];
         }

         ByteUtil.copyRange(packet.authKey, 0, data, 46, 16);
         packet.fileOffset = ByteUtil.readInt(data, 75);
         packet.flagByte = ByteUtil.readShort(data, 79);
         packet.fileSize = ByteUtil.readInt(data, 81);
         if(packet.checksum == null) {
            packet.checksum = new byte[16];
         }

         ByteUtil.readBytes(data, 85, packet.checksum, 16);
         parsed = true;
      } catch (Exception e) {
         parsed = false;
         e.printStackTrace();
      }

      return parsed;
   }

   /**
    * Returns null unless the header length at offset 1 matches the array and the command at offset
    * 5 is 101; header byte 13 set to 1 turns the whole body into an error text on a plain
    * ImPacket.
    */
   private QqFrame decodePacket(byte[] header, byte[] body) {
      if(header != null && body != null && header.length >= 15) {
         boolean parsed = false;
         ImPacket packet = new ImPacket();

         try {
            int length;
            if((length = header.length) < 15) {
               return null;
            }

            if(ByteUtil.readShort(header, 1) != length) {
               return null;
            }

            if(ByteUtil.readShort(header, 5) != 101) {
               return null;
            }

            int bodyLength = body.length;
            if(header[13] == 1) {
               byte[] content = new byte[bodyLength];
               ByteUtil.readBytes(body, 0, content, bodyLength);
               packet.errorText = ByteUtil.decodeString(content);
               return packet;
            }

            packet.address = ByteUtil.readInt(body, 0);
            long first = ByteUtil.readInt(body, 8);
            long second = ByteUtil.readInt(body, 12);
            // Two zero ints at body offsets 8 and 12 mark a transfer notice, parsed before the
            // subtype at 32 is read.
            if(first == 0L && second == 0L) {
               PacketBuilder.readHeader(packet = new TransferNoticePacket(), header);
               if(parseTransferNotice(packet, body)) {
                  return packet;
               }

               return null;
            }

            // The body short at 32 chooses the packet class and parser; 0, 11 and unknown values
            // leave parsed false, so the method returns null for them.
            switch(ByteUtil.readShort(body, 32)) {
            case 0:
               break;
            case 1:
               PacketBuilder.readHeader(packet = new FileOfferPacket(), header);
               parsed = this.parseFileOffer(packet, body);
               break;
            case 3:
               PacketBuilder.readHeader(packet = new FileAcceptPacket(), header);
               parsed = this.parseFileAccept(packet, body);
               break;
            case 5:
               PacketBuilder.readHeader(packet = new FileRefusePacket(), header);
               parsed = this.parseFileRefuse(packet, body);
               break;
            case 11:
               parsed = false;
               break;
            case 53:
               PacketBuilder.readHeader(packet = new DirectFileOfferPacket(), header);
               parsed = this.parseDirectFileOffer(packet, body);
               break;
            case 73:
               PacketBuilder.readHeader(packet = new FileWithdrawPacket(), header);
               parsed = this.parseFileWithdraw(packet, body);
               break;
            case 75:
               PacketBuilder.readHeader(packet = new FileAgentPacket(), header);
               parsed = this.parseFileAgent(packet, body);
               break;
            default:
               parsed = false;
            }
         } catch (Exception e) {
            parsed = false;
            e.printStackTrace();
         }

         if(parsed) {
            return packet;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Only well-formed 101 messages that decodePacket accepts go further; everything else is
    * ignored without notice.
    */
   public final void dispatch(byte[] header, byte[] body) {
      if(header != null && body != null && header.length >= 15) {
         if(PacketBuilder.readPacketId(header) != 101) {
            return;
         }

         QqFrame message;
         if((message = this.decodePacket(header, body)) == null) {
            return;
         }

         short seq = message.seq;
         ReplyCallback callback = null;
         // Hand the reply to a waiting request; requests older than 30 are dropped and notified
         synchronized(this.hub.pendingEntries) {
            // The loop runs under the hub's pendingEntries lock; the callback is called after the
            // lock is released, and a matching entry is removed so it is answered once.
            for(int i = 0; i < this.hub.pendingEntries.size(); ++i) {
               PendingRequest entry;
               if((entry = (PendingRequest)this.hub.pendingEntries.elementAt(i)).seq == seq) {
                  callback = entry.callback;
                  this.hub.pendingEntries.removeElementAt(i);
                  break;
               }

               // Resetting here keeps callback null unless the match breaks out of the loop; i--
               // after a removal keeps the next entry from being skipped.
               callback = null;
               if(this.hub.now() - entry.seq > 30) {
                  this.hub.pendingEntries.removeElementAt(i--);
                  short command = ByteUtil.readShort(entry.data, 5);
                  entry.callback.onNoReply(command);
               }
            }
         }

         if(callback != null) {
            callback.onMessage(message);
            return;
         }

         FileImPacket packet = (FileImPacket)message;
         int keyType = this.keyIndex(packet.authKey);
         int category;
         // imTypes 0, 3, 5, 21 and 75 map to category 1 and so to transferType 0 (outgoing); 1,
         // 53, 73 and any other map to 1 (incoming), for example 53 routes to an incoming
         // transfer.
         switch(packet.imType) {
         case 0:
         case 3:
         case 5:
         case 21:
         case 75:
            category = 1;
            break;
         case 1:
         case 53:
         case 73:
            category = 0;
            break;
         default:
            category = 0;
         }

         int transferType;
         if(category != 0) {
            transferType = 0;
         } else {
            transferType = 1;
         }

         long channel = packet.fromAddr;
         Transfer transfer;
         // The lookup key is the index of the packet's key marker, the sender address and the
         // direction.
         if((transfer = this.findTransfer(keyType, channel, transferType)) != null) {
            transfer.handleEvent(packet);
            return;
         }

         // Only incoming events create a transfer when none matches; an outgoing event with no
         // existing transfer is dropped.
         switch(transferType) {
         case 1:
            transfer = new IncomingTransfer(this.hub, this, this.listener);
            transfer.channel = channel;
            transfer.kind = keyType;
            transfer.type = 1;
            break;
         default:
         }

         if(transfer != null) {
            transfer.handleEvent(packet);
         }
      }
   }

   /**
    * Type 3 is a picture whose format comes from the extension: JPG or JPEG give 0, GIF 1, BMP 2,
    * anything else -1; other types use format 0.
    */
   public final Attachment openAttachment(long channel, int type, String fileName, FileHandle handle) {
      int format = 0;
      if(type == 3) {
         int imageFormat = -1;
         String upper;
         if(!(upper = fileName.toUpperCase()).endsWith("JPG") && !upper.endsWith("JPEG")) {
            if(upper.endsWith("GIF")) {
               imageFormat = 1;
            } else if(upper.endsWith("BMP")) {
               imageFormat = 2;
            }
         } else {
            imageFormat = 0;
         }

         format = imageFormat;
      }

      OutgoingTransfer transfer;
      // An existing outgoing transfer on this channel is reconfigured only if its attachment
      // marker is 3 or 1; otherwise a new transfer is configured and run.
      if((transfer = (OutgoingTransfer)this.findTransfer((byte)type, channel, 0)) != null && transfer.attachment != null && (transfer.attachment.marker == 3 || transfer.attachment.marker == 1)) {
         transfer.configure(type, format, fileName, channel, handle);
         transfer.configureSource(type, fileName, channel, handle);
      } else {
         (transfer = new OutgoingTransfer(this.hub, this, this.listener)).configure(type, format, fileName, channel, handle);
         transfer.run();
      }

      return transfer.attachment;
   }

   public final void answerOffer(boolean accepted, int id, ByteSink sink) {
      Attachment attachment;
      // Unknown ids are ignored; the transfer is looked up by the attachment's marker, channelId
      // and direction.
      if((attachment = this.findAttachment(id)) == null) {
         return;
      }

      Attachment current;
      IncomingTransfer incoming = (IncomingTransfer)((current = this.findAttachment(id)) == null ? null : this.findTransfer(current.marker, current.channelId, current.direction));
      // The sink is set before answer so an accepted transfer can write into it.
      attachment.buffer = sink;
      if(incoming == null) {
         // With no matching transfer a fresh incoming one is bound to this attachment so the
         // answer still goes out.
         incoming = new IncomingTransfer(this.hub, this, this.listener);
         if(attachment != null) {
            incoming.setAttachment(attachment);
         }
      }

      incoming.answer(accepted);
   }

   public final void closeAttachment(int id) {
      Attachment attachment;
      if((attachment = this.findAttachment(id)) == null) {
         return;
      }

      Transfer transfer;
      // Cancels the matching transfer if any; the attachment itself is removed here only when its
      // marker is 2.
      if((transfer = this.findTransfer(attachment.marker, attachment.channelId, attachment.direction)) != null) {
         transfer.requestCancel();
      }

      // A marker-2 close removes every marker-2 attachment, not only the one with this id; the
      // backward loop keeps indexes valid while removing.
      if(attachment.marker == 2 && this.attachments != null) {
         for(int i = this.attachments.size() - 1; i >= 0; --i) {
            if(((Attachment)this.attachments.elementAt(i)).marker == 2) {
               this.attachments.removeElementAt(i);
            }
         }
      }
   }

   public final int attachmentCount() {
      return this.attachments == null ? 0 : this.attachments.size();
   }

   /**
    * -1 returns the first attachment; otherwise only attachments with direction 1 or 0 and this
    * channelId match, and the first found wins.
    */
   public final Attachment findAttachmentById(long channel) {
      if(this.attachments != null && this.attachments.size() > 0) {
         if(channel == -1L) {
            return (Attachment)this.attachments.elementAt(0);
         }

         for(int i = 0; i < this.attachments.size(); ++i) {
            Attachment attachment;
            if((attachment = (Attachment)this.attachments.elementAt(i)).direction == 1) {
               if(channel == attachment.channelId) {
                  return attachment;
               }
            } else if(attachment.direction == 0 && channel == attachment.channelId) {
               return attachment;
            }
         }

         return null;
      }

      return null;
   }

   /**
    * Drops marker-2 attachments and kind-2 transfers of one channel; both loops run backward so
    * removals do not shift unvisited entries.
    */
   public final void removeByChannel(long channel) {
      if(this.attachments == null) {
         return;
      }

      for(int i = this.attachments.size() - 1; i >= 0; --i) {
         Attachment attachment;
         if((attachment = (Attachment)this.attachments.elementAt(i)).marker == 2 && channel == attachment.channelId) {
            this.attachments.removeElementAt(i);
         }
      }

      for(int i = this.transfers.size() - 1; i >= 0; --i) {
         Transfer transfer;
         if((transfer = (Transfer)this.transfers.elementAt(i)).channel == channel && transfer.kind == 2) {
            this.transfers.removeElementAt(i);
         }
      }
   }

   /**
    * Drops marker-2 attachments with direction 0 and outgoing transfers of kind 2.
    */
   public final void purgeCompleted() {
      if(this.attachments != null) {
         for(int i = this.attachments.size() - 1; i >= 0; --i) {
            Attachment attachment;
            if((attachment = (Attachment)this.attachments.elementAt(i)).marker == 2 && attachment.direction == 0) {
               this.attachments.removeElementAt(i);
            }
         }
      }

      if(this.transfers != null && this.transfers.size() > 0) {
         for(int i = this.transfers.size() - 1; i >= 0; --i) {
            Transfer transfer;
            if((transfer = (Transfer)this.transfers.elementAt(i)) instanceof OutgoingTransfer && transfer.kind == 2) {
               this.transfers.removeElementAt(i);
            }
         }

      }
   }

   /**
    * A count of 0 schedules at once, so the first tick after startTicking sends request 4 and
    * later ones follow every 36000 ticks.
    */
   public final void tick() {
      if(this.ticking) {
         if(this.tickCount % 36000 == 0) {
            this.hub.schedule((byte)4, this);
            this.tickCount = 0;
         }

         ++this.tickCount;
      }
   }

   public final boolean isReady() {
      return this.ready;
   }

   /**
    * Returns the stored array itself, the one taken from the reply, so changes by a caller are
    * seen here too.
    */
   public final byte[] getKeyA() {
      return this.keyA;
   }

   public final byte[] getKeyB() {
      return this.keyB;
   }

   public final byte getFlag() {
      return this.flag;
   }

   /**
    * Only command 100 fills the state; other commands are ignored and ready stays as it was.
    */
   public final void onMessage(QqFrame message) {
      AgentKeyReply packet;
      switch((packet = (AgentKeyReply)message).command) {
      case 100:
         this.ready = true;
         this.flag = packet.flag;
         this.keyB = packet.payload;
         this.keyA = packet.extra;
         break;
      default:
      }
   }

   /**
    * A missing reply changes nothing, so ready and the keys keep their last values until a later
    * tick's request succeeds.
    */
   public final void onNoReply(short command) {
   }

   /**
    * Resetting the count makes the next tick schedule immediately.
    */
   public final void startTicking() {
      this.ticking = true;
      this.tickCount = 0;
   }

   public final void stopTicking() {
      this.ticking = false;
   }

   static {
      // Each marker is a separate array, so the four never share storage.
      byte[] marker = new byte[16];
      marker[15] = 101;
      key0 = marker;
      marker = new byte[16];
      marker[15] = 124;
      key1 = marker;
      marker = new byte[16];
      marker[15] = -120;
      key2 = marker;
      marker = new byte[16];
      marker[15] = 102;
      key3 = marker;
   }
}
