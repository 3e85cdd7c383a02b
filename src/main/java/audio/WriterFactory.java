/*
 * Returns the WAV writer for a recorder and target file.
 */
package audio;

import java.io.File;

public final class WriterFactory
{
  public static AudioWriter create(Recorder recorder, File file)
  {
    return new WavFileWriter(recorder, file);
  }
}
