/*
 * End callback handed to the video writer, which fires it once the stream passes endFrame or a
 * packet wait fails. It stamps the last written frame time onto the primary video row, with its
 * acc file, and onto the secondary row, without one. It then sets needsNotify so the writer
 * notifies the generation service after closing its files.
 */
package dalladex.lib;

final class EventEndListener extends VideoRecorder.FrameEndListener {
    private VideoRecorder recorder;
    private String primaryFile;
    private String accFile;
    private String secondaryFile;

    EventEndListener(VideoRecorder recorder, int frameNum, String fileName, String dataFileNumber, String secondaryFileName) {
        super(frameNum);
        this.recorder = recorder;
        primaryFile = fileName;
        accFile = dataFileNumber;
        secondaryFile = secondaryFileName;
    }

    @Override
    public final void onEnd(long lastProcessFrameTime) {
        recorder.database.updateEventVideoAccFile(primaryFile, accFile, lastProcessFrameTime);
        if (secondaryFile != null) {
            recorder.database.updateEventVideoAccFile(secondaryFile, null, lastProcessFrameTime);
        }
        // this method is invoked when recording is finished
        new StringBuilder("Finished writing data for:").append(accFile);
        EventReporter.reportEvent(-353);
        recorder.needsNotify = true;
    }
}
