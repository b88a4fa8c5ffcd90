package bell.ai.cloud.english.module.singengine;

import org.json.JSONObject;

/**
 * 先声评测结果解析: reads the 0-100 score out of the SingEngine result JSON
 * ({"result": {"overall": score, ...}}); 0 when it is missing.
 */
public class WordConfig {

    /**
     * 句子测评最终结果的分数
     */
    public static int getResultScore(JSONObject jsonObject) {
        return getOverall(jsonObject);
    }

    /**
     * 单词实时测评(feedback)的分数
     */
    public static int getScoreFeedback(JSONObject jsonObject) {
        return getOverall(jsonObject);
    }

    private static int getOverall(JSONObject jsonObject) {
        JSONObject result = jsonObject.optJSONObject("result");
        if (result == null) {
            return 0;
        }
        return (int) Math.round(result.optDouble("overall", 0));
    }
}
