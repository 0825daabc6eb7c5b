<@com.layout title="政策导办">
<@com.search "/guide"/>
<@com.pager page "${base}/guide?"/>
</@com.layout>
