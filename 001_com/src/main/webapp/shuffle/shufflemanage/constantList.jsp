<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8"%>
<%@ page import="java.util.Iterator,java.util.Map,com.obmerex.shuffleserver.factory.ServerFactory"%>
<%-- 规则常量列表: 每项一个表单, 提交varid、vartype、varvalue、vardesc到ShuffleServlet(actionType=saveConstant) --%>
<html>
<head><title>规则常量</title></head>
<body>
<h3>规则常量</h3>
<%
	Map varMap = (Map) new ServerFactory().getConstant().getObj();
	for (Iterator it = varMap.values().iterator(); it.hasNext();) {
		Map hm = (Map) it.next();
%>
<form method="post" action="<%= request.getContextPath() %>/ShuffleServlet?method=shufflemanage">
	<input type="hidden" name="actionType" value="saveConstant"/>
	<input type="hidden" name="varid" value="<%= hm.get("varid") %>"/>
	<%= hm.get("varid") %> <%= hm.get("varname") %>
	类型 <input type="text" name="vartype" value="<%= hm.get("vartype") %>"/>
	值 <input type="text" name="varvalue" value="<%= hm.get("varvalue") %>"/>
	描述 <input type="text" name="vardesc" value="<%= hm.get("vardesc") %>"/>
	<input type="submit" value="保存"/>
</form>
<% } %>
<a href="<%= request.getContextPath() %>/shuffle/shufflemanage/indexFrame.jsp">返回</a>
</body>
</html>
