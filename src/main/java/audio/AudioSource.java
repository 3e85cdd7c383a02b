/*
 * Describes a PCM capture source and implements it over an Android AudioRecord. The AudioRecord is
 * built once, in the constructor, with the smallest buffer the platform allows for the given rate,
 * channel and format. The recording flag is a separate switch that callers set to start and end a
 * read loop.
 */
package audio;

import android.media.AudioRecord;

public abstract interface AudioSource
{
  public abstract AudioRecord getAudioRecord();

  public abstract void setRecording(boolean recording);

  public abstract int getChannelConfig();

  public abstract int getSampleRate();

  public abstract int getBufferSize();

  public abstract byte getBitsPerSample();

  public abstract boolean isRecording();

  public static class AudioRecordSource
    implements AudioSource
  {
    private final int source;
    private final int format;
    private final int channelConfig;
    private final int sampleRate;
    private final AudioRecord audioRecord;
    /**
     * Volatile because one thread sets it to end recording while another thread polls it in its
     * read loop.
     */
    private volatile boolean recording;

    public AudioRecordSource(int source, int format, int channelConfig, int sampleRate)
    {
      this.source = source;
      this.format = format;
      this.channelConfig = channelConfig;
      this.sampleRate = sampleRate;
      this.audioRecord = new AudioRecord(source, sampleRate, channelConfig, format, getBufferSize());
    }

    @Override
    public AudioRecord getAudioRecord()
    {
      return this.audioRecord;
    }

    @Override
    public int getChannelConfig() {
      return this.channelConfig;
    }

    @Override
    public int getSampleRate()
    {
      return this.sampleRate;
    }

    @Override
    public int getBufferSize()
    {
      return AudioRecord.getMinBufferSize(this.sampleRate, this.channelConfig, this.format);
    }

    @Override
    public byte getBitsPerSample()
    {
      // Format 3 maps to 8 bits; 2 and any other value map to 16.
      if (this.format == 2)
        return 16;
      if (this.format == 3)
        return 8;
      return 16;
    }

    @Override
    public void setRecording(boolean recording)
    {
      this.recording = recording;
    }

    @Override
    public boolean isRecording()
    {
      return this.recording;
    }
  }
}
