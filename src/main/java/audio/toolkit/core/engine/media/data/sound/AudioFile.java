package audio.toolkit.core.engine.media.data.sound;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Locale;

/**
 * Reads an .mp3 or .wav file into frames: byte offset, byte size and a gain per frame (for the
 * waveform), without decoding the audio. writeFile copies a range of frames into a new playable
 * file of the same type.
 *
 * mp3: the frames are the MPEG audio (Layer III) frames found by their headers; ID3 tags, the
 * Xing/Info frame and other bytes between frames are skipped. wav: the PCM data is cut into
 * frames of 1152 samples (an MPEG-1 frame's length).
 */
public class AudioFile {

    /** Called while a file is read; returning false stops reading (the frames read so far stay). */
    public interface AudioProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    /**
     * 1152 samples per frame, so 16-bit stereo wav frames are 1152 * 2 * 2 = 4608 bytes. The last
     * frame may be shorter.
     */
    private static final int WAV_SAMPLES_PER_FRAME = 1152;

    // Layer III bitrates in kbps by bitrate index: MPEG-1, then MPEG-2/2.5.
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    // Sample rates by sample rate index: MPEG-1, MPEG-2, MPEG-2.5.
    private static final int[][] SAMPLE_RATES = {{44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};

    private File file;
    private String filetype;
    private int sampleRate;
    private int samplesPerFrame;
    private int numFrames;
    /**
     * The three arrays always have the same length and grow together in addFrame. Entries at
     * numFrames and beyond are unused capacity.
     */
    private int[] frameOffsets = new int[1024];
    private int[] frameSizes = new int[1024];
    private float[] frameGains = new float[1024];
    // wav only
    private int channels;
    private int bitsPerSample;

    private AudioFile() {
    }

    /** Returns null for a file that is neither .mp3 nor .wav. */
    public static AudioFile create(String path, AudioProgressListener listener) throws IOException {
        // Locale.US keeps the extension test independent of the default locale, so ".MP3" matches
        // as well.
        String name = path.toLowerCase(Locale.US);
        AudioFile audioFile = new AudioFile();
        audioFile.file = new File(path);
        if (name.endsWith(".mp3")) {
            audioFile.readMp3(listener);
        } else if (name.endsWith(".wav")) {
            audioFile.readWav(listener);
        } else {
            return null;
        }
        return audioFile;
    }

    public String getFiletype() {
        return filetype;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getNumFrames() {
        return numFrames;
    }

    /** One gain per frame, in the file type's own unit (mp3: global gain 0..255, wav: RMS 0..1). */
    public float[] getFrameGains() {
        // The copy is cut to numFrames, so the unused capacity stays hidden and callers cannot
        // change the stored gains.
        return Arrays.copyOf(frameGains, numFrames);
    }

    public int getAvgBitrateKbps() {
        if ("WAV".equals(filetype)) {
            // For example, 44100 Hz * 2 channels * 16 bits / 1000 gives 1411 kbps.
            return sampleRate * channels * bitsPerSample / 1000;
        }
        long bytes = 0;
        for (int i = 0; i < numFrames; i++) {
            bytes += frameSizes[i];
        }
        // This is the duration of all kept frames. Dividing total bits by it and adding 0.5 rounds
        // to whole kbps.
        double seconds = (double) numFrames * samplesPerFrame / sampleRate;
        return seconds > 0 ? (int) (bytes * 8 / seconds / 1000 + 0.5) : 0;
    }

    /**
     * Byte offset of the frame in the file, where a player could start reading it; -1 when there
     * is none: a frame out of range, or a wav file (its raw PCM bytes do not play without a header).
     */
    public int getSeekableFrameOffset(int frame) {
        if (!"MP3".equals(filetype) || frame < 0 || frame >= numFrames) {
            return -1;
        }
        return frameOffsets[frame];
    }

    /** Writes frames [startFrame, startFrame + numFrames) (clipped to the file) to out. */
    public void writeFile(File out, int startFrame, int numFrames) throws IOException {
        int first = Math.max(0, startFrame);
        // When first >= last nothing is copied: an mp3 output is then empty and a wav output is
        // only the 44-byte header.
        int last = Math.min(this.numFrames, startFrame + numFrames);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        OutputStream os = new FileOutputStream(out);
        try {
            if ("WAV".equals(filetype)) {
                int length = 0;
                for (int i = first; i < last; i++) {
                    length += frameSizes[i];
                }
                // The header comes first and carries the summed data length. It is always a plain
                // 44-byte PCM header, even when the source had other chunks.
                os.write(wavHeader(length));
            }
            byte[] buffer = new byte[8192];
            for (int i = first; i < last; i++) {
                // Each frame is read from its own offset because mp3 frames need not be
                // contiguous: skipped bytes between them are left out.
                in.seek(frameOffsets[i]);
                int remaining = frameSizes[i];
                while (remaining > 0) {
                    // read may return fewer bytes than asked, so the loop runs until the whole
                    // frame is copied.
                    int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
                    if (n < 0) {
                        throw new IOException("Unexpected end of " + file);
                    }
                    os.write(buffer, 0, n);
                    remaining -= n;
                }
            }
        } finally {
            os.close();
            in.close();
        }
    }

    private void addFrame(int offset, int size, float gain) {
        // Capacity doubles when full, e.g. 1024 becomes 2048, so adding frames costs amortized
        // constant time.
        if (numFrames == frameOffsets.length) {
            frameOffsets = Arrays.copyOf(frameOffsets, numFrames * 2);
            frameSizes = Arrays.copyOf(frameSizes, numFrames * 2);
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        }
        frameOffsets[numFrames] = offset;
        frameSizes[numFrames] = size;
        frameGains[numFrames] = gain;
        numFrames++;
    }

    private static ByteBuffer map(RandomAccessFile raf) throws IOException {
        return raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, raf.length());
    }

    // ---- mp3 ----

    private void readMp3(AudioProgressListener listener) throws IOException {
        filetype = "MP3";
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            ByteBuffer buf = map(raf);
            int length = buf.limit();
            int pos = 0;
            // ID3v2 tag: "ID3", version (2 bytes), flags, size as four 7-bit bytes (+10 for a footer)
            if (length >= 10 && buf.get(0) == 'I' && buf.get(1) == 'D' && buf.get(2) == '3') {
                // The size is a syncsafe integer with 7 bits per byte. Bytes 00 00 02 01 give 2 <<
                // 7 | 1 = 257, so the search starts at 10 + 257 = 267.
                int size = ((buf.get(6) & 0x7f) << 21) | ((buf.get(7) & 0x7f) << 14) | ((buf.get(8) & 0x7f) << 7) | (buf.get(9) & 0x7f);
                // Bit 0x10 of the flags byte marks a footer, which adds 10 more bytes to skip.
                pos = 10 + size + ((buf.get(5) & 0x10) != 0 ? 10 : 0);
            }
            boolean first = true;
            // The scan moves one byte at a time until a 4-byte header fits before the end.
            while (pos + 4 <= length) {
                int header = buf.getInt(pos);
                int size = frameSize(header);
                // A header must agree with the first frame's sample rate; else it is a false sync.
                if (size <= 0 || pos + size > length || (!first && headerSampleRate(header) != sampleRate)) {
                    pos++;
                    continue;
                }
                if (first) {
                    // The first frame is taken only if another frame header follows it.
                    if (pos + size + 4 <= length && frameSize(buf.getInt(pos + size)) <= 0) {
                        pos++;
                        continue;
                    }
                    first = false;
                    sampleRate = headerSampleRate(header);
                    // A Layer III frame holds 1152 samples in MPEG-1 and 576 in MPEG-2/2.5.
                    samplesPerFrame = isMpeg1(header) ? 1152 : 576;
                    // The Xing/Info frame holds the whole file's frame count and no audio: a cut
                    // that kept it would claim the original's duration, so it is not a frame here.
                    if (isXingFrame(buf, pos, header)) {
                        // The sample rate is already set from the Xing frame. A file holding only
                        // that frame ends with no frames and throws below.
                        pos += size;
                        continue;
                    }
                }
                addFrame(pos, size, globalGain(buf, pos, header));
                pos += size;
                // Progress is reported every 256 frames. Stopping here also skips the no-frames
                // check and the final 1.0 report.
                if (numFrames % 256 == 0 && !listener.reportProgress((double) pos / length)) {
                    return;
                }
            }
            if (numFrames == 0) {
                throw new IOException("No MPEG audio frames in " + file);
            }
            listener.reportProgress(1.0);
        } finally {
            raf.close();
        }
    }

