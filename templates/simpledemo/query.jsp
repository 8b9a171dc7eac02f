<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>$title</title></head><body>
<form action="query.jsp">
#foreach($c in $conditions)
$c: <input name="$c"><br>
#end
<input type="submit"></form>
#if($showfields.size() > 0)#set($cols = $showfields)#else#set($cols = $list.keySet())#end
<table><tr>
#foreach($c in $cols)
<th>$c</th>
#end
</tr></table>
</body></html>
