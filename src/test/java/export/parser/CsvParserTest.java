/*
 * JUnit tests that run CsvParser.exportCsv on the sample tc files and on JSON files written to a
 * temp folder, then match the CSV text. They expect CRLF line ends and a four-line header. A
 * single Global User Var Declarations block serves all cases, and each case has an Initial Code
 * part and a Test Data table. Files that can't be read are skipped, but they still count toward
 * the case numbers.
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
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CsvParserTest {
    @TempDir
    Path dir;

    /**
     * Writes json to a fresh file in the temp folder and returns its path, so each test case has
     * its own tc file.
     */
    private String tc(String json) throws IOException {
        Path path = Files.createTempFile(dir, "tc", ".json");
        Files.writeString(path, json);
        return path.toString();
    }

    /**
     * Every export uses demo.c and compute, which the File and Procedure header lines echo back.
     */
    private String export(String... paths) {
        return new CsvParser().exportCsv(new ArrayList<>(List.of(paths)), "demo.c", "compute");
    }

    @Test
    void exportsTheSampleFiles() {
        String csv = export("examples/tc1.json", "examples/tc2.json");
        // With limit 5 the four header lines come apart and lines[4] keeps the whole rest,
        // starting with the blank line after Version.
        String[] lines = csv.split("\r\n", 5);
        assertEquals("File,demo.c", lines[0]);
        assertEquals("Procedure,compute", lines[1]);
        // The date is the current time, so only its shape is checked.
        assertTrue(lines[2].matches("Creation Date,\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(lines[3].startsWith("Version,"));
        assertEquals(String.join("\r\n", "",
                "######### Global User Var Declarations#########", "struct point,target_p", "",
                "######### TestCase 1 #########", "Initial Code:", "target_p.x = 1;", "target_p.y = 2;", "",
                "Test Data:", "Type,Name,Value,Category,Input / Output",
                "int,n,3,FORMAL,I", "struct point *,p,&target_p,FORMAL,I",
                "int,g_count,0,GLOBAL,I", "int,g_count,1,GLOBAL,O", "int,%,48,RETURN,O",
                "int,read_sensor(),42,STUB,I", "int,read_sensor(*out),7,STUB FORMAL,I", "",
                "######### TestCase 2 #########", "Initial Code:", "target_p.x = 10;", "target_p.y = 20;", "",
                "Test Data:", "Type,Name,Value,Category,Input / Output",
                "int,n,-1,FORMAL,I", "struct point *,p,&target_p,FORMAL,I",
                "int,g_count,5,GLOBAL,I", "int,g_count,6,GLOBAL,O", "int,%,0,RETURN,O",
                "int,read_sensor(),-3,STUB,I", ""), lines[4]);
    }

    @Test
    void declaresUserVariablesOnceAndInitialisesThemInEachCase() throws IOException {
        // V is filled in two ways, so the two files differ only in buf's value.
        String json = """
            {"formals": [
              {"name": "buf", "type": "int *", "unrolledType": "int", "pointerDepth": 1, "arrayBound": 3, "value": "V"},
              {"name": "pp", "type": "char ***", "unrolledType": "char **", "pointerDepth": 3, "value": "65"}]}
            """;
        String csv = export(tc(json.replace("V", "1,2,3")), tc(json.replace("V", "4,5,6")));
        // pp has depth 3 and unrolledType char **, so its target has depth 2. That matches the
        // chain handleMultiLevelPointer builds: target_pp_0 as char, target_pp_1 as char *, and
        // target_pp as char **. buf's target takes [3] from arrayBound.
        assertTrue(csv.contains("Declarations#########\r\nint[3],target_buf\r\nchar,target_pp_0\r\n"
                + "char *,target_pp_1\r\nchar **,target_pp\r\n\r\n#########"));
        assertTrue(csv.contains("target_buf = 1,2,3;\r\ntarget_pp_0 = 65;\r\ntarget_pp_1 = &target_pp_0;\r\n"
                + "target_pp = &target_pp_1;\r\n"));
        assertTrue(csv.contains("target_buf = 4,5,6;\r\n"));
        // The test expects buf's row to hold target_buf with no '&', while pp's row holds
        // &target_pp.
        assertTrue(csv.contains("int *,buf,target_buf,FORMAL,I\r\nchar ***,pp,&target_pp,FORMAL,I\r\n"));
    }

    @Test
    void writesPointersResultsAndOutputRows() throws IOException {
        // q is NULL, cb is named by a stub's funcPointerFor, r changes from 2 to 3, g.x changes
        // from 1 to 9, h is unchanged, and the result is a struct with one member.
        String csv = export(tc("""
            {"formals": [
              {"name": "q", "type": "int *", "unrolledType": "int", "pointerDepth": 1, "value": "NULL"},
              {"name": "cb", "type": "int (*)(int)", "unrolledType": "int (int)", "pointerDepth": 1},
              {"name": "r", "type": "int *", "unrolledType": "int", "pointerDepth": 1, "value": "2", "valueAfterExecution": "3"}],
             "globals": [{"name": "g", "type": "struct point", "valueAfterExecution": "/",
              "subVars": [{"name": "g.x", "type": "int", "value": "1", "valueAfterExecution": "9"}]},
              {"name": "h", "type": "int", "value": "4"}],
             "result": {"name": "ret", "type": "struct point", "subVars": [{"name": "ret.x", "type": "int", "value": "4"}]},
             "stubs": [{"funcPointerFor": "cb", "variable": {"name": "cb_stub", "type": "int", "value": "11"}}]}
            """));
        assertTrue(csv.contains("Test Data:\r\nType,Name,Value,Category,Input / Output\r\n"
                + "int *,q,NULL,FORMAL,I\r\nint (*)(int),cb,cb_stub,FORMAL,I\r\n"
                + "int *,r,&target_r,FORMAL,I\r\nint,target_r,3,GLOBAL,O\r\n"
                + "int,g.x,1,GLOBAL,I\r\nint,g.x,9,GLOBAL,O\r\nint,h,4,GLOBAL,I\r\n"
                + "int,%.x,4,RETURN,O\r\nint,cb_stub(),11,STUB,I\r\n"));
        // A NULL pointer gets no user variable.
        assertFalse(csv.contains("target_q"));
    }

    @Test
    void writesOnlyStubOutputParametersThatCarryData() throws IOException {
        // log_msg's parameter is const, raw is void *, z holds only zeros, and in is not written
        // by its stub; only pt carries a non-zero written member, x = 8.
        String csv = export(tc("""
            {"stubs": [{"variable": {"name": "log_msg", "type": "void"}, "parameters": [
              {"name": "msg", "type": "const char *", "unrolledType": "char", "pointerDepth": 1, "value": "3",
               "isContainConst": "true", "initiateAsParameter": true}]},
             {"variable": {"name": "get_pt", "type": "int", "value": "1"}, "parameters": [
              {"name": "pt", "type": "struct point *", "unrolledType": "struct point", "pointerDepth": 1, "initiateAsParameter": true,
               "subVars": [{"name": "pt.x", "type": "int", "value": "8"}, {"name": "pt.y", "type": "int", "value": "0"}]},
              {"name": "raw", "type": "void *", "unrolledType": "void", "pointerDepth": 1, "value": "5", "initiateAsParameter": true},
              {"name": "z", "type": "int *", "unrolledType": "int", "pointerDepth": 1, "value": "{0, 0}", "initiateAsParameter": true},
              {"name": "in", "type": "int *", "unrolledType": "int", "pointerDepth": 1, "value": "6"}]}]}
            """));
        // Only get_pt(pt->x) is expected as a STUB FORMAL row, the form
        // StringTool.processOutParaName gives for "get_pt(*pt).x"; pt.y = 0 gets no row.
        assertTrue(csv.endsWith("Input / Output\r\nvoid,log_msg(),/,STUB,I\r\n"
                + "int,get_pt(),1,STUB,I\r\nint,get_pt(pt->x),8,STUB FORMAL,I\r\n"));
    }

    @Test
    void skipsFilesThatCannotBeRead() throws IOException {
        // The unparsable file and the missing path are skipped, yet tc2 comes out as TestCase 3,
        // so the number follows the path's place in the list.
        String csv = export(tc("not json {"), dir.resolve("missing.json").toString(), "examples/tc2.json");
        assertTrue(csv.startsWith("File,demo.c\r\n"));
        assertTrue(csv.contains("######### TestCase 3 #########"));
        assertFalse(csv.contains("TestCase 1 "));
        // An empty file parses to no test case; when no path yields one, the output is empty,
        // header included.
        assertEquals("", export(tc(""), dir.resolve("missing.json").toString()));
    }
}
