/*
 * Drives an Android MediaCodec H.264 encoder whose raw frames are written, and whose encoded
 * output is consumed, by native code. Static helpers search the platform codec list for an encoder
 * of video/avc with a usable YUV420 input format and cache the result under the class lock.
 * createEncoder builds an Encoder only when a settings switch allows it and that search succeeded.
 * Each startEncode call takes a free input buffer, has native code fill it through an Image on API
 * 21+ or a packed buffer laid out by initLayout, queues it with a counter-based timestamp, then
 * drains output back to native code. Codec config output is kept so it can be resent before a
 * requested I-frame, and the long handle is only passed through to the native calls.
 */
package com.quavator.networksnes;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;

import java.io.IOException;
import java.nio.ByteBuffer;

public class H264 {
    private static final String MIME = "video/avc";
    /**
     * Requested bit rates from this value up to just below MAX_BIT_RATE are lowered to exactly
     * this value in createFormat.
     */
    private static final int DEFAULT_BIT_RATE = 512000;
    private static final int MAX_BIT_RATE = 1024000;
    /**
     * Set once hardwareSupported has run, after which sSupported holds its answer for the rest of
     * the process; both are touched only under the class lock.
     */
    private static boolean sCapabilitiesChecked = false;
    private static boolean sSupported = false;
    /**
     * Encoder chosen by findCachedCodecInfo and shared by every Encoder; null until a search
     * succeeds.
     */
    private static CodecInfoHolder sSupportedEncoderCodecInfo = null;

    /**
     * Pairs a codec with the input color format isCodecValid picked for it; findCodecInfo reuses
     * one instance while scanning, so codecInfo means a match only when the holder is returned.
     */
    private static class CodecInfoHolder {
        MediaCodecInfo  codecInfo = null;
        int             colorFormat = 0;
    }

    static class Encoder {
        private final int       mWidth;
        private final int       mHeight;
        /**
         * Spacing between presentation timestamps in microseconds, one second divided by the frame
         * rate.
         */
        private final long      mIntervalUs;
        /**
         * Frames queued since start or restart; frame n is stamped n * mIntervalUs.
         */
        private long            mTotalFrames;
        private MediaFormat     mFormat;
        private MediaCodec      mCodec;
        /**
         * Receives encoded buffers copied out of non-direct codec buffers; sized as one raw YUV420
         * frame, width*height*3/2 bytes.
         */
        private ByteBuffer      mDirectOutputBuffer;
        /**
         * Cleared after the first failed bulk put, so copyBuffer copies byte by byte for the rest
         * of this encoder's life.
         */
        private boolean         mBufferCopySupported = true;
        private int             mColorFormat;
        private boolean         mStarted = false;

        /**
         * Packed staging frame for the raw-buffer input path; initLayout allocates it for concrete
         * formats and prepareInput grows it when a codec buffer is larger.
         */
        private ByteBuffer  mDirectInputBuffer = null;
        /**
         * Byte offsets of the Y, U and V planes inside a packed frame, as computed by initLayout.
         */
        private int[]       mDirectInputBufferPlanarOffsets = new int[] {0, 0, 0};

        /**
         * Plane buffers and strides of the current input Image; the two stride arrays are the same
         * ones initLayout fills for the raw-buffer path.
         */
        private ByteBuffer[] mInputImageData = new ByteBuffer[3];
        private int[]       mInputImagePixelStrides = new int[] {0, 0, 0};
        private int[]       mInputImageRowStrides = new int[] {0, 0, 0};

        /**
         * Reused by every dequeueOutputBuffer call, so it describes only the most recent output
         * buffer.
         */
        private MediaCodec.BufferInfo mOutputBufferInfo = new MediaCodec.BufferInfo();
        /**
         * Copy of the latest codec config output, resent ahead of a requested I-frame; null until
         * the codec emits one.
         */
        private ByteBuffer  mParamsSetsBuffer = null;

        /**
         * Called from startEncode when an exception is neither transient nor cured by restart.
         */
        private native void onFatalErrorNative(long handle);

        /**
         * Fills codec input buffer index with one frame and returns the byte count native code
         * reports, or 0 when the buffer is missing or smaller than a staged frame. A direct buffer
         * is written in place; otherwise native code writes into mDirectInputBuffer and the
         * reported bytes are copied into the codec buffer.
         */
        private int prepareInput(long handle, int index)
        {
            // The staging buffer is still null only after a flexible-format initLayout, because
            // every concrete format allocates it. The codec's actual input color format then
            // replaces the one in mFormat, so initLayout sees a concrete color format from here on
            // and restart still configures the encoder settings.
            if (mDirectInputBuffer == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Flexible format: take the actual layout from the codec's input format
                if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
                {
                    mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mCodec.getInputFormat().getInteger(MediaFormat.KEY_COLOR_FORMAT));
                    // initLayout now takes a concrete branch and allocates mDirectInputBuffer,
                    // which the size check below reads.
                    initLayout();
                }
            }

