package export.type;

// where a variable stands in a test case; SFORMAL_FUN_VAR is a stub's formal parameter
public enum VarCategoryEnum {
    FORMAL_VAR, GLOBAL_VAR, RESULT_VAR, GLOBAL_OUTPUT_VAR, STUB_VAR, SFORMAL_FUN_VAR
}
