/*
 * Builds a CSV-style text export of test cases for one procedure from a list of test case files.
 * exportCsv parses each file through TestCaseParser, wraps the result in a Tcf and appends one
 * section per test case: optional initial code, then test data rows for formals, globals, the
 * result and stubs. It then prepends a user variable declaration block and a four-line header
 * taken from the first parsed test case. globalVarsContentOut, globalStubsContentOut,
 * globalStubsNum and globalTmpVars are shared by the per-test-case methods and reset at the start
 * of every exportCsv call. Within a test case, getVarsContent must run before getUserVarsContent,
 * which must run before getStartUpCode, because each step feeds the next.
 */
package export.parser;

import export.struct.StubFunc;
import export.struct.Tcf;
import export.struct.TestCase;
import export.struct.Variable;
import export.tools.ArrayTool;
import export.tools.StringTool;
import export.tools.SystemTool;
import export.tools.TestCaseTool;
import export.tools.VarTool;
import export.type.ExportModeEnum;
import export.type.VarCategoryEnum;

import java.util.ArrayList;

public class CsvParser {
    public TestCaseParser testCaseParser;
    /**
     * Collects declaration lines for user variables from all test cases of one export; exportCsv
     * prepends it once, after the loop.
     */
    public StringBuilder globalVarsContentOut;
    /**
     * Receives stub and call blocks from getGlobalStubsContent; exportCsv clears it but does not
     * place it in its returned text.
     */
    public StringBuilder globalStubsContentOut;
    public int globalStubsNum;
    /**
     * CRLF ends every emitted line.
     */
    public final String lineSep = "\r\n";
    public final String prefixTab = "    ";
    public final String prefix = "  ";
    public final String sep = "#########";
    public final String debugTag = "[TcfParser] ";
    /**
     * User variables already declared in this export, so a name seen in several test cases is
     * declared only once.
     */
    private ArrayList<Variable> globalTmpVars;

    public CsvParser(){
        this.testCaseParser = new TestCaseParser();
        this.globalVarsContentOut = new StringBuilder();
        this.globalStubsContentOut = new StringBuilder();
        this.globalTmpVars = new ArrayList<>();
        this.globalStubsNum = 0;
    }

    /**
     * Returns an empty string when the list is empty or every file yields a null test case. The
     * loop index is passed as the test case id, so a skipped file still uses up its number.
     */
    public String exportCsv(ArrayList<String> tcfilePaths, String fileName, String funcName){
        StringBuilder tcfContent = new StringBuilder();
        // Clearing here keeps a second call on the same parser from carrying over declarations,
        // stub text or the dedup list from an earlier export.
        globalVarsContentOut.delete(0, globalVarsContentOut.length());
        globalStubsContentOut.delete(0, globalStubsContentOut.length());
        globalStubsNum = 0;
        globalTmpVars.clear();
        boolean renderHead = false;
        Tcf firstTcf = null;
        for(int i = 0; i < tcfilePaths.size(); i++){
            TestCase testCase = this.testCaseParser.getTestCaseFromFile(tcfilePaths.get(i), i, ExportModeEnum.TCF);
            if(testCase == null){
                continue;
            }
            Tcf tcf = createTcfFromTestCase(fileName, funcName, testCase);
            // Only the first successfully parsed test case supplies the header values.
            if(!renderHead){
                firstTcf = tcf;
                renderHead = true;
            }
            generateCsvContent(tcf, tcfContent);
        }
        // Every insert goes to position 0, so the declaration block is inserted before its title
        // line, and the header goes above both. Final order: File, Procedure, Creation Date,
        // Version, the declaration title, the declarations, then the test case sections.
        if (renderHead){
            // A declaration block holding only whitespace is left out together with its title.
            if(!globalVarsContentOut.toString().trim().equals("")){
                tcfContent.insert(0, this.globalVarsContentOut.toString());
                tcfContent.insert(0, this.lineSep + this.sep + " Global User Var Declarations" + this.sep + this.lineSep);
            }
            generateHeader(firstTcf, tcfContent);
        }
        return tcfContent.toString();
    }