            ByteBuffer buffer = mCodec.getInputBuffers()[index];

            // The check uses the staged frame's limit, for example 115200 bytes at 320x240.
            if (buffer == null || buffer.remaining() < mDirectInputBuffer.limit())
            {
                return 0;
            }

            if (buffer.isDirect())
            {
                int[] offsets = mDirectInputBufferPlanarOffsets;

                // A codec buffer can start past position 0, so every plane offset is shifted by
                // that position; with position 64 and semi-planar 320x240, {0, 76800, 76801}
                // becomes {64, 76864, 76865}.
                if (buffer.position() > 0)
                {
                    offsets = new int[3];

                    for (int i = 0; i < 3; ++i)
                    {
                        offsets[i] = mDirectInputBufferPlanarOffsets[i] + buffer.position();
                    }
                }

                // Native code writes into the codec's own memory, so no copy follows on this path.
                return prepareInputNativeEx(handle, buffer, offsets,
                                            mInputImagePixelStrides,
                                            mInputImageRowStrides);
            }
            else
            {
                int ret = 0;

                // Grow the staging buffer so a codec buffer larger than one frame can be filled up
                // to its remaining size.
                if (mDirectInputBuffer.capacity() < buffer.remaining())
                {
                    mDirectInputBuffer = ByteBuffer.allocateDirect(buffer.remaining());
                }

                mDirectInputBuffer.position(0);
                // The limit tells native code how many bytes it may write.
                mDirectInputBuffer.limit(buffer.remaining());
                ret = prepareInputNativeEx(handle, mDirectInputBuffer, mDirectInputBufferPlanarOffsets,
                                           mInputImagePixelStrides, mInputImageRowStrides);
                // Only the reported bytes are copied, starting at the codec buffer's current
                // position.
                if (ret > 0)
                {
                    mDirectInputBuffer.position(0);
                    mDirectInputBuffer.limit(ret);
                    copyBuffer(mDirectInputBuffer, buffer);
                }
                return ret;
            }
        }

        /**
         * Takes the color format from mFormat and derives plane strides and offsets for a tightly
         * packed width x height frame, allocating a fresh staging buffer for each concrete format.
         * The flexible format changes nothing here on API 21+, since prepareInput or the Image
         * path resolves it later; any other format throws.
         */
        private void initLayout()
        {
            mColorFormat = mFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);

