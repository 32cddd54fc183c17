package export.struct;

import export.tools.ArrayTool;
import export.type.VarCategoryEnum;

import java.util.ArrayList;

// a variable of a test case: formal, global, return value, stub return value or stub parameter
public class Variable implements Cloneable {
    public String name = "";
    public String type = "";
    public String value = "/";                                  // "/" means no value
    public String valueAfterExecution = null;
    public int pointerDepth;                                    // number of '*'
    public String unrolledType;                                 // the pointed-at type
    public int arrayBound;
    public String isContainConst = "false";
    public boolean initiateAsParameter;                         // a stub parameter the stub writes
    public ArrayList<Variable> subVars = new ArrayList<>();     // members, named "parent.member"
    public VarCategoryEnum category;                            // set by place when read
    private boolean resultSuspended = false;

    public boolean isPointer() {
        return pointerDepth > 0;
    }

    public boolean isNullPointer() {
        return isPointer() && "NULL".equals(value);
    }

    public boolean isBasicType() {
        return subVars.size() == 0;
    }

    public boolean isInitiateAsParameter() {
        return initiateAsParameter;
    }

    public boolean isResultSuspended() {
        return resultSuspended;
    }

    public void setResultSuspended(boolean resultSuspended) {
        this.resultSuspended = resultSuspended;
    }

    public boolean isTheSameAfterExecution() {
        if (valueAfterExecution != null && !valueAfterExecution.equals(value)) {
            return false;
        }
        for (int i = 0; i < subVars.size(); i++) {
            if (!subVars.get(i).isTheSameAfterExecution()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Renames the variable and puts the new name in place of the old one at the head of every
     * sub-variable's name: "p" to "f(*p)" makes "p.x" into "f(*p).x".
     */
    public void changeName(String newName) {
        String oldName = this.name;
        this.name = newName;
        for (int i = 0; i < subVars.size(); i++) {
            Variable subVar = subVars.get(i);
            if (subVar.name.startsWith(oldName)) {
                subVar.changeName(newName + subVar.name.substring(oldName.length()));
            }
        }
    }

    @Override
    public Variable clone() {
        Variable variable = null;
        try {
            variable = (Variable) super.clone();
            variable.subVars = ArrayTool.deepCopyVarList(this.subVars);
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        return variable;
    }
}
