/*
 * Turns a list of test case files into YAML import/export text: each file is parsed into a
 * TestCase, the cases are wrapped in a Yml object, and the text gets a header section followed by
 * a Values table. The table rests on a template case, which starts from the first case and has the
 * variables of each later case merged into it. Each case's data is then copied into the zeroed
 * template in turn and flattened into an ordered variable list. A first pass over all cases builds
 * the shared column titles and usages, and a second pass writes one row per case, padding absent
 * columns with '0'. Pointer variables get temporary target variables before the template is built,
 * and flattening renames variables in place, so the template and stubs keep those names across
 * both passes.
 */
package export.parser;

import export.struct.StubFunc;
import export.struct.TestCase;
import export.struct.Variable;
import export.struct.Yml;
import export.tools.ArrayTool;
import export.tools.StringTool;
import export.tools.SystemTool;
import export.tools.VarTool;
import export.type.ExportModeEnum;
import export.type.VarCategoryEnum;

import java.util.ArrayList;

public class YmlParser {

    /**
     * Parses each tc file and creates the temporary and global output variables used during
     * flattening; one instance serves every export.
     */
    public TestCaseParser testCaseParser;
	/**
	 * Cases from the latest exportYml call only.
	 */
	public ArrayList<TestCase> testCases;
	public String funcName;	//用于生成函数返回值变量的name
    
    public final String lineSep = "\n";
	public final String prefixTab = "    ";
    public final String prefix = "  ";
	public final String debugTag = "[YmlParser] ";
	
	
	public YmlParser(){
		testCaseParser = new TestCaseParser();
		testCases = new ArrayList<TestCase>();
	}
	/**
	 * 读取tc文件，并调用generateYmlContent生成内容
	 * @return 生成的Yml字符串
	 */
	public String exportYml(ArrayList<String> tcfilePaths, String fileName, String funcName){
		this.funcName = funcName;
        // Cleared first so cases from an earlier export on this instance do not end up in this
        // one.
        testCases.clear();
        StringBuilder ymlContent = new StringBuilder();
 
        //遍历读取
        for(int i = 0; i < tcfilePaths.size(); i++)
		{
			// The loop index is passed as the case index; a file that yields null is skipped, so
			// the row labels tc1.1, tc2.1 follow the kept cases, not the file positions.
			TestCase testCase = testCaseParser.getTestCaseFromFile( tcfilePaths.get(i) , i, ExportModeEnum.YAML);
			if(testCase!=null)
				testCases.add(testCase);
        }
        
		// fileName only gates creation of the Yml; it is not written into the content.
		Yml yml = createYml(testCases,fileName,funcName);
		generateYmlContent(yml,ymlContent);
		return ymlContent.toString();  
    }
    
    /**
     * 根据Yml对象生成yml内容
     */
    public void generateYmlContent(Yml yml,StringBuilder ymlContent){
    	// Header first, then the Values table, which is the order the text needs.
    	generateGeneralContent(yml,ymlContent);
    	generateValueContent(yml,ymlContent);
    }

