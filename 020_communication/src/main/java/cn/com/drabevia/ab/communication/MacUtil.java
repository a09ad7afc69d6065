/*
 * Finds network adapter MAC addresses by running the platform's interface listing command and
 * scraping its text output. getMacAddresses() picks the command and parser from the os.name
 * prefix: ifconfig output goes through the Linux pattern, and ipconfig /all output goes through
 * the English and Chinese Windows patterns. getMacAddresses(String ip) works only on Windows and
 * returns the MAC printed nearest above the given IP in the ipconfig text. Any other operating
 * system ends in an IOException, and main prints the results for diagnosis.
 */
package cn.com.drabevia.ab.communication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacUtil {
    
    /**
     * Accepts both label forms ifconfig may print; group 1 is the first run of non-space
     * characters after the label.
     */
    private static final Pattern linuxMacPattern = Pattern.compile("(?:HWaddr|ether) (\\S+)");
    /**
     * The ".*" absorbs ipconfig's dot padding, so "Physical Address. . . . : 00-1A-2B-3C-4D-5E"
     * yields "00-1A-2B-3C-4D-5E".
     */
    private static final Pattern windowsMacPattern = Pattern.compile("Physical Address.*: (\\S+)");
    /**
     * Same shape for the Chinese label, which can only match because the Windows output is decoded
     * as GBK.
     */
    private static final Pattern windowsMacPattern_CN = Pattern.compile("物理地址.*: (\\S+)");
    
    /**
     * Returns an empty array, not null, when no output line matches.
     */
    public static final String[] getMacAddresses()throws IOException{
        String os = System.getProperty("os.name");
        try{
            // Prefix matching sends every "Windows ..." name here; any name other than a Windows
            // or Linux prefix falls through to the IOException.
            if(os.startsWith("Windows")){
                return windowsParseMacAddresses(windowsRunIpConfigCommand());
            }else if(os.startsWith("Linux")){
                return linuxParseMacAddresses(linuxRunIfConfigCommand());
            }else{
                throw new IOException("unknown operating system: " + os);
            }
        }catch(ParseException ex){
            // The parsers declare ParseException, so it is converted here and callers only have to
            // handle IOException.
            ex.printStackTrace();
            throw new IOException(ex.getMessage());
        }
    }
    
    public static final String getMacAddresses(String ip)throws IOException{
        String os = System.getProperty("os.name");
        try{
        	if(os.startsWith("Windows")){
                String responese=windowsRunIpConfigCommand();   
    			// An IP that is absent from the output yields an empty string rather than an
    			// exception.
    			if(!responese.contains(ip)){
    			    return "";
    			}
    			// the MAC address of the adapter is the last "xx-xx-xx-xx-xx-xx" before the IP
    			String outputBeforeIp=responese.substring(0,responese.indexOf(ip));
    			// Matches only the dash-separated form with six hex pairs; text separated by
    			// colons is not matched.
    			Matcher m = Pattern.compile("[0-9A-Fa-f]{2}(?:-[0-9A-Fa-f]{2}){5}").matcher(outputBeforeIp);
    			String lastMac = "";
    			while (m.find()) {
    				lastMac = m.group();
    			}
    			return lastMac;		
            }else{
                throw new IOException("unknown operating system: " + os);
            }
        }catch(Exception ex){
            // Every exception here, including the unknown-OS IOException thrown above, is printed
            // and rethrown as a new IOException that carries only the message.
            ex.printStackTrace();
            throw new IOException(ex.getMessage());
        }
    }
    
    /**
     * Diagnostic entry point; failures are printed rather than propagated.
     */
    public static final void main(String[] args){
        try{
            System.out.println("Network infos");
            System.out.println("  Operating System: " + System.getProperty("os.name"));
            System.out.println("  IP/Localhost: " + InetAddress.getLocalHost().getHostAddress());        
            String[] mac = getMacAddresses();        
            System.out.println("  MAC Address: ");
            for(int i=0;i<mac.length;i++){
                System.out.println("    " + mac[i]);
            }
        }catch(Throwable t){
            t.printStackTrace();
        }        
    }
    
    
    
    /**
     * Each line is trimmed before matching; every "HWaddr" or "ether" token on a line that matches
     * is collected in output order.
     */
    private static final String[] linuxParseMacAddresses(String ipConfigResponse)throws ParseException{
        List resultList = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse,"\n");
        while(tokenizer.hasMoreTokens()){
            String line = tokenizer.nextToken().trim();
            Matcher m = linuxMacPattern.matcher(line);            
            // find() takes only the first match, so each line adds at most one address.
            if(m.find()){
                resultList.add(m.group(1));
            }
        }
        return (String[])resultList.toArray(new String[0]);
    }
    private static final String linuxRunIfConfigCommand() throws IOException{
        // Fixed absolute path. Only stdout is drained to end-of-stream; stderr is never read, and
        // the process is not waited on.
        Process p = Runtime.getRuntime().exec("/sbin/ifconfig");
        InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
        StringBuffer buffer= new StringBuffer();
        while(true){
            int c = stdoutStream.read();
            if(c == -1){
                break;
            }            
            // Each byte is cast straight to char, which equals Latin-1 decoding, so ASCII ifconfig
            // output comes through unchanged.
            buffer.append((char)c);
        }
        String outputText = buffer.toString();
        stdoutStream.close();
        return outputText;
    }
    
    /**
     * Returns addresses in output order, or an empty array when no line matches either pattern.
     */
    private static final String[] windowsParseMacAddresses(String ipConfigResponse) throws ParseException{
        List resultList = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse,"\n");
        while(tokenizer.hasMoreTokens()){
            // trim() removes the indentation and the "\r" that splitting on "\n" leaves on
            // ipconfig lines.
            String line = tokenizer.nextToken().trim();
            Matcher m = windowsMacPattern.matcher(line);            
            if(m.find()){
                resultList.add(m.group(1));
            }else{
                // The Chinese pattern is tried only when the English one misses, so a line still
                // adds at most one address.
                m = windowsMacPattern_CN.matcher(line);            
                if(m.find()){
                    resultList.add(m.group(1));
                }
            }
        }
        return (String[])resultList.toArray(new String[0]);
    }
    /**
     * Same read-to-end behaviour as the Linux reader, but decoded as GBK so that the Chinese label
     * matches; stderr is not read.
     */
    private static final String windowsRunIpConfigCommand() throws IOException{
        // Runtime.exec(String) splits this on whitespace into the command and its "/all" argument.
        Process p = Runtime.getRuntime().exec("ipconfig /all");
        InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
        Reader stdoutReader = new InputStreamReader(stdoutStream, "GBK");
        StringBuffer buffer= new StringBuffer();
        while(true){
            int c = stdoutReader.read();
            if(c == -1){
                break;
            }
            
            buffer.append((char)c);
        }
        String outputText = buffer.toString();
        // Only the underlying byte stream is closed; the GBK reader wrapping it is not closed
        // separately.
        stdoutStream.close();
        
        return outputText;
    }
}
