/*
 * Parses and formats numbers as text: strToFloat parses with a fallback default, and
 * formatToNoZero strips trailing fractional zeros. formatToMoney and formatToInt go through two
 * shared static DecimalFormat instances, which are used only inside the synchronized format helper
 * because DecimalFormat is not thread-safe.
 */
package jvc.util;

import java.text.DecimalFormat;

public class FloatUtils {
	/**
	 * Uses DecimalFormat's default HALF_EVEN rounding, so 0.125 becomes "0.12".
	 */
	private static final DecimalFormat nf = new DecimalFormat("###,##0.00");
	private static final DecimalFormat FORMAT_INT =   new   DecimalFormat("###,##0");	
	
	public static float strToFloat(String sValue) {
		return strToFloat(sValue,0);	
	}
	
	public static float strToFloat(String sValue,float dDefault) {
		float tmp = dDefault;
		try {
			// A null or non-numeric string throws and falls back to dDefault, so strToFloat("abc",
			// 1) returns 1.0.
			tmp = Float.parseFloat(sValue);
		} catch(Exception e) {
			tmp = dDefault;
		}
		return tmp;
	}	
	
	public static String formatToNoZero(float s) {
		return formatToNoZero(String.valueOf(s));
	}

	//1.450->1.45
		//2.000->2
		public static String formatToNoZero(String s) {
			String str=s;
			// Stops at strings containing "E", so exponent forms such as "1.0E10" stay intact, and
			// at strings with no dot, so "100" keeps its zeros.
			while(str.indexOf(".")>=0 && str.indexOf("E")<0 && str.endsWith("0")) {
				str = str.substring(0,str.length()-1);
			}
			if(str.endsWith(".")) {
				str = str.substring(0,str.length()-1);				
			}
			return str;
		}
	
	
	//1  显示1.00
	//1000 显示1,000.00
	public static String formatToMoney(String s) {
		if(s==null) return "0.00";
		if(s.equals("")) return "0.00";
		
		try {
			// Text that does not parse as a double is returned unchanged rather than formatted.
			return formatToMoney(Double.parseDouble(s));
		} catch(Exception e) {
			return s;
		}
	}
	
	private static synchronized String format(DecimalFormat df,double d) {
		try {
			return df.format(d);
		} catch(Exception e) {
			return String.valueOf(d);
		}
	}
	
	//1.236 显示1.24
	public static String formatToMoney(double d) {
		return format(nf,d);
	}
	//1.236 显示1
	public static String formatToInt(double d) {
		return format(FORMAT_INT,d);
	}	

	//test
	public static void  main(String[] args) {
		System.out.println(formatToNoZero(0.100f));
	}
}
