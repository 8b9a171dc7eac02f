/*
 * Turns UBB forum markup into HTML and also provides URL and scraping helpers. convertUBB escapes
 * the text with escapeHTMLTag, swaps the simple tags with replace, then rewrites the tags that
 * carry an address or parameter through convertSpecialTagSingle and convertSpecialTag, which both
 * pass href and src values through urlAttributeValue. downHtmlFile fetches a page via NetUtils,
 * cuts it between marker pairs, downloads the linked images and writes a page that points at the
 * local copies via FileUtils.
 */
package jvc.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jvc.web.module.Json;

/*******************************************************************************
*
* Html拼接
*
******************************************************************************/
public class HtmlUtils {
/**
* 将UBB代码转换为HTML代码主函数
* @param input 需要转换的字符串
* @return 转换后的字符串
*/
public static final String convertUBB(String input) {
if (input == null) {
input = "";
return input;
}
// 将输入按照特殊的字符串转换
input = escapeHTMLTag(input);
// 要转换的几个简单的和格式
input = replace(input, "[b]", "<b>");
input = replace(input, "[/b]", "</b>");
input = replace(input, "[i]", "<i>");
input = replace(input, "[/i]", "</i>");
input = replace(input, "[u]", "<u>");
input = replace(input, "[/u]", "</u>");

// 处理空格符号
input = replace(input, "  ", "  ");
input = replace(input, "\n", "<br>");

// 处理一些复杂的情况
// 要转换的带有附加参数
// 单一格式的情况
input = convertSpecialTagSingle(input, "[url]", "[/url]", "<a href=\"", "\">", "</a>", "[/");
input = convertSpecialTagSingle(input, "[mail]", "[/mail]", "<a href=\"mailto:", "\">", "</a>", "[/");
input = convertSpecialTagSingle(input, "[img]", "[/img]", "<img src=\"", "\">", "</img>", "[/");
input = convertSpecialTagSingle(input, "[music]", "[/music]", "<embed src=\"", "\" autostart=\"true\" loop=\"true\" width=\"1\" height=\"1\">", "</embed>", "[/");
// With prefix "[center" and interval "]", "[center]x[/center]" has an empty parameter and becomes
// <div align="center">x</div>.
input = convertSpecialTag(input, "[center", "[/center]", "<div align=\"center", "\">", "</div>", "]");

// 要转换的带有附加参数
input = convertSpecialTag(input, "[url=", "[/url]", "<a href=\"", "\">", "</a>", "]");
input = convertSpecialTag(input, "[font color=", "[/font]", "<font color=\"", "\">", "</font>", "]");
input = convertSpecialTag(input, "[color=", "[/color]", "<font color=\"", "\">", "</font>", "]");
input = convertSpecialTag(input, "[font size=", "[/font]", "<font size=\"", "\">", "</font>", "]");
input = convertSpecialTag(input, "[size=", "[/size]", "<font size=\"", "\">", "</font>", "]");
input = convertSpecialTag(input, "[mail=", "[/mail]", "<a href=\"mailto:", "\">", "</a>", "]");
input = convertSpecialTag(input, "[img=", "[/img]", "<img src=\"", "\">", "</img>", "]");
// These HTML prefixes end without a quote, so whatever lies between "[fly" and "]" is placed
// straight into the marquee tag.
input = convertSpecialTag(input, "[fly", "[/fly]", "<marquee width=90% behavior=alternate scrollamount=3", ">", "</marquee>", "]");
input = convertSpecialTag(input, "[move", "[/move]", "<marquee width=90% behavior=alternate scrollamount=3", ">", "</marquee>", "]");
input = convertSpecialTag(input, "[music=", "[/music]", "<embed src=\"", "\" autostart=\"true\" loop=\"true\" width=\"1\" height=\"1\">", "</embed>", "]");
return input;
}
/** 按照HTML代码屏蔽特殊字符串 <br> 比如 "<" 转换成 "&lt;"
* @param input 需要转换的字符串
* @return 转换后的字符串
*/
public static final String escapeHTMLTag(String input) {
if (input == null) {
input = "";
return input;
}
// 对HTML代码部分进行替换
input = replace(input.trim(), "&", "&amp;");
input = replace(input.trim(), "<", "&lt;");
input = replace(input.trim(), ">", "&gt;");
input = replace(input.trim(), "\t", "    ");
// CRLF is folded to LF before LFs become <br>, which gives one break per line end.
input = replace(input.trim(), "\r\n", "\n");
input = replace(input.trim(), "\n", "<br>");
// Runs after tabs have become four spaces and replaces non-overlapping pairs, so a tab ends up as
// " &nbsp; &nbsp;".
input = replace(input.trim(), "  ", " &nbsp;");
input = replace(input.trim(), "'", "&#39;");
input = replace(input.trim(), "\\", "&#92;");
input = replace(input.trim(), "\"", "&quot;");
return input;
}
/**
* 字符串的查找替换
* @param input 需要查找替换的字符串
* @param oldString 需要替换的字符串
* @param newString 替换成的字符串
* @return 处理后的字符串
*/
public static final String replace(String input, String oldString, String newString) {
if (input == null || input.length() == 0) {
return input;
}
// oldString must be non-empty; with length 0 the scan index would not advance.
if (input.indexOf(oldString,0) < 0) {
return input;
}
int i = 0;
int j = 0;
int oldLength = oldString.length();
StringBuffer buffer = new StringBuffer();
// Scans left to right for non-overlapping matches and copies the text between them: replace("aaa",
// "aa", "b") gives "ba".
while ((i = input.indexOf(oldString, i)) >= 0) {
buffer.append(input.substring(j, i)).append(newString);
i += oldLength;
j = i;
}
buffer.append(input.substring(j));
input= buffer.toString();
buffer=null;
return input;
}
/**
* 按照UBB代码模式将输入字符串中特殊的UBB代码进行替换
* @param input 需要解析的字符串
* @param ubbTagPre UBB代码前缀
* @param ubbTagEnd UBB代码结尾标识
* @param htmlTagPrefix HTML代码前缀
* @param htmlTagSuffix HTML代码中间部分
* @param htmlTagEnd HTML代码结尾标识
* @param interval 中间参数可能出现的地方以同类UBB代码区别判断如用"]"
* @return 修改后的字符串
*/
private static final String convertSpecialTag(String input, String ubbTagPre,String ubbTagEnd, String htmlTagPrefix,
String htmlTagSuffix,String htmlTagEnd, String interval) {
if (input == null || input.length() == 0) {
return input;
}
int i = 0;
int j = 0;
StringBuffer htmlBuffer = null;
StringBuffer ubbBuffer = null;
// 若存在则开始枚举这种UBB代码
while ((i = input.indexOf(ubbTagPre, 0)) >= 0 && (j =input.indexOf(interval, i)) >= 0) {
htmlBuffer = new StringBuffer(htmlTagPrefix);
ubbBuffer = new StringBuffer(ubbTagPre);
// 这段很长和笨的程序就是解析带有UBB代码的部分
input = replace(replace(input, //数据
ubbBuffer.append(input.substring(i+ubbTagPre.length(),j)).append(interval).toString(), //查询串
htmlBuffer.append(urlAttributeValue(htmlTagPrefix, input.substring(input.indexOf(ubbTagPre, 0)+ubbTagPre.length(), input.indexOf(interval, i)))).append(htmlTagSuffix).toString()), //替换字符串
ubbTagEnd, //查询串
htmlTagEnd); //替换字符串
ubbBuffer = null; //回收字符串变量内存
htmlBuffer = null; //回收字符串变量内存
}
return input;
}
private static final String convertSpecialTagSingle(String input, String ubbTagPre,String ubbTagEnd, String htmlTagPrefix, String htmlTagSuffix,String htmlTagEnd, String interval) {
if (input == null || input.length() == 0) {
return input;
}
int i = 0;
StringBuffer htmlBuffer = null;
// 若存在则开始枚举这种UBB代码
while ((i = input.indexOf(ubbTagPre, 0)) >= 0 && input.indexOf(interval, i) >= 0) {
htmlBuffer = new StringBuffer(htmlTagPrefix);
// 这段很长和笨的程序就是解析带有UBB代码的部分
// 每次只转换第一个标签和其后第一个结尾标识; 地址中的"["转义, 以免再被当作标签
int k = input.indexOf(ubbTagEnd, i);
input = input.substring(0, i) //数据
+ htmlBuffer.append(urlAttributeValue(htmlTagPrefix, input.substring(input.indexOf(ubbTagPre, 0)+ubbTagPre.length(), input.indexOf(interval, i))).replace("[", "&#91;")).append(htmlTagSuffix).toString() //替换字符串
+ (k < 0 ? input.substring(i + ubbTagPre.length()) //没有结尾标识
: input.substring(i + ubbTagPre.length(), k) + htmlTagEnd + input.substring(k + ubbTagEnd.length())); //结尾标识替换
htmlBuffer = null; //回收字符串变量内存
}
return input;
}

//href/src属性中的地址只接受相对地址或常用协议
private static final String urlAttributeValue(String htmlTagPrefix, String value) {
// Only prefixes ending in href=" or src=" are checked; color, size and marquee values pass
// unchanged.
if (!(htmlTagPrefix.endsWith("href=\"") || htmlTagPrefix.endsWith("src=\""))) {
return value;
}
// Tabs and line breaks are removed, and leading spaces and control characters are skipped, before
// the scheme is read. A scheme split or padded by them is therefore still recognized.
String url = value.replaceAll("[\\t\\n\\r]", "");
int k = 0;
while (k < url.length() && url.charAt(k) <= ' ') {
k++;
}
url = url.substring(k);
int colon = url.indexOf(':');
// No colon means a relative address, and the original value is returned, not the cleaned copy.
if (colon < 0) {
return value;
}
String scheme = url.substring(0, colon);
// A colon after '/', '?' or '#' belongs to the path, query or fragment, so "a/b:c" counts as
// relative.
if (scheme.indexOf('/') >= 0 || scheme.indexOf('?') >= 0 || scheme.indexOf('#') >= 0) {
return value;
}
// The scheme is compared case-insensitively, so "HTTP:" passes; any scheme not in the list becomes
// "".
return scheme.toLowerCase(java.util.Locale.ROOT).matches("http|https|ftp|rtsp|mms|mailto") ? value : "";
}

//获取url地址的基本路径
	public static String TrimParamsOfUrl(String url) {
		if(url==null) return "";
		int Ipos = url.indexOf("?");
		String re = url;
		// Ipos > 0, so a URL starting with "?" is returned whole; "a.jsp?x=1" gives "a.jsp".
		if(Ipos>0) {
			re = url.substring(0,Ipos);
		}
		return re;
	}

