/*
 * Generates list, add and update pages for one database table. It reads the table's columns
 * through JDBC metadata into an ordered map, puts them into a Velocity context with the request
 * parameters, and renders four templates from the app's templates/simpledemo folder into files.
 * execute drives the whole flow, MergeFile renders one template into one file, and inside keeps
 * each target path under its base directory. Any exception stops the remaining steps and puts its
 * message into the output param "message"; the "success" param is returned either way.
 */
package jvc.web.action.template;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import jvc.util.AppUtils;
import jvc.util.db.MyDB;
import jvc.web.action.ActionContent;
import jvc.web.action.BaseAction;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class SimpleDemoAction implements BaseAction {

	public String execute(ActionContent input, ActionContent output, MyDB mydb) {
		mydb.check();
		String tableName = input.getParam("table.name");
 		try {
			// With a null catalog and schema, the table name is matched in every schema, and each
			// row gives a column's name, type and remarks.
			ResultSet rs = mydb.getConn().getMetaData().getColumns(null, null,tableName, null);
			// LinkedHashMap keeps columns in metadata order for the templates; a repeated column
			// name replaces the earlier value but keeps its position.
			Map Fields = new LinkedHashMap();
			while (rs.next()) {
				String Name = rs.getString("COLUMN_NAME");
				String Type = rs.getString("TYPE_NAME");
				String Remark = rs.getString("REMARKS");
				Fields.put(Name, new DBField(Name, Type, Remark));
			}
			rs.close();
			Properties p = new Properties();
			// Template names passed to MergeFile below are file names inside this folder, read
			// with the encoding set on the next line.
			p.setProperty("file.resource.loader.path", AppUtils.AppPath + "/templates/simpledemo/");
			p.setProperty("input.encoding", "gb2312");
			VelocityEngine ve = new VelocityEngine();
			ve.init(p);
			VelocityContext context = new VelocityContext();
			context.put("list", Fields);
	 		context.put("tablename", tableName);
	 		context.put("pagepath", input.getParam("table.pagepath"));
	 		context.put("jsp", input.getParam("table.jsppath"));
	 		context.put("title", input.getParam("table.title"));
	 		context.put("conditions", input.getParamArray("table.condition"));
	 		context.put("showfields", input.getParamArray("table.show"));
	 		
	 		
			// page is a single target file while jsp is a directory that receives three files;
			// both are resolved before any file is written, so a path outside its base writes
			// nothing.
			String page = inside(AppUtils.AppPath+"/pages", input.getParam("table.pagepath"));
			String jsp = inside(AppUtils.WebPath, input.getParam("table.jsppath"));
			MergeFile(ve, context,"simpledemo.page" , page);
			MergeFile(ve, context,"query.jsp" , jsp+"/query.jsp");
			MergeFile(ve, context,"add.jsp" , jsp+"/add.jsp");
			MergeFile(ve, context,"update.jsp" , jsp+"/update.jsp");
	
			// For example, pagepath "demo/user" gives pagename "demo.user".
			output.setParam("pagename",input.getParam("table.pagepath").replaceAll("/", "."));
 		} catch (Exception e) {
			output.setParam("message", e.getMessage());
			e.printStackTrace();
		}
		return input.getParam("success");

	}
	
	/**
	 * The template is loaded before the target is touched, so a missing template creates no file;
	 * parent directories are made when absent, and FileWriter truncates an existing file, so
	 * reruns overwrite it.
	 */
	private static void MergeFile( VelocityEngine ve,  VelocityContext context,String sFile,String toFile) throws Exception {
		// 获取模板
		Template t = ve.getTemplate( sFile );
		File f=new File(toFile);
		if (!f.exists()){
			f.getParentFile().mkdirs();
			f.createNewFile();  
		}
		// 写入文件
		try (FileWriter fw = new FileWriter( f )) {
			t.merge( context, fw );
		}
	}

	// 路径不得出目录 dir
	private static String inside(String dir, String path) throws IOException {
		// Canonical forms resolve ".." and links first: dir "/app/pages" with path "../x" becomes
		// "/app/x", which is not under "/app/pages", so an IOException is thrown.
		File f = new File(dir, path).getCanonicalFile();
		if (!f.toPath().startsWith(new File(dir).getCanonicalFile().toPath()))
			throw new IOException(path + " is outside " + dir);
		return f.getPath();
	}
	
	/**
	 * Runs execute for table jvc_user with a default MyDB connection, setting only table.name.
	 */
	public static void main(String args[]){
		SimpleDemoAction ta = new SimpleDemoAction();
		ActionContent input = new ActionContent();
		input.setParam("table.name", "jvc_user");
		ActionContent output = new ActionContent();
		MyDB mydb = new MyDB();
		
		ta.execute(input, output, mydb);
		
	}

 

}
