/*
 * Encodes and decodes unsigned big-endian (network order) integer fields of 1 to 8 bytes, and byte
 * fields that carry a length prefix. Each operation comes in versions for raw byte arrays, a
 * growable ByteCollection and byte streams. Decoding copies a field's bytes into the low end of a
 * zeroed 4- or 8-byte array and hands that array to BitAssistant's network-order conversions.
 * Encoding takes BitAssistant's full-width network bytes and drops leading bytes to reach the
 * field width. Array and collection overloads can take an IntegerHolder that receives the position
 * just past the field, so callers can chain fields. Length-prefixed methods pass that same holder
 * from the length step to the body step.
 */
package fm;

import java.io.ByteArrayOutputStream;

public class NetworkBuffer
{
  // Places count bytes right-aligned into a zero-filled array of the given length.
  private static byte[] createValue(int length, byte[] data, int offset, int count)
  {
    byte[] result = new byte[length];
    for (int i = 0; i < length; i++) {
      result[i] = 0;
    }
    // The bytes are right-aligned: with length 4, count 3 and bytes AB CD EF, the result is 00 AB
    // CD EF. count must not exceed length, and offset + count must stay inside data; otherwise the
    // index computed here goes out of bounds.
    for (int i = 0; i < count; i++) {
      result[length - count + i] = data[offset + i];
    }
    return result;
  }
  
  /**
   * Same right-aligned copy as the array overload. Each byte is fetched through buffer.get, so
   * offset is a position within the collection rather than an array index.
   */
  private static byte[] createValue(int length, ByteCollection buffer, int offset, int count)
  {
    byte[] result = new byte[length];
    for (int i = 0; i < length; i++) {
      result[i] = 0;
    }
    for (int i = 0; i < count; i++) {
      result[length - count + i] = buffer.get(offset + i);
    }
    return result;
  }
  
  /**
   * Reads count bytes straight into the tail of a zeroed array of the given length. It does not
   * loop, so a single short read is final.
   */
  private static byte[] createValue(int length, ByteInputStream stream, int count)
    throws Exception
  {
    byte[] result = new byte[length];
    for (int i = 0; i < length; i++) {
      result[i] = 0;
    }
    // The read targets index length - count: with length 8 and count 5 the bytes land in slots
    // 3..7, and slots 0..2 stay as zero padding. Getting back anything other than count, including
    // an end-of-stream result, raises Exception rather than returning a partly filled value.
    if (stream.read(result, length - count, count) != count) {
      throw new Exception("Cannot read value beyond end of stream.");
    }
    return result;
  }
  
  /**
   * The 32-bit padders serve only the 16- and 24-bit decoders, so callers pass a count of at most
   * 4.
   */
  private static byte[] createValue32(ByteInputStream stream, int count)
    throws Exception
  {
    return createValue(4, stream, count);
  }
  
  private static byte[] createValue32(byte[] data, int offset, int count)
  {
    return createValue(4, data, offset, count);
  }
  
  private static byte[] createValue32(ByteCollection buffer, int offset, int count)
  {
    return createValue(4, buffer, offset, count);
  }
  
  /**
   * The 64-bit padders serve the 32- to 64-bit decoders, with count from 4 to 8.
   */
  private static byte[] createValue64(byte[] data, int offset, int count)
  {
    return createValue(8, data, offset, count);
  }
  
  private static byte[] createValue64(ByteCollection buffer, int offset, int count)
  {
    return createValue(8, buffer, offset, count);
  }
  
  private static byte[] createValue64(ByteInputStream stream, int count)
    throws Exception
  {
    return createValue(8, stream, count);
  }
  
  /**
   * Widens the 2-byte field to 4 bytes so the 32-bit network conversion can be reused. The two
   * zero bytes are the high-order bytes, so the result stays within 0..65535 and is never
   * negative.
   */
  public static int fromBytes16(ByteCollection buffer, int offset)
  {
    return BitAssistant.toIntegerNetwork(createValue32(buffer, offset, 2), 0);
  }
  
  /**
   * The array input skips the padding step and calls BitAssistant's dedicated short conversion
   * directly on data at offset.
   */
  public static int fromBytes16(byte[] data, int offset)
  {
    return BitAssistant.toIntegerFromShortNetwork(data, offset);
  }
  
  /**
   * Throws Exception through createValue when fewer than 2 bytes can be read.
   */
  public static int fromBytes16(ByteInputStream stream)
    throws Exception
  {
    return BitAssistant.toIntegerNetwork(createValue32(stream, 2), 0);
  }
  
