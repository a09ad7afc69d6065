/*
 * Downloads plugin files from a peer on a background thread and hands the results to an
 * UpdateScheduler. run connects to sourceIP on the configured port; download then sends one CSV
 * line (client IP, cell oid, requested file names), half-closes the socket and reads back, per
 * file and in request order, a fixed-size size header and the body. Files whose length matches the
 * expected size go into the scheduler's downloaded list, and checkDownloadDir must then find every
 * requested name. On success the scheduler computes dependencies and prompts; on any exception the
 * source is reported as bad and the scheduler is told to refresh its download list.
 */
package cn.com.drabevia.ab.product.bec.update;

import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

public class ABCUpdateRequester extends Thread {
    /**
     * Supplies the to-download list, the downloaded list and the target directory, and receives
     * the completion callbacks from run.
     */
    UpdateScheduler scheduler;
    private String sourceIP;
    /**
     * Only passed on in the bad-source report from findBadSourceOid.
     */
    private String sourceNetIp;
    private Socket socket;
    private IProgressMonitor monitor;
    private final static int BUFFER_SIZE = 4096;

    private static Log logger = LogFactory.getLog(ABCUpdateRequester.class);

    public ABCUpdateRequester(UpdateScheduler scheduler, String sourceIP,String sourceNetIp,
        IProgressMonitor monitor) {
        this.scheduler = scheduler;
        this.sourceIP = sourceIP;
        this.sourceNetIp= sourceNetIp;
        this.monitor = monitor;
    }

