package export.struct;

import java.util.ArrayList;

// the data of a YAML import/export file
public class Yml {
    public String Version;
    public String Project;
    public String FuncName;
    public String ExportDate;
    public ArrayList<TestCase> testCases;
}
