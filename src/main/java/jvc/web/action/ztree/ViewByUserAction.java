/*
 * Serves one level of a tree limited to what a user may see. A node is kept when the user has a
 * privilege on the requested parent or any ancestor of it, found by hasPrivilege climbing through
 * sqlParent, or on the node itself or a descendant, found by getChecked. Kept rows get id, pId,
 * name, title and isParent and are copied into a new list, sent as JSON under "data"; checked
 * flags are not set.
 */
package jvc.web.action.ztree;

import jvc.module.JList;
import jvc.util.DBUtils;
import jvc.util.db.MyDB;
import jvc.web.action.ActionContent;
import jvc.web.action.BaseAction;

public class ViewByUserAction implements BaseAction {
	/**
	 * 查询，返回有权限的数据(定制)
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
		String sqlPrivilege =  input.getParam("sqlPrivilege");
		String sqlParent =  input.getParam("sqlParent");
		String userId = input.getParam("userId");
		String id =  input.getParam("id"); //父节点id
		if (id==null || id.equals(""))
			id="0";
		JList rs = DBUtils.getJList(sql,new String[]{id},mydb);
		JList rs2 = new JList();
		// Computed once for the parent; when true every child is shown without a per-node check.
		boolean hasParentPrivilage = hasPrivilege(sqlPrivilege,sqlParent,userId,id,0);

		while (rs.next()){
			rs.set("id",rs.getField(1));
			rs.set("pId",rs.getField(2));
			rs.set("name",rs.getField(3));
			rs.set("title",rs.getField(3));
			rs.set("open",false);
			//不显示没有权限的结点
			if (!hasParentPrivilage && getChecked(sql,sqlPrivilege,userId,rs.getField(1))==0)
				continue;
			//有下级时为文件夹
			rs.set("isParent",DBUtils.exists(sql,new String[]{rs.getField(1)}));
			// Only rows reaching this point go into rs2, so hidden nodes stay out of the JSON.
			rs2.addJObject(rs.getJObject());
 		}
		output.setParam("data", rs2.toJson(true),true);
		return"@data";
	}
	/**
	 * 判断本结点或其上级结点是否有权限，逐层向上查找，id为空、0或1时停止
	 * @param sqlPrivilege
	 * @param sqlParent 查询父结点id的语句
	 * @param userId
	 * @param id
	 * @param count 已向上查找的层数
	 */
	public static boolean hasPrivilege(String sqlPrivilege,String sqlParent,String userId,String id,int count) {
		// The privilege test comes before the stop test, so id "0" or "1" can still grant access
		// itself.
		if (DBUtils.exists(sqlPrivilege,new String[]{userId,id}))
			return true;
		// Ids "0" and "1" end the climb as roots; null or empty means sqlParent found no parent.
		if (id==null || id.equals("0") || id.equals("1") || id.equals(""))
			return false;
		// count starts at 0, so at most 22 privilege checks and 21 parent lookups run, which
		// bounds a loop in the parent chain.
		if (count>20)
			return false;
		// sqlParent takes the node id and yields its parent id, as storePreviou does in main.
		String storePreviou = DBUtils.getString(sqlParent,new String[]{id});
		++count;
		return hasPrivilege(sqlPrivilege,sqlParent,userId,storePreviou,count);
 	}
	/**
	 * 没有权限时 0   子节点有权限 2    本节点有权限 1
	 * @param sql
	 * @param sqlPrivilege
	 * @param userId
	 * @param id
	 */
	public static int getChecked(String sql,String sqlPrivilege,String userId,String id) {
		// Same 0, 1 or 2 result as the parent-id walk above, with sqlPrivilege bound to userId and
		// each node id.
		if (DBUtils.exists(sqlPrivilege,new String[]{userId,id}))
			return 1;
		JList storeList = DBUtils.getJList(sql,new String[]{id});
		while (storeList.next()){
			if (DBUtils.exists(sqlPrivilege,new String[]{userId,storeList.getField(1)})){
				//子节点有权限
				return 2;
			}
			if (getChecked(sql,sqlPrivilege,userId,storeList.getField(1))>0)
				return 2;
		}
		return 0;
	}
	
	/**
	 * Loads the children of module 2 visible to user 16, with store privileges and parents read
	 * from the store tables.
	 */
	public static void main(String args[]){
		ActionContent input = new ActionContent();
		input.setParam("sql", "select moduleId,parentModuleId,moduleName from SM_Module where parentModuleId=?");
		input.setParam("sqlPrivilege", "select * from SM_UserStore where userId=? and storeId=?");
		input.setParam("sqlParent", "select storePreviou from SE_Store where storeId=? ");
		input.setParam("userId", "16");
		input.setParam("id", "2");
		ActionContent output = new ActionContent();
		new ViewByUserAction().execute(input, output, new MyDB());
		System.out.println(output.toJson());
 	}

}