	/**
	 * 根据Yml对象生成values标签及内容
	 * @param yml
	 * @param ymlContent
	 */
	public void generateValueContent(Yml yml,StringBuilder ymlContent){
		//root标签
		ymlContent.append("Values:\n");
		// Runs before the template is built so that the temporaries created for pointers are
		// merged into the template like any other tmpVar.
		for(int i=0;i<yml.testCases.size();i++)
		{
			makeTarget(yml.testCases.get(i));
		}
		ArrayList<String> TitleAll=new ArrayList<String>();
		ArrayList<String> UsageAll=new ArrayList<String>();
		
		//Template中是最大的testcase
		TestCase template=generateTemplate(yml.testCases);
		//得到title
		// Titles are gathered from every case before any row is written. A column that only a later
		// case yields, such as the output of a global that only that case changes, or a return value
		// that is "/" in the first case, is inserted after the column matched before it.
		for(int i=0;i<yml.testCases.size();i++)
		{
			fillTemplateDataWithTestCase(template,yml.testCases.get(i));
			ArrayList<Variable> resultVars=getYmlFinalVarsFromTc(template);
			// d is the column after the last matched or inserted title, so the search for the next
			// variable starts there and the titles keep each case's order. Example: titles [a, b],
			// case vars [a, c, b]: a matches at 0 (d=1), c is not found from 1 so it is inserted
			// at 1, giving [a, c, b] (d=2), then b matches at 2.
			int d=0;
			for(int k=0;k<resultVars.size();k++)
			{
				int m=d;
				// A column matches only when both name and usage agree, so an input and an output
				// with the same name get separate columns.
				while(m<TitleAll.size()&&(!resultVars.get(k).name.equals(TitleAll.get(m))||!UsageAll.get(m).equals(getVarUsage(resultVars.get(k)))))
					m+=1;
				if(m==TitleAll.size())
				{
					m=d;
					TitleAll.add(m,resultVars.get(k).name);
					UsageAll.add(m,getVarUsage(resultVars.get(k)));
				}
				d=m+1;
			}
		}
		for(int i=0;i<yml.testCases.size();i++)
		{
			fillTemplateDataWithTestCase(template,yml.testCases.get(i));
			ArrayList<Variable> resultVars=getYmlFinalVarsFromTc(template);
			StringBuilder title=new StringBuilder();
			StringBuilder usage=new StringBuilder();
			StringBuilder value=new StringBuilder();
			title.append("- [");
			usage.append("- [");
			value.append("- [");
			// Every value row begins with the case label, e.g. the third case gives tc3.1.
			value.append("tc"+(i+1)+".1"+", ");
			//编写title
			int d=0;
			for(int j=0;j<TitleAll.size();j++)
			{
				title.append(StringTool.wrapWithSingleQuote(TitleAll.get(j)));
				usage.append(UsageAll.get(j));
				if(resultVars.size()>j)
				{
					// A value that is '/' or empty is written as '0'.
					if(resultVars.get(j).value.contains("/")||resultVars.get(j).value.isEmpty())
						resultVars.get(j).value="0";//没初始化用0代替
					// Keeps each value under its title column. While the variable at j does not
					// match column d by both name and usage, column d gets '0' and d moves on.
					// The titles hold every case's variables in order, so a match is always found.
					while(!resultVars.get(j).name.equals(TitleAll.get(d))||!UsageAll.get(d).equals(getVarUsage(resultVars.get(j))))
					{
						value.append("'0'"+", ");
						d+=1;
					}
					// A pointer value holding a comma is written as '0'; a non-pointer value with
					// a comma becomes a brace-wrapped list such as '{1,2}'.
					if(resultVars.get(j).isPointer())
					{
						if(resultVars.get(j).value.contains(","))
							value.append("'"+"0"+"'");
						else
							value.append("'"+resultVars.get(j).value+"'");
					}
					else if(resultVars.get(j).value.contains(","))
					{
						value.append("'"+"{"+resultVars.get(j).value+"}"+"'");
					}
					else 
					{
						value.append("'"+resultVars.get(j).value+"'");
					}
					d+=1;
				}
				if(j<TitleAll.size()-1)
				{
					title.append(", ");
					usage.append(", ");
				}
				
				// The separator after a value follows the case's own variable count, not the title
				// count; the loop below writes its own leading separator for each column left
				// over.
				if(j<resultVars.size()-1)
				{
					value.append(", ");
				}
			}
			// Columns after this case's last variable are filled with '0'.
			while(d<TitleAll.size())
			{
				value.append(", ");
				value.append("'0'");
				d+=1;
			}
			title.append("]\n");
			usage.append("]\n");
			value.append("]\n");
			String result[] = {title.toString(), usage.toString(), value.toString()};
			// Only the first case writes the title and usage rows; all titles were gathered
			// beforehand, so they cover every later row.
			if(i==0)
				ymlContent.append(result[0]);
			if(i==0)
				ymlContent.append(result[1]);
			ymlContent.append(result[2]);
		}
	}
	
