package audio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the recorder's output to a file on a background thread. The file is opened, and
 * truncated, as soon as the writer is built.
 */
abstract class BaseAudioWriter
  implements AudioWriter
{
  protected final Recorder recorder;

  protected final File file;
  protected final OutputStream stream;
  private Thread thread;

  protected BaseAudioWriter(Recorder recorder, File file) {
    this.recorder = recorder;
    this.file = file;
    this.stream = openStream(file);
  }

  @Override
  public void start() {
    // writeTo blocks until recording stops, so it runs on its own thread. stop() is what ends it.
    this.thread = new Thread(new Runnable()
    {
      @Override
      public void run() {
        try {
          try {
            recorder.writeTo(stream);
          } finally {
            stream.close();
          }
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }
    });
    this.thread.start();
  }

  private OutputStream openStream(File file) {
    if (null == file) {
      throw new RuntimeException("file is null !");
    }
    try {
      return new FileOutputStream(file);
    } catch (FileNotFoundException e) { 
      throw new RuntimeException("could not build OutputStream from this file" + file.getName(), e); }
  }

  @Override
  public void stop() {
    this.recorder.stop();
    // Waits for the last chunk, so whatever runs after stop sees the whole recording. A writer
    // thread that only started recording after the stop above set the flag again, so stop again.
    if (this.thread != null) {
      try {
        this.thread.join(100);
        while (this.thread.isAlive()) {
          this.recorder.stop();
          this.thread.join(100);
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }
}
