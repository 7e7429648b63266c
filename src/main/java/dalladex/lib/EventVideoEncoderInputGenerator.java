package dalladex.lib;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
   This class is responsible for generating the frame for the encoder.
   The architecture consists of the following states:
   - Input Format : This can be either semiplanar or IMAGE_FORMAT_420 format.
   - Down Scaling : This is downscaling of the input to the output resolution
   - Type Conversion : This can be conversion to one of
     - side by side
     - pip
     - road or driver only
   - Format Conversion : This step comes last and is from planar to semi planar
*/
class EventVideoEncoderInputGenerator {
    /*
      All these buffers are allocated once and reused
    */
    private byte[] bufferForInput;  // This one will help in keeping back the input after fixing the buffers
    private byte[] formatConvertBuffer;  // For format conversion
    byte[] typeConvertBuffer;    // For pip, road or driver only
    byte[] insideBufferFullSize; // For pip
    byte[] insideBufferActualSize;  // For pip
    byte[] outputBuffer;  // The final buffer


    private int expectedInputWidth;    // Needed because there might be black space in the input buffer
    private int expectedInputHeight;

    private int inputFormat; // Can be one of either SEMIPLANAR or PLANAR
    private int outputFormat;  // Can be one of either SEMIPLANAR or PLANAR

    private @LMConstants.Resolution int outputResId;

    private int inputFrameWidth;
    private int inputFrameHeight;
    private int convertedWidth;
    private int convertedHeight;
    private int outputWidth;
    private int outputHeight;

    private boolean hasExtraBounds = false;
    private int numberOfSources;
    private String type;
    private String pictureInPictureType;
    private boolean shouldDownscale;
    private boolean interpolate;

    private final Context context;

    /**
     * The only registered conversion is planar to semi planar.
     */
    private static final SparseArray<List<Integer>> supportedFrameConversions =
            new SparseArray<>();

    static {
        // Planar to semi planar conversion
        List<Integer> listSupportedFrameFormatPlanar = new ArrayList<>();
        listSupportedFrameFormatPlanar.add(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        supportedFrameConversions.put(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, listSupportedFrameFormatPlanar);
    }

    EventVideoEncoderInputGenerator(Context context) {
        this.context = context;
    }

    void setInputFrameFormat(MediaFormat inputFormat, int inputFrameWidth, int inputFrameHeight) {
        this.expectedInputWidth = inputFrameWidth;
        this.expectedInputHeight = inputFrameHeight;
        this.inputFormat = inputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            /*
              Use stride and slice-height instead of width and height
             */
            this.inputFrameWidth = inputFormat.containsKey(MediaFormat.KEY_STRIDE) ? inputFormat.getInteger(MediaFormat.KEY_STRIDE) : 0;
            this.inputFrameHeight = inputFormat.containsKey(MediaFormat.KEY_SLICE_HEIGHT) ? inputFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT) : 0;
        }

