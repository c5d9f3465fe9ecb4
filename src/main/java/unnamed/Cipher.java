package unnamed;

import java.util.Random;

/**
 * QQ-style TEA: 16 rounds on 8-byte blocks with a 16-byte key, random padding in front, 7 zero bytes at the end,
 * and two-way feedback between blocks (C = TEA(P ^ prevC) ^ prevX, with X = P ^ prevC).
 */
public final class Cipher {
   private static final int DELTA = 0x9E3779B9;
   private static final Random random = new Random();
   private int[] k;

   public final byte[] encrypt(byte[] plain, byte[] key) {
      setKey(key);
      int pad = (plain.length + 10) % 8;
      if(pad != 0) {
         pad = 8 - pad;
      }
      byte[] buf = new byte[plain.length + 10 + pad];
      buf[0] = (byte)(random.nextInt() & 248 | pad);
      for(int i = 1; i < pad + 3; ++i) {
         buf[i] = (byte)random.nextInt();
      }
      System.arraycopy(plain, 0, buf, pad + 3, plain.length);
      byte[] out = new byte[buf.length];
      long prevX = 0L;
      long prevC = 0L;
      for(int i = 0; i < buf.length; i += 8) {
         long x = block(buf, i) ^ prevC;
         prevC = tea(x, true) ^ prevX;
         prevX = x;
         put(out, i, prevC);
      }
      return out;
   }

   // null when len is no whole number of blocks, the padding is short or the zero tail is wrong (bad key or data)
   public final byte[] decrypt(byte[] in, int off, int len, byte[] key) {
      if(len < 16 || len % 8 != 0) {
         return null;
      }
      setKey(key);
      byte[] buf = new byte[len];
      long prevX = 0L;
      long prevC = 0L;
      for(int i = 0; i < len; i += 8) {
         long c = block(in, off + i);
         long x = tea(c ^ prevX, false);
         put(buf, i, x ^ prevC);
         prevX = x;
         prevC = c;
      }
      int start = (buf[0] & 7) + 3;
      int end = len - 7;
      for(int i = end; i < len; ++i) {
         if(buf[i] != 0) {
            return null;
         }
      }
      if(start > end) {
         return null;
      }
      byte[] plain = new byte[end - start];
      System.arraycopy(buf, start, plain, 0, plain.length);
      return plain;
   }

   private void setKey(byte[] key) {
      k = new int[4];
      for(int i = 0; i < 4; ++i) {
         k[i] = (int)ByteUtil.readInt(key, i * 4);
      }
   }

   private long tea(long v, boolean forward) {
      int y = (int)(v >>> 32);
      int z = (int)v;
      int sum = forward ? 0 : DELTA << 4;
      for(int i = 0; i < 16; ++i) {
         if(forward) {
            sum += DELTA;
            y += (z << 4) + k[0] ^ z + sum ^ (z >>> 5) + k[1];
            z += (y << 4) + k[2] ^ y + sum ^ (y >>> 5) + k[3];
         } else {
            z -= (y << 4) + k[2] ^ y + sum ^ (y >>> 5) + k[3];
            y -= (z << 4) + k[0] ^ z + sum ^ (z >>> 5) + k[1];
            sum -= DELTA;
         }
      }
      return (long)y << 32 | (long)z & 0xFFFFFFFFL;
   }

   private static long block(byte[] b, int off) {
      return ByteUtil.readInt(b, off) << 32 | ByteUtil.readInt(b, off + 4);
   }

   private static void put(byte[] b, int off, long v) {
      ByteUtil.writeInt(b, off, v >>> 32);
      ByteUtil.writeInt(b, off + 4, v);
   }
}
