/*
 * Holds the variables of one test case and copies it deeply. formals, globals, tmpVars and result
 * get fresh Variable copies down through their subVars, and each stub is cloned, so a clone can be
 * edited without touching the original.
 */
package export.struct;

import export.tools.ArrayTool;

import java.util.ArrayList;

// one test case, as read from a tc file
public class TestCase implements Cloneable {
    /**
     * Set by TestCaseParser.getTestCaseFromFile from the index it is given, not from the file.
     */
    public int testCaseId;
    public ArrayList<Variable> formals = new ArrayList<>();
    public ArrayList<Variable> globals = new ArrayList<>();
    public ArrayList<Variable> tmpVars = new ArrayList<>();     // user variables made for pointer targets
    public Variable result;                                      // null for a void function
    public ArrayList<StubFunc> stubs = new ArrayList<>();

    @Override
    public TestCase clone() {
        TestCase testCase = null;
        try {
            testCase = (TestCase) super.clone();
            testCase.formals = ArrayTool.deepCopyVarList(this.formals);
            testCase.globals = ArrayTool.deepCopyVarList(this.globals);
            testCase.tmpVars = ArrayTool.deepCopyVarList(this.tmpVars);
            // A void function's null result stays null rather than being cloned.
            testCase.result = this.result == null ? null : this.result.clone();
            testCase.stubs = new ArrayList<>();
            for (int i = 0; i < this.stubs.size(); i++) {
                testCase.stubs.add(this.stubs.get(i).clone());
            }
        }catch (CloneNotSupportedException e){
            // If super.clone throws, testCase is still null and null is returned.
            e.printStackTrace();
        }
        return testCase;
    }
}
