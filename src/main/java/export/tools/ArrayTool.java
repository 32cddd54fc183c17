/*
 * Static helpers that copy, search, zero and merge lists of variables and stubs. The merge helpers
 * pair each template entry with a source entry and hand the pair to VarTool.copyVarData, which
 * recurses into sub-variables.
 */
package export.tools;

import export.struct.StubFunc;
import export.struct.Variable;

import java.util.ArrayList;

// helpers on lists of variables and stubs
public class ArrayTool {

    /**
     * Each element is cloned with Variable.clone, which copies subVars too, so the new list shares
     * no Variable with the old one.
     */
    public static ArrayList<Variable> deepCopyVarList(ArrayList<Variable> list) {
        ArrayList<Variable> copy = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            copy.add(list.get(i).clone());
        }
        return copy;
    }

    public static boolean isNameExist(String name, ArrayList<Variable> list) {
        return getVarByName(name, list) != null;
    }

    /**
     * Linear search on the exact name: with duplicate names the first one wins, and null means no
     * match.
     */
    public static Variable getVarByName(String name, ArrayList<Variable> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).name.equals(name)) {
                return list.get(i);
            }
        }
        return null;
    }

    /**
     * The variable whose name after its first dot equals that of name: "p.x" finds "&target_p.x".
     */
    public static Variable getByNameAfterFirstDot(String name, ArrayList<Variable> list) {
        for (int i = 0; i < list.size(); i++) {
            // Both names are cut after their first dot, so "&target_p.x" and "p.x" both reduce to
            // "x" and match.
            if (afterFirstDot(list.get(i).name).equals(afterFirstDot(name))) {
                return list.get(i);
            }
        }
        return null;
    }

    private static String afterFirstDot(String name) {
        // With no dot, indexOf gives -1 and the whole name is kept: "n" stays "n" and so matches a
        // sub-variable named "p.n".
        return name.substring(name.indexOf('.') + 1);
    }

    public static void setAllValueZero(ArrayList<Variable> list) {
        for (int i = 0; i < list.size(); i++) {
            VarTool.setAllValueZero(list.get(i));
        }
    }

    /**
     * Zeroes each stub's return variable and all of its parameters; VarTool skips a null return
     * variable.
     */
    public static void setAllStubValueZero(ArrayList<StubFunc> stubs) {
        for (int i = 0; i < stubs.size(); i++) {
            VarTool.setAllValueZero(stubs.get(i).variable);
            setAllValueZero(stubs.get(i).parameters);
        }
    }

    /**
     * Copies the values of list into the template's variables, paired by index when byPosition is
     * true, else by name (a leading '&' on a template name is ignored).
     */
    public static void copyVarDataList(ArrayList<Variable> templateList, ArrayList<Variable> list, boolean byPosition) {
        for (int i = 0; i < templateList.size(); i++) {
            Variable templateVar = templateList.get(i);
            if (byPosition) {
                // Template entries past the end of list are paired with null, which copyVarData
                // ignores, so they keep their own values.
                VarTool.copyVarData(templateVar, i < list.size() ? list.get(i) : null);
            } else {
                // A template named "&target_p" is looked up in list as "target_p".
                String name = templateVar.name.startsWith("&") ? templateVar.name.substring(1) : templateVar.name;
                VarTool.copyVarData(templateVar, getVarByName(name, list));
            }
        }
    }

    public static void copyVarDataStubList(ArrayList<StubFunc> templateStubs, ArrayList<StubFunc> stubs) {
        // Stubs are paired by index and the loop stops at the shorter list, so surplus template
        // stubs keep their values.
        for (int i = 0; i < templateStubs.size() && i < stubs.size(); i++) {
            VarTool.copyVarData(templateStubs.get(i).variable, stubs.get(i).variable);
            copyVarDataList(templateStubs.get(i).parameters, stubs.get(i).parameters, true);
        }
    }
}
