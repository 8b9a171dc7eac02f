/*
 * Serves one level of a checkbox tree. It runs sql with the parent id, copies each row's first
 * three columns into id, pId, name and title, and marks nodes against a comma-separated selected
 * list. getChecked walks the subtree through the same sql to find selected descendants, and the
 * nodes go to output as JSON under "data".
 */
package jvc.web.action.ztree;

import jvc.module.JList;
import jvc.util.ArrayUtils;
import jvc.util.DBUtils;
import jvc.util.db.MyDB;
import jvc.web.action.ActionContent;
import jvc.web.action.BaseAction;

public class ChooseAction implements BaseAction {
	/**
	 * 查询，返回所有数据(定制)
	 * @param input
	 * @param output
	 * @param mydb
	 */
	public String execute(ActionContent input, ActionContent output,
			MyDB mydb) {
		String resultname = input.getParam("name");
		if (resultname.equals(""))
			resultname = "res";
		output.setParam("returnvalue", 0);
		mydb.check();
		//sql 第一个字段为id 第二个为父节点的id 第三个为name
		String sql =  input.getParam("sql");
		String selected =  input.getParam("selected");
		String id =  input.getParam("id"); //父节点id
		// A missing id defaults to "0", so the first request loads the top level.
		if (id==null || id.equals(""))
			id="0";
		JList rs = DBUtils.getJList(sql,new String[]{id},mydb);
		while (rs.next()){
			rs.set("id",rs.getField(1));
			rs.set("pId",rs.getField(2));
			rs.set("name",rs.getField(3));
			rs.set("title",rs.getField(3));
			rs.set("open",false);
			
			// 1 means this node is selected and 2 means a descendant is; with selected "1,2" and
			// node 5 whose child is 2, halfCheck is true.
			int check = getChecked(sql,selected,rs.getField(1));
			
			rs.set("checked",check==1);
			rs.set("halfCheck",check==2);
			//有下级时为文件夹
			rs.set("isParent",DBUtils.exists(sql,new String[]{rs.getField(1)}));
 		}
		output.setParam("data", rs.toJson(true),true);
		return"@data";
	}
	/**
	 * 未选中时 0   子节点被选中 2    本节点被选中 1
	 * @param sql
	 * @param selected
	 * @param id
	 */
	public static int getChecked(String sql,String selected,String id) {
		if (ArrayUtils.isIn(id, selected))
			return 1;
		// sql must take one placeholder, the parent id; every level of the recursion runs it
		// again.
		JList storeList = DBUtils.getJList(sql,new String[]{id});
		while (storeList.next()){
			if (ArrayUtils.isIn(storeList.getField(1),selected)){
				//子节点被选中
				return 2;
			}
			// Descendants at any depth count; the search goes depth-first and the first match
			// returns 2.
			if (getChecked(sql,selected,storeList.getField(1))>0)
				return 2;
		}
		return 0;
	}

	
	public static void main(String args[]){
		ActionContent input = new ActionContent();
		input.setParam("sql", "select moduleId,parentModuleId,moduleName from SM_Module where parentModuleId=?");
		input.setParam("selected", "1,2");
		input.setParam("id", "0");
		ActionContent output = new ActionContent();
		new ChooseAction().execute(input, output, new MyDB());
		System.out.println(output.toJson());
 	}

}
