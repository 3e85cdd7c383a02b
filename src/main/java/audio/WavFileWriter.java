package audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

final class WavFileWriter extends BaseAudioWriter
{
  private final RandomAccessFile wavFile;

  public WavFileWriter(Recorder recorder, File file)
  {
    super(recorder, file);
    // A second handle on the same file, used after recording to rewrite its first bytes.
    this.wavFile = openFile(file);
    // Room for the header, so the PCM data starts after it.
    try {
      this.stream.write(new byte[44]);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private RandomAccessFile openFile(File file) {
    try {
      return new RandomAccessFile(file, "rw");
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void stop()
  {
    super.stop();
    try {
      writeHeader();
    } catch (IOException e) {
    }
  }

  // Overwrites the start of the file with the WAV header once the total size is known
  private void writeHeader() throws IOException {
    // This size includes the first 44 bytes, which the header then overwrites.
    long size;
    try (FileInputStream in = new FileInputStream(this.file)) {
      size = in.getChannel().size();
    }
    try {
      this.wavFile.seek(0L);
      this.wavFile.write(new WavHeader(this.recorder.getSource(), size).toBytes());
      // Once the file is closed, a later header write fails and the error is only printed.
      this.wavFile.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
