package com.example.audio_trimmer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * An MP3 read as its MPEG audio Layer III frames, so that a run of whole frames can be written to a
 * new file without decoding.
 */
public class CheapSoundFile {

    public interface ProgressListener {
        /**
         * Called as the file is read; returning false stops the read.
         */
        boolean reportProgress(double fractionComplete);
    }

    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG1_SAMPLE_RATES = {44100, 48000, 32000};

    private File mInputFile;
    private int mSampleRate;
    private int mSamplesPerFrame;
    private final List<Integer> mFrameOffsets = new ArrayList<>();
    private final List<Integer> mFrameLengths = new ArrayList<>();

    public static CheapSoundFile create(String fileName, ProgressListener progressListener) throws IOException {
        CheapSoundFile soundFile = new CheapSoundFile();
        soundFile.readFile(new File(fileName), progressListener);
        return soundFile;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    private void readFile(File inputFile, ProgressListener progressListener) throws IOException {
        mInputFile = inputFile;
        byte[] data = new byte[(int) inputFile.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(inputFile))) {
            in.readFully(data);
        }
        int offset = 0;
        // An ID3v2 tag: "ID3", version, flags, then its size as four 7-bit bytes.
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            offset = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        while (offset + 4 <= data.length) {
            int frameLength = frameLength(data, offset);
            if (frameLength == 0 || offset + frameLength > data.length) {
                offset++; // no whole frame starts here: look for the next sync
                continue;
            }
            mFrameOffsets.add(offset);
            mFrameLengths.add(frameLength);
            offset += frameLength;
            if (progressListener != null && !progressListener.reportProgress((double) offset / data.length)) {
                break;
            }
        }
    }

    /**
     * The length in bytes of the frame whose header starts at offset, or 0 where no MPEG-1, 2 or 2.5
     * Layer III header starts there. Takes the sample rate and samples per frame from the header.
     */
    private int frameLength(byte[] data, int offset) {
        int b1 = data[offset + 1] & 0xff;
        int b2 = data[offset + 2] & 0xff;
        int version = (b1 >> 3) & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5, 1: reserved
        int bitrateIndex = b2 >> 4;
        int sampleRateIndex = (b2 >> 2) & 3;
        if ((data[offset] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || (b1 & 0x06) != 0x02
                || version == 1 || bitrateIndex == 0 || bitrateIndex == 15 || sampleRateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        int bitrate = (mpeg1 ? MPEG1_BITRATES : MPEG2_BITRATES)[bitrateIndex] * 1000;
        mSampleRate = MPEG1_SAMPLE_RATES[sampleRateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
        mSamplesPerFrame = mpeg1 ? 1152 : 576;
        int padding = (b2 >> 1) & 1;
        return (mpeg1 ? 144 : 72) * bitrate / mSampleRate + padding;
    }

    /**
     * Writes numFrames frames from startFrame on, as they stand in the input, to outputFile.
     */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int endFrame = Math.min(startFrame + numFrames, mFrameOffsets.size());
        try (RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
             FileOutputStream out = new FileOutputStream(outputFile)) {
            for (int i = startFrame; i < endFrame; i++) {
                byte[] frame = new byte[mFrameLengths.get(i)];
                in.seek(mFrameOffsets.get(i));
                in.readFully(frame);
                out.write(frame);
            }
        }
    }
}
