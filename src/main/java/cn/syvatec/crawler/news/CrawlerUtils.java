/*
 * Builds the URLs of pages 2 through N of a paginated list from the link to its last page.
 */
package cn.syvatec.crawler.news;

import java.util.ArrayList;
import java.util.List;

public final class CrawlerUtils {

    /**
     * 展开分页链接
     */
    public static List<String> expandCrawlerPageLinks(String lastPageUrl) {
        String[] arr = lastPageUrl.split("&Page=");
        if(arr.length > 1){
            // For list?chn=7&Page=5&k=1 the count is 5, giving that URL with &Page=2 up to
            // &Page=5; page 1 is not included.
            int count = Integer.valueOf(arr[1].split("&")[0]);
            List<String> urls = new ArrayList<>(count-1);
            for (int i = 2; i <= count; i++) {
                urls.add(lastPageUrl.replace("&Page=".concat(String.valueOf(count)), "&Page=".concat(String.valueOf(i))));
            }
            return urls;
        }
        return new ArrayList<>();
    }
}