    private static boolean isMpeg1(int header) {
        // Version bits: 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5. The value 1 is reserved and
        // frameSize rejects it.
        return ((header >>> 19) & 3) == 3;
    }

    private static int headerSampleRate(int header) {
        int version = (header >>> 19) & 3;
        int index = (header >>> 10) & 3;
        return SAMPLE_RATES[version == 3 ? 0 : version == 2 ? 1 : 2][index];
    }

    /** Size in bytes of the Layer III frame starting with this header; -1 if it is not one. */
    private static int frameSize(int header) {
        int version = (header >>> 19) & 3;
        int layer = (header >>> 17) & 3;
        int bitrateIndex = (header >>> 12) & 15;
        int rateIndex = (header >>> 10) & 3;
        // The top 11 bits must all be set (frame sync), and layer bits 01 mean Layer III.
        // Free-format index 0, index 15 and rate index 3 are rejected.
        if ((header >>> 21) != 0x7ff || version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return -1;
        }
        int padding = (header >>> 9) & 1;
        int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        // For example, MPEG-1 at 128 kbps and 44100 Hz gives 144 * 128000 / 44100 = 417
        // (truncated), or 418 with padding. The largest product, 144 * 320000, fits in an int.
        return (version == 3 ? 144 : 72) * bitrate / headerSampleRate(header) + padding;
    }