    private void download() throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("开始下载插件...");
        }
        InputStream is = socket.getInputStream();
        OutputStream os = socket.getOutputStream();

        List toDownloadNamesList = this.scheduler.getToDownloadInfoList();
        String[] toDownloadStr = new String[toDownloadNamesList.size()];
        int i = 0;
        for (Iterator iter = toDownloadNamesList.iterator(); iter.hasNext();) {
            UpdateScheduler.PluginInfo pi = (UpdateScheduler.PluginInfo) iter.next();
            toDownloadStr[i++] = pi.fileName;
        }

        // The request layout is: index 0 client IP, index 1 cell oid, then the file names; the
        // server strips the first two entries.
        String[] infoArray = new String[toDownloadNamesList.size() + 2];
        infoArray[0] = InetAddressUtil.getClientIp();
        infoArray[1] = CommunicationPlugin.getDefault().getCell().getOid();
        System.arraycopy(toDownloadStr, 0, infoArray, 2, toDownloadStr.length);

        os.write(CsvUtil.stringArrayToCsv(infoArray).getBytes());
        os.flush();
        // Half-closing tells the server's read loop the request is complete, while the input side
        // stays open for the replies.
        socket.shutdownOutput();

        int num = 0;
        byte[] header = new byte[ABCUpdateServer.FILE_MAX_SIZE_LEN];
        int length = 0;
        // Each outer iteration handles one file; the inner loop keeps reading until the full
        // FILE_MAX_SIZE_LEN header is assembled, because one read may return fewer bytes. The loop
        // ends when the server closes its side.
        while ((length = is.read(header)) > 0) {
            int n;
            while (length < header.length && (n = is.read(header, length, header.length - length)) > 0) {
                length += n;
            }
            // Replies are matched to names by position only, so the server must answer in request
            // order.
            String fileName = toDownloadStr[num];

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(header, 0, length);
            long fileSize = getFileSize(new String(bos.toByteArray()));
            logger.info("要下载的" + fileName + "文件大小是: " + fileSize);
            File localFile = new File(this.scheduler.getDownloadPluginsDir(), fileName);

            FileOutputStream fos = new FileOutputStream(localFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            long len = 0;
            // Bulk reads stop once len reaches fileSize - 4096, so one more read of at most 4096
            // bytes cannot pass the end; for fileSize 10000, reads continue only while len < 5904,
            // leaving len at most 9999.
            while (len < fileSize - BUFFER_SIZE) {
                if ((length = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                    len += length;
                } else if (length < 0) {
                    break;
                }

            }
            // The rest is read one byte at a time so no bytes of the next file's header are
            // consumed.
            buffer = new byte[1];
            while (len < fileSize) {
                if ((length = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                    len += length;
                } else if (length < 0) {
                    break;
                }
            }
            fos.close();

            UpdateScheduler.PluginInfo pi = (UpdateScheduler.PluginInfo) toDownloadNamesList.get(num);
            // pi.size is compared as a string with the decimal file length; a mismatch deletes the
            // file and keeps it out of the downloaded list.
            if (!pi.size.equals(Long.toString(localFile.length()))) {
                logger.error("下载的插件" + fileName + "不完整，删除！" + "fileSize=" + Long.toString(localFile.length()) + ",pi=" + pi.size);
                localFile.delete();
            } else {
                //只有完整下载的插件需要在后续处理.
                logger.info("add DownloadedInfoList" + fileName);
                this.scheduler.getDownloadedInfoList().add(pi);
            }

            logger.info("下载插件" + fileName + "完成！");
            num++;
        }
        socket.close();

        // Files deleted above as incomplete make this check fail, which turns into the IOException
        // handled in run.
        if (!this.checkDownloadDir(toDownloadStr)) {
            logger.error("未能正确下载插件");
            throw new IOException();
        }
        
        // The to-download list is cleared only after every requested file was found on disk.
        this.scheduler.getToDownloadInfoList().clear();
        logger.info("哈哈，所有插件下载完成！");
    }

    /**
     * Keeps only the leading decimal digits, since the header is zero-padded after the number; a
     * header starting with a non-digit leaves the buffer empty and Long.parseLong throws
     * NumberFormatException.
     */
    private long getFileSize(String str) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length() && Character.isDigit(str.charAt(i)); i++) {
            sb.append(str.charAt(i));
        }
        return Long.parseLong(sb.toString());
    }

    private void connect() throws UnknownHostException, IOException {
        // Same preference node, key and default (55024) as ABCUpdateServer.run, so client and
        // server agree on the port.
        int port = Platform.getPreferencesService().getInt("cn.com.drabevia.ab.client.update", "port", 55024, null);

        socket = new Socket(sourceIP, port);
        if (logger.isDebugEnabled()) {
            logger.debug("连接上了服务器" + sourceIP);
        }
    }

    /**
     * Any exception from connect or download skips the dependency step: the source is reported as
     * bad and notifyDownloadList runs instead.
     */
    public void run() {
        try {
            connect();
            download();
        } catch (Exception e) {
            logger.error("下载插件 from " + sourceIP + "出错！\n" + e.getMessage(), e);
            try {
                findBadSourceOid();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            this.scheduler.notifyDownloadList(monitor);
            return;
        }
        scheduler.computeDependency(monitor);
        logger.info("promptDialog ");
        this.scheduler.promptDialog();
    }

    /**
     * 通知服务端该下载源不可用
     * 
     * @throws IOException
     */
    public void findBadSourceOid() throws IOException {
        // The report is sent as a map with app "badSourceOid" plus both addresses to the
        // updateService under the cell's parent oid.
        logger.info("notify abs with bad source oid");
        CellUnit unit = CommunicationPlugin.getDefault().getCellUnit(
            "updateModuleClient");
        Map map = new HashMap();
        map.put("app", "badSourceOid");
        map.put("ip", sourceIP);
        map.put("sourceNetIp", sourceNetIp);
        unit.exchangeMap(CommunicationPlugin.getDefault().getCell().getParentOid() + "/updateService", 
            "updateService", map, -1L);
    }
    
    public boolean checkDownloadDir(String[] fileName) throws IOException {
        logger.info("检查插件是否已经下载到download/plugins目录下");
        // k counts every directory entry whose name contains a requested name, summed over all
        // names, and the check passes only when that total equals the number of names; with no
        // download directory k stays 0, so it passes only for an empty request.
        int k = 0;
        File downloadPluginDir = this.scheduler.getDownloadPluginsDir();
        if (downloadPluginDir != null) {
            String[] downloadFiles = downloadPluginDir.list();
            for (int i = 0; i < fileName.length; i++) {
                for (int j = 0; j < downloadFiles.length; j++) {
                    if (downloadFiles[j].contains(fileName[i])) {
                        k++;
                    }
                }
            }
        }
        if (k == fileName.length) {
            logger.info("插件已经下载到download/plugins目录下");
            return true;
        }
        return false;
    }



}
