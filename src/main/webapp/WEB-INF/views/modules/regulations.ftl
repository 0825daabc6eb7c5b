<@com.layout title="政策法规">
<@com.pager page "${base}/regulations?channel=${channel}&"/>
</@com.layout>
