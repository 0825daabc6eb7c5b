/*
 * Gives controllers two JSON replies: a true success flag with the result, or a false flag with
 * the exception's message.
 */
package cn.syvatec.crawler.news.core;

import com.jfinal.core.Controller;

import java.util.HashMap;
import java.util.Map;

/**
 * json 结果: {"success":true,"result":...} 或 {"success":false,"msg":...}
 */
public abstract class BaseController extends Controller {

    protected void renderJsonResult(Object result) {
        Map<String, Object> map = new HashMap<>();
        map.put("success", true);
        map.put("result", result);
        renderJson(map);
    }

    protected void renderJsonError(Exception e) {
        Map<String, Object> map = new HashMap<>();
        map.put("success", false);
        // getLocalizedMessage may return null, and then msg is null.
        map.put("msg", e.getLocalizedMessage());
        renderJson(map);
    }
}