	//获取url地址的参数
	public static Map<String,String> GetTrimParamsOfUrl(String url) {
		Map<String,String> map = new HashMap<String,String>();

		if(url==null) return map;
		int Ipos = url.indexOf("?");
		String re = url;
		// Without a "?" the whole string is parsed as parameters.
		if(Ipos>0) {
			re = url.substring(Ipos+1,url.length());
		}
		String[] arr = re.split("&");
		for(int i=0;i<arr.length;i++) {
			Ipos = arr[i].indexOf("=");
			// Pieces without "=", or with an empty name, are skipped. Values are not decoded, and
			// a repeated name keeps its last value: "p?a=1&b&=2&a=3" gives {a=3}.
			if(Ipos>0) {
				map.put(arr[i].substring(0,Ipos),arr[i].substring(Ipos+1,arr[i].length()));
			}
		}

		return map;
	}

	//文字爬虫
	//url 连接地址
	//start 起始,分隔
	//end   结束,分隔
	//sPath 存储目录
	//sName 存储文件名
	//jItem 记录下载的图片名称
	public static boolean downHtmlFile(String url,String start,String end,String sPath,String sName,Json jItem) {
		File path = new File(sPath);
		if(!path.exists()){  //判断文件目录是否存在
			path.mkdirs();
		 }
		String sContent = NetUtils.getHtmlSource2(url,20*1000);
		String[] arrStart = start.split(",");
		String[] arrEnd = end.split(",");
		int startPos = 0;
		int endPos = 0;
		boolean isFind = false;
		// start and end are paired by index, so end needs at least as many entries as start. Each
		// pair that is found narrows sContent, so later pairs are searched inside the previous
		// cut, which keeps the start marker and drops the end marker. A start marker at position 0
		// is not accepted.
		for(int i=0;i<arrStart.length;i++) {
			startPos = sContent.indexOf(arrStart[i]);
			endPos = sContent.indexOf(arrEnd[i]);
			if(endPos>startPos && startPos>0) {
				System.out.println("find" + arrStart[i] + startPos + " | " + endPos);
				isFind = true;
				sContent = sContent.substring(startPos,endPos);
			}
		}
		if(!isFind) {
			System.out.println("not find " + url);
			return false;
		}

		//将内容中所有的图片链接下载到本地
		//和标准的图片链接
		String sAllowExt = "gif|jpg|jpeg|bmp";
		// Lower-case and upper-case extensions match; mixed case such as "Jpg" does not.
		sAllowExt = sAllowExt + "|" + sAllowExt.toUpperCase();
		// Matches an address with a listed scheme, dotted host labels ending in a listed suffix or
		// a 1-to-3-digit part, a path up to a "/", and a file name with an allowed extension.
		Pattern pRemoteFileurl = Pattern.compile("((http|https|ftp|rtsp|mms):(\\/\\/|\\\\){1}(([A-Za-z0-9_-])+[.]){1,}(net|com|cn|org|cc|tv|[0-9]{1,3})(\\S*\\/)((\\S)+[.]{1}("+sAllowExt+")))");
		Matcher mRemoteFileurl = pRemoteFileurl.matcher(sContent);
		boolean result = mRemoteFileurl.find();
		int fileIndex=0;
		//组装得到含有本地图片连接的图片htm文件
		StringBuffer sb = new StringBuffer();
		while(result) {
			fileIndex++;
			String RemoteFileurl = mRemoteFileurl.group(0);
			Pattern pFileType = Pattern.compile("[.]{1}("+sAllowExt+")$");
			Matcher mFileType = pFileType.matcher(RemoteFileurl);
			// The pattern is anchored at the end of the URL, so this body runs at most once per
			// match.
			while(mFileType.find()) {
				String SaveFileType = mFileType.group();
				// For sName "page" the second image is saved as "page_2.jpg". appendReplacement
				// puts this name where the remote URL stood.
				String LocalFileurl = sName+"_"+fileIndex+SaveFileType;
				jItem.add("image",LocalFileurl);
				mRemoteFileurl.appendReplacement(sb, LocalFileurl);
				//下载远程文件
				NetUtils.getHttpFile(RemoteFileurl, sPath, LocalFileurl);
			}
			result = mRemoteFileurl.find();
			// After the last match the remaining text is appended; text before and between matches
			// was copied by appendReplacement.
			if(!result) {
				mRemoteFileurl.appendTail(sb);
			}
		}

		// With no image link, nothing is written and false is returned, even though the markers
		// were found.
		if(sb.length()==0) return false;

		try {
			// Wraps the rewritten fragment in a minimal UTF-8 page and returns what writeFileUTF
			// reports for sPath/sName.
			sContent = "<!Doctype html><html xmlns=http://www.w3.org/1999/xhtml><head><meta http-equiv=Content-Type content=\"text/html;charset=utf-8\"></head><body>";
			sContent = sContent + sb.toString();
			sContent = sContent + "</body></html>";
		return FileUtils.writeFileUTF(sContent,sPath+"/"+sName);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	public static void main(String[] args) {
	}

}