    /**
     * Returns null if any argument is null; the creation date is the system time at the moment of
     * this call.
     */
    public static Tcf createTcfFromTestCase(String fileName, String funcName, TestCase testCase){
        if(testCase == null || fileName == null || funcName == null){
            return null;
        }
        Tcf tcf = new Tcf();
        tcf.file = fileName;
        tcf.procedure = funcName;
        tcf.CreationDate = SystemTool.getSystemTime();
        tcf.testCase = testCase;
        return tcf;
    }

    /**
     * Each line is inserted at position 0 and pushes the earlier ones down, so writing them in
     * reverse yields File, Procedure, Creation Date, Version.
     */
    private void generateHeader(Tcf tcf, StringBuilder tcfContent){
        if(tcf == null) return;
        tcfContent.insert(0, "Version," + "SmartUnit V1.3" + this.lineSep);
        tcfContent.insert(0, "Creation Date," + tcf.CreationDate + this.lineSep);
        tcfContent.insert(0, "Procedure," + tcf.procedure + this.lineSep);
        tcfContent.insert(0, "File," + tcf.file + this.lineSep);
    }

    /**
     * Order matters. getVarsContent may add user variables to testCase.tmpVars for non-null
     * pointers. getUserVarsContent then declares them and adds their assignments to
     * tcf.STARTUP_CODE, which getStartUpCode reads afterwards. Reordering these calls would drop
     * those lines.
     */
    private void generateCsvContent(Tcf tcf, StringBuilder tcfContent){

        StringBuilder varsContent = new StringBuilder();
        getVarsContent(tcf.testCase.formals, this.prefixTab,tcf.testCase, varsContent);
        getVarsContent(tcf.testCase.globals, this.prefixTab,tcf.testCase, varsContent);
        // A result row is written only when a result exists and its type is not "void".
        if(tcf.testCase.result != null && tcf.testCase.result.type != null &&!tcf.testCase.result.type.equals("void")){
            getResultContent(tcf.testCase.result, this.prefixTab,varsContent);
        }
        StringBuilder stubsContent = new StringBuilder();
        getStubsContent(tcf, this.prefixTab,stubsContent);
        getUserVarsContent(tcf, this.prefix, this.globalVarsContentOut);
        StringBuilder startUpCode = new StringBuilder();
        getStartUpCode(tcf, this.prefixTab, startUpCode);

        StringBuilder testCaseContent = new StringBuilder();
        // Inserted in reverse again, so the section reads: separator title, optional Initial Code
        // block, Test Data column header, variable rows, stub rows. For example, testCaseId 0
        // gives the title "TestCase 1".
        testCaseContent.insert(0, "Test Data:" + this.lineSep +  "Type,Name,Value,Category,Input / Output" + this.lineSep);
        if(!startUpCode.toString().trim().equals("")){
            testCaseContent.insert(0, "Initial Code:" + this.lineSep + startUpCode + this.lineSep);
        }
        testCaseContent.insert(0, this.lineSep + this.sep +  " TestCase " + (tcf.testCase.testCaseId + 1) +" " +this.sep + this.lineSep );
        testCaseContent.append(varsContent); testCaseContent.append(stubsContent);
        tcfContent.append(testCaseContent);
    }

    private void getStubsContent(Tcf tcf, String prefix, StringBuilder tcfContent){
        TestCase testCase = tcf.testCase;
        ArrayList<StubFunc> stubs = testCase.stubs;
        for(int i = 0; i < stubs.size(); i++){
            getSingleStubContent(stubs.get(i), testCase, prefix, tcfContent);
        }
    }

