// Stand-in for the Android FFmpeg wrapper library: runs the commands with the machine's ffmpeg binary.
package ffmpeg.command.exec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs ffmpeg commands (arguments without the binary name) with the "ffmpeg" found on the PATH.
 * Commands run one at a time, in the order they were given, on a background thread.
 */
public class FfmpegExecutor {
    private static FfmpegExecutor instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // A daemon, so a waiting queue never keeps the process alive
            Thread thread = new Thread(runnable, "ffmpeg");
            thread.setDaemon(true);
            return thread;
        }
    });
    private Boolean supported;

    private FfmpegExecutor() {
    }

    public static synchronized FfmpegExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegExecutor();
        }
        return instance;
    }

    /** Whether "ffmpeg -version" runs and exits with 0 (checked once). */
    public synchronized boolean isSupported() {
        if (this.supported == null) {
            try {
                Process process = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start();
                byte[] buffer = new byte[8192];
                while (process.getInputStream().read(buffer) != -1) {
                }
                this.supported = process.waitFor() == 0;
            } catch (Exception e) {
                this.supported = false;
            }
        }
        return this.supported;
    }

    /**
     * Queues the command. ffmpeg gets "-nostdin" before the caller's arguments and nothing else;
     * its stdout and stderr are read together, line by line ('\r' also ends a line, as in its
     * progress output). Exit code 0 means success.
     */
    public void execute(final String[] cmd, final FfmpegCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
                List<String> command = new ArrayList<>();
                command.add("ffmpeg");
                command.add("-nostdin");
                command.addAll(Arrays.asList(cmd));
                final StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String message = line;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(message);
                            }
                        });
                    }
                    success = process.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e).append('\n');
                    success = false;
                }
                final boolean succeeded = success;
                final String result = output.toString();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(result);
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }
}
