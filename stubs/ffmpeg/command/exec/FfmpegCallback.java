// Stand-in for the Android FFmpeg wrapper library's execute callback: runs the machine's ffmpeg instead.
package ffmpeg.command.exec;

/**
 * Callbacks of one FfmpegExecutor.execute call, all on the main thread, in this order: onStart,
 * onProgress for each line ffmpeg prints, onSuccess or onFailure (with everything printed), onFinish.
 */
public interface FfmpegCallback {
    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
