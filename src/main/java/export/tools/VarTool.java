package export.tools;

import export.struct.Variable;

import java.util.ArrayList;

// helpers on one variable
public class VarTool {

    // value and a set valueAfterExecution become 0, on all levels
    public static void setAllValueZero(Variable var) {
        if (var == null) {
            return;
        }
        var.value = "0";
        if (var.valueAfterExecution != null) {
            var.valueAfterExecution = "0";
        }
        for (int i = 0; i < var.subVars.size(); i++) {
            setAllValueZero(var.subVars.get(i));
        }
    }

    // copies value and valueAfterExecution; sub-variables are paired by their name after the first dot
    public static void copyVarData(Variable templateVar, Variable var) {
        if (templateVar == null || var == null) {
            return;
        }
        templateVar.value = var.value;
        templateVar.valueAfterExecution = var.valueAfterExecution;
        for (int i = 0; i < templateVar.subVars.size(); i++) {
            Variable templateSubVar = templateVar.subVars.get(i);
            copyVarData(templateSubVar, ArrayTool.getByNameAfterFirstDot(templateSubVar.name, var.subVars));
        }
    }

    /**
     * A user variable of pointer depth n > 1 is declared as a chain of n + 1 variables: the first
     * holds the value with the type stripped of its n '*', each next one points at the one before,
     * and the last has the variable's own name and type.
     */
    public static ArrayList<Variable> handleMultiLevelPointer(Variable var) {
        ArrayList<Variable> vars = new ArrayList<>();
        String baseType = var.type.replace("*", "").trim();
        Variable first = new Variable();
        first.name = var.name;
        first.subVars = ArrayTool.deepCopyVarList(var.subVars);
        first.changeName(var.name + "_0");
        first.type = baseType;
        first.value = var.value;
        vars.add(first);
        String type = baseType + " ";
        for (int k = 1; k <= var.pointerDepth; k++) {
            type = type + "*";
            Variable next = new Variable();
            next.name = k == var.pointerDepth ? var.name : var.name + "_" + k;
            next.type = k == var.pointerDepth ? var.type : type;
            next.pointerDepth = k;
            next.value = "&" + vars.get(k - 1).name;
            vars.add(next);
        }
        return vars;
    }
}
