/*
 * Checks that both WriteCSV overloads write a header, a ",," line and then one row per entry: the
 * two-array form labels its rows "Request 0", "Request 1" and so on, while the three-array form
 * uses the first array as the label.
 */
package snippet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Both forms of the timing report. */
class WriteCSVTest {

    @Test
    void writesTheRowsUnderTheirHeader(@TempDir File dir) throws Exception {
        File requests = new File(dir, "requests.csv");
        // A null end time is written as the text "null".
        WriteCSV.generateCsvFile(requests.getPath(), new String[] {"10:00:00:001", "10:00:01:002"}, new String[] {"10:00:00:500", null});
        assertEquals("Request,Starttime,Endtime\n,,\nRequest 0,10:00:00:001,10:00:00:500\nRequest 1,10:00:01:002,null\n",
                new String(Files.readAllBytes(requests.toPath())));
        File files = new File(dir, "files.csv");
        WriteCSV.generateCsvFile(files.getPath(), new String[] {"a.pdf"}, new String[] {"10:00:00:001"}, new String[] {"10:00:00:500"});
        assertEquals("Filesize,Starttime,Endtime\n,,\na.pdf,10:00:00:001,10:00:00:500\n", new String(Files.readAllBytes(files.toPath())));
    }
}
