package export.parser;

import com.google.gson.Gson;
import export.struct.StubFunc;
import export.struct.TestCase;
import export.struct.Variable;
import export.tools.ArrayTool;
import export.type.ExportModeEnum;
import export.type.VarCategoryEnum;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

// reads tc files (JSON, one test case each) and makes the variables the exports add
public class TestCaseParser {
    public final String debugTag = "[TestCaseParser] ";

    /**
     * Reads the tc file at path. The categories are not in the file: they are set by place. A file
     * that can't be read or holds no test case gives null and one line on stderr.
     */
    public TestCase getTestCaseFromFile(String path, int index, ExportModeEnum mode) {
        TestCase testCase;
        try {
            testCase = new Gson().fromJson(Files.readString(Paths.get(path)), TestCase.class);
        } catch (Exception e) {
            System.err.println(this.debugTag + "skipped " + path + ": " + e.toString().split("\\R")[0]);
            return null;
        }
        if (testCase == null) {
            System.err.println(this.debugTag + "skipped " + path + ": no test case");
            return null;
        }
        testCase.testCaseId = index;
        setCategory(testCase.formals, VarCategoryEnum.FORMAL_VAR);
        setCategory(testCase.globals, VarCategoryEnum.GLOBAL_VAR);
        setCategory(testCase.result, VarCategoryEnum.RESULT_VAR);
        for (int i = 0; i < testCase.stubs.size(); i++) {
            StubFunc stub = testCase.stubs.get(i);
            setCategory(stub.variable, VarCategoryEnum.STUB_VAR);
            setCategory(stub.parameters, VarCategoryEnum.SFORMAL_FUN_VAR);
        }
        return testCase;
    }

    /**
     * The user variable that stands for what pointer var points at, named after the pointer and
     * numbered when that name is taken in this test case.
     */
    public Variable createUserTmpVar(Variable var, TestCase testCase, boolean addToTestCase) {
        String name = "target_" + var.name.replaceAll("\\W", "_");
        String userVarName = name;
        for (int i = 2; ArrayTool.isNameExist(userVarName, testCase.tmpVars) || ArrayTool.isNameExist(userVarName, testCase.globals); i++) {
            userVarName = name + "_" + i;
        }
        Variable userVar = new Variable();
        userVar.name = var.name;
        userVar.subVars = ArrayTool.deepCopyVarList(var.subVars);
        userVar.changeName(userVarName);
        userVar.type = var.unrolledType;
        userVar.pointerDepth = var.pointerDepth - 1;
        userVar.arrayBound = var.arrayBound;
        userVar.value = var.value;
        userVar.valueAfterExecution = var.valueAfterExecution;
        setCategory(userVar, VarCategoryEnum.GLOBAL_VAR);
        if (addToTestCase) {
            testCase.tmpVars.add(userVar);
        }
        return userVar;
    }

    // a copy of var for its value after execution
    public Variable createGlobalOutPutVar(Variable var, TestCase testCase) {
        Variable outputVar = var.clone();
        setCategory(outputVar, VarCategoryEnum.GLOBAL_OUTPUT_VAR);
        setValueAfterExecution(outputVar);
        return outputVar;
    }

    private void setValueAfterExecution(Variable var) {
        if (var.valueAfterExecution != null) {
            var.value = var.valueAfterExecution;
        }
        for (int i = 0; i < var.subVars.size(); i++) {
            setValueAfterExecution(var.subVars.get(i));
        }
    }

    private void setCategory(ArrayList<Variable> vars, VarCategoryEnum category) {
        for (int i = 0; i < vars.size(); i++) {
            setCategory(vars.get(i), category);
        }
    }

    private void setCategory(Variable var, VarCategoryEnum category) {
        if (var == null) {
            return;
        }
        var.category = category;
        setCategory(var.subVars, category);
    }
}