	/**
	 * Zeroing before copying keeps the previous case's values out of entries this case does not
	 * set, so each case sees the merged template shape with only its own data.
	 */
	private void fillTemplateDataWithTestCase(TestCase template, TestCase testCase) {
		ArrayTool.setAllValueZero(template.formals);
		ArrayTool.setAllValueZero(template.globals);
		ArrayTool.setAllValueZero(template.tmpVars);
		VarTool.setAllValueZero(template.result);
		ArrayTool.setAllStubValueZero(template.stubs);
		copyDataIntoTemplate(template, testCase);

	}
	
	private void copyDataIntoTemplate(TestCase template,TestCase testCase){
		ArrayTool.copyVarDataList(template.tmpVars, testCase.tmpVars, false);
		ArrayTool.copyVarDataList(template.formals, testCase.formals, true);
		ArrayTool.copyVarDataList(template.globals, testCase.globals, true);
		VarTool.copyVarData(template.result, testCase.result);
		ArrayTool.copyVarDataStubList(template.stubs, testCase.stubs);
	}
	
	/**
	 * 生成一般性title
	 * @param yml
	 * @param ymlContent
	 */
	public void generateGeneralContent(Yml yml,StringBuilder ymlContent){
		//General content
		ymlContent.append("Tessy: {Version: '"+yml.Version+"', File Type: Import/Export}"+lineSep);
		ymlContent.append("---"+lineSep);

		// The export date is read again here rather than taken from yml.ExportDate.
		ymlContent.append("General: {Project: "+ yml.Project +", Testobject: "+ yml.FuncName +", PDB File: '', Tessy Version: '"+ yml.Version +"', Export Date: '"+ SystemTool.getSystemDate() +"', Module: "+ yml.FuncName +"}"+lineSep);
		ymlContent.append("---"+lineSep);
	}
	
    /**
     * 根据testcase对象生成Yml对象
     */
	private static Yml createYml(ArrayList<TestCase> testCases,String fileName,String funcName){
		if(fileName ==null|| funcName ==null)
			return null;

		Yml yml = new Yml();
		// Version and project name are fixed; only the function name comes from the caller.
		yml.Version = "3.0";
		yml.Project = "project";
		yml.FuncName = funcName;
		yml.ExportDate = SystemTool.getSystemTime();
		yml.testCases = testCases;

		return yml;
	}
	
