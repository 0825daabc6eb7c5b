<@com.layout title="首页">
<ul>
    <li><a href="${base}/aboutus">关于我们</a></li>
    <li><a href="${base}/guide">政策导办</a></li>
    <li><a href="${base}/resultNotice?channel=tddj">不动产登记结果</a></li>
    <li><a href="${base}/resultNotice?channel=tdcr">土地出让结果</a></li>
    <li><a href="${base}/regulations">政策法规</a></li>
    <li><a href="${base}/serviceManagement">公共服务业务办理</a></li>
</ul>
<form action="${base}/search" method="get">
    <select name="lxfl"><option value="1">文章</option><option value="2">部门</option></select>
    <input type="text" name="keywords">
    <button type="submit">搜索</button>
</form>
</@com.layout>
