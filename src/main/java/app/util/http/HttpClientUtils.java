/*
 * Blocking GET helpers built on one shared OkHttpClient. fetch packs the status code and body into
 * an HttpResult, and the typed getters go through fetchValue, which reads var declarations from
 * the body with ScriptParser. A body containing "SvrFuncResult" counts as a server-side error:
 * checkStatus returns ERROR and fetchValue throws. Every call blocks the calling thread until the
 * response arrives.
 */
package app.util.http;

import android.util.Pair;

import app.common.ScriptParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Http请求工具类
 */
public class HttpClientUtils {
    /**
     * Every helper shares this one client and its connection pool.
     */
    public static OkHttpClient client = new OkHttpClient();

    /**
     * http get请求获取对象携带参数
     *
     * @param url 请求url
     * @return 参数对象
     * @exception Exception http请求异常
     */
    public static Boolean getBooleanFlag(String url) throws Exception {
        // Only "1" gives true; "0", other text, a missing key or a non-200 reply give false, while
        // exceptions from fetchValue reach the caller.
        String value = fetchValue(url, "value");
        if (value == null) {
            return false;
        }
        switch(value) {
            case "1":
                return true;
            case "0":
                return false;
        }
        return false;
    }

    /**
     * http get请求测试连通性,返回0代表通,其他异常值
     *
     * @param url 请求url
     * @return 0 通,其他异常值
     */
    static public int checkStatus(String url) {
        // The exception is created only to print its stack trace with the URL and body; the method
        // still returns ERROR.
        HttpResult res = fetch(url);
        if (res.code == HttpResult.HTTP_OK) {
            if (res.body != null && !res.body.contains("SvrFuncResult")) {
                return 0;
            }
            try {
                throw new Exception(url + ":" + res.body);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return HttpResult.ERROR;
    }

    /**
     * http请求
     * @param url 请求url
     * @return 响应结果
     */
    public static HttpResult fetch(String url) {
        // On IOException the result keeps its default code 0 and a null body, which callers treat
        // as not HTTP_OK.
        HttpResult result = new HttpResult();
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();

            result.code = response.code();
            // string() reads the whole body into memory.
            result.body = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null on IOException; on success the caller owns the response and must close its
     * body.
     */
    public static Response fetchResponse(String url) {
        Response response = null;
        try {
            Request request = new Request.Builder().url(url).build();
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 解析输入，取出所有引号之间的内容
     * @param input 待解析的字符串
     * @return 第一项按逗号拆分后的列表，以及第二项
     */
    public static Pair<ArrayList<String>, String> parseArgs(String input) {
        // Collects the text between each pair of neighbouring quote characters, since the
        // lookarounds consume no quotes; the first match is split on commas and the second is
        // returned. With fewer than two matches, get throws IndexOutOfBoundsException.
        ArrayList<String> list = new ArrayList<>();
        Pattern pattern = Pattern.compile("(?<=\").*?(?=\")");
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            list.add(matcher.group());
        }
        ArrayList<String> args = new ArrayList<>(Arrays.asList(list.get(0).split(",")));
        String mode = list.get(1);
        return new Pair<>(args, mode);
    }

    /**
     * Http get请求,解析变量,封装到map中
     *
     * @param url     请求url
     * @param varList 解析后的变量集合
     * @return 0:解析成功; -1:解析失败
     */
    static public int fetchVariables(String url, Map<String, String> varList) {
        // A non-200 reply leaves varList untouched; otherwise the parser clears it, and success
        // needs at least one declaration (a null map parses zero).
        HttpResult res = fetch(url);
        if (res.code != HttpResult.HTTP_OK) {
            return HttpResult.ERROR;
        }
        int num = ScriptParser.parseVarDeclarations(res.body, varList);
        if (num <= 0) {
            return HttpResult.ERROR;
        }
        return 0;
    }

    /**
     * @return 去掉末尾三个字符后解析出的整数, "OFF" 为 0, 失败为 -1
     * @throws Exception
     */
    static public int fetchSuffixedInt(String url, String key) throws Exception {
        // "OFF" maps to 0; any other value loses its last three characters, e.g. "250abc" gives
        // 250. A value shorter than three characters throws from substring, and unparsable or
        // negative results give -1.
        String value = fetchValue(url, key);
        if (value != null) {
            if (value.equals("OFF")) {
                value = "0";
            } else {
                value = value.substring(0, value.length() - 3);
            }
        }
        if (value == null) {
            return -1;
        }
        int result = -1;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
        return (result < 0) ? -1 : result;
    }

    /**
     * @param url 请求url
     * @param key 参数对象key
     * @return 参数value值
     * @throws Exception
     */
    static public String fetchValue(String url, String key) throws Exception {
        // Non-200 gives null and the marker body throws with the URL and body attached; a missing
        // key gives null.
        HttpResult res = fetch(url);
        if (res.code != HttpResult.HTTP_OK) {
            return null;
        }
        TreeMap<String, String> varList = new TreeMap<String, String>();
        if (res.body == null || res.body.contains("SvrFuncResult")) {
            throw new Exception(url + ":" + res.body);
        }
        ScriptParser.parseVarDeclarations(res.body, varList);
        return varList.get(key);
    }

    /**
     * @param url 请求url
     * @param key 参数对象key
     * @return 参数value解析出的整数, 失败为 -1
     * @throws Exception
     */
    static public int fetchInt(String url, String key) throws Exception {
        // Same as fetchSuffixedInt without trimming: missing, non-numeric or negative values give
        // -1.
        String value = fetchValue(url, key);
        if (value == null) {
            return -1;
        }
        int result = -1;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
        return (result < 0) ? -1 : result;
    }
}
