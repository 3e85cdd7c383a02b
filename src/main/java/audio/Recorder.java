/*
 * Captures audio from an AudioSource and streams it into an OutputStream. writeTo starts the
 * AudioRecord, sets the source's recording flag and then runs writeChunks on the calling thread
 * until stop, called from another thread, clears that flag. The base writeChunks does nothing, so
 * only the chunk subclass reads. Each chunk read goes to the optional listener through the
 * dispatcher and to a ChunkWriter that writes it to the stream.
 */
package audio;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public abstract interface Recorder
{
  public abstract void writeTo(OutputStream stream)
    throws IOException;

  public abstract void stop();

  public abstract AudioSource getSource();

  public static final class ChunkRecorder extends Recorder.BaseRecorder
  {
    private final ChunkWriter chunkFactory;

    public ChunkRecorder(AudioSource source, Recorder.ChunkListener listener, ChunkWriter chunkWriter)
    {
      super(source, listener);
      this.chunkFactory = chunkWriter;
    }

    public ChunkRecorder(AudioSource source)
    {
      this(source, null, new ChunkWriter.Default());
    }

    @Override
    void writeChunks(AudioRecord audioRecord, int bufferSize, OutputStream stream) throws IOException
    {
      while (this.source.isRecording()) {
        // A fresh array per read, since a dispatched chunk may still be in use by the listener
        // when the next read happens.
        byte[] buffer = new byte[bufferSize];
        // A result of zero or less drops the chunk. Otherwise only the bytes read are written.
        int read = audioRecord.read(buffer, 0, bufferSize);
        if (read > 0) {
          // A short read is trimmed; for example, 1200 of 3584 bytes gives a 1200-byte chunk.
          PcmChunk chunk = new PcmChunk.ArrayPcmChunk(read == bufferSize ? buffer : Arrays.copyOf(buffer, read));
          if (null != this.listener)
            dispatch(chunk);
          this.chunkFactory.write(chunk.data(), stream);
        }
      }
    }
  }

  public static abstract class BaseRecorder
    implements Recorder
  {
    private final Dispatcher dispatcher;
    final AudioSource source;
    final Recorder.ChunkListener listener;

    BaseRecorder(AudioSource source, Recorder.ChunkListener listener)
    {
      this.dispatcher = new Dispatcher();
      this.source = source;
      this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream stream) throws IOException
    {
      AudioRecord audioRecord = startRecord();
      int bufferSize = this.source.getBufferSize();
      writeChunks(audioRecord, bufferSize, stream);
    }

    @Override
    public void stop()
    {
      // Clearing the flag first lets the read loop end after its current read.
      this.source.setRecording(false);
      this.source.getAudioRecord().stop();
    }

    void writeChunks(AudioRecord audioRecord, int bufferSize, OutputStream stream)
      throws IOException
    {
    }

    @Override
    public AudioSource getSource()
    {
      return this.source;
    }

    AudioRecord startRecord() {
      AudioRecord audioRecord = this.source.getAudioRecord();
      audioRecord.startRecording();
      // The flag is set only after recording starts, and setting it here undoes a stop that came
      // before this call.
      this.source.setRecording(true);
      return audioRecord;
    }

    void dispatch(final PcmChunk chunk)
    {
      this.dispatcher.execute(new Runnable() {
        @Override
        public void run() {
          listener.onChunk(chunk);
        }
      });
    }
  }

  public static abstract interface ChunkListener
  {
    public abstract void onChunk(PcmChunk chunk);
  }
}
