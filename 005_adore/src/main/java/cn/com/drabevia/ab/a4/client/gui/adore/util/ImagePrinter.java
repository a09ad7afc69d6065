/*
 * Prints one page of images through SWT. printImage opens a job on a printer chosen by
 * lookupPrinter, starts a single page and creates a GC for it. It then draws each pipe-delimited
 * entry in order at a millimetre offset and finally closes page and job in endJob. The printer,
 * its GC and its DPI are instance state that calculateVal and startPrintImage read, so startJob
 * and initPrtGC must run before any image is drawn. Images come from a file path or Base64 text
 * and can first be reduced to black and white by getBinaryImage.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.util;

import cn.com.drabevia.commons.util.codec.Base64Util;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;

public class ImagePrinter {
	/**
	 * Replaced by initPrt on each job and disposed by endJob.
	 */
	private Printer printer;// 打印前获取
	private GC gc;// 打印前获取GC
	/**
	 * Printer resolution in dots per inch; calculateVal reads only its x value and uses it for
	 * both offsets.
	 */
	private Point printerDpi;// 打印前获取
	
	private static final Log logger = LogFactory.getLog(ImagePrinter.class);
	
	/**
	 * 测试入口
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		ImagePrinter print = new ImagePrinter();
		String url = "C:\\Users\\someone\\Desktop\\plugins\\验证码.png";
		List<String> paramList = new ArrayList<String>();
		// Entry format is path|xMm|yMm|ratio|base64|toBinary; here the image is read from a file,
		// placed 20 mm right and 100 mm down at 0.6 of its pixel size, and not binarised.
		paramList.add(url + "|20|100|0.6|false|false");
		print.printImage(paramList);
	}
	
	/**
	 * 打印图片
	 * @param paramList
	 * @throws Exception
	 */
    public void printImage(List<String> paramList) throws Exception {
    	if (!startJob()) {
	    	throw new IOException("启动打印任务失败");
	    }
    	
    	// 开启新的一页
		boolean startPage = printer.startPage();
		if (!startPage) {
			throw new IOException("无法启动打印页或打印取消");
		}
		
		// 初始化gc
    	initPrtGC();
    	
		try {
			for (String param : paramList) {
				// The pipe is escaped because split takes a regex; an entry with fewer than six
				// fields throws ArrayIndexOutOfBoundsException, which the catch below turns into a
				// RuntimeException.
				String[] params = param.split("\\|");
				String imageDataStr = params[0];  //图片文件路径或者为base64字符串
		    	int xMm = Integer.valueOf(params[1]); //打印毫米
		    	int yMm = Integer.valueOf(params[2]); //打印毫米
		    	double ratio = Double.valueOf(params[3]);//缩放比例 
		    	// Boolean.valueOf gives true only for "true" in any letter case; any other text
		    	// means false.
		    	boolean base64Encode = Boolean.valueOf(params[4]); // imgData是否经过base64编码
		    	boolean toBinary = Boolean.valueOf(params[5]); // 是否转成二值图片
		    	startPrintImage(imageDataStr, xMm, yMm, ratio, base64Encode, toBinary);
			}
		} catch (Exception e) {
			logger.error("打印出错...", e);
			// A parse, load or drawing failure stops the remaining entries; the cause goes only to
			// the log, and the thrown exception carries just a message.
			throw new RuntimeException("打印出错，请检查日志!");
		} finally {
			// endJob disposes the printer, so this guard skips closing when the printer is already
			// disposed.
			if(!printer.isDisposed()){
				endJob();
			}
		}
    }
    
    /**
     * 开始打印任务
     * @throws Exception
     */
    private boolean startJob() throws Exception {
    	initPrt();
    	boolean jobStart = printer.startJob("图片打印");
		if (!jobStart) {
			return false;
		}
		return true;
    }
    
	public void initPrt(){
		// 查打印机名称
		printer = lookupPrinter();
	}
    
    /**
     * 获取打印机
     * @return
     */
    private Printer lookupPrinter() {
		Printer printer = null;
		// Preference order: the first printer whose name contains the first fixed substring, else
		// the first containing the second, else the system default; each name checked is logged.
		PrinterData[] datas = Printer.getPrinterList();
		if (datas == null) {
			throw new NullPointerException("无法找到windows打印机，请先在windows中进行设置");
		}
		PrinterData data = null;
		for (int i = 0; i < datas.length; i++) {
			logger.info("打印机名称：" + datas[i].name);
			if (datas[i].name.contains("OKi5530")) {
				data = datas[i];
				break;
			}
		}
		
		if(data == null) {
			for (int i = 0; i < datas.length; i++) {
				logger.info("打印机名称：" + datas[i].name);
				if (datas[i].name.contains("NanTian")) {
					data = datas[i];
					break;
				}
			}
		}

		if (data == null) {
			data = Printer.getDefaultPrinterData();
		}
		logger.info("选中的打印机名称：" + data.name);
		// A new Printer is opened for every job, and endJob disposes it.
		printer = new Printer(data);
		return printer;
	}
    
    /**
	 * 初始化gc
	 */
	private void initPrtGC() throws Exception {
		// Disposes a GC left from an earlier job of this instance before replacing it.
		if (gc != null && !gc.isDisposed()) {
			gc.dispose();
		}
		this.gc = new GC(this.printer);
		
		this.printerDpi = this.printer.getDPI();
		// Screen DPI is only logged; no calculation here uses it.
		Point screenDpi = Display.getDefault().getDPI();
		logger.info("初始化Print GC完成，printerDpi:" + printerDpi + ",screenDpi:" + screenDpi);
	}
	
	/**
	 * 把毫米转换成计算后的像素
	 * @param originMmVal 原毫米位置
	 * @return
	 * 
	 */
	private int calculateVal(double originMmVal) {
		// Millimetres to printer dots as dpi * mm / 25.4, written as *10/254 and truncated; at 600
		// dpi, 20 mm gives 120000 / 254 = 472 dots.
		int newVal = (int)(printerDpi.x * originMmVal * 10 / 254);

		return newVal;
	}
    
    /**
     * 打印图片方法
     * @param imageDataStr  图片base64码或者图片路径
     * @param xMm		x轴需打印的毫米
     * @param yMm		y轴需打印的毫米
     * @param ratio		缩放比例
     * @param base64Encode	是否经过base64编码
     * @param toBinary	是否转成二值图片
     * @throws IOException
     */
	private void startPrintImage(String imageDataStr, int xMm, int yMm, double ratio, boolean base64Encode, boolean toBinary) throws IOException {
    	logger.info("开始绘制图片：imageDataStr：" + imageDataStr + ",xMm:" + xMm + ",yMm:" + yMm 
				+ ",ratio:" + ratio + ",base64Encode:" + base64Encode);
    	
		ImageData imgDatas = null;
    	if (base64Encode) {
    		//base64文件解码
			imgDatas = new ImageData(new ByteArrayInputStream(Base64Util.decodeBase64(imageDataStr.getBytes())));
    	} else {
    		//文件方式
			try (InputStream in = new FileInputStream(imageDataStr)) {
				imgDatas = new ImageData(in);
			} catch (IOException e) {
				throw e;
			}
    	}

    	//转换成二值图片并重新获取imgDatas
    	if(toBinary) {
    		// The image is re-encoded as PNG and decoded again, so imgDatas becomes a
    		// black-and-white image of the same size.
    		imgDatas = getBinaryImage(imgDatas, "png");
    	}
    	
		if (imgDatas != null) {
			Image image = new Image(this.printer, imgDatas);
			
			logger.info("图片加载完成，开始绘制");
			
			//开始绘制图片
			gc.drawImage(image, 0, 0,
					imgDatas.width, imgDatas.height,
					calculateVal(xMm), calculateVal(yMm),
					(int)(imgDatas.width * ratio), (int)(imgDatas.height * ratio));
			// Each image is disposed right after drawing, so device resources do not build up over
			// many entries.
			image.dispose();
		}
		logger.info("图片绘制完成");
    }
	
	/**
	 * 获取二值图片
	 * @param imageData
	 * @param type
	 * @return
	 * @throws IOException
	 */
	public static ImageData getBinaryImage(ImageData imageData, String type) throws IOException {
		int h = imageData.height;
		int w = imageData.width;
		PaletteData palette = imageData.palette;
		RGB rgb = null;
		int alphaValue = 0;
		// Pixel values and alpha are first copied into arrays indexed [x][y]; the second pass maps
		// each value to RGB through the palette.
		int pixels[][] = new int[w][h];
		int alpha[][] = new int[w][h];
		for(int x = 0; x < w; x++) {
			for(int y = 0; y < h; y++) {
				pixels[x][y] = imageData.getPixel(x, y);
				alpha[x][y] = imageData.getAlpha(x, y);
			}
		}
		// TYPE_BYTE_BINARY holds one bit per pixel, so only black or white is stored.
		BufferedImage binaryImage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
		for(int x = 0; x < w; x++) {
			for(int y = 0; y < h; y++) {
				rgb = palette.getRGB(pixels[x][y]);
				alphaValue = alpha[x][y];
				//绿色分量低于170且不透明的像素置黑，其余置白
				if(rgb.green < 170 && alphaValue != 0 ) {
					// A pure red pixel (255,0,0) has green 0 and turns black; yellow (255,255,0)
					// has green 255 and turns white.
					int min = new Color(0, 0, 0).getRGB();
					binaryImage.setRGB(x, y, min);
				} else {
					int max = new Color(255, 255, 255).getRGB();
					binaryImage.setRGB(x, y, max);
				}
			}
		}
		
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ImageOutputStream imageOut = ImageIO.createImageOutputStream(byteOut);

		// Encodes in the requested format and reads the bytes back, turning the AWT image into SWT
		// ImageData.
		ImageIO.write(binaryImage, type, imageOut);
		
		return new ImageData(new ByteArrayInputStream(byteOut.toByteArray()));
	}
	
	/**
     * 结束打印任务
     * @throws Exception
     */
    private void endJob() throws Exception {
    	try {
			// The GC is disposed before endPage and endJob, then the printer; a failure in any
			// step is logged and rethrown, and the later steps are left undone.
			if (gc != null && !gc.isDisposed()) {
				gc.dispose();
			}
			this.printer.endPage();
			this.printer.endJob();
			this.printer.dispose();// 关闭打印机链接
		} catch (Exception e) {
			logger.error("打印任务终止异常", e);
			throw new RuntimeException("打印任务终止异常!");
		}
    }
}
