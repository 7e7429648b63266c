/*
 * Wraps one encoded NAL unit's header byte, timing, location and ring-buffer position, and answers
 * codec-specific questions by delegating to an inner NalKind chosen at construction from the codec
 * type. HevcNal reads the H.265 type from bits 1-6 of the header byte, and AvcNal reads the H.264
 * type from its low five bits. Both map that type to MediaCodec buffer flags. Units are created
 * only in batches through createArray, which gives every slot its own NalKind.
 */
package dalladex.lib;

import android.media.MediaCodec;
import android.os.Build;

// Represents a NAL and also tracks information like the creation time.
final class NalUnit {
    /**
     * Declared as an inner (non-static) class, so each implementation reads the enclosing unit's
     * nalHeader directly.
     */
    abstract class NalKind {
        abstract byte getNalType();

        abstract boolean isVideoSlice();

        abstract boolean isIdrFrame();

        abstract boolean isVps();

        abstract boolean isSps();

        abstract boolean isPps();

        abstract boolean isCodecConfig();

        abstract int getBufferFlags();
    }

    final class HevcNal extends NalKind {

        @Override
        final byte getNalType() {
            // In an H.265 header, shifting drops the forbidden bit and the mask keeps six type
            // bits; for example, header 0x40 gives (0x40>>1)&0x3F = 32, a VPS.
            return (byte) ((nalHeader >> 1) & 0x3F);
        }

        @Override
        final boolean isVideoSlice() {
            // In H.265, types 0-31 are slice (VCL) types, while 32 and above are parameter sets,
            // SEI and other non-picture units.
            return getNalType() < 32;
        }

        @Override
        final boolean isIdrFrame() {
            // IRAP pictures: BLA (16-18), IDR (19, 20) and CRA (21).
            return getNalType() == 20
                    || getNalType() == 19
                    || getNalType() == 16
                    || getNalType() == 17
                    || getNalType() == 18
                    || getNalType() == 21;
        }

        @Override
        final boolean isVps() {
            return getNalType() == 32;
        }

        @Override
        final boolean isSps() {
            return getNalType() == 33;
        }

        @Override
        final boolean isPps() {
            return getNalType() == 34;
        }

        @Override
        final boolean isCodecConfig() {
            return getNalType() == 32;
        }

        @Override
        final int getBufferFlags() {
            // Parameter sets (VPS 32, SPS 33, PPS 34) get the config flag, and this is checked
            // before the key-frame test.
            if (getNalType() == 32 || getNalType() == 33 || getNalType() == 34) {
                // codec specific data bitstream is identified by using BUFFER_FLAG_CODEC_CONFIG
                return MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
            }

            // BUFFER_FLAG_KEY_FRAME exists from API 21 (Lollipop), so on older releases IRAP
            // pictures get no flag.
            if (isIdrFrame() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }

            return 0;
        }
    }

    final class AvcNal extends NalKind {

        @Override
        final byte getNalType() {
            // In an H.264 header the low five bits are nal_unit_type; for example, header 0x65
            // gives 0x65 & 31 = 5, an IDR slice.
            return (byte) (nalHeader & 31);
        }

        @Override
        final boolean isVideoSlice() {
            byte t = getNalType();
            // Only coded slices count: 5 (IDR) and 1 (non-IDR).
            return t == 5 || t == 1;
        }

        @Override
        final boolean isIdrFrame() {
            return getNalType() == 5;
        }

        @Override
        final boolean isVps() {
            // H.264 has no VPS.
            return false;
        }

        @Override
        final boolean isSps() {
            return getNalType() == 7;
        }

        @Override
        final boolean isPps() {
            return getNalType() == 8;
        }

        @Override
        final boolean isCodecConfig() {
            return isSps();
        }

        @Override
        final int getBufferFlags() {
            // SEI, SPS and PPS carry codec specific data.
            if (getNalType() == 6 || getNalType() == 7 || getNalType() == 8) {
                return MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
            }

            if (isIdrFrame() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }

            return 0;
        }
    }

    /**
     * Raw first header byte; every NalKind getter derives the type from it.
     */
    byte nalHeader;
    long captureTimeMs;
    /**
     * Presentation time in microseconds; presentationMillis divides it by 1000, so 1500000 becomes
     * 1500.
     */
    long presentationTimeUs;
    /**
     * size and offset locate this NAL's bytes inside a shared ring buffer, which is how
     * VideoStreamer reads them.
     */
    int size;
    int offset;
    LMLocation location = new LMLocation();
    /**
     * Fixed at construction; every query method delegates to it.
     */
    private NalKind nalKind;

    int temporalId;
    int layer;
    int sequence;

    private NalUnit() {
    }

    /**
     * Codec type 1 selects HEVC; any other value, including 0, falls back to AVC.
     */
    private NalUnit(int codecType) {
        switch (codecType) {
            case 1: // HEVC
                nalKind = new HevcNal();
                break;
            default:
                nalKind = new AvcNal();
                break;
        }
    }

    final long presentationMillis() {
        return presentationTimeUs / 1000;
    }

    final boolean isVideoSlice() {
        return nalKind.isVideoSlice();
    }

    final boolean isCodecConfig() {
        return nalKind.isCodecConfig();
    }

    final boolean isIdrFrame() {
        return nalKind.isIdrFrame();
    }

    final boolean isVps() {
        return nalKind.isVps();
    }

    final boolean isSps() {
        return nalKind.isSps();
    }

    final boolean isPps() {
        return nalKind.isPps();
    }

    @Override
    public final String toString() {
        return super.toString();
    }

    final int getBufferFlags() {
        return nalKind.getBufferFlags();
    }

    static NalUnit[] createArray(int size, int codecType) {
        NalUnit[] units = new NalUnit[size];
        // Fills the array from the last index down to 0. A size of 0 returns an empty array, and a
        // negative size throws at the array allocation before the loop.
        while (size-- > 0) {
            units[size] = new NalUnit(codecType);
        }

        return units;
    }
}
