/*
 * Builds the 44-byte WAV header from the source's format and the full file length, which includes
 * the header itself. All multi-byte fields are written least significant byte first, and only the
 * low 32 bits of each size are kept.
 */
package audio;

final class WavHeader
{
  private final AudioSource source;
  private final long dataLength;

  WavHeader(AudioSource source, long dataLength)
  {
    this.source = source;
    this.dataLength = dataLength;
  }

  public byte[] toBytes() {
    long sampleRate = this.source.getSampleRate();
    // channel config 16 is mono
    int channels = this.source.getChannelConfig() == 16 ? 1 : 2;
    byte bitsPerSample = this.source.getBitsPerSample();
    // For example, 16 bits at 44100 Hz mono gives 16 * 44100 * 1 / 8 = 88200 bytes per second.
    long byteRate = bitsPerSample * sampleRate * channels / 8L;
    // A 32044-byte file gives a data size of 32000 and a RIFF size of 32036.
    return buildHeader(this.dataLength - 44L, this.dataLength - 44L + 36L, sampleRate, channels, byteRate, bitsPerSample);
  }

  // 44-byte RIFF/WAVE header for PCM data
  private byte[] buildHeader(long dataSize, long riffSize, long sampleRate, int channels, long byteRate, byte bitsPerSample)
  {
    return new byte[] { 
      82, 73, 70, 70, 
      (byte)(int)(riffSize & 0xFF), 
      (byte)(int)(riffSize >> 8 & 0xFF), 
      (byte)(int)(riffSize >> 16 & 0xFF), 
      (byte)(int)(riffSize >> 24 & 0xFF), 
      87, 65, 86, 69, 
      102, 109, 116, 32, 16, 0, 0, 0, 1, 
      0, 
      (byte)channels, 
      0, 
      (byte)(int)(sampleRate & 0xFF), 
      (byte)(int)(sampleRate >> 8 & 0xFF), 
      (byte)(int)(sampleRate >> 16 & 0xFF), 
      (byte)(int)(sampleRate >> 24 & 0xFF), 
      (byte)(int)(byteRate & 0xFF), 
      (byte)(int)(byteRate >> 8 & 0xFF), 
      (byte)(int)(byteRate >> 16 & 0xFF), 
      (byte)(int)(byteRate >> 24 & 0xFF), 
      (byte)(bitsPerSample / 8 * channels), 
      0, bitsPerSample, 0, 100, 97, 116, 97, 
      (byte)(int)(dataSize & 0xFF), 
      (byte)(int)(dataSize >> 8 & 0xFF), 
      (byte)(int)(dataSize >> 16 & 0xFF), 
      (byte)(int)(dataSize >> 24 & 0xFF) };
  }
}
