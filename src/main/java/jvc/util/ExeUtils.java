/*
 * Runs external commands. shell starts a command and returns at once, without reading its output
 * or waiting for it. getCmdOut splits the command on whitespace, reads standard output line by
 * line, echoes each line and returns the lines joined with CRLF. getCmdOutLastLine takes the last
 * line of that result, and main is a demo that reads one process's two streams on separate
 * threads.
 */
package jvc.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ExeUtils {

  /**
   * 执行cmd指令
   * @param cmd
   */
    public static void shell(String cmd) {
        try {
            // The returned Process is discarded, and any failure is printed and swallowed, so
            // callers get no signal of success.
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCmdOutLastLine(String cmd) {
        String str = getCmdOut(cmd);
        if (str == null) return "";

        // Each line from getCmdOut ends in "\r\n". Dropping "\n" leaves "\r" as the separator, and
        // split drops the trailing empty piece, so "a\r\nb\r\n" becomes ["a","b"] and "b" is
        // returned; empty output gives [""] and so "".
        str = str.replaceAll("\n", "");
        String[] p = str.split("\r");
        return p[p.length - 1];
    }

        public static String getCmdOut(String cmd) {
        Process objProcess = null;
        String strOut = "";
        try {
            // 错误输出丢弃, 以免管道写满后进程阻塞
            objProcess = new ProcessBuilder(cmd.trim().split("\\s+")).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            if (objProcess == null) return strOut;
            BufferedReader input = new BufferedReader(new InputStreamReader(objProcess.getInputStream()));
            String line = "";
            while ((line = input.readLine()) != null) {
                System.out.println(line);
                // CRLF is appended after every line, the last one included, which is the layout
                // getCmdOutLastLine depends on.
                strOut += line+"\r\n";
            }
            return strOut;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(objProcess!=null) objProcess.destroy();
        }

        // Reached only after an exception, and returns whatever lines were read before it.
        return strOut;
    }
      
    public static void main(String[] args) throws Exception{
         final Process process=Runtime.getRuntime().exec("tail -n2 /Users/demo/Downloads/jd_root.txt");
         new Thread(){
               public void run(){
                   InputStream msg=process.getErrorStream();
                   try{
                      // The loop bound calls available() again on each pass, so reading stops once
                      // i reaches the number of bytes ready at that moment. Here read() results
                      // are printed as numbers, while the stdout thread casts them to char.
                      for (int i = 0; i < msg.available(); i++)
                       {
                           System.out.print(msg.read());
                       }
                       System.out.println();
                       
                   }catch(IOException e){
                       e.printStackTrace();                        
                   }
               }
         }.start();
        
           new Thread(){
            public void run(){
                    InputStream msg = process.getInputStream();
                try{
                    for (int i = 0; i < msg.available(); i++)
                    {
                        System.out.print((char)msg.read());
                }
                }catch(IOException e){
                    e.printStackTrace();                        
            }
         }
    }.start();
        
        
       // Blocks main until the process exits; the reader threads are not joined.
       process.waitFor();
    }


    
}
