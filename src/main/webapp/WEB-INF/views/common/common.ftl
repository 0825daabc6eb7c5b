<#-- 页面共用的宏, 由 AppConfig 自动引入为 com -->
<#macro layout title>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>${title}</title></head>
<body class="${bodyClass}">
<p><a href="${base}/">首页</a></p>
<#nested>
</body>
</html>
</#macro>

<#macro articles list channel>
<ul>
<#list list as a>
    <li><a href="${base}/article/cont?title=${a.title?url}&channel=${channel}">${a.title}</a> <span>${a.date}</span></li>
</#list>
</ul>
</#macro>

<#macro pager page url>
<#if page??>
<@articles page.list channel/>
<p>第${page.pageNumber}/${page.totalPage}页
<#if page.pageNumber gt 1><a href="${url}page=${page.pageNumber - 1}">上一页</a></#if>
<#if page.pageNumber lt page.totalPage><a href="${url}page=${page.pageNumber + 1}">下一页</a></#if>
</p>
</#if>
</#macro>

<#macro search action>
<form action="${base}${action}" method="get">
    <input type="hidden" name="channel" value="${channel}">
    <input type="text" name="keywords">
    <button type="submit">搜索</button>
</form>
</#macro>
