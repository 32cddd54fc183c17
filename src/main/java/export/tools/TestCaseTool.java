package export.tools;

import export.struct.TestCase;
import export.struct.Variable;

// helpers on a test case
public class TestCaseTool {

    // the name of the stub whose funcPointerFor is var's name, else null
    public static String findStubFuncPointer(Variable var, TestCase testCase) {
        for (int i = 0; i < testCase.stubs.size(); i++) {
            if (var.name.equals(testCase.stubs.get(i).funcPointerFor)) {
                return testCase.stubs.get(i).variable.name;
            }
        }
        return null;
    }
}
