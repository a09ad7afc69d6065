/*
 * Finds MAC addresses by running the platform network command and scanning its text output:
 * "ipconfig /all" on Windows and "/sbin/ifconfig" on Linux. An os.name starting with neither
 * prefix gives an IOException. getMacAddresses() collects one address for each matching output
 * line. getMacAddresses(String ip) works only on Windows and returns the last dash-separated
 * address that appears before the ip. Command output is read fully into a String before any
 * parsing.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacUtil {

    /**
     * Group 1 is the token after "HWaddr " or "ether ", e.g. "ether 00:1a:2b:3c:4d:5e" gives
     * "00:1a:2b:3c:4d:5e".
     */
    private static final Pattern linuxMacPattern = Pattern.compile("(?:HWaddr|ether) (\\S+)");

    /**
     * English ipconfig label; group 1 is the value after the colon, e.g. "Physical Address. . . :
     * 00-1A-2B-3C-4D-5E".
     */
    private static final Pattern windowsMacPattern = Pattern.compile("Physical Address.*: (\\S+)");

    /**
     * Same match for the Chinese-language ipconfig label.
     */
    private static final Pattern windowsMacPattern_CN = Pattern.compile("物理地址.*: (\\S+)");

    /**
     * Charset used to decode ipconfig output, so the Chinese label matches; Linux output is read
     * byte by byte without decoding.
     */
    private static final String ENCODING = "GBK";

    public static final String[] getMacAddresses() throws IOException {
        String os = System.getProperty("os.name");
        try {
            // The OS is chosen by os.name prefix, so for example "Windows 10" goes to the ipconfig
            // path.
            if (os.startsWith("Windows")) {
                return windowsParseMacAddresses(windowsRunIpConfigCommand());
            } else if (os.startsWith("Linux")) {
                return linuxParseMacAddresses(linuxRunIfConfigCommand());
            } else {
                throw new IOException(new StringBuilder().append("unknown operating system: ")
                    .append(os)
                    .toString());
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
            // Only the message survives the wrapping into IOException; the stack trace is printed
            // just before.
            throw new IOException(ex.getMessage());
        }
    }

    public static final String getMacAddresses(String ip) throws IOException {
        String os = System.getProperty("os.name");
        try {
            if (os.startsWith("Windows")) {
                String commandResult = windowsRunIpConfigCommand();
                // If the ip never appears in the output, the result is the empty string rather
                // than an exception.
                if (!commandResult.contains(ip)) {
                    return "";
                }
                // Cuts at the first occurrence of the ip; in ipconfig's layout an adapter's
                // physical address line comes before its address lines, so the last match is that
                // adapter's MAC.
                commandResult = commandResult.substring(0, commandResult.indexOf(ip));
                // Takes the last 17-char "XX-XX-XX-XX-XX-XX" address before the ip, e.g.
                // "...: 00-1A-2B-3C-4D-5E" gives "00-1A-2B-3C-4D-5E"; empty when none is found.
                Matcher m = Pattern.compile("[0-9A-Fa-f]{2}(?:-[0-9A-Fa-f]{2}){5}").matcher(commandResult);
                String mac = "";
                while (m.find()) {
                    mac = m.group();
                }
                return mac;
            } else {
                throw new IOException("unknown operating system: " + os);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException(ex.getMessage());
        }
    }

    /*
     * Parses the MAC addresses out of the linux ifconfig output.
     */
    private static final String[] linuxParseMacAddresses(String ipConfigResponse) throws ParseException {
        List resultList = new ArrayList();
        // Splits on "\n"; trim removes any trailing "\r" and indentation before matching.
        StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");

        while (tokenizer.hasMoreTokens()) {
            String line = tokenizer.nextToken().trim();

            Matcher m = linuxMacPattern.matcher(line);
            // Matches both the older ifconfig layout ("HWaddr XX:...") and the newer "ether XX:..."
            // lines.
            if (m.find()) {
                resultList.add(m.group(1));
            }
        }
        // An output without any matching line gives an empty array, not null.
        return (String[])resultList.toArray(new String[] {});
    }

    /*
     * Runs the linux command, returning the resonse as a String.
     */
    private static final String linuxRunIfConfigCommand() throws IOException {
        // The output stream is read until end of stream; the exit status of the process is never
        // checked.
        Process p = Runtime.getRuntime().exec("/sbin/ifconfig");
        InputStream stdoutStream = null;

        try {
            stdoutStream = new BufferedInputStream(p.getInputStream());

            StringBuffer buffer = new StringBuffer();
            for (;;) {
                int c = stdoutStream.read();
                if (c == -1) {
                    break;
                }
                // Each byte becomes one char, which is enough for ASCII hex addresses.
                buffer.append((char)c);
            }
            String outputText = buffer.toString();

            return (outputText);
        } finally {
            if (stdoutStream != null) {
                stdoutStream.close();
            }
        }
    }

    /*
     * Prints the operating system, the local IP and the detected MAC addresses.
     */
    public static final void main(String[] args) {
        try {
            System.out.println("Network infos");
            System.out.println(new StringBuilder().append("  Operating System: ")
                .append(System.getProperty("os.name"))
                .toString());
            System.out.println(new StringBuilder().append("  IP/Localhost: ")
                .append(InetAddress.getLocalHost().getHostAddress())
                .toString());

            String[] mac = getMacAddresses();
            System.out.println("  MAC Address: ");
            // Prints one indented line for each address found; an empty array prints only the
            // header.
            for (int i = 0; i < mac.length; i++) {
                System.out.println(new StringBuilder().append("    ").append(mac[i]).toString());
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /*
     * Parses the MAC addresses out of the windows ipconfig output.
     */
    private static final String[] windowsParseMacAddresses(String ipConfigResponse) throws ParseException {
        List resultList = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(ipConfigResponse, "\n");

        Matcher m;
        while (tokenizer.hasMoreTokens()) {
            String line = tokenizer.nextToken().trim();

            // windows MAC addresses are on the lines that contain 'Physical Address'
            m = windowsMacPattern.matcher(line);
            // The English label is tried first and the Chinese label only when it fails, so each
            // line adds at most one address.
            if (m.find()) {
                resultList.add(m.group(1));
            } else {
                m = windowsMacPattern_CN.matcher(line);
                if (m.find()) {
                    resultList.add(m.group(1));
                }
            }
        }

        return (String[])resultList.toArray(new String[] {});
    }

    /*
     * Runs the windows command, returning the result as a String
     */
    private static final String windowsRunIpConfigCommand() throws IOException {
        Process p = Runtime.getRuntime().exec("ipconfig /all");
        BufferedReader stdoutStream = null;

        try {
            // Wrapped in a GBK reader, unlike the Linux path, because ipconfig output may contain
            // Chinese labels.
            stdoutStream = new BufferedReader(new InputStreamReader(p.getInputStream(), ENCODING));

            StringBuffer buffer = new StringBuffer();
            for (;;) {
                int c = stdoutStream.read();
                if (c == -1) {
                    break;
                }
                buffer.append((char)c);
            }
            String outputText = buffer.toString();

            return (outputText);
        } finally {
            if (stdoutStream != null) {
                stdoutStream.close();
            }
        }
    }

}
