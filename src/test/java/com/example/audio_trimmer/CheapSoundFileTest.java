/*
 * Builds MP3s from hand-made Layer III frames in temporary files and parses them with
 * CheapSoundFile.create. Each parse is checked by writing runs of frames back out with WriteFile
 * and comparing exact bytes. The header bytes are given, so the expected frame sizes follow from
 * frameLength's formula; the last test checks the rounding of Utils.secondsToFrames.
 */
package com.example.audio_trimmer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CheapSoundFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A frame: the four header bytes, then its number in every other byte.
     */
    private static byte[] frame(int b1, int b2, int length, int number) {
        byte[] frame = new byte[length];
        // Filling first and then setting bytes 0 to 2 leaves the fourth header byte holding the
        // number too; frameLength reads only the first three.
        Arrays.fill(frame, (byte) number);
        frame[0] = (byte) 0xff;
        frame[1] = (byte) b1;
        frame[2] = (byte) b2;
        return frame;
    }

    private File file(byte[]... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            bytes.write(part);
        }
        File file = folder.newFile();
        Files.write(file.toPath(), bytes.toByteArray());
        return file;
    }

    /**
     * Writes the run with WriteFile to a fresh temporary file and reads it back, so the caller
     * compares exact bytes.
     */
    private byte[] frames(CheapSoundFile soundFile, int start, int count) throws IOException {
        File out = folder.newFile();
        soundFile.WriteFile(out, start, count);
        return Files.readAllBytes(out.toPath());
    }

    @Test
    public void mpeg1FramesTakeTheirSizeFromBitrateSampleRateAndPadding() throws IOException {
        // MPEG-1 Layer III, 128 kb/s, 44.1 kHz: 144 * 128000 / 44100 = 417 bytes, 418 padded
        byte[] first = frame(0xfb, 0x90, 417, 1);
        byte[] padded = frame(0xfb, 0x92, 418, 2);
        byte[] last = frame(0xfb, 0x90, 417, 3);
        CheapSoundFile soundFile = CheapSoundFile.create(file(first, padded, last).getPath(), null);

        assertEquals(44100, soundFile.getSampleRate());
        assertEquals(1152, soundFile.getSamplesPerFrame());
        assertArrayEquals(padded, frames(soundFile, 1, 1));
        // Frames 2 to 6 are asked for, but only three exist, so WriteFile clamps the end to 3 and
        // writes just the last frame.
        assertArrayEquals(last, frames(soundFile, 2, 5));
    }

    @Test
    public void mpeg2FramesAfterAnId3TagAreFound() throws IOException {
        // a 20-byte ID3v2 tag whose body holds bytes that look like a frame header
        byte[] tag = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20, -1, (byte) 0xf3, (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // MPEG-2 Layer III, 64 kb/s, 22.05 kHz: 72 * 64000 / 22050 = 208 bytes
        byte[] first = frame(0xf3, 0x80, 208, 1);
        byte[] second = frame(0xf3, 0x80, 208, 2);
        // The tag's size byte of 20 moves the scan to offset 30. Without that skip, the 0xff 0xf3
        // 0x80 in the tag's body would parse as a 208-byte frame at offset 10 and shift every
        // later frame.
        CheapSoundFile soundFile = CheapSoundFile.create(file(tag, first, second).getPath(), null);

        assertEquals(22050, soundFile.getSampleRate());
        assertEquals(576, soundFile.getSamplesPerFrame());
        assertArrayEquals(first, frames(soundFile, 0, 1));
        assertArrayEquals(second, frames(soundFile, 1, 1));
    }

    @Test
    public void aListenerThatAnswersFalseStopsTheRead() throws IOException {
        byte[] first = frame(0xfb, 0x90, 417, 1);
        File file = file(first, frame(0xfb, 0x90, 417, 2), frame(0xfb, 0x90, 417, 3));
        List<Double> reported = new ArrayList<>();

        // The listener returns add's result, true, so reading goes on. The three frames end at
        // 417, 834 and 1251 of 1251 bytes, giving exactly one third, two thirds and one.
        CheapSoundFile all = CheapSoundFile.create(file.getPath(), fraction -> reported.add(fraction));
        assertEquals(Arrays.asList(1 / 3.0, 2 / 3.0, 1.0), reported);
        assertEquals(3 * 417, frames(all, 0, 10).length);

        // Returning false after the first frame stops the scan with one frame recorded, so a
        // request for ten frames writes only that one.
        CheapSoundFile stopped = CheapSoundFile.create(file.getPath(), fraction -> false);
        assertArrayEquals(first, frames(stopped, 0, 10));
    }

    @Test
    public void secondsToFramesGivesTheNearestFrame() {
        assertEquals(42, Utils.secondsToFrames(1, 48000, 1152)); // 41.67
        assertEquals(38, Utils.secondsToFrames(1, 44100, 1152)); // 38.28
        assertEquals(0, Utils.secondsToFrames(0, 44100, 1152));
    }
}
