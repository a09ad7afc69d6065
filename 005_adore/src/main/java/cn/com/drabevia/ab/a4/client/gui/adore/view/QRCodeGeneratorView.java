package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.QRCodeGenerator;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @view 二维码生成控件
 */
public class QRCodeGeneratorView extends AbstractView {
    private QRCodeGenerator qrCodeGenerator;
    /**
     * Used only to report a logo path that could not be resolved by either route.
     */
    private final static Log logger = LogFactory.getLog(QRCodeGeneratorView.class);

    public QRCodeGeneratorView(IController controller, Container parent, int style) {
        qrCodeGenerator = new QRCodeGenerator(parent, style);
        qrCodeGenerator.setDescription(controller.getId());
    }

    @Override
    public Composite getContentPane() {
        return null;
    }

    @Override
    public Widget getControl() {
        return qrCodeGenerator;
    }

    @Override
    public void refresh(String key) {
        super.refresh(key);
    }

    @MethodInfo(caption = "不插入图片单独根据文本信息生成二维码")
    public void setQRCodeInformation(
        @ArgsInfo(name = "info", caption = "将被转码为二维码并进行显示的文本信息") String info) {
        // Null or empty text leaves the widget's current code unchanged.
        if (info != null && info.length() > 0) {
            qrCodeGenerator.setQRCodeInformation(info);
        }
    }

    @MethodInfo(caption = "插入图片并根据文本信息生成二维码")
    public void setQRCodeInformation(
        @ArgsInfo(name = "info", caption = "将被转码为二维码并进行显示的文本信息") String info,
        @ArgsInfo(name = "logoOriginPath", caption = "原图片路径,可以是相对路径,绝对路径,http资源路径等") String logoOriginPath) {
        if (info == null || info.length() <= 0) {
            return;
        }
        // With no logo path, this behaves like the one-argument setter.
        if (logoOriginPath == null || logoOriginPath.length() <= 0) {
            qrCodeGenerator.setQRCodeInformation(info);
            return;
        }
        String logoPath = null;
        // The earlier checks already rule out null and empty, so this test only screens out
        // whitespace-only paths. For such a path nothing is set at all.
        if (logoOriginPath != null && logoOriginPath.trim().length() != 0) {
            // Remote logos are passed to the widget unchanged.
            if (logoOriginPath.startsWith("http://") || logoOriginPath.startsWith("https://")) {
                logoPath = logoOriginPath;
            } else {
                String prefex = "file://";
                String path = logoOriginPath;
                if (logoOriginPath.startsWith(prefex)) path = logoOriginPath.replace(prefex, "");
                try {
                    // A null URL or a URL with no file form makes the File construction throw, and
                    // the catch below handles it.
                    path = InternationizeUtils.getTranslateResourcePath(path);
                    URL url = ResourceManager.getDefault().getResourceURL(path);
                    File f = new File(url.toURI());
                    logoPath = prefex + f.getAbsolutePath();
                } catch (Throwable e) {
                    File f = new File(path);
                    if (f.isFile()) logoPath = prefex + f.getAbsolutePath();
                    else logger.error(e.getMessage(), e);
                }
            }
            // An unresolvable logo still produces a QR code, just without the image.
            if (logoPath != null) qrCodeGenerator.setQRCodeInformation(info, logoPath);
            else qrCodeGenerator.setQRCodeInformation(info);
        }
    }

    /**
     * 生成二维码
     */
    public void generateQRCode() {
        qrCodeGenerator.generateQRCode();
    }
}
