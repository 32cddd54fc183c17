/*
 * Holds a stub function's return-and-name variable, its parameter list, a rename flag and the
 * function pointer it stands for. A stub is built empty or around an existing variable, and clone
 * reassigns both reference fields.
 */
package export.struct;

import export.tools.ArrayTool;

import java.util.ArrayList;

// stub 函数结构体
public class StubFunc implements Cloneable {
    public Variable variable;                                   // Ret_val + name
    public ArrayList<Variable> parameters;
    public boolean is_var_name_changed = false;
    public String funcPointerFor = null;                         // 若为null则表示该存根不是函数指针相关的存根

    public StubFunc() {
        this.variable = new Variable();
        this.parameters = new ArrayList<>();
    }

    /**
     * 通过一般变量变更出一个Stub函数实例
     * @param   original_var    原变量
     * @return  StubFunc
     * */
    public static StubFunc createStubFromVar(Variable original_var) {
        StubFunc stub = new StubFunc();
        // Stores the given object itself, not a copy; parameters stay empty.
        stub.variable = original_var;
        return stub;
    }

    @Override
    public StubFunc clone() {
        StubFunc stubFunc = null;
        try {
            stubFunc = (StubFunc) super.clone();
            // super.clone copies fields shallowly, so both reference fields are reassigned through
            // Variable.clone and ArrayTool.deepCopyVarList.
            stubFunc.variable = this.variable.clone();
            stubFunc.parameters = ArrayTool.deepCopyVarList(this.parameters);
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        // Null if super.clone threw.
        return stubFunc;
    }
}
