/*
 * Pulls values out of script-like text by plain index and regex scanning instead of a full parser.
 * Callers pass in the collection to fill, and each method returns how many entries it added.
 * HttpClientUtils feeds HTTP response bodies to parseVarDeclarations, which expects each
 * declaration to end with a quote, a semicolon and CRLF.
 */
package app.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScriptParser {

    public static final String VAR_PREFIX = "var ";
    public static final String VALUE_START = "=\"";
    public static final String VALUE_END = "\";\r\n";

    /**
     * Splits on every semicolon, including ones inside quotes, and drops blank pieces and any text
     * after the last semicolon, e.g. "a=1; ;b=2;c" adds "a=1" and "b=2" and returns 2.
     */
    public static int splitStatements(String content, List<String> statements) {
        if (statements == null) {
            return 0;
        }

        int from = 0;
        int to = content.indexOf(";", from);
        int count = 0;
        while (to >= 0 && from <= to) {
            String statement = content.substring(from, to).trim();
            if (statement.length() != 0) { // 滤除空语句
                statements.add(statement);
                ++count;
            }

            from = to + 1; // to 是语句最后一个字符的索引，跳过分号找下一个语句
            to = content.indexOf(";", from);
        }

        return count;
    }

    /* 解析形如

        {
            "code":"code_value_0",
            "data":"data_value_0",
            "label":"label_value_0"
        },
        {
            "code":"code_value_1",
            "data":"data_value_1",
            "label":"label_value_1",
        }

     */
    public static int parseBlocks(String content, ArrayList<Map<String, String>> arrList) {
        // Each pass parses the text between the first "{" and the first "}" and then cuts through
        // two characters past "}" to drop the brace and its comma; Math.min keeps the cut in range
        // when "}" ends the text.
        if (arrList == null) {
            return 0;
        }

        int count = 0;
        while (content.contains("{")) {
            int from = content.indexOf("{") + 1;
            int to = content.indexOf("}");
            Map<String, String> map = parseKeyValues(content.substring(from, to));
            arrList.add(map);

            content = content.substring(Math.min(to + 2, content.length())); // 移除已解析出的部分（花括号加逗号）
            ++count;
        }

        return count;
    }

    /*
        解析形如

            "label":"label_value_0",
            "data":"data_value_0",
            "code":"code_value_0"

        并忽略其它
     */
    public static Map<String, String> parseKeyValues(String content) {
        // Pieces between commas are handled one at a time: the first quoted string is the key and
        // the second the value. Pieces with fewer than two quoted strings, such as the empty piece
        // after a trailing comma, are skipped, and a repeated key keeps its last value.
        Map<String, String> map = new HashMap<>();
        String label = null;
        String data = null;

        while (content != null) {
            String pair = content;
            label = null;
            data = null;
            if (content.contains(",")) {
                pair = content.substring(0, content.indexOf(","));
            }

            // The lazy ".*?" stops each match at the next quote, so "\"k\":\"v\"" yields k and
            // then v.
            Pattern pattern = Pattern.compile("\"(.*?)\"");
            Matcher matcher = pattern.matcher(pair);
            if (matcher.find()) {
                label = matcher.group(1);
            }
            if (matcher.find()) {
                data = matcher.group(1);
            }
            if (label != null && data != null) {
                map.put(label, data);
            }

            if (content.contains(",")) {
                content = content.substring(content.indexOf(",") + 1); // 生成新的content
            } else {
                content = null;
            }
        }

        return map;
    }

    /*
        解析形如

            var aaa="xxx";
            var bbb="yyy";
            xxxxx
            var ccc="zzz";

        中的键值（变量名和变量值）
     */
    public static int parseVarDeclarations(String content, Map<String, String> map) {
        // The map is cleared before anything is parsed, so old entries never survive; null content
        // returns -1 with the map left empty.
        if (map == null) {
            return 0;
        }
        map.clear();
        if (content == null) {
            return -1;
        }

        int varAt = content.indexOf(VAR_PREFIX);
        int count = 0;
        while (varAt >= 0) {
            int valueAt = content.indexOf(VALUE_START, varAt); // var xxx=" 中 = 的位置
            int endAt = content.indexOf(VALUE_END, varAt); // var xxx="xxx"; 中结尾引号的位置，不考虑变量值可能会包含分号

            // Stops at the first "var " that has no following =" or no terminator after its ="
            // (indexOf returned -1 or an earlier position).
            if (varAt >= valueAt || valueAt >= endAt) {
                break;
            }

            // For "var a=\"1\";\r\n" the name is the trimmed text between the prefix and =", here
            // a, and the value is 1.
            String name = content.substring(varAt + VAR_PREFIX.length(), valueAt).trim();
            String value = content.substring(valueAt + VALUE_START.length(), endAt).trim();
            map.put(name, value);
            ++count;

            // Searching resumes after the terminator, so other lines between declarations are
            // skipped.
            varAt = content.indexOf(VAR_PREFIX, endAt + VALUE_END.length());
        }

        return count;
    }
}