    /**
     * A non-void stub gets its return value rows. A void stub gets one row with "/" in the value
     * column. Output parameter rows follow in both cases.
     */
    private void getSingleStubContent(StubFunc stub, TestCase testCase, String prefix, StringBuilder tcfContent){
        if (!stub.variable.type.equals("void")){
            getStubReturnValue(stub.variable, testCase, this.prefixTab + prefix, tcfContent);
        }else{
            tcfContent.append( stub.variable.type + "," + stub.variable.name + "()," + "/," + getUsageFromVar(stub.variable) + this.lineSep);
        }
        getStubOutputParams(stub, this.prefixTab + prefix, tcfContent);
    }


    /**
     * Lists every parameter type on its own line between the overloading markers, indented one
     * prefixTab deeper than the markers.
     */
    private void getStubParameterTypes(StubFunc stub, String prefix, StringBuilder tcfContent){
        tcfContent.append(prefix +  "# Begin Overloading" + this.lineSep);
        for(int i = 0; i < stub.parameters.size(); i++){
            tcfContent.append(prefix + this.prefixTab + stub.parameters.get(i).type + this.lineSep);
        }
        tcfContent.append(prefix +  "# End Overloading" + this.lineSep);
    }

    /**
     * Considers only pointer parameters initiated as parameters. Each one is renamed to the
     * stub(*param) form, for example stub "f" with parameter "p" becomes "f(*p)", and its type is
     * replaced by unrolledType. Both changes are made on the Variable held in stub.parameters. No
     * row is written when the original type contains the word void, isContainConst is not "false",
     * or all its data is zero.
     */
    private void getStubOutputParams(StubFunc stub, String prefix, StringBuilder tcfContent){
        for(int i = 0; i < stub.parameters.size(); i++){
            Variable var = stub.parameters.get(i);
            if(var.isInitiateAsParameter() && var.isPointer()){
                var.changeName(stub.variable.name + "(*" + var.name + ")");
                String type_origin = var.type;
                var.type = var.unrolledType;
                if(!StringTool.isContainedByWords(type_origin, "void") && var.isContainConst.equals("false") && !StringTool.allDataZero(var)){
                    getStubOutputSingleParam(var, prefix, var, tcfContent);
                }
            }
        }
    }

    /**
     * The recursion keeps passing the top-level parameter as parent, so the pointer test always
     * checks that parameter. Only leaves are written, leaves whose value is all zero are skipped,
     * and each name goes through processOutParaName first.
     */
    private void getStubOutputSingleParam(Variable var, String prefix, Variable parent, StringBuilder tcfContent){
        if (parent.isPointer()){
            if(var.subVars.size() == 0){
                if(!StringTool.allDataZero(var.value)) {
                    var.name = StringTool.processOutParaName(var.name);
                    tcfContent.append( var.type + "," + var.name + "," + var.value  + "," + (getUsageFromVar(var)) + this.lineSep);
                }
            }else{
                for (int i = 0; i < var.subVars.size(); i++) {
                    getStubOutputSingleParam(var.subVars.get(i), prefix, parent,tcfContent);
                }
            }
        }
    }

    private void getStubReturnValue(Variable var, TestCase testCase, String prefix, StringBuilder tcfContent){
        getStubReturnValueExpand(var, var, testCase, prefix, tcfContent);
    }

    /**
     * Sub-variables are flattened to their leaves unless the parent is a pointer. Because the
     * current variable becomes the parent on recursion, the children of a pointer sub-variable are
     * not expanded. Commas in the value become semicolons so it stays in one CSV column, e.g.
     * "1,2" becomes "1;2".
     */
    private void getStubReturnValueExpand(Variable var,Variable parent, TestCase testCase, String prefix, StringBuilder tcfContent){
        if(var.subVars.size() > 0 && !parent.isPointer()) {
            for (int i = 0; i < var.subVars.size(); i++) {
                getStubReturnValueExpand(var.subVars.get(i), var, testCase, prefix, tcfContent);
            }
        }else {
            tcfContent.append( var.type + "," + var.name + "()," + var.value.replace(",", ";") + "," + (getUsageFromVar(var)) + this.lineSep);
        }
    }

