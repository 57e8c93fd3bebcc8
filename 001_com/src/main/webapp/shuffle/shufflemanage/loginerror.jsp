<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8"%>
<%-- 用户已登录时的提示页 --%>
<html>
<head><title>登录失败</title></head>
<body>
<p class="error">用户[<%= request.getParameter("userid") %>]已登录！</p>
<a href="<%= request.getContextPath() %>/shuffle/shufflemanage/login.jsp">返回登录</a>
</body>
</html>
