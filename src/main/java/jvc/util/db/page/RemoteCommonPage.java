/*
 * Loads one page of a query's rows into a JVCResult, but only when the parent DBPage.init returns
 * false. The query runs with positional parameters, and the cursor jumps to the last row to count
 * the rows. An optional limit caps that count, and the requested page's rows are then copied into
 * string maps keyed by lower-case column name, after a leading "row" number. The page count, start
 * index, content and error text are left in inherited fields.
 */
package jvc.util.db.page;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jvc.util.RecordSetUtils;
import jvc.util.db.MyDB;
import jvc.web.module.Field;
import jvc.web.module.JVCResult;

public class RemoteCommonPage extends DBPage{

	public RemoteCommonPage() {
		super();
	}

	/**
	 * Delegates with Limit 0, which means no cap on the row count.
	 */
	public boolean init(MyDB mydb, String SourceSql, List<Field> Params, long RecordsPerPage, long CurPage) {
		return init(mydb,SourceSql,Params,RecordsPerPage,CurPage,0);
	}
	
	public boolean init(MyDB mydb, String SourceSql, List<Field> Params,
			long RecordsPerPage, long CurPage,long Limit) {
		if (!super.init(mydb, SourceSql, Params, RecordsPerPage, CurPage, Limit)) {
			try {
				int RecordIndex;
				PageContent = new JVCResult();
				mydb.prepareStatement(SourceSql,false);
				if (Params != null) {
					Iterator<Field> iter = Params.iterator();
					int i = 1;
					while (iter.hasNext()) {
						Field param = iter.next();
						// Each Field binds itself as the i-th placeholder, so the list order must
						// match the placeholder order in SourceSql.
						param.setWhere(mydb, i);
						i = i + 1;
					}
				}
				ResultSet rs =mydb.executeQuery();
				rs.last();
				RecordsCount = rs.getRow();
				if(RecordsCount>Limit && Limit>0) RecordsCount=Limit;
				// Example: 25 rows at 10 per page give (25+9)/10 = 3 pages in long division; a
				// RecordsPerPage of 0 throws ArithmeticException, which the catch turns into
				// ErrorMessage.
				TotalPageCount = (long)Math.ceil((RecordsCount + RecordsPerPage - 1) / RecordsPerPage);
				if (CurPage > TotalPageCount) {
					CurPage = TotalPageCount;
				}
				// Example: page 3 at 10 per page starts at row 21.
				StartIndex = RecordsPerPage * (CurPage - 1) + 1;
				rs.absolute((int)StartIndex);
				RecordIndex = 0;
				boolean isfirst = true;
				// Stops at the page size, the end of the result set, an empty result, or a row
				// number past a positive Limit; with Limit 25, page 3 yields rows 21 to 25.
				while (RecordIndex < RecordsPerPage && !rs.isAfterLast() && RecordsCount != 0 && (rs.getRow()<=Limit || Limit==0)) {
					Map<String, String> map = new LinkedHashMap<String, String>();
					map.put("row", String.valueOf(rs.getRow()));
					if (isfirst) PageContent.AddColumn(new Field(Types.CHAR,"row","row"));
					for (int i = 1; i < rs.getMetaData().getColumnCount() + 1; i++) {
						if (rs.getMetaData().getColumnName(i) != null) {
							// single-character VARCHAR columns are treated as boolean flags
							if(rs.getMetaData().getColumnDisplaySize(i)==1 && rs.getMetaData().getColumnType(i)==Types.VARCHAR){
								map.put(rs.getMetaData().getColumnName(i).toLowerCase(), RecordSetUtils.getBoolean(rs, i)?"1":"0");
							}else{
								map.put(rs.getMetaData().getColumnName(i).toLowerCase(), RecordSetUtils.getString(
										mydb.getDatabaseName(), rs, i));
							}
						}
						if(isfirst) PageContent.AddColumn(new Field(rs.getMetaData().getColumnType(i),rs.getMetaData().getColumnName(i),rs.getMetaData().getColumnName(i)));
					}
					isfirst = false;
					rs.next();
					RecordIndex = RecordIndex + 1;
					PageContent.AddResult(map);
				}
				Result = true;
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
				ErrorMessage = e.getMessage();
			}
		}
		return Result;
	}

}