    /**
     * Appends a Begin/End Stub block holding procedure, method, overloading settings and parameter
     * types, preceded by a call block when the stub is a function pointer target.
     */
    private void getGlobalStubsContent(StubFunc stub, Tcf tcf, String prefix){
        getGlobalStubsCaller(stub, tcf, prefix);
        this.globalStubsContentOut.append(this.lineSep);
        this.globalStubsContentOut.append(prefix+ "# Begin Stub" + this.lineSep + this.lineSep);
        getSetContent("Procedure",stub.variable.name, prefixTab+prefix, this.globalStubsContentOut);
        getSetContent("Method","Managed", prefixTab + prefix, this.globalStubsContentOut);
        getSetContent("Overloading","Prototype", prefixTab + prefix, this.globalStubsContentOut);
        this.globalStubsContentOut.append(this.lineSep);
        getStubParameterTypes(stub, prefixTab + prefix, this.globalStubsContentOut);
        this.globalStubsContentOut.append(this.lineSep+prefix + "# End Stub"+ this.lineSep);
    }

    /**
     * Writes nothing when funcPointerFor is null. Otherwise it writes a call block containing a
     * caller block and one parameter block per stub parameter, each nesting level indented by one
     * more prefixTab.
     */
    private void getGlobalStubsCaller(StubFunc stub, Tcf tcf, String prefix){
        if(stub.funcPointerFor == null){
            return;
        }
        this.globalStubsContentOut.append(this.lineSep);
        this.globalStubsContentOut.append( prefix + "# Begin Call" + this.lineSep + this.lineSep);
        getSetContent("Name", stub.variable.name, prefixTab + prefix, this.globalStubsContentOut);
        getSetContent("User prototype", "T", prefixTab + prefix, this.globalStubsContentOut);
        getSetContent("Returns", stub.variable.type, prefixTab + prefix, this.globalStubsContentOut);
        this.globalStubsContentOut.append(this.lineSep);
        this.globalStubsContentOut.append(prefixTab + prefix + "# Begin Caller" + this.lineSep + this.lineSep);
        getSetContent("File", tcf.file, prefixTab + prefixTab + prefix, this.globalStubsContentOut);
        getSetContent("Procedure", tcf.procedure, prefixTab + prefixTab + prefix, this.globalStubsContentOut);
        getSetContent("Procnum", "1", prefixTab + prefixTab + prefix, this.globalStubsContentOut);
        this.globalStubsContentOut.append(this.lineSep);
        this.globalStubsContentOut.append(prefixTab + prefix + "# End Caller" + this.lineSep  + this.lineSep);
        for(int i = 0; i < stub.parameters.size();i++){
            this.globalStubsContentOut.append(prefixTab + prefix + "# Begin Parameter" + this.lineSep);
            getSetContent("Type", stub.parameters.get(i).type, prefixTab + prefixTab + prefix, this.globalStubsContentOut);
            getSetContent("Name", stub.parameters.get(i).name, prefixTab + prefixTab + prefix, this.globalStubsContentOut);
            this.globalStubsContentOut.append(prefixTab + prefix + "# End Parameter" + this.lineSep  + this.lineSep);
        }
        this.globalStubsContentOut.append( prefix +  "# End Call" + this.lineSep);
    }

    /**
     * A variable with pointerDepth above 1 is split by VarTool.handleMultiLevelPointer into
     * several variables, each handled separately.
     */
    private void getUserVarsContent(Tcf tcf, String prefix, StringBuilder tcfContent){
        if(tcf.testCase.tmpVars.size() > 0 ){
            for (int i = 0; i < tcf.testCase.tmpVars.size(); i++){
                Variable tmpVar = tcf.testCase.tmpVars.get(i);
                if(tmpVar.pointerDepth > 1){
                    ArrayList<Variable> vars = VarTool.handleMultiLevelPointer(tmpVar);
                    for(int j = 0;j < vars.size();j++){
                        getSingleUserVarContent(tcf, vars.get(j), prefix, tcfContent);
                    }
                }else {
                    getSingleUserVarContent(tcf, tmpVar, prefix, tcfContent);
                }
            }
        }
    }

