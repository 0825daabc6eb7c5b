<@com.layout title="关于我们">
<@com.search "/aboutus"/>
<@com.articles articles channel/>
</@com.layout>
