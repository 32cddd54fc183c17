package export.struct;

import java.util.ArrayList;

// one test case with the header data of the CSV export
public class Tcf {
    public String file;
    public String procedure;
    public String CreationDate;
    public TestCase testCase;
    public ArrayList<String> STARTUP_CODE = new ArrayList<>();    // initial code lines
}
