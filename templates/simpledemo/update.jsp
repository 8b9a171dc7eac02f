<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>$title</title></head><body>
<form action="update.jsp" method="post">
<input type="hidden" name="table" value="$tablename">
#foreach($f in $list.values())
$f.name: <input name="$f.name" value="<%=request.getParameter("$f.name")%>"> $!{f.remark}<br>
#end
<input type="submit"></form>
</body></html>