    /**
     * The declaration is skipped when the name is already in globalTmpVars, but the assignments
     * are added every time because each test case has its own STARTUP_CODE. An array bound is
     * appended to the type, e.g. "int[4],buf".
     */
    private void getSingleUserVarContent(Tcf tcf, Variable var, String prefix, StringBuilder tcfContent){
        if(!ArrayTool.isNameExist(var.name, this.globalTmpVars)) {
            tcfContent.append(getDeclTypeFromVar(var));
            if(var.arrayBound > 0){
                tcfContent.append("[" + var.arrayBound + "]");
            }
            tcfContent.append("," + var.name + this.lineSep);
            this.globalTmpVars.add(var);
        }
        if(var.isBasicType()){
            tcf.STARTUP_CODE.add(getInitCodeInstr(var));
        }
        // Only direct sub-variables get an assignment; deeper levels are not walked here.
        if(var.subVars.size() > 0){
            for(int i = 0; i < var.subVars.size(); i++){
                tcf.STARTUP_CODE.add(getInitCodeInstr(var.subVars.get(i)));
            }
        }
    }

    /**
     * Concatenates the instructions in the order they were added. An empty list leaves the builder
     * empty, and generateCsvContent then omits the Initial Code block.
     */
    private void getStartUpCode(Tcf tcf, String prefix, StringBuilder startUpCode){
        if(tcf.STARTUP_CODE.size() == 0){
        }
        for(int i = 0; i < tcf.STARTUP_CODE.size(); i++){
            startUpCode.append(tcf.STARTUP_CODE.get(i));
        }
    }

    /**
     * For example, name "x" and value "5" give "x = 5;" followed by CRLF.
     */
    private String getInitCodeInstr(Variable subVar){
        return subVar.name + " = " + subVar.value + ";" + this.lineSep;
    }

    /**
     * Rows produced for pointers, user variables and globals are gathered in pointerContent and
     * appended after the variable's own row, so any output row follows its input row.
     */
    private void getVarsContent(ArrayList<Variable> vars, String prefix, TestCase testCase, StringBuilder content){
        for (int i = 0; i < vars.size(); i++){
            Variable var_current = vars.get(i);
            StringBuilder pointerContent = new StringBuilder();
            if(var_current.isPointer()){
                // create output_var for current pointer var
                Variable pointerOutputVar = createPointerOutputVar(vars.get(i));
                pointerContent.delete(0, pointerContent.length());
                if(vars.get(i).category == VarCategoryEnum.FORMAL_VAR){
                    getVarContent(pointerOutputVar, prefix, pointerContent,true);
                }
                // For a non-null pointer, a matching stub name replaces the value. Otherwise a
                // user variable is created and added to tmpVars, and the value becomes its name
                // for arrays or "&name" otherwise. The value is changed before the row at the end
                // of the loop is written, so that row shows the new value.
                if(!var_current.isNullPointer()){
                    // find a stub function that the pointer value points to, if not, create user_var
                    String stubName = TestCaseTool.findStubFuncPointer(var_current, testCase);
                    if(stubName != null){
                        var_current.value = stubName;
                    }else {
                        // create user_var for pointer var, add it to the tmpVars of testCase
                        Variable userVar = this.testCaseParser.createUserTmpVar(vars.get(i), testCase,false);
                        if(userVar.arrayBound > 0){
                            var_current.value = userVar.name;
                        }else {
                            var_current.value = "&" + userVar.name;
                        }
                        testCase.tmpVars.add(userVar);
                        // create output_var for user_var
                        if(var_current.category == VarCategoryEnum.FORMAL_VAR && userVar.valueAfterExecution != null){
                            Variable var_output = this.testCaseParser.createGlobalOutPutVar(userVar, testCase);
                            getVarContent(var_output, prefix, pointerContent,true);
                        }
                    }
                }
            }else if(var_current.category == VarCategoryEnum.GLOBAL_VAR && var_current.valueAfterExecution != null){
            // create output_var for current global var
                Variable var_output = this.testCaseParser.createGlobalOutPutVar(var_current, testCase);
                getVarContent(var_output, prefix, pointerContent,true);
            }
            getVarContent(var_current, prefix, content,true);
            content.append(pointerContent);
        }
    }