  /**
   * The three bytes fill the low three slots of the 4-byte buffer, giving a result in 0..16777215.
   */
  public static int fromBytes24(ByteCollection buffer, int offset)
  {
    return BitAssistant.toIntegerNetwork(createValue32(buffer, offset, 3), 0);
  }
  
  public static int fromBytes24(ByteInputStream stream)
    throws Exception
  {
    return BitAssistant.toIntegerNetwork(createValue32(stream, 3), 0);
  }
  
  public static int fromBytes24(byte[] data, int offset)
  {
    return BitAssistant.toIntegerNetwork(createValue32(data, offset, 3), 0);
  }
  
  /**
   * The 4-byte field is padded to 8 bytes and decoded as a long, so a set top bit counts as
   * magnitude, not sign: bytes FF FF FF FF yield 4294967295 rather than -1.
   */
  public static long fromBytes32(ByteInputStream stream)
    throws Exception
  {
    return BitAssistant.toLongNetwork(createValue64(stream, 4), 0);
  }
  
  /**
   * Uses BitAssistant's direct 4-byte-to-long conversion on data at offset instead of the padded
   * copy.
   */
  public static long fromBytes32(byte[] data, int offset)
  {
    return BitAssistant.toLongFromIntegerNetwork(data, offset);
  }
  
  public static long fromBytes32(ByteCollection buffer, int offset)
  {
    return BitAssistant.toLongNetwork(createValue64(buffer, offset, 4), 0);
  }
  
  /**
   * Three zero padding bytes lead the 8-byte buffer, so 5-byte results stay below 2^40.
   */
  public static long fromBytes40(ByteCollection buffer, int offset)
  {
    return BitAssistant.toLongNetwork(createValue64(buffer, offset, 5), 0);
  }
  
  public static long fromBytes40(byte[] data, int offset)
  {
    return BitAssistant.toLongNetwork(createValue64(data, offset, 5), 0);
  }
  
  public static long fromBytes40(ByteInputStream stream)
    throws Exception
  {
    return BitAssistant.toLongNetwork(createValue64(stream, 5), 0);
  }
  
  /**
   * Two zero padding bytes lead the buffer, so 6-byte results stay below 2^48.
   */
  public static long fromBytes48(ByteCollection buffer, int offset)
  {
    return BitAssistant.toLongNetwork(createValue64(buffer, offset, 6), 0);
  }
  
  public static long fromBytes48(byte[] data, int offset)
  {
    return BitAssistant.toLongNetwork(createValue64(data, offset, 6), 0);
  }
  
  public static long fromBytes48(ByteInputStream stream)
    throws Exception
  {
    return BitAssistant.toLongNetwork(createValue64(stream, 6), 0);
  }
  
  /**
   * One zero padding byte leads the buffer, so 7-byte results stay below 2^56 and are never
   * negative.
   */
  public static long fromBytes56(ByteInputStream stream)
    throws Exception
  {
    return BitAssistant.toLongNetwork(createValue64(stream, 7), 0);
  }
  
  public static long fromBytes56(byte[] data, int offset)
  {
    return BitAssistant.toLongNetwork(createValue64(data, offset, 7), 0);
  }
  
  public static long fromBytes56(ByteCollection buffer, int offset)
  {
    return BitAssistant.toLongNetwork(createValue64(buffer, offset, 7), 0);
  }
  
  /**
   * All 8 bytes are used with no padding, so a field whose first byte has its top bit set comes
   * back as a negative long.
   */
  public static long fromBytes64(ByteInputStream stream)
    throws Exception
  {
    return BitAssistant.toLongNetwork(createValue64(stream, 8), 0);
  }
  
  /**
   * Converts directly from data at offset, with no intermediate copy.
   */
  public static long fromBytes64(byte[] data, int offset)
  {
    return BitAssistant.toLongNetwork(data, offset);
  }
  
  public static long fromBytes64(ByteCollection buffer, int offset)
  {
    return BitAssistant.toLongNetwork(createValue64(buffer, offset, 8), 0);
  }
  
  /**
   * Masking with 0xFF turns the signed Java byte into 0..255; the byte 0xFF, which Java holds as
   * -1, reads as 255.
   */
  public static int fromBytes8(byte[] data, int offset)
  {
    return data[offset] & 0xFF;
  }
  
  public static int fromBytes8(ByteCollection buffer, int offset)
  {
    return buffer.get(offset) & 0xFF;
  }
  
