package export.type;

// the export a test case is read for
public enum ExportModeEnum {
    TCF, YAML
}
