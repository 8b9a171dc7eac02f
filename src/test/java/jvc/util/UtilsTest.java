/*
 * Tests HtmlUtils, FloatUtils and ExeUtils against fixed inputs. The convertUBB cases pin the HTML
 * made for each UBB tag, the escaping of HTML characters and the blanking of script addresses.
 * downHtmlFile runs against a local HTTP server, so the test needs no outside network.
 */
package jvc.util;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import jvc.web.module.Json;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class UtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 10000)
	public void convertUBB() {
		assertEquals("<b>b</b> <i>i</i> <u>u</u><br><font color=\"red\">r</font> <font size=\"3\">s</font>",
				HtmlUtils.convertUBB("[b]b[/b] [i]i[/i] [u]u[/u]\n[color=red]r[/color] [size=3]s[/size]"));
		assertEquals("<a href=\"http://a.cn/x?y=1\">http://a.cn/x?y=1</a><a href=\"mailto:a@b.cn\">a@b.cn</a>"
				+ "<img src=\"i.gif\">i.gif</img><div align=\"center\">c</div>",
				HtmlUtils.convertUBB("[url]http://a.cn/x?y=1[/url][mail]a@b.cn[/mail][img]i.gif[/img][center]c[/center]"));
		assertEquals("<a href=\"http://a.cn\">site</a><marquee width=90% behavior=alternate scrollamount=3>f</marquee>"
				+ "<embed src=\"m.mp3\" autostart=\"true\" loop=\"true\" width=\"1\" height=\"1\">m</embed>",
				HtmlUtils.convertUBB("[url=http://a.cn]site[/url][fly]f[/fly][music=m.mp3]m[/music]"));
		// Each tag keeps its own address; a nested tag ends.
		assertEquals("<a href=\"a\">a</a> <a href=\"b\">b</a>", HtmlUtils.convertUBB("[url]a[/url] [url]b[/url]"));
		// Pins the exact output for a nested opening tag and for an unmatched closing tag, which
		// is left as text.
		assertEquals("<a href=\"&#91;url]a\"><a href=\"a</a> \">a</a> [/x]", HtmlUtils.convertUBB("[url][url]a[/url] [/x]"));
	}

	@Test
	public void convertUBBEscapesHtmlAndScriptAddresses() {
		assertEquals("&lt;script&gt;&amp;&quot;&#39;", HtmlUtils.convertUBB("<script>&\"'"));
		// Script addresses are emptied whatever their case and despite a leading space, while the
		// same text in the tag body is kept.
		assertEquals("<a href=\"\">x</a><img src=\"\">JavaScript:y</img>",
				HtmlUtils.convertUBB("[url= javascript:alert(1)]x[/url][img]JavaScript:y[/img]"));
		assertEquals("", HtmlUtils.convertUBB(null));
	}

	@Test
	public void paramsOfUrl() {
		assertEquals("http://a.cn/p.do", HtmlUtils.TrimParamsOfUrl("http://a.cn/p.do?x=1&y=2"));
		assertEquals("p.do", HtmlUtils.TrimParamsOfUrl("p.do"));
		// A part with no "=" is left out, and only the first "=" splits, so y keeps "a=b".
		Map<String, String> map = HtmlUtils.GetTrimParamsOfUrl("http://a.cn/p.do?x=1&y=a=b&z");
		assertEquals(2, map.size());
		assertEquals("1", map.get("x"));
		assertEquals("a=b", map.get("y"));
	}

	@Test
	public void downHtmlFile() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back to build the base
		// address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		byte[] page = ("<html><body><div id=news><p>新闻</p><img src=\"" + base + "/img/a.gif.jpg\"> <img src=\"" + base
				+ "/img/b.gif\"></div><div id=end></div></body></html>").getBytes(StandardCharsets.UTF_8);
		server.createContext("/", ex -> {
			// Image requests are answered with their own path, so a saved image's content shows
			// which address it came from.
			byte[] body = ex.getRequestURI().getPath().startsWith("/img/") ? ex.getRequestURI().getPath().getBytes() : page;
			ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			File dir = new File(tmp.getRoot(), "down");
			Json json = new Json();
			assertTrue(HtmlUtils.downHtmlFile(base + "/news", "<div id=news>", "<div id=end>", dir.getPath(), "n.htm", json));
			// Images are numbered in page order, and the extension is taken after the last dot, so
			// a.gif.jpg is saved with .jpg.
			assertEquals("[\"n.htm_1.jpg\",\"n.htm_2.gif\"]", json.getJSONArray("image").toString());
			assertEquals("/img/a.gif.jpg", new String(Files.readAllBytes(new File(dir, "n.htm_1.jpg").toPath())));
			String html = new String(Files.readAllBytes(new File(dir, "n.htm").toPath()), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("<p>新闻</p><img src=\"n.htm_1.jpg\"> <img src=\"n.htm_2.gif\">"));
			// Every absolute image address in the saved page must have been replaced by a local
			// file name.
			assertFalse(html.contains(base));
			// A start marker that is not in the page makes the call return false.
			assertFalse(HtmlUtils.downHtmlFile(base + "/news", "<div id=none>", "<div id=end>", dir.getPath(), "x.htm", json));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void floatUtils() {
		assertEquals(2.5f, FloatUtils.strToFloat("2.5"), 0);
		assertEquals(3f, FloatUtils.strToFloat("x", 3), 0);
		// formatToNoZero drops trailing zeros and the dot. formatToMoney rounds to two places with
		// grouping, gives "0.00" for empty text and returns other non-numbers unchanged.
		assertEquals("0.1", FloatUtils.formatToNoZero(0.100f));
		assertEquals("2", FloatUtils.formatToNoZero("2.000"));
		assertEquals("1,234.57", FloatUtils.formatToMoney("1234.567"));
		assertEquals("0.00", FloatUtils.formatToMoney(""));
		assertEquals("abc", FloatUtils.formatToMoney("abc"));
		assertEquals("1,235", FloatUtils.formatToInt(1234.6));
	}

	@Test(timeout = 20000)
	public void exeUtils() throws Exception {
		// The expected output ends in "\r\n".
		assertEquals("hello\r\n", ExeUtils.getCmdOut("echo hello"));
		// 100 kB on the error stream, more than a pipe holds
		assertEquals("", ExeUtils.getCmdOut("awk BEGIN{for(i=0;i<99999;i++)print>\"/dev/stderr\"}"));
		// Only the last line of the output, "3", is returned.
		assertEquals("3", ExeUtils.getCmdOutLastLine("seq 3"));
		// An unknown command gives "" rather than throwing.
		assertEquals("", ExeUtils.getCmdOut("no-such-command-here"));
		File f = new File(tmp.getRoot(), "touched");
		ExeUtils.shell("touch " + f.getPath());
		// Polls for up to 5 seconds (50 × 100 ms), so the check holds whether or not shell waits
		// for the command to finish.
		for (int i = 0; i < 50 && !f.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(f.exists());
	}
}
