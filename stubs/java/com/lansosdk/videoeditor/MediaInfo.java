// Stand-in for the LanSong video SDK's MediaInfo (com.lansosdk, vendor-only jar + ffmpeg .so): prepare() reads the first
// video track of an MP4/MOV file from its boxes: codec, coded size, rotation, duration, frame rate and bit rate.
package com.lansosdk.videoeditor;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class MediaInfo {

    public int vCodecWidth;
    public int vCodecHeight;
    public float vFrameRate;
    public float vRotateAngle;
    public int vBitRate;
    public String vCodecName;
    public float vDuration;

    private final String filePath;
    private String handlerType;
    private String sampleEntry;
    private int width;
    private int height;
    private float rotation;
    private long timescale;
    private long duration;
    private long samples;
    private long sampleBytes;

    public MediaInfo(String filePath) {
        this.filePath = filePath;
    }

    public boolean prepare() {
        if (filePath == null) {
            return false;
        }
        try (RandomAccessFile in = new RandomAccessFile(filePath, "r")) {
            readBoxes(in, 0, in.length());
        } catch (IOException | RuntimeException e) {
            return false;
        }
        return vCodecName != null;
    }

    private void readBoxes(RandomAccessFile in, long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            String type = fourcc(in.readInt());
            long body = pos + 8;
            if (size == 1) {
                size = in.readLong();
                body += 8;
            } else if (size == 0) {
                size = end - pos;
            }
            long next = pos + size;
            if (next < body || next > end) {
                return;
            }
            if (type.equals("trak")) {
                handlerType = null;
                sampleEntry = null;
                width = height = 0;
                rotation = 0;
                timescale = duration = samples = sampleBytes = 0;
                readBoxes(in, body, next);
                if ("vide".equals(handlerType) && sampleEntry != null && vCodecName == null) {
                    useTrack();
                }
            } else if (type.equals("moov") || type.equals("mdia") || type.equals("minf") || type.equals("stbl")) {
                readBoxes(in, body, next);
            } else if (type.matches("tkhd|mdhd|hdlr|stsd|stts|stsz")) {
                byte[] data = new byte[(int) (next - body)];
                in.readFully(data);
                readLeaf(type, ByteBuffer.wrap(data));
            }
            pos = next;
        }
    }

    private void readLeaf(String type, ByteBuffer box) {
        boolean version1 = (box.getInt() >>> 24) == 1;
        switch (type) {
            case "tkhd":
                box.position(box.position() + (version1 ? 32 : 20) + 16);
                int a = box.getInt();
                int b = box.getInt();
                rotation = (Math.round(Math.toDegrees(Math.atan2(b, a))) + 360) % 360;
                break;
            case "mdhd":
                box.position(box.position() + (version1 ? 16 : 8));
                timescale = box.getInt() & 0xffffffffL;
                duration = version1 ? box.getLong() : box.getInt() & 0xffffffffL;
                break;
            case "hdlr":
                box.getInt();
                handlerType = fourcc(box.getInt());
                break;
            case "stsd":
                box.getInt();
                box.getInt();
                sampleEntry = fourcc(box.getInt());
                box.position(box.position() + 24);
                width = box.getShort() & 0xffff;
                height = box.getShort() & 0xffff;
                break;
            case "stts":
                for (long n = box.getInt() & 0xffffffffL; n > 0; n--) {
                    samples += box.getInt() & 0xffffffffL;
                    box.getInt();
                }
                break;
            case "stsz":
                long sampleSize = box.getInt() & 0xffffffffL;
                long count = box.getInt() & 0xffffffffL;
                if (sampleSize != 0) {
                    sampleBytes = sampleSize * count;
                } else {
                    for (; count > 0; count--) {
                        sampleBytes += box.getInt() & 0xffffffffL;
                    }
                }
                break;
        }
    }

    private void useTrack() {
        switch (sampleEntry) {
            case "avc1":
            case "avc3":
                vCodecName = "h264";
                break;
            case "hvc1":
            case "hev1":
                vCodecName = "hevc";
                break;
            case "mp4v":
                vCodecName = "mpeg4";
                break;
            default:
                vCodecName = sampleEntry.trim();
        }
        vCodecWidth = width;
        vCodecHeight = height;
        vRotateAngle = rotation;
        vDuration = timescale > 0 ? (float) duration / timescale : 0;
        vFrameRate = vDuration > 0 ? samples / vDuration : 0;
        vBitRate = vDuration > 0 ? (int) (sampleBytes * 8 / vDuration) : 0;
    }

    private static String fourcc(int code) {
        return new String(new char[]{(char) (code >>> 24 & 0xff), (char) (code >>> 16 & 0xff), (char) (code >>> 8 & 0xff), (char) (code & 0xff)});
    }
}
