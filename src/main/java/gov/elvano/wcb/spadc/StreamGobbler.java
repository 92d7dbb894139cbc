/*
 * Reads an input stream line by line on its own thread and prints each line to standard output as
 * the label, '>' and the line; run ends when the stream does, and a read error is logged through
 * DataUtil's logger.
 */
package gov.elvano.wcb.spadc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamGobbler extends Thread {

    private InputStream is;
    private String type;

    public StreamGobbler(InputStream is, String type) {
        this.is = is;
        this.type = type;
    }

    public void run() {
        try {
            // No charset is given, so bytes are decoded with the platform default.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                System.out.println(type + ">" + line);
            }
        } catch (IOException e) {
            DataUtil.logger.error(e);
        }
    }
}