    private Variable createPointerOutputVar(Variable var){
        Variable tmpVar = var.clone();
        tmpVar.setResultSuspended(true);
        return tmpVar;
    }

    /**
     * Recursion passes false, so pointer leaves inside a struct produce no rows, and suspended
     * variables produce none either. The usage part usually fills two columns, e.g. "GLOBAL,I",
     * matching the Category and Input / Output headers.
     */
    private void getVarContent(Variable var,String prefix, StringBuilder content, boolean expandPointerVar){
        // append csv rows for var, expanding non-pointer vars into their sub-vars
        if(var == null){
            return;
        }
        if(var.subVars.size() > 0 && !var.isPointer()) {
            for (int i = 0; i < var.subVars.size(); i++){
                getVarContent(var.subVars.get(i), prefix, content, false);
            }
        }else{
            if(!expandPointerVar && var.isPointer()){
                return;
            }
            if(var.isResultSuspended()){
                return;
            }
            content.append(getDeclTypeFromVar(var) + "," +
                    getNameFromVar(var) + "," +
                    var.value);
            content.append("," + getUsageFromVar(var)  +
                    this.lineSep);
        }
    }

    /**
     * A basic non-pointer result is written directly. Otherwise a clone with no sub-variables and
     * marked suspended is passed to getVarContent, which returns without writing it. For a
     * non-pointer result, each direct sub-variable is then written.
     */
    private void getResultContent(Variable var, String prefix, StringBuilder content){
        if(!var.isPointer() && var.isBasicType()){
            getVarContent(var, prefix, content,true);
        }else {
            Variable var_clone = var.clone();
            var_clone.subVars.clear();
            var_clone.setResultSuspended(true);
            getVarContent(var_clone, prefix, content,true);

            if(!var.isPointer()) {
                for (int i = 0; i < var.subVars.size(); i++){
                    // otherwise, get content of its sub-vars
                    getVarContent(var.subVars.get(i), prefix, content, true);
                }
            }
        }
    }

    public void getSetContent(String name, String value, String prefix, StringBuilder tcfContent){
        tcfContent.append(prefix + name + " = " + value + this.lineSep);
    }

    /**
     * A variable typed exactly "void" is declared as "int"; every other type is kept as it is.
     */
    private String getDeclTypeFromVar(Variable var){
        if(var.type.equals("void")){
            return "int";
        }else {
            return var.type;
        }
    }

    /**
     * A pointer marked suspended yields the single column "O". Other variables yield category and
     * direction, and a category not listed yields "DEFAULT".
     */
    private String getUsageFromVar(Variable var){
        String usage = "";
        if(var.isPointer() && var.isResultSuspended()){
            return "O";
        }
        switch (var.category){
            case GLOBAL_VAR:
                usage = "GLOBAL,I";
                break;
            case RESULT_VAR:
                usage = "RETURN,O";
                break;
            case GLOBAL_OUTPUT_VAR:
                usage = "GLOBAL,O";
                break;
            case FORMAL_VAR:
                usage = "FORMAL,I";
                break;
            case STUB_VAR:
                usage = "STUB,I";
                break;
            case SFORMAL_FUN_VAR:
                usage = "STUB FORMAL,I";
                break;
            default:
                usage = "DEFAULT";
                break;
        }
        return usage;
    }

    /**
     * Result variables are renamed through StringTool.changeName with "%". As a side effect, a
     * pointer result is marked suspended, which changes how it is treated on later calls.
     */
    private String getNameFromVar(Variable var){
        String result = "";
        switch (var.category){
            case RESULT_VAR:
                result = StringTool.changeName("%",var.name);
                if(var.isPointer()){var.setResultSuspended(true);}
                break;
            default:
                result = var.name;
                break;
        }
        return result;
    }
}
