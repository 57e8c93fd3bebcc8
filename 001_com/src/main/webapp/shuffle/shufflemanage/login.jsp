<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8"%>
<%-- 规则管理登录页: 提交userid、password到ShuffleServlet(actionType=login), 失败时显示errormsg --%>
<html>
<head><title>规则管理登录</title></head>
<body>
<h3>规则管理登录</h3>
<% if (request.getAttribute("errormsg") != null) { %>
<p class="error"><%= request.getAttribute("errormsg") %></p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/ShuffleServlet?method=shufflemanage">
	<input type="hidden" name="actionType" value="login"/>
	用户名: <input type="text" name="userid"/><br/>
	密码: <input type="password" name="password"/><br/>
	<input type="submit" value="登录"/>
</form>
</body>
</html>