	public TestCase generateTemplate(ArrayList<TestCase> testCases){
		TestCase template=null;
		// An empty list leaves the template null.
		if(testCases.size()>=1)
		{
			// Starts from the first case; each later case only adds the entries the template
			// lacks.
			template=testCases.get(0).clone();
		}
		for(int i=1;i<testCases.size();i++)
		{
			mergeTestCase(template,testCases.get(i));
		}
		
		return template;
	}
	private void mergeTestCaseVarsList(ArrayList<Variable> templateVars,ArrayList<Variable> vars){
		// Entries are paired by position, so templateVars must have at least as many entries as
		// vars, or get(i) throws IndexOutOfBoundsException.
		for(int i=0;i<vars.size();i++){
       	 	mergeTestCaseVariable(templateVars.get(i),vars.get(i));
        }
    }
	private void mergeTestCaseStubsList(ArrayList<StubFunc> templateStubs,ArrayList<StubFunc> stubs){
		for(int i=0;i<stubs.size();i++){
       	 	mergeTestCaseVariable(templateStubs.get(i).variable,stubs.get(i).variable);
       	 	mergeTestCaseVarsList(templateStubs.get(i).parameters, stubs.get(i).parameters);
        }
	}
	private void mergeTestCaseVariable(Variable templateVar,Variable var){
		for(int i=0;i<var.subVars.size();i++)
		{
			// Sub variables are matched by the part of the name after the first dot; only missing
			// ones are added, and existing ones keep the template's data.
			Variable subVar=ArrayTool.getByNameAfterFirstDot(var.subVars.get(i).name,templateVar.subVars);
			if(subVar==null){
				templateVar.subVars.add(var.subVars.get(i).clone());
			}
		}
	}
	private void mergeTestCase(TestCase template,TestCase testCase){	
		//这里需要考虑变量名相同的问题
		//只要第一层名字不相同，就不用再继续向下一层比较。
		for(int i=0;i<testCase.tmpVars.size();i++)
        {
        	// tmpVars are matched by top-level name, since cases can create different temporaries;
        	// a new name adds the whole variable, a known one merges only its members.
        	if(!ArrayTool.isNameExist(testCase.tmpVars.get(i).name, template.tmpVars))
        	{
        		template.tmpVars.add(testCase.tmpVars.get(i).clone());
        	}
        	else
        	{
        		mergeTestCaseVariable(ArrayTool.getVarByName(testCase.tmpVars.get(i).name, template.tmpVars),testCase.tmpVars.get(i));
        	}
        }
        // Formals, globals and stubs are merged by position instead of by name.
        mergeTestCaseVarsList(template.formals,testCase.formals);
        mergeTestCaseVarsList(template.globals,testCase.globals);
        mergeTestCaseStubsList(template.stubs,testCase.stubs);
	}
	/**
	 * 根据testcase来创建tmp var,函数参数，全局变量，stub参数中如果有指针就创建tmpvar
	 * @param testCase
	 */
	public void makeTarget(TestCase testCase){
            makeTargetForVarList(testCase.formals, testCase);
            makeTargetForVarList(testCase.globals, testCase);
            makeTargetForStubs(testCase.stubs, testCase);
    }
    
    private void makeTargetForVarList(ArrayList<Variable> vars,TestCase testCase){
        for(int i=0;i<vars.size();i++){
            if(vars.get(i).isPointer()){
                // A null pointer has no target, so its members are dropped instead of getting a
                // temporary.
                if(vars.get(i).isNullPointer()){
                    vars.get(i).subVars.clear();
                }else{
                    createTmpVar(vars.get(i),testCase);
                }
            }
        }
    }
    
    private void makeTargetForStubs(ArrayList<StubFunc> stubs,TestCase testCase){
        for(int i=0;i<stubs.size();i++){
            if(stubs.get(i).variable.isPointer()){
            }
            //make stub func parameter pointer target
            for(int j=0;j<stubs.get(i).parameters.size();j++){
                //暂时只考虑函数指针参数
                if(stubs.get(i).parameters.get(j).category==VarCategoryEnum.SFORMAL_FUN_VAR){
                    // Only stub parameters of the SFORMAL_FUN_VAR category get a temporary target.
                    createTmpVar(stubs.get(i).parameters.get(j),testCase);
                }
            }
        }
    }
    
    private void createTmpVar(Variable var,TestCase testCase){
    	// The pointer's value becomes the temporary's name and the pointer loses its members,
    	// while the temporary is appended to the case's tmpVars, so flattening lists the
    	// temporary's fields instead of the pointer's.
    	Variable tmpVar=testCaseParser.createUserTmpVar(var,testCase,false);
		var.value=tmpVar.name;
		var.subVars.clear();
		testCase.tmpVars.add(tmpVar);
    }
	private String getVarUsage(Variable var){
		String usage="";
		// Return values and changed-global outputs are outputs ('o'); all other variables are
		// inputs ('i').
		if(var.category==VarCategoryEnum.RESULT_VAR||var.category==VarCategoryEnum.GLOBAL_OUTPUT_VAR)
			usage="o";
		else
			usage="i";
		return usage;
	}

