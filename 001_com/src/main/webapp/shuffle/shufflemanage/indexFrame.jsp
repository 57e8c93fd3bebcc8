<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8"%>
<%-- 规则管理首页: 规则常量、全局变量、决策表导出Excel、签退 --%>
<% String servlet = request.getContextPath() + "/ShuffleServlet?method=shufflemanage"; %>
<html>
<head><title>规则管理</title></head>
<body>
<h3>规则管理 - 用户[<%= session.getAttribute("userid") %>]</h3>
<ul>
	<li><a href="<%= request.getContextPath() %>/shuffle/shufflemanage/constantList.jsp">规则常量</a></li>
	<li><a href="<%= request.getContextPath() %>/shuffle/shufflemanage/varList.jsp">全局变量</a></li>
	<li><a href="<%= servlet %>&actionType=logoff">签退</a></li>
</ul>
<form method="get" action="<%= request.getContextPath() %>/ShuffleServlet">
	<input type="hidden" name="method" value="shufflemanage"/>
	<input type="hidden" name="actionType" value="exportRuleTable2Excel"/>
	决策表导出Excel: 规则集ID <input type="text" name="ruleSetId"/>
	规则ID <input type="text" name="ruleId"/>
	<input type="submit" value="导出"/>
</form>
</body>
</html>