        // Values of zero or below, including keys the decoder does not report, fall back to the
        // plain width and height. Below M the stride keys are never read, so the fields keep
        // whatever they held before, initially 0.
        if( this.inputFrameWidth <= 0 )
            this.inputFrameWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        if( this.inputFrameHeight <= 0 )
            this.inputFrameHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);


        // Stride or slice height can exceed the visible size, e.g. 1280x720 with a slice height of
        // 736. That padding must then be skipped row by row when copying, instead of in one bulk
        // read.
        hasExtraBounds = (this.expectedInputWidth != this.inputFrameWidth) ||
                (this.expectedInputHeight != this.inputFrameHeight);
    }

    void setInputFrameFormat(int width, int height, int inputColorFormat){
        this.expectedInputWidth = width;
        this.expectedInputHeight = height;
        this.inputFrameWidth = width;
        this.inputFrameHeight = height;
        this.inputFormat = inputColorFormat;
        this.hasExtraBounds = false;
    }


    /**
     * SparseArray.get returns null for any input format except planar, including semi planar.
     */
    List<Integer> getSupportedOutputFormat() {
        // Always return output as semi planar
        return supportedFrameConversions.get(inputFormat);
    }



    /**
     * Set the output format for the encoder format
     * @param outputFormat MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, COLOR_FormatYUV420Planar
     * @param numberOfSources Must be either 1 or 2
     */
    void setOutputFormat(int outputFormat, @LMConstants.Resolution int outputResId, int numberOfSources,
                         String type, String pictureInPictureType) {
        this.outputFormat = outputFormat;
        this.type = type;
        this.pictureInPictureType = pictureInPictureType;
        // outputFormat, type and pictureInPictureType are already stored when this throws.
        if(numberOfSources != 1 && numberOfSources != 2) {
            throw new RuntimeException("Error, not supported");
        }
        this.numberOfSources = numberOfSources;

        this.outputResId = outputResId;

        // Depends on setInputFrameFormat having been called first. Converted sizes start from the
        // expected input size.
        this.convertedWidth = this.expectedInputWidth;
        this.convertedHeight = this.expectedInputHeight;

        if(this.numberOfSources == 2 && this.type.equals("sideBySide")) {
            // Don't do anything for side by side for now
            // otherwise need to compact the buffer to half the width
        }else if(this.numberOfSources == 2) {
            // Two sources share one frame side by side. Extracting one of them halves the width,
            // e.g. 2560 becomes 1280.
            this.convertedWidth = this.convertedWidth / 2;
        }


        this.outputWidth = CaptureUtils.resolutionSize(outputResId).first;
        this.outputHeight = CaptureUtils.resolutionSize(outputResId).second;


        // Modify the outputWidth based on the type of output wanted
        if(this.numberOfSources == 2 && this.type.equals("sideBySide")) {
            // Side by side keeps both sources, so the output is twice the resolution's width, e.g.
            // 640 becomes 1280.
            this.outputWidth = this.outputWidth << 1;
        }

        // Only heights are compared. A width difference alone does not enable downscaling.
        this.shouldDownscale = this.inputFrameHeight != this.outputHeight;


        // Making the decision for interpolation based on the output width
        this.interpolate =  this.outputWidth == 320 || (this.outputWidth == 640 && this.numberOfSources == 2);

    }

    int getOutputWidth() {
        return this.outputWidth;
    }

    int getOutputHeight() {
        return this.outputHeight;
    }


    /*
     * These functions will be responsible for setting up and getting the output(s)
     * from the pipeline. Future calls to the same function, will return already
     * allocated buffers
     * @WARNING: The below functions are not thread safe!
     * @WARNING: Please don't be tempted to merge the below functions!
     */
    byte[] getBufferForInput() {
        // Allocated once from the sizes at first use. Later format changes do not resize it, e.g.
        // 1280x720 gives 1382400 bytes.
        if(this.bufferForInput == null) {
            // Every pixel in semi planar or planar has a single y value,
            // the u and v values together take half of that
            this.bufferForInput = new byte[this.expectedInputWidth * this.expectedInputHeight * 3 >> 1];

        }
        return this.bufferForInput;
    }

    byte[] getTypeConvertBuffer() {
        if(this.typeConvertBuffer == null) {
            // 1.5F gives w*h*3/2, e.g. 1280*720 gives 1382400 bytes. Allocated only on first use.
            this.typeConvertBuffer = new byte[(int)(this.convertedWidth * this.convertedHeight * 1.5F)];
        }
        return this.typeConvertBuffer;
    }


    byte[] getOutputBuffer() {
        if(this.outputBuffer == null) {
            this.outputBuffer = new byte[(int)(this.outputWidth * this.outputHeight * 1.5F)];
        }
        return this.outputBuffer;
    }


    byte[] getEventVideoFrame(final ByteBuffer buf) {
        byte[] inputbuf = getBufferForInput();

        copyIntoArray(buf, this.expectedInputWidth, this.expectedInputHeight,
                      this.inputFrameWidth, this.inputFrameHeight, inputbuf);


        // With one source and no downscale, the input copy itself is converted in place and
        // returned.
        byte[] finalBuf = inputbuf;

        // Steps:
        // A. Copying the input - result in bufferForInput
        // B. Type conversion - result in typeConvertBuffer
        // C. downscaling - result in outputBuffer
        // D. formatConversion - in place on the final buffer

        if(this.numberOfSources == 2 && this.type.equals("sideBySide")) {
            // Don't do anything for sideBySide, the step is absent :)
        } else if ( this.numberOfSources == 2 ) {
            // Only two source non side by side frames go through type conversion.
            finalBuf = getTypeConvertBuffer();
            convertIntoDesiredOutputStructure(inputbuf, finalBuf);
        }

        if(this.shouldDownscale) {
            byte[] prevBuf = finalBuf;
            // Input dimensions are the converted ones. With one source they equal the expected
            // input size.
            finalBuf = getOutputBuffer();
            downscale(prevBuf, this.convertedWidth, this.convertedHeight,
                      this.outputWidth, this.outputHeight, finalBuf, this.interpolate);
        }

        // Without downscaling, the buffer is still sized by the converted dimensions. This relies
        // on them matching the output size.
        convert(finalBuf, this.outputWidth, this.outputHeight);

        // Returns one of the reused buffers. The next call overwrites it, so the caller must
        // consume it first.
        return finalBuf;
    }

    private void convertIntoDesiredOutputStructure(byte[] srcBuffer, byte[] dstBuffer) {
        if(this.type.equals("pictureInPicture")) {
            convertIntDesiredPictureInPictureOutput(srcBuffer, dstBuffer);
        } else if (this.type.equals("driver")) {
            extractDriver(srcBuffer, dstBuffer);
        } else if (this.type.equals("road")) {
            extractRoad(srcBuffer, dstBuffer);
        } else {
            throw new RuntimeException("Invalid type - " + this.type);
        }
    }

    /**
     * Places one source in full size and imprints the other one, downscaled, on top of it.
     * @param srcBuffer
     * @param dstBuffer
     */
    private void convertIntDesiredPictureInPictureOutput(byte[] srcBuffer, byte[] dstBuffer) {
        // We need base video in fullsize and other one downscaled to be imposed ontop
        boolean roadIsTopRight = this.pictureInPictureType.equals("road");

        // The full size inside buffer is fixed at 1280x720. Each extracted half must therefore be
        // exactly 1280x720, e.g. from a 2560x720 input.
        byte[] fullSizeInsideBuffer = getBufferForInsidePictureFullSize();
        if(roadIsTopRight) {
            extractRoad(srcBuffer, dstBuffer);
            extractDriver(srcBuffer, fullSizeInsideBuffer);
        } else {
            extractDriver(srcBuffer, dstBuffer);
            extractRoad(srcBuffer, fullSizeInsideBuffer);
        }

        // Now we have different sizes, first generate the downscaled version of fullSizeInsideBuffer
        // into normalSizeInsideBuffer
        byte[] normalSizeInsideBuffer = getBufferForInsidePictureActualSize();  // 320*180 size
        // Factor 4 in each direction, 1280x720 to 320x180.
        downscaleInsidePicture(fullSizeInsideBuffer, normalSizeInsideBuffer);

        // Now imprint normalSizeInside buffer onto dstBuffer
        pipStuffUsingByteArray(dstBuffer, normalSizeInsideBuffer, roadIsTopRight ?
                InsidePicturePosition.TOP_RIGHT : InsidePicturePosition.BOTTOM_RIGHT);
    }


    // Used for storing the downscaled inside picture for pip
    private byte[] getBufferForInsidePictureActualSize() {
        // Sized for 1280x720, but only the first 320*180*3/2 = 86400 bytes are written.
        if(this.insideBufferActualSize == null)
            this.insideBufferActualSize = new byte[1280 * 720 * 3 / 2];
        return this.insideBufferActualSize;
    }

    // 1280 * 720
    private byte[] getBufferForInsidePictureFullSize() {
        if(this.insideBufferFullSize == null)
            this.insideBufferFullSize = new byte[1280 * 720 * 3 / 2];
        return this.insideBufferFullSize;
    }

    private void extractRoad(byte[] srcBuffer, byte[] dstBuffer) {
        // Extract from left
        crop(srcBuffer, this.inputFormat, this.expectedInputWidth, this.expectedInputHeight,
                0, 0, this.expectedInputWidth / 2, this.expectedInputHeight,
                dstBuffer  );
    }

    private void extractDriver(byte[] srcBuffer, byte[] dstBuffer) {
        // Extract from right
        crop(srcBuffer, this.inputFormat, this.expectedInputWidth, this.expectedInputHeight,
                this.expectedInputWidth / 2, 0, this.expectedInputWidth / 2, this.expectedInputHeight,
                dstBuffer  );
    }

    /**
     * Crops a region of a semi planar frame into dstBuffer.
     * @param srcBuffer - Presumes that it is single source buffer only at this point,
     *                  has inputFormat colour format.
     */
    private void crop(byte[] srcBuffer, int format, int src_width, int src_height,
                      int crop_left, int crop_top, int crop_width, int crop_height,
                      byte[] dstBuffer ) {


        // Each interleaved UV row spans two Y rows and has the same byte width as a Y row.
        int src_width_uv = src_width;  // Semi planar UV rows have the same width as Y rows

        int src_pos = crop_top * src_width + crop_left ;
        int dst_pos = 0;

        // Y plane
        for (int y = 0;y < crop_height; y++) {
            System.arraycopy(srcBuffer, src_pos, dstBuffer, dst_pos, crop_width);
            src_pos += src_width;
            dst_pos += crop_width;
        }

        // UV plane starts after the full Y plane of the source
        src_pos = src_height * src_width + (crop_top / 2) * src_width_uv + crop_left;

        // The destination's UV plane follows its own crop_width*crop_height Y plane.
        dst_pos = crop_width * crop_height;

        // Planar input is not cropped. It throws here after the Y plane has already been written.
        if(format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            for (int y = 0;y < (crop_height / 2); y++) {

                try {
                    System.arraycopy(srcBuffer, src_pos, dstBuffer, dst_pos, crop_width);
                } catch (Exception e) {
                    throw e;
                }
                src_pos += src_width_uv;
                dst_pos += crop_width;
            }

        } else {
            throw new RuntimeException("Unsupported src format=" + format);
        }
    }

    private void copyIntoArray(ByteBuffer buf, int expectedInputWidth, int expectedInputHeight,
                               int inputFrameWidth, int inputFrameHeight, byte[] bufferCopy) {
        if(this.inputFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            copySemiPlanar(buf, expectedInputWidth, expectedInputHeight,
                inputFrameWidth, inputFrameHeight, bufferCopy);
        } else if(this.inputFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            copyPlanar(buf, expectedInputWidth, expectedInputHeight,
                inputFrameWidth, inputFrameHeight, bufferCopy);
        } else {
            throw new RuntimeException("Unsupported inputFormat for copy, format=" + this.inputFormat);
        }
    }

    private void downscale(byte[] bufferCopy, int inputWidth, int inputHeight,
                           int outputWidth, int outputHeight, byte[] outputBuffer,
                           boolean interpolate) {
        if(this.inputFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            downscaleSemiPlanar(bufferCopy, inputWidth, inputHeight,
                    outputWidth, outputHeight, outputBuffer, interpolate);
        } else if(this.inputFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            downscalePlanar(bufferCopy, inputWidth, inputHeight,
                    outputWidth, outputHeight, outputBuffer, interpolate);
        } else {
            throw new RuntimeException("Unsupported inputFormat for downscale, format=" + this.inputFormat);
        }
    }


    /**
     * Copies the semi planar input into bufferCopy, dropping the extra bounds if present.
     * bufferCopy must be allocated outside; future stages use it as the input.
     */
    private void copySemiPlanar(ByteBuffer buf, int expectedInputWidth, int expectedInputHeight,
                                int inputFrameWidth, int inputFrameHeight, byte[] bufferCopy) {
        if (this.hasExtraBounds) {
            // First copy Y
            for (int y = 0; y < expectedInputHeight; y++) {
                // Positions are absolute, so the buffer's position on entry does not matter on
                // this path.
                buf.position(y * inputFrameWidth);
                buf.get(bufferCopy, y * expectedInputWidth, expectedInputWidth);
            }
            // Now copy combined the UV
            int y_before = inputFrameHeight * inputFrameWidth;
            int dst_pos = (expectedInputWidth * expectedInputHeight);
            for (int y = 0; y < (expectedInputHeight / 2); y++) {
                // The UV plane starts after the whole padded Y plane, not the visible one. For
                // example, stride 1280 and slice height 736 put it at 942080 instead of 921600.
                buf.position(y_before + y * inputFrameWidth);
                buf.get(bufferCopy, dst_pos + y * expectedInputWidth, expectedInputWidth);
            }
        } else {
            // Reads exactly bufferCopy.length bytes from the current position. ByteBuffer.get
            // throws BufferUnderflowException if fewer remain.
            buf.get(bufferCopy);
        }
    }

    private void copyPlanar(ByteBuffer buf, int expectedInputWidth, int expectedInputHeight,
                            int inputFrameWidth, int inputFrameHeight, byte[] bufferCopy) {
        if (this.hasExtraBounds) {
            // First copy Y
            for (int y = 0; y < expectedInputHeight; y++) {
                buf.position(y * inputFrameWidth);
                buf.get(bufferCopy, y * expectedInputWidth, expectedInputWidth);
            }

            int int_temp = inputFrameHeight * inputFrameWidth;
            int dst_pos = (expectedInputWidth * expectedInputHeight);

            // Now copy the first chroma plane
            for (int y = 0; y < (expectedInputHeight >> 1); y++) {
                // Planar chroma rows are half the Y stride and half the visible width. Only the
                // visible half-width is copied.
                buf.position(int_temp + (inputFrameWidth >> 1) * y);
                buf.get(bufferCopy, dst_pos + y * (expectedInputWidth >> 1), (expectedInputWidth >> 1));
            }

            // Now copy the second chroma plane
            dst_pos = dst_pos + ((expectedInputWidth >>  1) * (expectedInputHeight >> 1));

            for (int y = 0; y < (expectedInputHeight >> 1); y++) {
                // The second chroma plane starts after the first padded plane of
                // (stride/2)*(sliceHeight/2) bytes. Its rows are half the stride wide.
                buf.position(int_temp + (inputFrameWidth >> 1) * (inputFrameHeight >> 1)  // Add to go to the second plane
                        + (y * (inputFrameWidth >> 1)));

                buf.get(bufferCopy, dst_pos + y * (expectedInputWidth >> 1), (expectedInputWidth >> 1));
            }

        } else {  // No extra bounds
            // Same bulk read with an explicit length, w*h*3/2 bytes starting at the current
            // position.
            buf.get(bufferCopy, 0, expectedInputWidth * expectedInputHeight * 3 >> 1);
        }
    }


    /**
     * Downscaling where the input is of format COLOR_FormatYUV420SemiPlanar
     * @param bufferCopy
     * @param inputWidth
     * @param inputHeight
     * @param outputWidth
     * @param outputHeight
     * @throws NullPointerException
     */
    private void downscaleSemiPlanar(byte[] bufferCopy, int inputWidth,
                                     int inputHeight, int outputWidth, int outputHeight,
                                     byte[] outputBuffer, boolean interpolate)
                                    throws NullPointerException {
        int source_max_size = inputWidth * inputHeight;
        int source_max_size_uv = source_max_size;
        int source_uv_pos = source_max_size_uv;

        int target_max_size = outputWidth * outputHeight;
        int target_y_pos = 0;
        int target_uv_pos = target_max_size;

        // The ratio is truncated to an integer, e.g. 1280 to 640 gives 2.
        int width_skip = (inputWidth / outputWidth);
        // Each UV pair covers two pixels, so skipping width_skip pairs moves 2*width_skip bytes.
        int width_skip_source = width_skip << 1;

        int height_skip = (inputHeight / outputHeight);
        // Skips the height_skip-1 rows that are not sampled.
        int height_skip_offset_y = (height_skip - 1) * inputWidth;
        downScaleAndConvertOnlyY(bufferCopy, inputWidth, inputHeight, outputWidth, outputHeight, outputBuffer, interpolate);
        // The output's UV plane follows its Y plane. It is w*h/2 bytes, filled two bytes per step.
        target_y_pos = target_uv_pos;
        target_uv_pos = target_y_pos + (target_max_size >> 1);

        for (int i = target_y_pos; i < target_uv_pos; i += 2) {
            // Fixed sampling of the interleaved UV pairs
            outputBuffer[i]= bufferCopy[source_uv_pos];
            outputBuffer[i + 1] = bufferCopy[source_uv_pos + 1];

            source_uv_pos += width_skip_source;
            // source_max_size is a multiple of inputWidth, so this modulo still marks the end of
            // each source UV row.
            if (source_uv_pos % inputWidth == 0) {
                source_uv_pos += height_skip_offset_y;
            }
        }
    }

    /**
     *  Downscaling where the input is of format COLOR_FormatYUV420Planar
     * @param bufferCopy
     * @param inputWidth
     * @param inputHeight
     * @param outputWidth
     * @param outputHeight
     * @throws NullPointerException
     */
    private void downscalePlanar(byte[] bufferCopy, int inputWidth,
                                 int inputHeight, int outputWidth, int outputHeight,
                                 byte[] outputBuffer, boolean interpolate)
                                 throws NullPointerException {
        int source_max_size = inputWidth * inputHeight;
        // Each planar chroma plane is a quarter of the Y plane.
        int source_max_size_uv = source_max_size >> 2;
        int source_uv_pos = source_max_size;

        int target_max_size = outputWidth * outputHeight;
        int target_max_size_uv = target_max_size >> 2;
        int target_y_pos = 0;
        int target_uv_pos = target_max_size;

        int width_skip = (inputWidth / outputWidth);
        int width_skip_source = width_skip;

        int height_skip = (inputHeight / outputHeight);
        int height_skip_offset_y = (height_skip - 1) * inputWidth;
        downScaleAndConvertOnlyY(bufferCopy, inputWidth, inputHeight, outputWidth, outputHeight, outputBuffer, interpolate);
        target_y_pos = target_uv_pos;
        // height of one plane is simply width * height / 4
        target_uv_pos = target_y_pos + target_max_size_uv;

        for (int i = target_y_pos; i < target_uv_pos; i++) {
            // Fixed sampling, both chroma planes at once
            outputBuffer[i + target_max_size_uv]= bufferCopy[source_uv_pos + source_max_size_uv];
            outputBuffer[i] = bufferCopy[source_uv_pos];

            source_uv_pos += width_skip_source;
            // Chroma rows are inputWidth/2 wide. Half the Y row skip skips height_skip-1 chroma
            // rows.
            if (source_uv_pos % (inputWidth >> 1) == 0) {
                source_uv_pos += (height_skip_offset_y >> 1);
            }
        }
    }


    // 1280 * 720 -> 320 * 180
    private void downscaleInsidePicture(byte[] bufferCopy, byte[] scaledBuffer) {
        // Always fixed sampling
        downScaleAndConvertOnlyY(bufferCopy, scaledBuffer, 320 * 180, 1280 * 720, 4, 1280 * 3, 320 * 4);

        // The UV plane starts after the full size Y plane
        int source_uv_pos = 1280 * 720;

        // Writes 8 bytes, i.e. four UV pairs, per iteration, stepping the source 8 bytes per pair.
        for (int i = 320 * 180; i < 320 * 180 * 3 / 2; i += 8) {
            // Fixed sampling of four UV pairs per iteration
            scaledBuffer[i] = bufferCopy[source_uv_pos];
            scaledBuffer[i + 1] = bufferCopy[source_uv_pos + 1];
            source_uv_pos += 8;

            scaledBuffer[i + 2] = bufferCopy[source_uv_pos];
            scaledBuffer[i + 3] = bufferCopy[source_uv_pos + 1];
            source_uv_pos += 8;

            scaledBuffer[i + 4] = bufferCopy[source_uv_pos];
            scaledBuffer[i + 5] = bufferCopy[source_uv_pos + 1];
            source_uv_pos += 8;

            scaledBuffer[i + 6] = bufferCopy[source_uv_pos];
            scaledBuffer[i + 7] = bufferCopy[source_uv_pos + 1];
            source_uv_pos += 8;

            // After each full 1280-byte source UV row, the next three UV rows are skipped.
            if (source_uv_pos % (1280) == 0) {
                source_uv_pos += (1280 * 3);
            }
        }
    }


    private void downScaleAndConvertOnlyY(byte[] bufferCopy, byte[] scaledBuffer, int segment_length, int source_y_max_size,
                                          int inputWidth, int height_skip_offset_y, int width_skip)
                                          throws NullPointerException {
        int source_y_pos = 0;
        // Here inputWidth is the source step per sample (4 for the inset) and width_skip is the
        // source row length (1280). The row-end check runs only after each block of 16 samples. So
        // a row must hold a whole number of blocks: 1280 / (16*4) = 20 blocks, giving 320 samples
        // per row. segment_length must also be a multiple of 16: 57600 / 16 = 3600.
        for (int i = 0; i < segment_length; i += 16) {
            // Fixed sampling, 16 values per iteration
            scaledBuffer[i] = bufferCopy[source_y_pos];
            source_y_pos += inputWidth;
            scaledBuffer[i + 1] = bufferCopy[source_y_pos];
            source_y_pos += inputWidth;
            scaledBuffer[i + 2] = bufferCopy[source_y_pos];
            source_y_pos += inputWidth;
            scaledBuffer[i + 3] = bufferCopy[source_y_pos];
            source_y_pos += inputWidth;
            scaledBuffer[i + 4] = bufferCopy[source_y_pos];
            source_y_pos += inputWidth;
            scaledBuffer[i + 5] = bufferCopy[source_y_pos];
            source_y_pos += inputWidth;
            scaledBuffer[i + 6] = bufferCopy[source_y_pos];
            source_y_pos += inputWidth;
            scaledBuffer[i + 7] = bufferCopy[source_y_pos];
            source_y_pos += inputWidth;
            scaledBuffer[i + 8] = bufferCopy[source_y_pos];
            source_y_pos += inputWidth;
            scaledBuffer[i + 9] = bufferCopy[source_y_pos];
            source_y_pos += inputWidth;
            scaledBuffer[i + 10] = bufferCopy[source_y_pos];
            source_y_pos += inputWidth;
            scaledBuffer[i + 11] = bufferCopy[source_y_pos];
            source_y_pos += inputWidth;
            scaledBuffer[i + 12] = bufferCopy[source_y_pos];
            source_y_pos += inputWidth;
            scaledBuffer[i + 13] = bufferCopy[source_y_pos];
            source_y_pos += inputWidth;
            scaledBuffer[i + 14] = bufferCopy[source_y_pos];
            source_y_pos += inputWidth;
            scaledBuffer[i + 15] = bufferCopy[source_y_pos];

            source_y_pos += inputWidth;
            // At the end of a source row skip the rows that are not sampled
            if (source_y_pos % width_skip == 0) {
                // After a full source row, the next three rows are skipped (3*1280), so every
                // fourth row is sampled.
                source_y_pos += (height_skip_offset_y);
            }
        }
    }


    private enum InsidePicturePosition {
        TOP_RIGHT,
        BOTTOM_RIGHT
    }



    /**
     * Both offsets and strides are hardcoded. The destination must be a 1280x720 semi planar frame
     * and the inset a 320x180 one.
     */
    private void pipStuffUsingByteArray(byte[] scaledBuffer, byte[] insideBuffer, InsidePicturePosition topRight) {
        int source_y_pos = 0;

        // Y
        int y_before = topRight == InsidePicturePosition.TOP_RIGHT ? 80 : 620 - 160;
        // The inset is 320 wide and starts at column 1280-400 = 880, so it ends at 1200 with an 80
        // pixel right margin. Its top row is 80, or 620-160 = 460 for the bottom placement, which
        // ends at 640 and leaves 80 rows below.
        source_y_pos = (y_before * 1280 + 1280 - 400);

        int source_uv_pos = 320 * 180;
        int target_uv_pos = 1280 * 720;

        for(int i = 0; i < 180 ;  i++) {
            System.arraycopy(insideBuffer, i * 320, scaledBuffer, source_y_pos + i * 1280, 320);
        }

        // UV
        target_uv_pos += (y_before / 2) * 1280;
        // UV rows are half as many, so the inset's UV starts at row 40 or 230, in the same column
        // 880.
        target_uv_pos += (1280 - 400);

        for(int i = 0; i < 90 ;  i++) {
            // A 320-byte UV row holds 160 interleaved pairs, which covers the inset's 320 pixel
            // width. 90 rows cover its 180 pixel height.
            System.arraycopy(insideBuffer, source_uv_pos + i * 320, scaledBuffer, target_uv_pos + i * 1280, 320);
        }
    }


    // Performs in place u v swap, only when both input and output are semi planar
    void swapUV(byte[] buf) {
        // Only semi planar in and out is swapped. Any other pair returns unchanged.
        if(this.inputFormat != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
            || this.outputFormat != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
            // This works only for Y - UV semi planar
            return;

        int starting_point = this.outputWidth * this.outputHeight;

        // The UV plane is w*h/2 bytes, i.e. w*h/4 pairs, each swapped in place.
        for(int i = 0; i < (starting_point / 4); i++ ) {
            byte toCopy = buf[starting_point + (i << 1)];
            buf[starting_point + (i << 1)] = buf[starting_point + ((i << 1) + 1)];
            buf[starting_point + ((i << 1) + 1)] = toCopy;
        }
    }

    /**
     * This method supports only planar or semiplanar formats
     * No compact formats supported as of now
     * Assumptions:
     *    inputFormat can be IMAGE_FORMAT_420 or COLOR_FormatYUV420SemiPlanar
     *    outputFormat is set
     * Pre-condition - Expects buffer to be of (inputWidth * inputHeight * 3 / 2)
     * @param buf
     */
    private void convert(byte[] buf, int inputWidth, int inputHeight) {
        // An outputFormat of 0 means none was set, and the buffer is left as is.
        if(this.outputFormat == 0) {
            return;
        }

        if( this.outputFormat == this.inputFormat )
            return;

        if(this.inputFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                && this.outputFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            // Convert to semi planar format

            int size_plane = inputWidth * inputHeight;
            byte[] temp_data = getFormatConvertBuffer(inputWidth, inputHeight);

            // Both chroma planes (w*h/2 bytes) are saved first, because interleaving overwrites
            // them in place.
            for(int i = 0; i < (size_plane / 2); i++) {
                temp_data[i] = buf[size_plane + i];
            }

            // The second chroma plane starts a quarter plane after the first.
            int start_v = size_plane / 4;
            for(int i = 0; i < (size_plane / 2); i+=2) {
                // Interleave the two chroma planes
                buf[ size_plane + i ] = temp_data[start_v + (i / 2) ];
                // Each pair takes its first byte from the second chroma plane and its second byte
                // from the first.
                buf[ size_plane + i + 1] = temp_data[ (i / 2) ];
            }
        }
    }

    private byte[] getFormatConvertBuffer(int inputWidth, int inputHeight) {
        if(this.formatConvertBuffer == null) {
            this.formatConvertBuffer = new byte[inputWidth * inputHeight / 2];
        }

        // Allocated for the first dimensions seen. Later calls with other dimensions throw.
        if(this.formatConvertBuffer.length != inputWidth * inputHeight / 2) {
            throw new RuntimeException("getFormatConvertBuffer called with different dimensions");
        }
        return this.formatConvertBuffer;
    }

    void downScaleAndConvertOnlyY(byte[] bufferCopy, int inputWidth, int inputHeight,
                                  int outputWidth, int outputHeight, byte[] outputBuffer,
                                  boolean interpolate)
            throws NullPointerException {
        int target_max_size = outputWidth * outputHeight;

        int source_y_pos = 0;

        int target_y_pos = 0;

        int width_skip = (inputWidth / outputWidth);

        int height_skip = (inputHeight / outputHeight);

        int height_skip_offset_y = (height_skip - 1) * inputWidth;


        // First the Y thing
        if( interpolate ) {
            // The first pixel has no left or upper neighbours. It uses a 2x2 average, with weights
            // summing to 4.
            outputBuffer[target_y_pos] = (byte)(
                    ((bufferCopy[source_y_pos] & 0xFF)
                            + (bufferCopy[source_y_pos + 1] & 0xFF)
                            + (bufferCopy[source_y_pos + inputWidth] & 0xFF)
                            + (bufferCopy[source_y_pos + inputWidth + 1] & 0xFF)) >> 2);

            target_y_pos += 1;
            source_y_pos += width_skip;

            // Finish the first line
            for(; source_y_pos < inputWidth;
                source_y_pos += width_skip, target_y_pos++ ) {
                // The first row has no row above, so the 1 2 1 weights apply to this row and the
                // next only. They sum to 8.
                int int_temp = ((bufferCopy[source_y_pos - 1] & 0xFF) + ((bufferCopy[source_y_pos] & 0xFF) << 1)
                        + (bufferCopy[source_y_pos + 1] & 0xFF));

                int int_temp1 = source_y_pos + inputWidth;
                int temp = int_temp
                        + (bufferCopy[int_temp1 - 1] & 0xFF)
                        + ((bufferCopy[int_temp1] & 0xFF) << 1)
                        + (bufferCopy[int_temp1 + 1] & 0xFF);

                temp = temp >> 3;

                outputBuffer[target_y_pos] = (byte) temp;
            }
            // Finished the first line with interpolation

            source_y_pos += height_skip_offset_y;
            // position the source
            outputBuffer[target_y_pos] = bufferCopy[source_y_pos];
            target_y_pos += 1;
            source_y_pos += width_skip;


            // For each line
            while( target_y_pos < target_max_size ){
                // At a row end, skip the unsampled rows. The first pixel of a row has no left
                // neighbour, so it is copied unfiltered.
                if( (source_y_pos % inputWidth) == 0 ) {
                    // advance to the next row
                    source_y_pos += height_skip_offset_y;
                    outputBuffer[target_y_pos] = bufferCopy[source_y_pos];  // Just hardcode first pixel as the original
                    target_y_pos += 1;
                    source_y_pos += width_skip;
                    continue;
                }

                // Weighted 3x3 average: 1 2 1 / 2 4 2 / 1 2 1
                int int_temp = ((bufferCopy[source_y_pos - 1] & 0xFF) << 1)
                        + ((bufferCopy[source_y_pos] & 0xFF) << 2)
                        + ((bufferCopy[source_y_pos + 1] & 0xFF) << 1);

                int_temp +=
                        (bufferCopy[source_y_pos - 1 - inputWidth] & 0xFF)
                                + ((bufferCopy[source_y_pos - inputWidth] & 0xFF) << 1)
                                + (bufferCopy[source_y_pos + 1 - inputWidth] & 0xFF);

                int int_temp1 = source_y_pos + inputWidth;
                int int_temp2 = int_temp
                        + (bufferCopy[int_temp1 - 1] & 0xFF)
                        + ((bufferCopy[int_temp1] & 0xFF) << 1)
                        + (bufferCopy[int_temp1 + 1] & 0xFF);

                // The weights sum to 16.
                int_temp2 = int_temp2 >> 4;

                outputBuffer[target_y_pos] = (byte) int_temp2;
                target_y_pos += 1;
                source_y_pos += width_skip;
            }

        }
        else {
            // DownScale with no interpolation
            while( target_y_pos < target_max_size ){
                byte yValue =  bufferCopy[source_y_pos];
                outputBuffer[target_y_pos]= yValue;

                target_y_pos += 1;
                source_y_pos += width_skip;
                // At a row end, skip the height_skip-1 rows not sampled.
                if (source_y_pos % inputWidth == 0) {
                    source_y_pos += (height_skip_offset_y);
                }
            }
        }
    }
}
