<@com.layout title="结果公告">
<table>
<#list articles as a>
${a.content}
</#list>
</table>
</@com.layout>
