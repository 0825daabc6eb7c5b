<@com.layout title="${headTitle}">
<p>${parentChannelDesc}</p>
<#if article??>
<h1>${article.title}</h1>
<p>发布时间：${article.date}</p>
<div>${article.content}</div>
</#if>
</@com.layout>
