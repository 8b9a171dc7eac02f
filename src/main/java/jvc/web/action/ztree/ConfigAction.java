/*
 * Syncs a link table with a tree's check state. For each id in the comma-separated "check" list it
 * inserts a row with keyUser=userId and keyName=id when none exists, and for each id in "unCheck"
 * it deletes the matching row when present. Table and column names come from parameters and are
 * joined into the SQL, while the two values are bound as parameters. returnvalue starts at 0 and
 * becomes -1 when an insert reports false or a delete throws; the other ids are still processed.
 */
package jvc.web.action.ztree;

import java.sql.SQLException;

import jvc.util.db.Insert;
import jvc.util.db.MyDB;
import jvc.web.action.ActionContent;
import jvc.web.action.BaseAction;

public class ConfigAction implements BaseAction {
	/**
	 * 保存勾选的记录，删除取消勾选的记录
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
		String check =  input.getParam("check");
		String unCheck =  input.getParam("unCheck");
		String userId = input.getParam("userId");
		String tableName = input.getParam("tableName");
	 	String keyUser = input.getParam("keyUser");
	 	String keyName = input.getParam("keyName");
		if (check!=null&&check.length()>0){
			String[] arr = check.split(",");
			for (String s:arr){
	            // The existence check makes a repeated or already saved id insert nothing, so
	            // "3,3" adds one row.
	            if (!mydb.exists("select * from "+tableName+" where "+keyUser+"=? and "+keyName+"=?",new String[]{userId,s})){
	            		Insert insert = new Insert(tableName);
	            		insert.setString(keyUser, userId);
	            		insert.setString(keyName, s);
	            		if (!insert.execute(mydb))
	            			output.setParam("returnvalue", -1);
	            }
			}
		}
		if (unCheck!=null&&unCheck.length()>0){
			String[] arr = unCheck.split(",");
			for (String s:arr){
	            // Ids with no stored row are skipped, so unchecking twice deletes nothing the
	            // second time.
	            if (mydb.exists("select * from "+tableName+" where "+keyUser+"=? and "+keyName+"=?",new String[]{userId,s})){
	            		try {
							mydb.execute("delete  from "+tableName+" where "+keyUser+"=? and "+keyName+"=?",new String[]{userId,s});
						} catch (SQLException e) {
							e.printStackTrace();
							output.setParam("returnvalue", -1);
						}
	            }
			}
			return"@json";
		}
		return"@json";
	}
 

	
	/**
	 * Grants role 1 the module with id 0 in SM_Privilege and prints the result.
	 */
	public static void main(String args[]){
		ActionContent input = new ActionContent();
		input.setParam("tableName", "SM_Privilege");
		input.setParam("userId", "1");
		input.setParam("keyName", "moduleId");
		input.setParam("keyUser", "roleId");
		input.setParam("check", "0");
		ActionContent output = new ActionContent();
		new ConfigAction().execute(input, output, new MyDB());
		System.out.println(output.toJson());
 	}

}
