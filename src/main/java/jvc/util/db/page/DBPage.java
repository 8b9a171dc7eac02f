/*
 * Holds the public result fields of a paged query. The base init clears them, creates an empty
 * PageContent and returns false; counting and fetching are left to subclasses.
 */
package jvc.util.db.page;

import java.util.List;

import jvc.util.db.MyDB;
import jvc.web.module.Field;
import jvc.web.module.JVCResult;

/**
 * 分页查询基类, 分页由子类完成
 */
public class DBPage {
	public JVCResult PageContent = null;

	public long RecordsCount = 0;

	public long TotalPageCount = 0;

	public long StartIndex = 0;

	public boolean Result = false;

	public String ErrorMessage = "";

	public DBPage() {
	}

	public boolean init(MyDB mydb, String SourceSql, List<Field> Params,
			long RecordsPerPage, long CurPage, long Limit) {
		PageContent = new JVCResult();
		RecordsCount = 0;
		TotalPageCount = 0;
		StartIndex = 0;
		Result = false;
		ErrorMessage = "";
		return Result;
	}
}
