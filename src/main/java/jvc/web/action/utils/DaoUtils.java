/*
 * Builds one SQL clause for a DAO query from action parameters, preferring a variant named for the
 * current database product.
 */
package jvc.web.action.utils;

import javax.servlet.http.HttpServletRequest;

import jvc.util.db.MyDB;
import jvc.web.action.ActionContent;

public class DaoUtils {
	/**
	 * 得到dao的sql语句(有可能是多数据库支持的语句)  对于 where、group、order 除了 是从 input 取得 
	 * 还有重要的一点 就是 判断 request.getParameter(paramName) 或request.getParameter("@"+paramName)  是否存在 如果存在值都为 where 1=0
	 * @param input
	 * @param mydb
	 * @param paramName  可能为 select  from where group  order 
	 */
	public static String getDaoSql(ActionContent input,MyDB mydb,String paramName){
		HttpServletRequest request = (HttpServletRequest)input.getRequest();
		// If the request carries a parameter with the clause name, plain or prefixed with "@", the
		// literal "where 1=0" is returned for any paramName and input is not read.
		if (request!=null && (request.getParameter(paramName)!=null || request.getParameter("@"+paramName)!=null))
			return "where 1=0"; 
        // For example, paramName "where" on a database whose product name is "MySQL" looks for
        // "where_mysql" first and falls back to "where".
        String daoName =   paramName+"_"+mydb.getDatabaseProductName().toLowerCase();
        String re ;
        if (input.existParam(daoName))
               re = input.getParam(daoName); 
        else re = input.getParam(paramName); 
        re = re.trim();
        //where、order、group可以不写 程序自动加上
        if (paramName.equals("where") && re.length()>0 && !re.toLowerCase().startsWith(paramName.toLowerCase())  )
        	re = "where "+re;
        if (paramName.equals("group") && re.length()>0 && !re.toLowerCase().startsWith(paramName.toLowerCase())  )
        	re = "group by "+re;
        if (paramName.equals("order") && re.length()>0 && !re.toLowerCase().startsWith(paramName.toLowerCase())  )
        	re = "order by "+re;     
        // whereOther is joined with "and", or becomes the whole clause when where was empty: ""
        // plus "x=2" gives "where x=2".
        if (paramName.equals("where") && input.getParam("whereOther").length()>0 ){
        	if (re.length()>0)
        		re = re+ " and ";
        	else re = re+ "where ";
        	re = re+input.getParam("whereOther");
        }
        	
        return re;
	}
}
