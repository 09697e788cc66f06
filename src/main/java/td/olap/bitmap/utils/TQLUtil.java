package td.olap.bitmap.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.time.DateUtils;

import td.olap.computeengine.bitmap.generate.utils.DateUtil;

public class TQLUtil {
    /**
     * The value counts days back from today, so each operator flips when it becomes a date bound:
     * "< 3" turns into column > the yyyyMMdd date three days ago.
     */
    private static final Map<String, String> opMap = new HashMap<String, String>(){
        {
            put("=", "${column} = '${ltnDate}'");
            put(">", "${column} < '${ltnDate}'");
            put("<", "${column} > '${ltnDate}'");
            put(">=", "${column} <= '${ltnDate}'");
            put("<=", "${column} >= '${ltnDate}'");
        }
    };

    /**
     * 语法支持
     * f.datediff.column  相对天数
     *
     * 语法都放在小括号里面
     * @param whereClause
     * @return
     */
    public static String whereEn(String whereClause){
        String where = whereClause;
        // A match is an innermost group: a '(' and its ')' with no parenthesis between them; both are stripped
        // from it below.
        Pattern pattern  = Pattern.compile("\\([^\\(\\)]+\\)");                 //表达式
        Matcher matcher = pattern.matcher(where);                               //表达式匹配器
        List<String> matchedFunctions = new ArrayList<String>(),
                replaceFunctions = new ArrayList<String>();                     //匹配的函数、替换的函数
        Pattern blankSpaceP = Pattern.compile("\\s+");                          //空格匹配器
        //找到需要找的函数，函数不应该包含小括号
        while(matcher.find()) {
            String match = matcher.group().replace("(", "").replace(")", "");
            // Spacing every operator lets split(" ") yield column, operator and value; ">=" comes
            // out here as "> =" and is rejoined below.
            String data = match.replace("=", " = ").replace(">", " > ").replace("<", " < ").replace(">=", " >= ").replace("<=", " <= ").trim();
            Matcher blankSpaceM = blankSpaceP.matcher(data);
            data = blankSpaceM.replaceAll(" ");
            // 还原被拆开的 >= 和 <=
            data = data.replace("> =", ">=").replace("< =", "<=");
            // Only groups starting with "f." are rewritten; all others stay as written.
            if (!data.startsWith("f.")) continue;
            matchedFunctions.add(match);
            // 替换匹配到的函数为指定值
            String[] ca = data.split(" "), cf= ca[0].split("\\.");
            // Expects f.<name>.<column> <op> <value>; tokens after the value are ignored, and
            // fewer parts throw.
            String column = cf[2], op = ca[1], value = ca[2];
            // Quotes are stripped, so '3' and 3 both mean three days before today; a non-integer
            // value throws.
            Date lastNDate = DateUtils.addDays(new Date(), 0-Integer.valueOf(value.replace("'", "")));
            // An operator missing from opMap throws here.
            String replaceValue = opMap.get(op).replace("${column}", column).replace("${ltnDate}", DateUtil.format(lastNDate, "yyyyMMdd"));
            replaceFunctions.add(replaceValue);
        }
        // Replacement waits until scanning is done and swaps every occurrence of each matched
        // text.
        for(int i =0; i < matchedFunctions.size();i++){
            where = where.replace(matchedFunctions.get(i), replaceFunctions.get(i));
        }
        return where;
    }

    public static void main(String[] args) {
        String whereClause = "select * from bitmap_hbase.analytics_bitmap_touchpointwithcontext_day where ( ( f.datediff.start_time < 3 ) and city = '1' );";
        whereClause = whereEn(whereClause);
        System.out.println(whereClause);
    }
}
