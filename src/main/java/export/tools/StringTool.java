package export.tools;

import export.struct.Variable;

import java.util.regex.Pattern;

// helpers on names and values
public class StringTool {

    // newName in place of the part of name before its first dot: ("%", "ret.a") gives "%.a"
    public static String changeName(String newName, String name) {
        int dot = name.indexOf('.');
        return dot < 0 ? newName : newName + name.substring(dot);
    }

    public static boolean isContainedByWords(String text, String word) {
        return Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text).find();
    }

    // every comma-separated item is a number equal to zero; "/" and empty are not
    public static boolean allDataZero(String data) {
        String[] items = data.split(",", -1);
        for (int i = 0; i < items.length; i++) {
            String item = items[i].replace("{", "").replace("}", "").trim();
            try {
                if (Double.parseDouble(item) != 0) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    public static boolean allDataZero(Variable var) {
        if (var.isBasicType()) {
            return allDataZero(var.value);
        }
        for (int i = 0; i < var.subVars.size(); i++) {
            if (!allDataZero(var.subVars.get(i))) {
                return false;
            }
        }
        return true;
    }

    // a member path after a stub output parameter's name moves inside it: "f(*p).x" gives "f(p->x)"
    public static String processOutParaName(String name) {
        return name.replaceFirst("^(.*)\\(\\*(.*)\\)\\.(.*)$", "$1($2->$3)");
    }

    public static String wrapWithSingleQuote(String s) {
        return "'" + s + "'";
    }
}