	private ArrayList<Variable> getYmlFinalVarsFromTc(TestCase testCase){
    	ArrayList<Variable> resultVars = new ArrayList<Variable>();

    	//1.grab the tmpvars
		for(int i=0;i<testCase.tmpVars.size();i++)
		{
			// The template is flattened once per case in each of the two passes, so the '&' check
			// keeps names from being prefixed twice.
			if(!testCase.tmpVars.get(i).name.contains("&"))
				testCase.tmpVars.get(i).name="&"+testCase.tmpVars.get(i).name;
			for(int j=0;j<testCase.tmpVars.get(i).subVars.size();j++)
			{
				if(!testCase.tmpVars.get(i).subVars.get(j).name.contains("&"))
					testCase.tmpVars.get(i).subVars.get(j).name="&"+testCase.tmpVars.get(i).subVars.get(j).name;
			}
			addSingleVarIntoList(resultVars, testCase.tmpVars.get(i));
		}
		//2.grab the formal vars
		for(int i=0;i<testCase.formals.size();i++)
		{
			addSingleVarIntoList(resultVars, testCase.formals.get(i));
		}

		//3.grab the global vars and their output vars
		for(int i=0;i<testCase.globals.size();i++)
		{
			addSingleVarIntoList(resultVars, testCase.globals.get(i));
			
			//grab the corresponding output var
			if(testCase.globals.get(i).category==VarCategoryEnum.GLOBAL_VAR&&
			   testCase.globals.get(i).valueAfterExecution!=null&&
			   !testCase.globals.get(i).isTheSameAfterExecution()){
			   	// Only globals whose value after execution is known and differs get an extra
			   	// output entry, created anew on each call.
			   	Variable globalOutputVar = testCaseParser.createGlobalOutPutVar(testCase.globals.get(i),testCase);
			   	addSingleVarIntoList(resultVars, globalOutputVar);
			}
		}
		
		//4.grab the stub vars
		for(int i=0;i<testCase.stubs.size();i++)
		{
			exportSingleStub(resultVars, testCase.stubs.get(i));
		}
		
		//5.grab the function return var
		if(testCase.result!=null&&!(testCase.result.value.equals("/") && testCase.result.isBasicType()))
		{
			// Named after the function, e.g. funcName f gives f(); a basic-type result whose value
			// is '/' is left out above.
			testCase.result.changeName(funcName+"()");
			addSingleVarIntoList(resultVars, testCase.result);
		}

    	return resultVars;
	}
	
    private void exportSingleStub(ArrayList<Variable> resultVars,StubFunc stub){

      	// Saved before renaming so parameters are named from the plain stub name, e.g. stub g with
      	// parameter p gives g() and g(p).
      	String stubName=stub.variable.name;
      	if(!stub.is_var_name_changed)
       		stub.variable.changeName(stub.variable.name+"()");
       	
       	// A basic-type stub return whose value contains '/' is left out.
       	if(!(stub.variable.value.contains("/") && stub.variable.isBasicType()))
       			addSingleVarIntoList(resultVars, stub.variable);
       	

       	for(int i=0;i<stub.parameters.size();i++)
       	{
            //add the parameter if it is a initiate user code, non-void pointer, not all zero and not constant
            Variable var = stub.parameters.get(i);
            if( var.isInitiateAsParameter() &&
                var.isPointer() &&
                !StringTool.isContainedByWords(var.type, "void")&&
                var.isContainConst.equals("false")&&
                !StringTool.allDataZero(var.value)){

                // Renaming happens only on the first export of this stub; the flag set below keeps
                // later passes from appending the suffix again.
                if(!stub.is_var_name_changed){
                    var.changeName(stubName+"("+var.name+")");
                }
                addSingleVarIntoList(resultVars, var);
            }
       	}

       	stub.is_var_name_changed=true;
    }
                 
    /**
     * 如果var是结构体变量，那么就把其成员添加到vars中，否则添加自己。
     * @param vars ArrayList<Variable>
     * @param var Variable
     */
    private void addSingleVarIntoList(ArrayList<Variable> vars, Variable var){

        if(var==null)
            return;

        // Struct variables add their direct members, one level deep, and not the struct itself.
        if(var.isBasicType()){

            vars.add(var);

        }else{
            for(int i=0;i<var.subVars.size();i++){
                vars.add(var.subVars.get(i));
            }
        }
    }
	
    
}
