/*
 * Holds one block of PCM bytes; the array version returns its own array, not a copy.
 */
package audio;

public abstract interface PcmChunk
{
  public abstract byte[] data();

  public static final class ArrayPcmChunk
    implements PcmChunk
  {
    final byte[] data;

    ArrayPcmChunk(byte[] data)
    {
      this.data = data;
    }

    @Override
    public byte[] data() {
      return this.data;
    }
  }
}
