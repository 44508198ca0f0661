/*
 * Reads a process stream on its own thread and hands each line to the callback until the stream
 * ends.
 */
package midetix.com.blureditor;

import midetix.com.blureditor.util.ProcessCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ProcessOutputReader extends Thread {
    final FfmpegCommander host;
    InputStream out;
    String prefix;
    ProcessCallback cb;

    ProcessOutputReader(FfmpegCommander host, InputStream out, String prefix, ProcessCallback cb) {
        this.host = host;
        this.out = out;
        this.prefix = prefix;
        this.cb = cb;
    }

    @Override
    public void run() {
        String line;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(this.out));

            while ((line = reader.readLine()) != null) {
                // With no callback, lines are still read and then dropped.
                if (this.cb != null) {
                    this.cb.onOutputLine(line);
                }
            }
        } catch (IOException e) {
            // A read error prints its trace and ends the thread; the callback gets no notice of
            // it.
            e.printStackTrace();
        }
    }
}
