/*
 * JUnit tests for YmlParser.exportYml. They check that the General line names the function and
 * that the output ends with a Values table: a row of quoted column names, a row of i/o flags, then
 * one row per read test case that starts with a tc label.
 */
package export.parser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class YmlParserTest {
    @TempDir
    Path dir;

    /**
     * Writes json to a fresh file in the temp folder and returns its path.
     */
    private String tc(String json) throws IOException {
        Path path = Files.createTempFile(dir, "tc", ".json");
        Files.writeString(path, json);
        return path.toString();
    }

    /**
     * Every export uses demo.c and compute; only the function name is expected to appear.
     */
    private String export(String... paths) {
        return new YmlParser().exportYml(new ArrayList<>(List.of(paths)), "demo.c", "compute");
    }

    @Test
    void exportsTheSampleFilesUnderTheFunctionName() {
        String yml = export("examples/tc1.json", "examples/tc2.json");
        // Testobject and Module both carry the function name, not the file name.
        assertTrue(yml.contains("General: {Project: project, Testobject: compute, "));
        assertTrue(yml.contains(", Module: compute}\n---\n"));
        // Members of user variables come first as '&target_...' columns, then formals, globals and
        // stubs, and the last column, compute(), holds the result. Each case row has one more cell
        // than the name row, for its label.
        assertTrue(yml.endsWith("---\nValues:\n"
                + "- ['&target_p.x', '&target_p.y', '&target_out', 'n', 'p', 'g_count', 'g_count', 'read_sensor()', 'read_sensor(out)', 'compute()']\n"
                + "- [i, i, i, i, i, i, o, i, i, o]\n"
                + "- [tc1.1, '1', '2', '7', '3', 'target_p', '0', '1', '42', 'target_out', '48']\n"
                + "- [tc2.1, '10', '20', '0', '-1', 'target_p', '5', '6', '-3', 'target_out', '0']\n"));
    }

    @Test
    void mergesTheCasesIntoOneSetOfColumns() throws IOException {
        // This case has n as "/", no p.y, r as NULL and the result as "/", so the second case adds
        // columns this one lacks.
        String first = tc("""
            {"formals": [{"name": "n", "type": "int", "value": "/"},
              {"name": "p", "type": "struct point *", "unrolledType": "struct point", "pointerDepth": 1,
               "subVars": [{"name": "p.x", "type": "int", "value": "1"}]},
              {"name": "r", "type": "int *", "unrolledType": "int", "pointerDepth": 1, "value": "NULL"}],
             "globals": [{"name": "g", "type": "int", "value": "1", "valueAfterExecution": "1"},
              {"name": "h", "type": "int", "value": "2", "valueAfterExecution": "3"},
              {"name": "k", "type": "int", "value": "4", "valueAfterExecution": "4"}],
             "result": {"name": "ret", "type": "int", "value": "/"}}
            """);
        // Here p.y holds "1,2" and r is non-null; g is unchanged in both cases, while k changes
        // only in this one.
        String second = tc("""
            {"formals": [{"name": "n", "type": "int", "value": "5"},
              {"name": "p", "type": "struct point *", "unrolledType": "struct point", "pointerDepth": 1,
               "subVars": [{"name": "p.x", "type": "int", "value": "4"}, {"name": "p.y", "type": "int", "value": "1,2"}]},
              {"name": "r", "type": "int *", "unrolledType": "int", "pointerDepth": 1, "value": "5"}],
             "globals": [{"name": "g", "type": "int", "value": "6", "valueAfterExecution": "6"},
              {"name": "h", "type": "int", "value": "7", "valueAfterExecution": "8"},
              {"name": "k", "type": "int", "value": "4", "valueAfterExecution": "9"}],
             "result": {"name": "ret", "type": "int", "value": "5"}}
            """);
        // The missing path between the two files leaves no row.
        String yml = export(first, dir.resolve("missing.json").toString(), second);
        // Columns are the union of both cases. Absent or "/" values come out as '0', and "1,2" is
        // wrapped as '{1,2}'. g gets no o column, while k's o column also appears in the first
        // row, as '0'. The second file's row is labelled tc2.1, so here the label counts only
        // cases that were read.
        assertTrue(yml.endsWith("Values:\n"
                + "- ['&target_p.x', '&target_p.y', '&target_r', 'n', 'p', 'r', 'g', 'h', 'h', 'k', 'k', 'compute()']\n"
                + "- [i, i, i, i, i, i, i, i, o, i, o, o]\n"
                + "- [tc1.1, '1', '0', '0', '0', 'target_p', 'NULL', '1', '2', '3', '4', '0', '0']\n"
                + "- [tc2.1, '4', '{1,2}', '5', '5', 'target_p', 'target_r', '6', '7', '8', '4', '9', '5']\n"));
    }
}
