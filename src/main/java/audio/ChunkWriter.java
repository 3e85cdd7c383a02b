package audio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one chunk of recorded PCM to the output stream.
 */
public interface ChunkWriter
{
  void write(byte[] data, OutputStream out) throws IOException;

  public static final class Default
    implements ChunkWriter
  {
    @Override
    public void write(byte[] data, OutputStream out) throws IOException
    {
      out.write(data);
    }
  }
}