    // Side information follows the header (and its 2-byte CRC, when the protection bit is 0).
    private static int sideInfoStart(int pos, int header) {
        // Bit 16 is the protection bit. When it is 0, a 2-byte CRC follows the header.
        return pos + 4 + (((header >>> 16) & 1) == 0 ? 2 : 0);
    }

    private static boolean isXingFrame(ByteBuffer buf, int pos, int header) {
        boolean mono = ((header >>> 6) & 3) == 3;
        // Channel mode 3 is mono. Side information is 17 or 32 bytes in MPEG-1 and 9 or 17 bytes
        // in MPEG-2/2.5.
        int sideInfoLength = isMpeg1(header) ? (mono ? 17 : 32) : (mono ? 9 : 17);
        int at = sideInfoStart(pos, header) + sideInfoLength;
        if (at + 4 > buf.limit()) {
            return false;
        }
        // Each byte becomes one char, so the four bytes compare directly with the ASCII tags.
        String tag = new String(new char[]{(char) buf.get(at), (char) buf.get(at + 1), (char) buf.get(at + 2), (char) buf.get(at + 3)});
        return tag.equals("Xing") || tag.equals("Info");
    }

    /**
     * A cheap loudness estimate without decoding: the "global_gain" of the Layer III side
     * information (per granule the largest over the channels, then the mean over the granules).
     * It sets the quantizer step size, so it rises by about 1.5 dB per step with the level of
     * noise-like sound such as music (less so for a pure tone); a channel with no coded data
     * (part2_3_length 0, e.g. the empty side channel of mid/side stereo) counts as 0.
     */
    private static float globalGain(ByteBuffer buf, int pos, int header) {
        boolean mpeg1 = isMpeg1(header);
        int channels = ((header >>> 6) & 3) == 3 ? 1 : 2;
        int granules = mpeg1 ? 2 : 1;
        long bit = (long) sideInfoStart(pos, header) * 8;
        if (mpeg1) {
            // For MPEG-1 stereo this is 9 + 3 + 8 = 20 bits before the first granule.
            bit += 9 + (channels == 1 ? 5 : 3) + 4 * channels; // main_data_begin, private bits, scfsi
        } else {
            bit += 8 + (channels == 1 ? 1 : 2); // main_data_begin, private bits
        }
        int sum = 0;
        for (int granule = 0; granule < granules; granule++) {
            int max = 0;
            for (int channel = 0; channel < channels; channel++) {
                int part23Length = bits(buf, bit, 12);
                int gain = bits(buf, bit + 21, 8); // after part2_3_length (12) and big_values (9)
                if (part23Length > 0 && gain > max) {
                    max = gain;
                }
                bit += mpeg1 ? 59 : 62; // bits of side information per granule and channel
            }
            sum += max;
        }
        // For example, MPEG-1 granule maxima of 150 and 160 give 155.
        return (float) sum / granules;
    }

