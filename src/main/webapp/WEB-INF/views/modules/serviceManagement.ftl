<@com.layout title="公共服务业务办理">
<h2>${parentChannelDesc}</h2>
<@com.pager page "${base}/serviceManagement?channel=${channel}&parentChannelDesc=${parentChannelDesc?url}&"/>
</@com.layout>
