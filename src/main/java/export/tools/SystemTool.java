/*
 * Formats the current moment in the default time zone, either as date and time or as date alone.
 */
package export.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

// the time of an export
public class SystemTool {

    public static String getSystemTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String getSystemDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