    private static int bits(ByteBuffer buf, long bit, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            long b = bit + i;
            // Bits are read MSB first: bit b sits in byte b >>> 3, at position 7 - (b & 7) from
            // the top.
            value = (value << 1) | ((buf.get((int) (b >>> 3)) >>> (7 - (int) (b & 7))) & 1);
        }
        return value;
    }

    // ---- wav ----

    private void readWav(AudioProgressListener listener) throws IOException {
        filetype = "WAV";
        samplesPerFrame = WAV_SAMPLES_PER_FRAME;
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            ByteBuffer buf = map(raf).order(ByteOrder.LITTLE_ENDIAN);
            int length = buf.limit();
            if (length < 12 || buf.getInt(0) != 0x46464952 || buf.getInt(8) != 0x45564157) { // "RIFF", "WAVE"
                throw new IOException("Not a RIFF/WAVE file: " + file);
            }
            int dataOffset = -1;
            int dataSize = 0;
            int pos = 12;
            while (pos + 8 <= length) {
                int id = buf.getInt(pos);
                int size = buf.getInt(pos + 4);
                if (id == 0x20746d66) { // "fmt "
                    int format = buf.getShort(pos + 8) & 0xffff;
                    // WAVE_FORMAT_EXTENSIBLE carries the real format in its sub-format GUID
                    if (format == 0xfffe && size >= 26) {
                        format = buf.getShort(pos + 32) & 0xffff;
                    }
                    if (format != 1) {
                        throw new IOException("Not PCM: " + file);
                    }
                    // If the data chunk comes before fmt, these stay 0 and the check after the
                    // loop throws.
                    channels = buf.getShort(pos + 10);
                    sampleRate = buf.getInt(pos + 12);
                    bitsPerSample = buf.getShort(pos + 22);
                } else if (id == 0x61746164) { // "data"
                    dataOffset = pos + 8;
                    // The size is read unsigned and clipped to the bytes the file actually holds.
                    dataSize = (int) Math.min(size & 0xffffffffL, length - dataOffset);
                    break;
                }
                // RIFF chunks are padded to an even length, so a 13-byte chunk takes 8 + 13 + 1 =
                // 22 bytes.
                pos += 8 + size + (size & 1);
            }
            if (dataOffset < 0 || channels <= 0 || bitsPerSample <= 0 || bitsPerSample % 8 != 0) {
                throw new IOException("No PCM data in " + file);
            }
            int bytesPerSample = bitsPerSample / 8;
            int frameBytes = WAV_SAMPLES_PER_FRAME * channels * bytesPerSample;
            // For 16 bits this is 32768, which maps samples to -1 up to just under 1.
            double fullScale = Math.pow(2, bitsPerSample - 1);
            for (int start = 0; start < dataSize; start += frameBytes) {
                int size = Math.min(frameBytes, dataSize - start);
                // A trailing partial sample frame is dropped. If nothing whole is left, reading
                // ends.
                size -= size % (channels * bytesPerSample);
                if (size == 0) {
                    break;
                }
                // gain = RMS of all the frame's samples, scaled to 0..1
                double sumSquares = 0;
                int count = size / bytesPerSample;
                for (int s = 0; s < count; s++) {
                    int at = dataOffset + start + s * bytesPerSample;
                    double v = sample(buf, at, bytesPerSample) / fullScale;
                    sumSquares += v * v;
                }
                addFrame(dataOffset + start, size, (float) Math.sqrt(sumSquares / count));
                if (numFrames % 256 == 0 && !listener.reportProgress((double) start / dataSize)) {
                    return;
                }
            }
            listener.reportProgress(1.0);
        } finally {
            raf.close();
        }
    }

    /** One little-endian PCM sample; 8-bit PCM is unsigned, the wider ones are signed. */
    private static int sample(ByteBuffer buf, int at, int bytes) {
        if (bytes == 1) {
            // 8-bit PCM stores silence as 128, which becomes 0 here.
            return (buf.get(at) & 0xff) - 128;
        }
        // Starting from the signed top byte sign-extends the result. For example, 24-bit bytes 00
        // 00 80 give -8388608.
        int value = buf.get(at + bytes - 1); // most significant byte, with its sign
        for (int i = bytes - 2; i >= 0; i--) {
            value = (value << 8) | (buf.get(at + i) & 0xff);
        }
        return value;
    }

    private byte[] wavHeader(int dataLength) {
        // This is bytes per sample frame, e.g. 4 for 16-bit stereo.
        int blockAlign = channels * bitsPerSample / 8;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        header.putInt(0x46464952).putInt(36 + dataLength).putInt(0x45564157); // "RIFF", size, "WAVE"
        header.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) channels) // "fmt ", PCM
                .putInt(sampleRate).putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) bitsPerSample);
        header.putInt(0x61746164).putInt(dataLength); // "data"
        return header.array();
    }
}
