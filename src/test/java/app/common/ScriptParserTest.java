/*
 * Tests ScriptParser's two static parsers. parseVarDeclarations fills a map from quoted var lines
 * and returns their count, and parseBlocks fills a list of maps, one per braced block.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/** The camera's CGI reply format, `var name="value";\r\n`, as every status and setting read parses it. */
public class ScriptParserTest {

    @Test
    public void declarationsAreReadAcrossOtherTextIntoAClearedMap() {
        Map<String, String> map = new TreeMap<>();
        // A stale entry proves that the map is cleared first.
        map.put("stale", "x");
        int count = ScriptParser.parseVarDeclarations(
                "<!-- reply -->\r\nvar sdstate=\"SDOK\";\r\nnoise;\r\nvar total=\" 1024 MB \";\r\n", map);
        assertEquals(2, count);
        assertEquals(2, map.size());
        assertEquals("SDOK", map.get("sdstate"));
        // Spaces around a value are trimmed.
        assertEquals("1024 MB", map.get("total"));
    }

    @Test
    public void parsingStopsAtADeclarationWithoutTheFullTerminator() {
        Map<String, String> map = new TreeMap<>();
        // The second line ends in a bare newline, so only the first declaration counts.
        assertEquals(1, ScriptParser.parseVarDeclarations("var a=\"1\";\r\nvar b=\"2\";\n", map));
        assertEquals("1", map.get("a"));
        assertEquals(1, map.size());
        // Null text returns -1 yet still empties the map.
        assertEquals(-1, ScriptParser.parseVarDeclarations(null, map));
        assertEquals(0, map.size());
    }

    @Test
    public void blocksAreReadUpToALastBraceThatEndsTheText() {
        ArrayList<Map<String, String>> files = new ArrayList<>();
        assertEquals(2, ScriptParser.parseBlocks(
                "{\"path\":\"a.JPG\",\"size\":\"10\"},\r\n{\"path\":\"b.MP4\",\"size\":\"20\"}", files));
        assertEquals("b.MP4", files.get(1).get("path"));
        assertEquals("20", files.get(1).get("size"));
    }
}
