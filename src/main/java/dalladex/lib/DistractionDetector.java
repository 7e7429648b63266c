package dalladex.lib;

final class DistractionDetector {
	private long lastViolationTimeMs;
	/**
	 * Analyses the pose information and distracted score to determine whether a violation should be reported or not
	 * @param poseHolder Pose information
	 * @param result result of distraction detection algorithm
	 */
	protected final void checkForViolation(PoseHolder poseHolder, Result result) {
		// Warnings are recorded every time. Full violations are recorded at most once per minute
		// of frame time.
		if(result.distractedCode != Result.DistractionCode.NO_DISTRACTION) {
			if(result.distractedCode == Result.DistractionCode.WARNING) {
				// Record distraction warning
				((TripDataRecorder)null).recordDistractionWarning(poseHolder, result);
				return;
			}
            RawFrame latestFrame = null;
			// Strictly more than 60000 ms; a violation exactly 60000 ms after the last one is not
			// reported.
			boolean reportViolation = latestFrame.info.timestamp - lastViolationTimeMs > 60*1000;
			if(reportViolation) {
				((TripDataRecorder)null).recordDistractedViolationEvent(poseHolder, result);
				lastViolationTimeMs = latestFrame.info.timestamp;
			}
		}
	}

    static final class Result {
		PoseDetector.Pose pose;
		DistractionCode distractedCode;
		float severity;

		public Result(PoseDetector.Pose pose, DistractionCode distractedCode, float severity) {
			this.pose = pose;
			this.distractedCode = distractedCode;
			this.severity = severity;
		}

		enum DistractionCode {
			NO_DISTRACTION,
			WARNING,
			DISTRACTED
		}

		@Override
		public final String toString() {
			return "Result{" +
					"pose=" + pose +
					", distractedCode=" + distractedCode +
					", severity=" + severity +
					'}';
		}
	}
}