  /**
   * Returns stream.read() as is. Unlike the wider stream decoders it declares no Exception, so
   * whatever value the stream gives at its end reaches the caller unchanged.
   */
  public static int fromBytes8(ByteInputStream stream)
  {
    return stream.read();
  }
  
  public static byte[] read(int length, byte[] data, int offset)
  {
    return BitAssistant.subArray(data, offset, length);
  }
  
  /**
   * offsetPlus becomes offset + length, the index just past the field, so the next read can start
   * there. The step is the requested length, not a count of bytes actually copied.
   */
  public static byte[] read(int length, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + length);
    return BitAssistant.subArray(data, offset, length);
  }
  
  /**
   * Collection counterpart of the array overload: getRange supplies the bytes, and the holder
   * advances by length.
   */
  public static byte[] read(int length, ByteCollection buffer, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + length);
    return buffer.getRange(offset, length);
  }
  
  /**
   * Reads up to length bytes. Unlike the fixed-width stream readers it never throws on a short
   * stream and may return fewer bytes, so callers should compare the returned array's length with
   * what they asked for.
   */
  public static byte[] read(int length, ByteInputStream stream)
  {
    // A request of up to 8192 bytes gets one exact-size array and a single read call; anything
    // longer goes through the chunk loop below.
    int chunkSize = 8192;
    if (length <= chunkSize) {
      // A negative length makes new byte[length] throw NegativeArraySizeException. That is why the
      // stream readOpaque methods return null before calling in with a negative length.
      byte[] result = new byte[length];
      int count = stream.read(result, 0, length);
      if (count != length) {
        // A short read shrinks the result to the bytes actually received rather than leaving
        // zeroed slots at the end; a negative end-of-stream count leaves it empty.
        result = BitAssistant.subArray(result, 0, Math.max(count, 0));
      }
      return result;
    }
    // Grow the result as data arrives rather than trusting the declared length up front.
    ByteArrayOutputStream output = new ByteArrayOutputStream(chunkSize);
    byte[] chunk = new byte[chunkSize];
    int remaining = length;
    while (remaining > 0) {
      // Example: a length of 20000 asks for 8192, 8192 and then 3616 bytes, while remaining falls
      // from 20000 to 11808, 3616 and finally 0.
      int size = Math.min(remaining, chunkSize);
      int count = stream.read(chunk, 0, size);
      // ByteArrayOutputStream.write rejects a negative count, so only positive counts are
      // appended.
      if (count > 0) {
        output.write(chunk, 0, count);
      }
      // A read below the requested size ends the loop, including a zero or negative result. No
      // further read is tried after a partial chunk, and the bytes gathered so far are returned.
      if (count != size) {
        break;
      }
      remaining -= count;
    }
    return output.toByteArray();
  }
  
  public static byte[] read(int length, ByteCollection buffer, int offset)
  {
    return buffer.getRange(offset, length);
  }
  
  /**
   * Each stream readN delegates to the matching fromBytesN and passes on its Exception when the
   * stream runs short.
   */
  public static int read16(ByteInputStream stream)
    throws Exception
  {
    return fromBytes16(stream);
  }
  
  /**
   * Overloads without a holder build a throwaway IntegerHolder and discard the position it ends
   * with. The local int only seeds the holder, because Java passes ints by value.
   */
  public static int read16(byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    int value = read16(data, offset, offsetPlusHolder);
    return value;
  }
  
  /**
   * Sets offsetPlus to offset + 2 before decoding, so the holder points at the next field's start
   * even when the caller ignores the returned value.
   */
  public static int read16(byte[] data, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 2);
    return fromBytes16(data, offset);
  }
  
  public static int read16(ByteCollection buffer, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 2);
    return fromBytes16(buffer, offset);
  }
  
  public static int read16(ByteCollection buffer, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    int value = read16(buffer, offset, offsetPlusHolder);
    return value;
  }
  
  public static int read24(ByteInputStream stream)
    throws Exception
  {
    return fromBytes24(stream);
  }
  
  public static int read24(ByteCollection buffer, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    int value = read24(buffer, offset, offsetPlusHolder);
    return value;
  }
  
  /**
   * Advances the holder by the 3-byte field width, then decodes through the padded 4-byte path.
   */
  public static int read24(ByteCollection buffer, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 3);
    return fromBytes24(buffer, offset);
  }
  
  public static int read24(byte[] data, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 3);
    return fromBytes24(data, offset);
  }
  
  public static int read24(byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    int value = read24(data, offset, offsetPlusHolder);
    return value;
  }
  
  /**
   * Returns long so that 4-byte values up to 4294967295 stay positive.
   */
  public static long read32(ByteCollection buffer, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    long value = read32(buffer, offset, offsetPlusHolder);
    return value;
  }
  
  public static long read32(byte[] data, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 4);
    return fromBytes32(data, offset);
  }
  
  public static long read32(byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    long value = read32(data, offset, offsetPlusHolder);
    return value;
  }
  
  public static long read32(ByteCollection buffer, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 4);
    return fromBytes32(buffer, offset);
  }
  
  public static long read32(ByteInputStream stream)
    throws Exception
  {
    return fromBytes32(stream);
  }
  
  public static long read40(ByteCollection buffer, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    long value = read40(buffer, offset, offsetPlusHolder);
    return value;
  }
  
  public static long read40(ByteInputStream stream)
    throws Exception
  {
    return fromBytes40(stream);
  }
  
  /**
   * Advances the holder by 5 and decodes through the 8-byte padded path.
   */
  public static long read40(ByteCollection buffer, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 5);
    return fromBytes40(buffer, offset);
  }
  
  public static long read40(byte[] data, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 5);
    return fromBytes40(data, offset);
  }
  
  public static long read40(byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    long value = read40(data, offset, offsetPlusHolder);
    return value;
  }
  
  /**
   * Advances the holder by 6 and decodes through the 8-byte padded path.
   */
  public static long read48(ByteCollection buffer, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 6);
    return fromBytes48(buffer, offset);
  }
  
  public static long read48(byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    long value = read48(data, offset, offsetPlusHolder);
    return value;
  }
  
  public static long read48(ByteInputStream stream)
    throws Exception
  {
    return fromBytes48(stream);
  }
  
  public static long read48(byte[] data, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 6);
    return fromBytes48(data, offset);
  }
  
  public static long read48(ByteCollection buffer, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    long value = read48(buffer, offset, offsetPlusHolder);
    return value;
  }
  
  /**
   * Advances the holder by 7 and decodes through the 8-byte padded path.
   */
  public static long read56(ByteCollection buffer, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 7);
    return fromBytes56(buffer, offset);
  }
  
  public static long read56(byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    long value = read56(data, offset, offsetPlusHolder);
    return value;
  }
  
  public static long read56(ByteInputStream stream)
    throws Exception
  {
    return fromBytes56(stream);
  }
  
  public static long read56(byte[] data, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 7);
    return fromBytes56(data, offset);
  }
  
  public static long read56(ByteCollection buffer, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    long value = read56(buffer, offset, offsetPlusHolder);
    return value;
  }
  
  public static long read64(ByteCollection buffer, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    long value = read64(buffer, offset, offsetPlusHolder);
    return value;
  }
  
  public static long read64(ByteInputStream stream)
    throws Exception
  {
    return fromBytes64(stream);
  }
  
  public static long read64(byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    long value = read64(data, offset, offsetPlusHolder);
    return value;
  }
  
  /**
   * Advances the holder by 8; the array path decodes in place without padding.
   */
  public static long read64(byte[] data, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 8);
    return fromBytes64(data, offset);
  }
  
  public static long read64(ByteCollection buffer, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 8);
    return fromBytes64(buffer, offset);
  }
  
  /**
   * Advances the holder by 1 and returns a value in 0..255.
   */
  public static int read8(ByteCollection buffer, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 1);
    return fromBytes8(buffer, offset);
  }
  
  public static int read8(byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    int value = read8(data, offset, offsetPlusHolder);
    return value;
  }
  
  public static int read8(byte[] data, int offset, IntegerHolder offsetPlus)
  {
    offsetPlus.setValue(offset + 1);
    return fromBytes8(data, offset);
  }
  
  public static int read8(ByteCollection buffer, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    int value = read8(buffer, offset, offsetPlusHolder);
    return value;
  }
  
  /**
   * Passes stream.read straight through, with no Exception on a short stream.
   */
  public static int read8(ByteInputStream stream)
  {
    return fromBytes8(stream);
  }
  
  public static byte[] readOpaque16(ByteCollection buffer, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    byte[] value = readOpaque16(buffer, offset, offsetPlusHolder);
    return value;
  }
  
  /**
   * The holder is passed through both steps. read16 moves it to offset + 2, the body is read from
   * that position, and read moves it on by length. Example: at offset 10 with a prefix decoding to
   * 3, the body is bytes 12..14 and the holder ends at 15.
   */
  public static byte[] readOpaque16(ByteCollection buffer, int offset, IntegerHolder offsetPlus)
  {
    int length = read16(buffer, offset, offsetPlus);
    byte[] value = read(length, buffer, offsetPlus.getValue(), offsetPlus);
    return value;
  }
  
  public static byte[] readOpaque16(byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    byte[] value = readOpaque16(data, offset, offsetPlusHolder);
    return value;
  }
  
  /**
   * The stream form has no position to report. A negative length returns null instead of reaching
   * read, and a body cut short comes back shorter than its prefix declares.
   */
  public static byte[] readOpaque16(ByteInputStream stream)
    throws Exception
  {
    int length = read16(stream);
    if (length < 0) {
      return null;
    }
    return read(length, stream);
  }
  
  public static byte[] readOpaque16(byte[] data, int offset, IntegerHolder offsetPlus)
  {
    int length = read16(data, offset, offsetPlus);
    byte[] value = read(length, data, offsetPlus.getValue(), offsetPlus);
    return value;
  }
  
  /**
   * Same two-step holder passing, but with a 3-byte prefix, allowing bodies of up to 16777215
   * bytes.
   */
  public static byte[] readOpaque24(byte[] data, int offset, IntegerHolder offsetPlus)
  {
    int length = read24(data, offset, offsetPlus);
    byte[] value = read(length, data, offsetPlus.getValue(), offsetPlus);
    return value;
  }
  
  public static byte[] readOpaque24(ByteInputStream stream)
    throws Exception
  {
    // read24 throws Exception if the 3 prefix bytes cannot all be read, so a truncated prefix
    // never reaches the null check.
    int length = read24(stream);
    if (length < 0) {
      return null;
    }
    return read(length, stream);
  }
  
  public static byte[] readOpaque24(ByteCollection buffer, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    byte[] value = readOpaque24(buffer, offset, offsetPlusHolder);
    return value;
  }
  
  public static byte[] readOpaque24(ByteCollection buffer, int offset, IntegerHolder offsetPlus)
  {
    int length = read24(buffer, offset, offsetPlus);
    byte[] value = read(length, buffer, offsetPlus.getValue(), offsetPlus);
    return value;
  }
  
  public static byte[] readOpaque24(byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    byte[] value = readOpaque24(data, offset, offsetPlusHolder);
    return value;
  }
  
  /**
   * The 4-byte prefix is decoded as a long and cast to int. Prefixes of 2^31 and above therefore
   * become negative and take the null return instead of being passed to read.
   */
  public static byte[] readOpaque32(ByteInputStream stream)
    throws Exception
  {
    int length = (int)read32(stream);
    if (length < 0) {
      return null;
    }
    return read(length, stream);
  }
  
  public static byte[] readOpaque32(ByteCollection buffer, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    byte[] value = readOpaque32(buffer, offset, offsetPlusHolder);
    return value;
  }
  
  public static byte[] readOpaque32(byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    byte[] value = readOpaque32(data, offset, offsetPlusHolder);
    return value;
  }
  
  /**
   * Casts the 32-bit prefix to int before read uses it as both the body length and the holder's
   * step.
   */
  public static byte[] readOpaque32(byte[] data, int offset, IntegerHolder offsetPlus)
  {
    int length = (int)read32(data, offset, offsetPlus);
    byte[] value = read(length, data, offsetPlus.getValue(), offsetPlus);
    return value;
  }
  
  public static byte[] readOpaque32(ByteCollection buffer, int offset, IntegerHolder offsetPlus)
  {
    int length = (int)read32(buffer, offset, offsetPlus);
    byte[] value = read(length, buffer, offsetPlus.getValue(), offsetPlus);
    return value;
  }
  
  /**
   * A one-byte prefix limits bodies to 255 bytes; the holder ends at offset + 1 + length.
   */
  public static byte[] readOpaque8(ByteCollection buffer, int offset, IntegerHolder offsetPlus)
  {
    int length = read8(buffer, offset, offsetPlus);
    byte[] value = read(length, buffer, offsetPlus.getValue(), offsetPlus);
    return value;
  }
  
  /**
   * read8 on a stream returns stream.read() unmasked, so this check is the point where a negative
   * result becomes null.
   */
  public static byte[] readOpaque8(ByteInputStream stream)
  {
    int length = read8(stream);
    if (length < 0) {
      return null;
    }
    return read(length, stream);
  }
  
  public static byte[] readOpaque8(byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    byte[] value = readOpaque8(data, offset, offsetPlusHolder);
    return value;
  }
  
  public static byte[] readOpaque8(ByteCollection buffer, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    byte[] value = readOpaque8(buffer, offset, offsetPlusHolder);
    return value;
  }
  
  public static byte[] readOpaque8(byte[] data, int offset, IntegerHolder offsetPlus)
  {
    int length = read8(data, offset, offsetPlus);
    byte[] value = read(length, data, offsetPlus.getValue(), offsetPlus);
    return value;
  }
  
  /**
   * The encoders produce only the field's own bytes, in BitAssistant's network order, with no
   * length prefix.
   */
  public static byte[] toBytes16(int value)
  {
    return BitAssistant.getShortBytesFromIntegerNetwork(value);
  }
  
  /**
   * Takes the 4-byte encoding and drops its first byte, leaving 3. Bits above the low 24 are lost
   * without error, so 0x01000005 encodes the same as 5.
   */
  public static byte[] toBytes24(int value)
  {
    return BitAssistant.subArray(BitAssistant.getIntegerBytesNetwork(value), 1);
  }
  
  public static byte[] toBytes32(long value)
  {
    return BitAssistant.getIntegerBytesFromLongNetwork(value);
  }
  
  /**
   * Drops the first 3 of the 8 bytes, leaving a 5-byte field; bits above the low 40 are lost.
   */
  public static byte[] toBytes40(long value)
  {
    return BitAssistant.subArray(BitAssistant.getLongBytesNetwork(value), 3);
  }
  
  /**
   * Drops the first 2 of the 8 bytes, leaving a 6-byte field; bits above the low 48 are lost.
   */
  public static byte[] toBytes48(long value)
  {
    return BitAssistant.subArray(BitAssistant.getLongBytesNetwork(value), 2);
  }
  
  /**
   * Drops the first byte of the 8, leaving a 7-byte field; bits above the low 56 are lost.
   */
  public static byte[] toBytes56(long value)
  {
    return BitAssistant.subArray(BitAssistant.getLongBytesNetwork(value), 1);
  }
  
  public static byte[] toBytes64(long value)
  {
    return BitAssistant.getLongBytesNetwork(value);
  }
  
  /**
   * The cast keeps the low 8 bits: 255 becomes 0xFF and 256 becomes 0x00.
   */
  public static byte[] toBytes8(int value)
  {
    return new byte[] { (byte)value };
  }
  
  /**
   * Stream and collection writers append at the sink's current end and report no position.
   */
  public static void write(byte[] value, ByteOutputStream stream)
  {
    stream.write(value);
  }
  
  public static void write(byte[] value, ByteCollection buffer)
  {
    buffer.addRange(value);
  }
  
  /**
   * Copies all of value into data starting at offset, then sets offsetPlus to offset plus value's
   * length. data must have that much room from offset onward.
   */
  public static void write(byte[] value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    BitAssistant.copy(value, 0, data, offset, ArrayExtensions.getLength(value));
    offsetPlus.setValue(offset + ArrayExtensions.getLength(value));
  }
  
  public static void write(byte[] value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    write(value, data, offset, offsetPlusHolder);
  }
  
  /**
   * Each fixed-width array writer encodes first and then reuses write, so the holder ends at
   * offset plus the field width, which is 2 here.
   */
  public static void write16(int value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write(toBytes16(value), data, offset, offsetPlus);
  }
  
  public static void write16(int value, ByteCollection buffer)
  {
    write(toBytes16(value), buffer);
  }
  
  public static void write16(int value, ByteOutputStream stream)
  {
    write(toBytes16(value), stream);
  }
  
  public static void write16(int value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    write16(value, data, offset, offsetPlusHolder);
  }
  
  public static void write24(int value, ByteOutputStream stream)
  {
    write(toBytes24(value), stream);
  }
  
  public static void write24(int value, ByteCollection buffer)
  {
    write(toBytes24(value), buffer);
  }
  
  public static void write24(int value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write(toBytes24(value), data, offset, offsetPlus);
  }
  
  public static void write24(int value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    write24(value, data, offset, offsetPlusHolder);
  }
  
  /**
   * Takes a long so values up to 4294967295 fit; toBytes32 supplies the four bytes, and the holder
   * advances by 4.
   */
  public static void write32(long value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write(toBytes32(value), data, offset, offsetPlus);
  }
  
  public static void write32(long value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    write32(value, data, offset, offsetPlusHolder);
  }
  
  public static void write32(long value, ByteCollection buffer)
  {
    write(toBytes32(value), buffer);
  }
  
  public static void write32(long value, ByteOutputStream stream)
  {
    write(toBytes32(value), stream);
  }
  
  public static void write40(long value, ByteCollection buffer)
  {
    write(toBytes40(value), buffer);
  }
  
  public static void write40(long value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    write40(value, data, offset, offsetPlusHolder);
  }
  
  /**
   * Writes the 5-byte encoding and advances the holder by 5.
   */
  public static void write40(long value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write(toBytes40(value), data, offset, offsetPlus);
  }
  
  public static void write40(long value, ByteOutputStream stream)
  {
    write(toBytes40(value), stream);
  }
  
  public static void write48(long value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write(toBytes48(value), data, offset, offsetPlus);
  }
  
  public static void write48(long value, ByteCollection buffer)
  {
    write(toBytes48(value), buffer);
  }
  
  public static void write48(long value, ByteOutputStream stream)
  {
    write(toBytes48(value), stream);
  }
  
  public static void write48(long value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    write48(value, data, offset, offsetPlusHolder);
  }
  
  public static void write56(long value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    write56(value, data, offset, offsetPlusHolder);
  }
  
  public static void write56(long value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write(toBytes56(value), data, offset, offsetPlus);
  }
  
  public static void write56(long value, ByteOutputStream stream)
  {
    write(toBytes56(value), stream);
  }
  
  public static void write56(long value, ByteCollection buffer)
  {
    write(toBytes56(value), buffer);
  }
  
  public static void write64(long value, ByteOutputStream stream)
  {
    write(toBytes64(value), stream);
  }
  
  public static void write64(long value, ByteCollection buffer)
  {
    write(toBytes64(value), buffer);
  }
  
  public static void write64(long value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    write64(value, data, offset, offsetPlusHolder);
  }
  
  public static void write64(long value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write(toBytes64(value), data, offset, offsetPlus);
  }
  
  public static void write8(int value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    write8(value, data, offset, offsetPlusHolder);
  }
  
  /**
   * Writes only the low 8 bits of value and moves the holder by 1.
   */
  public static void write8(int value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write(toBytes8(value), data, offset, offsetPlus);
  }
  
  public static void write8(int value, ByteCollection buffer)
  {
    write(toBytes8(value), buffer);
  }
  
  public static void write8(int value, ByteOutputStream stream)
  {
    write(toBytes8(value), stream);
  }
  
  public static void writeOpaque16(byte[] value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    writeOpaque16(value, data, offset, offsetPlusHolder);
  }
  
  /**
   * The length prefix goes out before the body, matching the order in which readOpaque16 takes
   * them back.
   */
  public static void writeOpaque16(byte[] value, ByteOutputStream stream)
  {
    write16(ArrayExtensions.getLength(value), stream);
    write(value, stream);
  }
  
  /**
   * write16 moves the holder to offset + 2, and the body is copied from that position, so the two
   * writes sit back to back. Example: 3 bytes at offset 10 fill positions 10..14 and leave the
   * holder at 15.
   */
  public static void writeOpaque16(byte[] value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write16(ArrayExtensions.getLength(value), data, offset, offsetPlus);
    write(value, data, offsetPlus.getValue(), offsetPlus);
  }
  
  public static void writeOpaque16(byte[] value, ByteCollection buffer)
  {
    write16(ArrayExtensions.getLength(value), buffer);
    write(value, buffer);
  }
  
  /**
   * The prefix holds lengths up to 16777215, because toBytes24 keeps only the low 24 bits of
   * larger values.
   */
  public static void writeOpaque24(byte[] value, ByteCollection buffer)
  {
    write24(ArrayExtensions.getLength(value), buffer);
    write(value, buffer);
  }
  
  public static void writeOpaque24(byte[] value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    writeOpaque24(value, data, offset, offsetPlusHolder);
  }
  
  public static void writeOpaque24(byte[] value, ByteOutputStream stream)
  {
    write24(ArrayExtensions.getLength(value), stream);
    write(value, stream);
  }
  
  public static void writeOpaque24(byte[] value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write24(ArrayExtensions.getLength(value), data, offset, offsetPlus);
    write(value, data, offsetPlus.getValue(), offsetPlus);
  }
  
  /**
   * The length is widened to long for write32, and the body starts where the 4-byte prefix ends.
   */
  public static void writeOpaque32(byte[] value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write32(ArrayExtensions.getLength(value), data, offset, offsetPlus);
    write(value, data, offsetPlus.getValue(), offsetPlus);
  }
  
  public static void writeOpaque32(byte[] value, ByteCollection buffer)
  {
    write32(ArrayExtensions.getLength(value), buffer);
    write(value, buffer);
  }
  
  public static void writeOpaque32(byte[] value, ByteOutputStream stream)
  {
    write32(ArrayExtensions.getLength(value), stream);
    write(value, stream);
  }
  
  public static void writeOpaque32(byte[] value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    writeOpaque32(value, data, offset, offsetPlusHolder);
  }
  
  /**
   * For 40-bit and wider prefixes, any length that fits in an int leaves the leading prefix bytes
   * zero. The body still follows directly after the prefix.
   */
  public static void writeOpaque40(byte[] value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write40(ArrayExtensions.getLength(value), data, offset, offsetPlus);
    write(value, data, offsetPlus.getValue(), offsetPlus);
  }
  
  public static void writeOpaque40(byte[] value, ByteOutputStream stream)
  {
    write40(ArrayExtensions.getLength(value), stream);
    write(value, stream);
  }
  
  public static void writeOpaque40(byte[] value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    writeOpaque40(value, data, offset, offsetPlusHolder);
  }
  
  public static void writeOpaque40(byte[] value, ByteCollection buffer)
  {
    write40(ArrayExtensions.getLength(value), buffer);
    write(value, buffer);
  }
  
  /**
   * 6-byte prefix, then the body at the holder's new position; the holder ends at offset + 6 +
   * length.
   */
  public static void writeOpaque48(byte[] value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write48(ArrayExtensions.getLength(value), data, offset, offsetPlus);
    write(value, data, offsetPlus.getValue(), offsetPlus);
  }
  
  public static void writeOpaque48(byte[] value, ByteOutputStream stream)
  {
    write48(ArrayExtensions.getLength(value), stream);
    write(value, stream);
  }
  
  public static void writeOpaque48(byte[] value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    writeOpaque48(value, data, offset, offsetPlusHolder);
  }
  
  public static void writeOpaque48(byte[] value, ByteCollection buffer)
  {
    write48(ArrayExtensions.getLength(value), buffer);
    write(value, buffer);
  }
  
  /**
   * Discards the end position after writing a 7-byte prefix and the body.
   */
  public static void writeOpaque56(byte[] value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    writeOpaque56(value, data, offset, offsetPlusHolder);
  }
  
  public static void writeOpaque56(byte[] value, ByteCollection buffer)
  {
    write56(ArrayExtensions.getLength(value), buffer);
    write(value, buffer);
  }
  
  public static void writeOpaque56(byte[] value, ByteOutputStream stream)
  {
    write56(ArrayExtensions.getLength(value), stream);
    write(value, stream);
  }
  
  public static void writeOpaque56(byte[] value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write56(ArrayExtensions.getLength(value), data, offset, offsetPlus);
    write(value, data, offsetPlus.getValue(), offsetPlus);
  }
  
  /**
   * Appends an 8-byte prefix and then the body to the collection.
   */
  public static void writeOpaque64(byte[] value, ByteCollection buffer)
  {
    write64(ArrayExtensions.getLength(value), buffer);
    write(value, buffer);
  }
  
  public static void writeOpaque64(byte[] value, ByteOutputStream stream)
  {
    write64(ArrayExtensions.getLength(value), stream);
    write(value, stream);
  }
  
  public static void writeOpaque64(byte[] value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write64(ArrayExtensions.getLength(value), data, offset, offsetPlus);
    write(value, data, offsetPlus.getValue(), offsetPlus);
  }
  
  public static void writeOpaque64(byte[] value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    writeOpaque64(value, data, offset, offsetPlusHolder);
  }
  
  /**
   * value must be at most 255 bytes long, since toBytes8 keeps only the low 8 bits of the length;
   * 300, for example, would be written as 44.
   */
  public static void writeOpaque8(byte[] value, ByteCollection buffer)
  {
    write8(ArrayExtensions.getLength(value), buffer);
    write(value, buffer);
  }
  
  public static void writeOpaque8(byte[] value, byte[] data, int offset)
  {
    int offsetPlus = 0;
    IntegerHolder offsetPlusHolder = new IntegerHolder(offsetPlus);
    writeOpaque8(value, data, offset, offsetPlusHolder);
  }
  
  public static void writeOpaque8(byte[] value, byte[] data, int offset, IntegerHolder offsetPlus)
  {
    write8(ArrayExtensions.getLength(value), data, offset, offsetPlus);
    write(value, data, offsetPlus.getValue(), offsetPlus);
  }
  
  /**
   * Writes the prefix and the body with two separate stream writes, prefix first.
   */
  public static void writeOpaque8(byte[] value, ByteOutputStream stream)
  {
    write8(ArrayExtensions.getLength(value), stream);
    write(value, stream);
  }
}
