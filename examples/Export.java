/*
 * Command-line entry that exports tc files as CSV or YAML to standard output. The first argument
 * picks the format, the second and third are passed on as file and function names, and every
 * argument from the fourth on is a tc file path.
 */
import export.parser.CsvParser;
import export.parser.YmlParser;

import java.util.ArrayList;
import java.util.Arrays;

// Example: java -cp "target/classes:target/lib/*" examples/Export.java csv|yml FILE FUNCTION TC_FILE...
public class Export {
    public static void main(String[] args) {
        if (args.length < 4 || !(args[0].equals("csv") || args[0].equals("yml"))) {
            System.err.println("usage: Export csv|yml FILE FUNCTION TC_FILE...");
            // A missing path or an unknown format ends the run with exit status 2 before any file
            // is read.
            System.exit(2);
        }
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(args).subList(3, args.length));
        if (args[0].equals("csv")) {
            System.out.print(new CsvParser().exportCsv(paths, args[1], args[2]));
        } else {
            System.out.print(new YmlParser().exportYml(paths, args[1], args[2]));
        }
    }
}
