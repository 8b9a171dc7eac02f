<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>$title</title></head><body>
<form action="add.jsp" method="post">
<input type="hidden" name="table" value="$tablename">
#foreach($f in $list.values())
$f.name: <input name="$f.name"> $!{f.remark}<br>
#end
<input type="submit"></form>
</body></html>
