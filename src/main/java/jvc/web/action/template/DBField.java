/*
 * An immutable name, type and remark for one table column, set once in the constructor.
 */
package jvc.web.action.template;

/**
 * 表的一列, 供模板读取
 */
public class DBField {
	private String name;

	private String type;

	private String remark;

	public DBField(String name, String type, String remark) {
		this.name = name;
		this.type = type;
		this.remark = remark;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getRemark() {
		return remark;
	}
}