            if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ||
                mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar ||
                mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)
            {
                // Semi-planar: Y is one byte per pixel, then U and V interleave, so chroma samples
                // are two bytes apart and a chroma row spans width bytes; at 320x240 U starts at
                // 76800 and V at 76801.
                mInputImagePixelStrides[0] = 1;
                mInputImagePixelStrides[1] = mInputImagePixelStrides[2] = 2;

                mInputImageRowStrides[0] = mWidth;
                mInputImageRowStrides[1] = mInputImageRowStrides[2] = mWidth;

                mDirectInputBufferPlanarOffsets[0] = 0;
                mDirectInputBufferPlanarOffsets[1] = mWidth * mHeight;
                mDirectInputBufferPlanarOffsets[2] = mWidth * mHeight + 1;

                // Luma plus two quarter-size chroma planes: 320x240 gives 76800 + 2 * 19200 =
                // 115200 bytes.
                mDirectInputBuffer = ByteBuffer.allocateDirect(mWidth * mHeight * 3 / 2);
            }
            else if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ||
                     mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
            {
                // Planar: three separate planes with chroma rows width/2 bytes long; at 320x240 U
                // starts at 76800 and V at 76800 + 19200 = 96000.
                mInputImagePixelStrides[0] = mInputImagePixelStrides[1] = mInputImagePixelStrides[2] = 1;

                mInputImageRowStrides[0] = mWidth;
                mInputImageRowStrides[1] = mInputImageRowStrides[2] = mWidth / 2;

                mDirectInputBufferPlanarOffsets[0] = 0;
                mDirectInputBufferPlanarOffsets[1] = mWidth * mHeight;
                mDirectInputBufferPlanarOffsets[2] = mDirectInputBufferPlanarOffsets[1] + (mWidth * mHeight / 4);

                mDirectInputBuffer = ByteBuffer.allocateDirect(mWidth * mHeight * 3 / 2);
            }
            else if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    throw new IllegalStateException("COLOR_FormatYUV420Flexible was used for pre-lolipop");
            }
            else
            {
                throw new IllegalStateException("Unsupported format " + mColorFormat);
            }
        }

        /**
         * Passes the first three planes of the codec's input Image with their own strides so
         * native code writes into them directly, and returns the byte count it reports; 0 for a
         * null image.
         */
        private int prepareInputApi21(long handle, Image image)
        {
            if (image == null)
            {
                return 0;
            }

            Image.Plane[] planes = image.getPlanes();
            for (int i = 0; i < 3; ++i)
            {
                mInputImageData[i] = planes[i].getBuffer();
                mInputImagePixelStrides[i] = planes[i].getPixelStride();
                mInputImageRowStrides[i] = planes[i].getRowStride();
            }

            int ret = prepareInputNative(handle, mInputImageData, mInputImagePixelStrides,
                                         mInputImageRowStrides);
            return ret;
        }

        /**
         * Copies src's remaining bytes into dst, advancing both positions. A bulk put is tried
         * first; once it throws, every later copy by this encoder goes byte by byte.
         */
        private void copyBuffer(ByteBuffer src, ByteBuffer dst)
        {
            if (mBufferCopySupported)
            {
                try
                {
                    dst.put(src);
                    return;
                }
                catch (Exception e)
                {
                    mBufferCopySupported = false;
                }
            }
            while (src.hasRemaining())
            {
                dst.put(src.get());
            }
        }

        /**
         * Both return the number of bytes written, which callers clamp to 0 when negative; the Ex
         * form writes one packed buffer at the given plane offsets.
         */
        private native int prepareInputNative(long handle, ByteBuffer[] to, int[] pixelStrides, int[] rowStrides);
        private native int prepareInputNativeEx(long handle, ByteBuffer to, int[] plannarOffsets, int[] pixelStrides, int[] rowStrides);

        /**
         * Hands one encoded buffer to native code, which takes a direct buffer plus offset and
         * size; non-direct codec buffers are first copied into mDirectOutputBuffer, making the
         * offset 0.
         */
        private void outputData(long handle, ByteBuffer data, MediaCodec.BufferInfo bufferInfo)
        {
            int offset = bufferInfo.offset;
            ByteBuffer out = data;

            if (!data.isDirect())
            {
                // Copy to our native buffer for now
                data.position(bufferInfo.offset);
                // Narrow the codec buffer to this output's bytes before copying.
                data.limit(bufferInfo.offset + bufferInfo.size);

                out = mDirectOutputBuffer;
                out.clear();
                copyBuffer(data, out);
                // flip sets the limit to the copied length and rewinds to 0 for the native call.
                out.flip();
                offset = 0;
            }

            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
            {
                // Backup codec config blocks
                mParamsSetsBuffer = ByteBuffer.allocateDirect(out.remaining());
                // The backup copy consumes out, so its position is reset afterwards; the native
                // call still gets offset and size explicitly.
                copyBuffer(out, mParamsSetsBuffer);
                out.position(0);
            }

            // The key flag is true for key frames and for codec config blocks.
            outputDataNative(handle, out, offset, bufferInfo.size, (bufferInfo.flags & (MediaCodec.BUFFER_FLAG_KEY_FRAME | MediaCodec.BUFFER_FLAG_CODEC_CONFIG)) != 0);
        }

        private native void outputDataNative(long handle, ByteBuffer data, int offset, int size, boolean keyflag);

        /**
         * Opens the cached encoder with the color format chosen for it, configures and starts it,
         * then sets up the input layout and frame interval. Failures escape as exceptions, which
         * createEncoder turns into a null result.
         */
        public Encoder(int width, int height, int fpsInt, int bpsInt) throws IOException
        {
            CodecInfoHolder info = findCachedCodecInfo(true);

            mWidth = width;
            mHeight = height;
            mDirectOutputBuffer = ByteBuffer.allocateDirect(width * height * 3 / 2);

            // createFormat clamps the bit rate, so the encoder can run at a different rate than
            // bps.
            mFormat = createFormat(true, info.colorFormat, width, height, fpsInt, bpsInt);
            mCodec = MediaCodec.createByCodecName(info.codecInfo.getName());
            System.out.println("H264 format created [" + mFormat + "]");

            if (mCodec == null)
            {
                throw new UnsupportedOperationException();
            }

            try
            {
                mCodec.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mCodec.start();
            }
            catch (RuntimeException e)
            {
                // A codec that cannot take these settings is freed before the failure is passed on.
                mCodec.release();
                throw e;
            }

            mTotalFrames = 0;
            // With the flexible format this leaves the layout unset until prepareInput resolves
            // it.
            initLayout();
            // Integer microseconds, for example 30 fps gives 33333.
            mIntervalUs = 1000000 / fpsInt;
            mStarted = true;
        }

        /**
         * Flushes and stops the codec, logging any failure, and releases it in every case. mCodec
         * still refers to the released codec, but with mStarted false startEncode does nothing
         * afterwards.
         */
        public void close()
        {
            if (mStarted && mCodec != null)
            {
                try
                {
                    mCodec.flush();
                    mCodec.stop();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    mCodec.release();
                }
                mStarted = false;
            }
        }

        /**
         * Reconfigures the same codec with mFormat and starts it again, resetting the frame
         * counter and the input layout; returns false when there is no codec or any step throws.
         */
        public boolean restart()
        {
            try
            {
                if (mCodec == null)
                {
                    return false;
                }

                // stop is needed before configure can be called again on a running codec.
                if (mStarted)
                {
                    mCodec.stop();
                }

                mCodec.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mCodec.start();

                mTotalFrames = 0;
                initLayout();
                mStarted = true;
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Non-blocking drain without resending parameter sets.
         */
        public boolean getAnymoreOutput(long handle)
        {
            return getAnymoreOutput(handle, 0, false);
        }

        /**
         * Sends pending output to native code and returns true if anything was sent, the resent
         * parameter sets included; wait_us bounds the wait for the first buffer. After a codec
         * config buffer it waits up to one frame interval for the next one, so config data and the
         * following frame go out together; after any other buffer it stops.
         */
        public boolean getAnymoreOutput(long handle, long wait_us, boolean is_I_frame)
        {
            boolean begin_flush = false;
            if (is_I_frame && mParamsSetsBuffer != null) {
                // Need to write parameter sets data too
                mParamsSetsBuffer.position(0);
                outputDataNative(handle, mParamsSetsBuffer, 0, mParamsSetsBuffer.remaining(), true);
                begin_flush = true;
            }

            // Negative results, such as a timeout or a format or buffer change notice, count as no
            // output.
            int outbufidx = mCodec.dequeueOutputBuffer(mOutputBufferInfo, wait_us);

            if (outbufidx < 0)
            {
                // Empty
                return begin_flush;
            }

            do
            {
                ByteBuffer data;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    data = mCodec.getOutputBuffer(outbufidx);
                }
                else
                {
                    data = mCodec.getOutputBuffers()[outbufidx];
                }

                outputData(handle, data, mOutputBufferInfo);
                mCodec.releaseOutputBuffer(outbufidx, false);

                if ((mOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                    outbufidx = mCodec.dequeueOutputBuffer(mOutputBufferInfo, mIntervalUs);
                else
                    outbufidx = -1;
            } while (outbufidx >= 0);

            return true;
        }

        /**
         * Records the input buffer's position and remaining size before it is filled; startEncode
         * queues at that offset and caps the filled size at that size.
         */
        private MediaCodec.BufferInfo getInputBufferInfo(int index)
        {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            ByteBuffer buffer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                buffer = mCodec.getInputBuffer(index);
            }
            else
            {
                buffer = mCodec.getInputBuffers()[index];
            }

            bufferInfo.offset = buffer.position();
            bufferInfo.size = buffer.remaining();
            return bufferInfo;
        }

        /**
         * Encodes one frame without waiting for an input buffer: returns false when none is free,
         * otherwise fills, queues and drains, returning whether output reached native code. On API
         * 21+ isIFrame requests a sync frame and, once parameter sets are known, makes the drain
         * resend them first; earlier APIs ignore it.
         */
        public boolean startEncode(long handle, long src_surface_ptr, long present_time_us, boolean isIFrame)
        {
            if (mStarted && mCodec != null) {
                try {
                    int inbufidx = mCodec.dequeueInputBuffer(0);

                    if (inbufidx < 0)
                    {
                        // Full
                        return false;
                    }

                    MediaCodec.BufferInfo inputBufInfo = getInputBufferInfo(inbufidx);

                    boolean begin_flush = false;
                    if (isIFrame && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        Bundle params = new Bundle();
                        // Asks the encoder to produce a sync frame as soon as possible.
                        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                        mCodec.setParameters(params);
                        if (mParamsSetsBuffer != null) {
                            begin_flush = true;
                        }
                    }

                    int filledSize = 0;

                    {
                        Image input = null;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            // Try to use the newer Image interface
                            input = mCodec.getInputImage(inbufidx);
                            if (input != null)
                            {
                                filledSize = prepareInputApi21(handle, input);
                            }
                        }

                        // Falls back to the raw input buffer before API 21 or when the codec
                        // offers no Image for this buffer.
                        if (input == null)
                        {
                            filledSize = prepareInput(handle, inbufidx);
                        }

                        // A negative native result counts as nothing written; the buffer is still
                        // queued empty and uses up a timestamp.
                        if (filledSize < 0)
                            filledSize = 0;

                        filledSize = Math.min(filledSize, inputBufInfo.size);
                    }

                    // Timestamps come only from the counter: at 30 fps the third frame, n = 2, is
                    // stamped 66666 microseconds.
                    mCodec.queueInputBuffer(inbufidx, inputBufInfo.offset, filledSize, mIntervalUs * (mTotalFrames++), 0);

                    // Waits up to one frame interval for output.
                    return getAnymoreOutput(handle, mIntervalUs, begin_flush);
                }
                catch (Exception e)
                {
                    // Transient codec errors drop this frame, recoverable ones restart the codec,
                    // and anything else, or a failed restart, is reported to native code as fatal.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && e instanceof MediaCodec.CodecException)
                    {
                        MediaCodec.CodecException ce = (MediaCodec.CodecException) e;
                        if (ce.isTransient())
                        {
                            return false;
                        }
                        else if (ce.isRecoverable())
                        {
                            // Reset it
                            if (restart())
                            {
                                // Recovered.
                                return false;
                            }
                        }
                    }

                    e.printStackTrace();
                    onFatalErrorNative(handle);
                }
            }

            return false;
        }
    }

    /**
     * Builds the probe format for isCodecValid: 256x224 at the default bit rate with the flexible
     * color format, with the frame rate entry replaced by null so no frame rate enters the
     * capability check.
     */
    private static MediaFormat createFormatForChecking(boolean isEncode)
    {
        MediaFormat format = createFormat(isEncode, 256, 224, 24, DEFAULT_BIT_RATE);
        format.setString(MediaFormat.KEY_FRAME_RATE, null);
        return format;
    }

    private static MediaFormat createFormat(boolean isEncode, int width, int height, int fps, int bps)
    {
        return createFormat(isEncode, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible, width, height, fps, bps);
    }

    /**
     * Bit rate falls into two steps: 1024000 and above becomes 1024000, 512000 up to just below
     * that becomes 512000, and lower values stay; so 800000 becomes 512000 and 300000 stays
     * 300000.
     */
    private static MediaFormat createFormat(boolean isEncode, int colorFormat, int width, int height, int fps, int bps)
    {
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);

        if (bps >= MAX_BIT_RATE)
        {
            bps = MAX_BIT_RATE;
        }
        else if (bps >= DEFAULT_BIT_RATE)
        {
            bps = DEFAULT_BIT_RATE;
        }

        // Set some properties.  Failing to specify some of these can cause the MediaCodec
        // configure() call to throw an unhelpful exception.
        if (!format.containsKey(MediaFormat.KEY_WIDTH) || format.getInteger(MediaFormat.KEY_WIDTH) == 0)
            format.setInteger(MediaFormat.KEY_WIDTH, width);
        if (!format.containsKey(MediaFormat.KEY_HEIGHT) || format.getInteger(MediaFormat.KEY_HEIGHT) == 0)
            format.setInteger(MediaFormat.KEY_HEIGHT, height);
        // Encoder.initLayout reads its plane layout from this key.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);

        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_CAPTURE_RATE, fps);
        // A key frame every second, Baseline profile at level 1.3.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE,
                          bps);
        format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
        format.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel13);

        System.out.println("H264 format created with bitrate=" + bps);
        return format;
    }

    /**
     * Scans the platform codec list in order and returns the first codec isCodecValid accepts,
     * with its color format filled in; returns null when none matches or listing throws.
     */
    private static CodecInfoHolder findCodecInfo(boolean isEncode)
    {
        CodecInfoHolder holder = new CodecInfoHolder();

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // API is >= 21
                MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
                for (MediaCodecInfo mci : codecInfos)
                {
                    holder.codecInfo = mci;
                    if (isCodecValid(holder, isEncode))
                    {
                        return holder;
                    }
                }
            }
            else
            {
                // API is < 21
                int numCodecs = MediaCodecList.getCodecCount();
                for (int i = 0; i < numCodecs; i++)
                {
                    holder.codecInfo = MediaCodecList.getCodecInfoAt(i);
                    if (isCodecValid(holder, isEncode))
                    {
                        return holder;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Accepts a codec of the wanted direction, not skipped by name, that lists video/avc and
     * yields capabilities for it, and records in holder the input color format to use.
     */
    private static boolean isCodecValid(CodecInfoHolder holder, boolean isEncode)
    {
        MediaCodecInfo mci = holder.codecInfo;
        if (mci.isEncoder() != isEncode)
        {
            // Skip codecs of the wrong direction (encoder vs decoder).
            return false;
        }

        String name = mci.getName();
        // Skip codecs provided by Google.
        if (name.startsWith("OMX.google.") || name.startsWith("omx.google.") || name.startsWith("OMX.GOOGLE")) {
            return false;
        }

        // Check if codec supports H.264.
        boolean found = false;

        for (String type : mci.getSupportedTypes())
        {
            if (type.equalsIgnoreCase(MIME))
            {
                found = true;
                break;
            }
        }

        if (!found)
        {
            return false;
        }

        MediaCodecInfo.CodecCapabilities capabilities = mci.getCapabilitiesForType(MIME);

        if (capabilities == null)
        {
            return false;
        }

        // API 22+: the codec must accept the probe format, and the recorded color format is then
        // COLOR_FormatYUV420Flexible, which the Encoder resolves through its Image or prepareInput
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            // Check the format
            MediaFormat format = createFormatForChecking(isEncode);
            if (!capabilities.isFormatSupported(format))
            {
                return false;
            }

            holder.colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            return true;
        }
        else
        {
            // Older APIs: the first color format in the codec's own list that initLayout can lay
            // out is taken.
            for (int colorFormat : capabilities.colorFormats)
            {
                if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar ||
                    colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar      ||
                    colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar    ||
                    colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar    ||
                    colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                {
                    holder.colorFormat = colorFormat;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Encoder lookups are cached and searched again while the cache is null, so a failed search is
     * retried on every call; decoder lookups are never cached. Locking H264.class shares the
     * monitor of the static synchronized methods, so calls from them re-enter it.
     */
    private static CodecInfoHolder findCachedCodecInfo(boolean isEncode)
    {
        synchronized (H264.class)
        {
            if (isEncode)
            {
                try
                {
                    if (sSupportedEncoderCodecInfo == null || !sSupportedEncoderCodecInfo.codecInfo.isEncoder())
                    {
                        sSupportedEncoderCodecInfo = findCodecInfo(true);
                    }

                    return sSupportedEncoderCodecInfo;
                }
                catch (Exception e)
                {
                    // If reading the cached entry throws, the cache is rebuilt by a fresh search.
                    e.printStackTrace();
                    sSupportedEncoderCodecInfo = findCodecInfo(true);
                    return sSupportedEncoderCodecInfo;
                }
            }
            return findCodecInfo(isEncode);
        }
    }

    /**
     * Reports whether findCachedCodecInfo finds a codec, treating any exception as unsupported.
     */
    private static synchronized boolean hardwareSupportCheck(boolean isEncode)
    {
        if (Build.VERSION.SDK_INT < 0)
        {
            return false;
        }

        boolean supported = false;

        try
        {
            CodecInfoHolder holder = findCachedCodecInfo(isEncode);
            if (holder != null)
            {
                supported = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return supported;
    }

    /**
     * Gives the Encoder class object to native code.
     */
    private static native void initializeNative(Class encoderClass);

    /**
     * Returns null when the settings switch is off, no hardware encoder was found, or the Encoder
     * constructor throws.
     */
    public static Encoder createEncoder(int width, int height, int fps, int bps)
    {
        if (!Settings.isHwEncoderEnabled() || !hardwareSupported())
            return null;

        try
        {
            return new Encoder(width, height, fps, bps);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the search once per process and returns the stored answer afterwards, even if a later
     * search would succeed.
     */
    public static synchronized boolean hardwareSupported()
    {
        if (sCapabilitiesChecked)
        {
            return sSupported;
        }

        sSupported = hardwareSupportCheck(true);
        sCapabilitiesChecked = true;
        return sSupported;
    }

    public static synchronized void initialize()
    {
        initializeNative(Encoder.class);
    }
}
